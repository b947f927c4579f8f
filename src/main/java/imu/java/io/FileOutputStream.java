/*
 * Writes bytes to one of three back ends, picked from the root of the target file: the RDS store,
 * the Android app's private file area, or the ordinary file system. The constructor opens exactly
 * one back end, setting _chunk for RDS or _fout for the other two. Each later call re-checks the
 * root of _file so it takes the same branch. For RDS, bytes build up in an RdsFileChunk and go to
 * RdsFileStore on flush, when the chunk fills, or on close. After close the branch's field is
 * null, so write and flush throw IOException.
 */
package imu.java.io;

import android.content.Context;

import com.norretix.mis.except.RdsFileChunkFullException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.RdsFileChunk;
import com.norretix.mis.model.RdsFileStore;
import com.norretix.util.basic.FileAccess;

import java.io.IOException;
import java.io.OutputStream;

public class FileOutputStream extends OutputStream
{

	/**
	 * Target file, set only when the constructor succeeds; its root picks the branch in every
	 * method.
	 */
	private File _file = null;
	/**
	 * Open stream for the non-RDS branches; stays null for RDS and is set back to null by close.
	 */
	private OutputStream _fout = null;
	
	/**
	 * Write buffer for the RDS branch; null for the other branches and after close, which is how
	 * write and flush detect a closed RDS stream.
	 */
	private RdsFileChunk _chunk = null;
	
	//------------------------------
	// constructor - begin
	//------------------------------
	public FileOutputStream(String name) 
	throws FileNotFoundException 
	{
		this(new File(name));
	}
	public FileOutputStream(String name, boolean append)
	throws FileNotFoundException 
	{
		this(new File(name), append);
	}
	public FileOutputStream(File file)
	throws FileNotFoundException 
	{
		this(file, false);
	}
	public FileOutputStream(File file, boolean append)
	throws FileNotFoundException
	{
		// The file must already exist on every branch, so this class never creates a missing file.
		if( !file.exists() )
		{
			throw(new FileNotFoundException("\""+file.getPath()+"\" does not exist"));
		}
		
		if( FileAccess.getRoot(file).equals(File.RDS_FILE_ROOT) )
		{
			_chunk = new RdsFileChunk();
			//If append == false, that means you need to clear it.
			if( !append )
			{
				try
				{
					RdsFileStore.instance().clearFile(file.getName());
				}
				catch(Exception e)
				{
					// A failed clear becomes an unchecked SecurityException, which is why it needs
					// no throws clause; the original message is kept in the text.
					throw(new SecurityException("Failed to open output stream for \""+file.getPath()+"\" ("+e.getMessage()+")"));
				}
			}
		}
		else if( FileAccess.getRoot(file).equals(File.ANDROID_APP_FILE_ROOT) )
		{
			String verified_path = FileAccess.verifyFilePath(file.getPath());
			// openFileOutput accepts only a bare file name, so the part after the app root is
			// flattened by replacing each separator with three underscores; RandomAccessFile maps
			// paths the same way.
			String adapted_path = verified_path.substring(File.ANDROID_APP_FILE_ROOT.length()).replaceAll(File.separator, "___");
			
			try 
			{ 
				// MODE_PRIVATE truncates an existing file, so append false starts empty here just
				// as it does on the other two branches.
				_fout = JCoreConfig.ANDROID_CONTEXT.openFileOutput(adapted_path, (append ? Context.MODE_APPEND : Context.MODE_PRIVATE));
			}
			catch(Exception e)
			{
				throw(new SecurityException("Failed to get output stream of \"" + verified_path+"\""));
			}
		}
		else  // Default.
		{
			try 
			{ 
				// The verified path is used rather than the raw one, and append keeps the usual
				// java.io meaning.
				_fout = new java.io.FileOutputStream(FileAccess.verifyFilePath(file.getPath()), append);
			}
			catch(Exception e)
			{
				throw(new SecurityException("Failed to get output stream of \"" + FileAccess.verifyFilePath(file.getPath())+"\""));
			}
		}

		// Set last, so a constructor that throws never leaves a half-initialised object with _file
		// set.
		_file = file;
	}
	//------------------------------
	// constructor - end


	@Override
	public void close() 
	throws IOException 
	{

		// Closing RDS pushes any buffered bytes to the store through flush; if that throws, _chunk
		// stays set and close can be retried.
		if( FileAccess.getRoot(_file).equals(File.RDS_FILE_ROOT) )
		{
			if( _chunk != null )
			{
				//First flush the data to the rds store.
				this.flush();
				
				//2. Explicit clear values
				_chunk = null;
			}
		}
		else 
		{
			// A second close finds _fout null and does nothing, so close can be called more than
			// once.
			if( _fout != null )
			{
				if( _fout != null )
				{
					try
					{
						_fout.flush();
						_fout.close(); //This may throw some exception - we may lose data if flush() throws exception.
						_fout = null;
					}
					catch( Exception e )
					{
						//Explicitly set _fout to be null in order to complete the close operation.
						_fout = null;
						// _fout was already cleared, so the stream counts as closed even though
						// this exception reports failure; the cause is not chained, only the path
						// is given.
						throw(new IOException("Failed to close output stream of \""+_file.getPath()+"\""));
					}
				}
			}
		}
	}

	@Override
	public void flush() 
	throws IOException 
	{
		if( FileAccess.getRoot(_file).equals(File.RDS_FILE_ROOT) )
		{
			// A null chunk here means close already ran.
			if( _chunk == null )
			{
				throw(new IOException("File Closed"));
			}
			else if( !_chunk.isEmpty() )
			{
				try
				{
					// The chunk is cleared only after writeFile returns, so a failed write leaves
					// the bytes buffered and the exception reports the store's message.
					RdsFileStore.instance().writeFile(_file.getName(), _chunk, true);
					_chunk.clear(); //Clear the data.
				}
				catch(Exception e)
				{
					throw(new IOException("Failed to flush chunk to \""+_file.getPath()+"\" ("+e.getMessage()+")"));
				}
			}
		}
		else
		{
			if( _fout == null )
			{
				throw(new IOException("No output stream been opened for \""+_file.getPath()+"\""));
			}
			else
			{
				_fout.flush();
			}
		}
	}

	@Override
	public void write(byte[] data)
	throws IOException 
	{
		this.write(data, 0, data.length);
	}

	@Override
	public void write(byte[] data, int offset, int length)
	throws IOException 
	{
		if( FileAccess.getRoot(_file).equals(File.RDS_FILE_ROOT) )
		{
			if( _chunk == null )
			{
				throw(new IOException("File Closed"));
			}
			else
			{
				// Copies the request in pieces no larger than the chunk's free space; offset and
				// length move only by what was actually copied.
				while( length > 0 )
				{
					int parray_size = 0;
					// Example: with 100 bytes free and length 250, the first pass asks for 100.
					// Later passes ask for whatever space is free then, until length reaches 0.
					if( _chunk.getAvailableSize() <= length )
					{
						parray_size = _chunk.getAvailableSize();
					}
					else
					{
						parray_size = length;
					}
					
					try
					{
						// When no space is left this relies on read throwing
						// RdsFileChunkFullException; the catch flushes, which empties the chunk,
						// and the loop retries from the same offset.
						int written = _chunk.read(data, offset, parray_size);
						offset = offset + written;
						length = length - written;
					}
					catch(RdsFileChunkFullException e) //Chunk is full: flush it to the store and retry.
					{
						this.flush();
					}
				}
			}
		}
		else
		{
			if( _fout == null )
			{
				throw(new IOException("No output stream been opened for \""+_file.getPath()+"\""));
			}
			else
			{
				// The non-RDS branches write straight through with no buffering in this class.
				_fout.write(data, offset, length);
			}
		}
	}

	@Override
	public void write(int data)
	throws IOException 
	{
		// The low 8 bits are stored, as OutputStream says. For example, write(200) stores the byte
		// that FileInputStream.read() returns as 200.
		byte temp[] = { (byte)data };
		this.write(temp);
	}

	
}
