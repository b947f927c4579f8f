/*
 * Writes values in the binary layout that ObjectInputStream reads back: a boolean as 2 bytes, an
 * int as 4, a long as 8 (TypeConverter), and a string as an 8-byte byte count followed by its
 * UTF8StrCodec bytes. writeObject accepts only Serializable objects. It writes a type tag from
 * SerializableRegistry as such a string, then lets the object write its own fields through this
 * stream. Raw writes and flush go straight to the wrapped stream, and close leaves that stream
 * open for its owner.
 */
package imu.java.io;

import com.norretix.mis.jcore.SerializableRegistry;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.TypeConverter;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.IOException;
import java.io.OutputStream;

public class ObjectOutputStream extends OutputStream
{

	/**
	 * Wrapped destination; each method throws IOException while it is null.
	 */
	private OutputStream _bout = null;
	
	
	//--------------------------------
	// constructor - begin
	//--------------------------------
	public ObjectOutputStream(OutputStream out)
	{
		_bout = out;
	}
	//--------------------------------
	// constructor - end
	//--------------------------------
	
	
	
	//--------------------------------------------
	// public void writeObject(Object)
	//--------------------------------------------
	public final void writeObject(Object obj)
	throws IOException
	{
		// A null argument fails this test too, so it is rejected with the same IOException.
		if( obj instanceof Serializable )
		{
			if( _bout == null )
			{
				throw(new IOException("No output stream been created."));
			}

			Serializable serializable = (Serializable)obj;
			
			// The tag, not the class name, goes into the data. ObjectInputStream.readObject maps
			// it back through the same registry, so a class must be registered on both sides.
			String tag = SerializableRegistry.instance().getTagByName(obj.getClass().getName());
			// The tag's default-charset bytes pass through DataCodec.encode and are carried as a
			// String, which writeUTF then re-encodes; readObject undoes this in reverse order.
			this.writeUTF(new String(DataCodec.encode(tag.getBytes())));
			
			//Write the object.. Serializable will do it....
			serializable.writeObject(this);
		}
		else
		{
			throw(new IOException("The parameter passed in writeObject(...) is not valid serialzation obj."));
		}
	}
	//--------------------------------------------
	// public void writeObject(Object) - end
	//--------------------------------------------

	
	
	//--------------------------------
	// public void close()
	//--------------------------------
	@Override
	public void close()
	throws IOException
	{
		// NOTE: _bout is intentionally left open.
	}
	//--------------------------------
	// public void close() - end
	//--------------------------------
	

	//--------------------------------
	// public void flush()
	//--------------------------------
	@Override
	public void flush()
	throws IOException
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		// Only the wrapped stream is flushed; this class holds no buffer of its own.
		_bout.flush();
	}
	//--------------------------------
	// public void flush() - end
	//--------------------------------
	

	//--------------------------------
	// public void write([])
	//--------------------------------
	@Override
	public void write(byte buffer[]) 
	throws IOException 
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		_bout.write(buffer);
	}
	//--------------------------------
	// public void write([]) - end
	//--------------------------------

	
	//--------------------------------
	// public void write([],int,int)
	//--------------------------------
	@Override
	public void write(byte buffer[], int offset, int length)
	throws IOException 
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		_bout.write(buffer, offset, length);
	}
	//--------------------------------
	// public void write([],int,int) - end
	//--------------------------------

	
	//--------------------------------
	// public void write(int)
	//--------------------------------
	@Override
	public void write(int data)
	throws IOException 
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		_bout.write(data);
	}
	//--------------------------------
	// public void write(int) - end
	//--------------------------------

	
	//--------------------------------
	// public void writeBoolean(boolean)
	//--------------------------------
	public void writeBoolean(boolean data)
	throws IOException 
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		// Two bytes per boolean, 1 for true and 0 for false; readBoolean treats any non-zero value
		// as true.
		byte length[] = TypeConverter.convertIntTo2Bytes(data ? 1 : 0);
		_bout.write(length);
	}
	//--------------------------------
	// public void writeBoolean(boolean) - end
	//--------------------------------
	
	
	//--------------------------------
	// public void writeInt(int)
	//--------------------------------
	public void writeInt(int data)
	throws IOException 
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		byte length[] = TypeConverter.convertIntTo4Bytes(data);
		_bout.write(length);
	}
	//--------------------------------
	// public void writeInt(int) - end
	//--------------------------------
	
	
	//--------------------------------
	// public void writeLong(long)
	//--------------------------------
	public void writeLong(long data)
	throws IOException 
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		// Eight bytes, which readLong turns back into the value. writeUTF also uses this method
		// for its length prefix.
		byte length[] = TypeConverter.convertLongTo8Bytes(data);
		_bout.write(length);
	}
	//--------------------------------
	// public void writeLong(long) - end
	//--------------------------------


	//--------------------------------
	// public void writeUTF(String)
	//--------------------------------
	public void writeUTF(String string)
	throws IOException 
	{
		if( _bout == null )
		{
			throw(new IOException("No output stream been created."));
		}

		byte data[] = UTF8StrCodec.encode(string);
		// The prefix holds the encoded byte count rather than the character count, because readUTF
		// reads exactly that many bytes before decoding them.
		writeLong(data.length);

		_bout.write(data);
	}
	//--------------------------------
	// public void writeUTF(String) - end
	//--------------------------------

	
	
	//------------------------------------------
	// public void writeUTFAfterEncrypted
	//------------------------------------------
	public void writeUTFAfterEncrypted(String string)
	throws IOException
	{
		// The null check on _bout happens inside writeUTF. The text is encoded by UTF8StrCodec,
		// passed through DataCodec, and stored as a UTF string that readUTFAfterDecrypted
		// reverses.
		byte data[] = UTF8StrCodec.encode(string);		
		this.writeUTF(new String(DataCodec.encode(data)));
	}
	//------------------------------------------
	// public void writeUTFAfterEncrypted - end
	//------------------------------------------
	
}
