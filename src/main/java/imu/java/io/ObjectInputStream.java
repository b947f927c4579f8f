/*
 * Reads back the binary layout that ObjectOutputStream writes: a boolean as 2 bytes, an int as 4,
 * a long as 8, and a string as an 8-byte byte count followed by that many bytes decoded by
 * UTF8StrCodec. An object starts with a type tag stored as such a string. readObject maps the tag
 * to a class through SerializableRegistry, creates an instance, and passes this stream to the
 * instance's own readObject, which reads its fields in the order its writeObject wrote them. Raw
 * reads and skip go straight to the wrapped stream, which this class never closes.
 */
package imu.java.io;

import com.norretix.mis.jcore.SerializableRegistry;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.ReliableInputStreamer;
import com.norretix.util.basic.TypeConverter;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObjectInputStream extends InputStream
{
	
	/**
	 * Wrapped source; the caller owns it. Each method throws IOException while it is null.
	 */
	private InputStream _bin;
	
	//-----------------------------------------
	// constructor - begin
	//-----------------------------------------
	public ObjectInputStream(InputStream bin)
	{
		_bin = bin;
	}
	//-----------------------------------------
	// constructor - end
	//-----------------------------------------	
	
	
	
	//-----------------------------------------------
	// public readObject()
	//-----------------------------------------------
	public final Object readObject()
	throws IOException, ClassNotFoundException
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
		
		// Undoes the tag encoding in ObjectOutputStream.writeObject: the string's default-charset
		// bytes go through DataCodec.decode to get the registered tag.
		String tag_name = new String(DataCodec.decode(this.readUTF().getBytes()));
		Serializable serializable = null;
		try
		{
			// Any failure in lookup or creation becomes ClassNotFoundException naming the tag.
			// That includes an unknown tag, a missing class, no public no-argument constructor, or
			// a class that is not Serializable (a ClassCastException).
			String class_name = SerializableRegistry.instance().getNameByTag(tag_name);
			serializable = (Serializable) Class.forName(class_name).newInstance();
		}
		catch( Throwable t )
		{
			throw(new ClassNotFoundException("Failed to create instance of \""+tag_name+"\". ("+t.getMessage()+")"));
		}
		
		//Read the object.. Serializable will do it....
		serializable.readObject(this);
		
		return(serializable);
	}
	//-----------------------------------------------
	// public readObject() - end
	//-----------------------------------------------
	
	
	
	//--------------------------------
	// public void close()
	//--------------------------------
	@Override
	public void close()
	throws IOException
	{
		// NOTE: _bin is intentionally left open.
	}
	//--------------------------------
	// public void close() - end
	//--------------------------------
	
	

	//--------------------------------
	// public int read([])
	//--------------------------------
	@Override
	public int read(byte buffer[])
	throws IOException 
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
		
		// Like the other raw reads, this returns whatever the wrapped stream returns, including a
		// short count or -1 at end of data.
		return(_bin.read(buffer));
	}
	//--------------------------------
	// public int read([]) - end
	//--------------------------------
	
	

	//--------------------------------
	// public int read([],int,int)
	//--------------------------------
	@Override
	public int read(byte buffer[], int offset, int length)
	throws IOException 
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
		
		return(_bin.read(buffer, offset, length));
	}
	//--------------------------------
	// public int read([],int,int) - end
	//--------------------------------
	

	//--------------------------------
	// public int read()
	//--------------------------------
	@Override
	public int read()
	throws IOException
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
				
		return(_bin.read());
	}
	//--------------------------------
	// public int read() - end
	//--------------------------------

		
	//--------------------------------
	// public boolean readBoolean
	//--------------------------------
	public boolean readBoolean()
	throws IOException
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
				
		boolean return_value = false;
		
		byte length[] = new byte[2];
		ReliableInputStreamer inreader = new ReliableInputStreamer();
		// Reads exactly the two bytes that writeBoolean produced with TypeConverter.
		inreader.readBytes(_bin, length, 2, false);
		
		// Any non-zero value reads as true, while writeBoolean only ever writes 1 or 0.
		return_value = (TypeConverter.convert2BytesToInt(length) != 0);
				
		return(return_value);
	}
	//--------------------------------
	// public boolean readBoolean - end
	//--------------------------------
	
	
	//--------------------------------
	// public int readInt
	//--------------------------------
	public int readInt()
	throws IOException
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
				
		int return_value = 0;
		byte length[] = new byte[4];
		
		ReliableInputStreamer inreader = new ReliableInputStreamer();
		inreader.readBytes(_bin, length, 4, false);

		// Byte order is whatever TypeConverter uses; it only has to match convertIntTo4Bytes in
		// writeInt.
		return_value = TypeConverter.convert4BytesToInt(length);
		
		return(return_value);
	}
	//--------------------------------
	// public int readInt - end
	//--------------------------------
	
	

	//--------------------------------
	// public long readLong
	//--------------------------------
	public long readLong()
	throws IOException
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
				
		long return_value = 0;
		byte length[] = new byte[8];
		
		ReliableInputStreamer inreader = new ReliableInputStreamer();
		inreader.readBytes(_bin, length, 8, false);

		return_value = TypeConverter.convert8BytesToLong(length);
		
		return(return_value);
	}
	//--------------------------------
	// public long readLong - end
	//--------------------------------


	//--------------------------------
	// public String readUTF
	//--------------------------------
	public String readUTF()
	throws IOException
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}
				
		String str_value = null;
		
		// The prefix counts encoded bytes, not characters, and is written by writeLong in
		// writeUTF.
		long data_len = readLong();
		// The bytes are collected into one array, so a negative count or one above
		// Integer.MAX_VALUE is rejected before anything is read.
		if( data_len < 0 || data_len > Integer.MAX_VALUE )
		{
			throw(new IOException("Invalid string length: "+data_len));
		}
		
		// Memory grows with the bytes actually read instead of being reserved up front from the
		// declared length. Example: a length of 20000 reads pieces of 8192, 8192 and 3616. A
		// length of 0 skips the loop and decodes an empty array.
		int chunk_size = (int)Math.min(data_len, 8192L);
		ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk_size);
		byte chunk[] = new byte[chunk_size];
		
		ReliableInputStreamer inreader = new ReliableInputStreamer();
		long remaining = data_len;
		while( remaining > 0 )
		{
			int count = (int)Math.min(remaining, (long)chunk.length);
			inreader.readBytes(_bin, chunk, count, false);
			collected.write(chunk, 0, count);
			remaining = remaining - count;
		}

		str_value = UTF8StrCodec.decode(collected.toByteArray());
				
		return(str_value);
	}
	//--------------------------------
	// public String readUTF - end
	//--------------------------------
	

	//------------------------------------------
	// public String readUTFAfterDecrypted
	//------------------------------------------
	public String readUTFAfterDecrypted()
	throws IOException
	{
		//1. Read encrypted data
		byte data[] = this.readUTF().getBytes();
		
		//2. Decrypt
		data = DataCodec.decode(data);
		
		//3. Transform into string
		return(UTF8StrCodec.decode(data));
	}
	//------------------------------------------
	// public String readUTFAfterDecrypted - end
	//------------------------------------------
	
	

	//--------------------------------
	// public long skip(long)
	//--------------------------------
	@Override
	public long skip(long offset)
	throws IOException 
	{
		if( _bin == null )
		{
			throw(new IOException("No input stream been created."));
		}

		// The wrapped stream may skip fewer bytes than asked; the returned count says how many
		// were skipped.
		return( _bin.skip(offset) );
	}
	//--------------------------------
	// public long skip(long) - end
	//--------------------------------
}
