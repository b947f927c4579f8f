/*
 * Gives random read, write and seek access to a file in the Android app's private file area
 * through a wrapped java.io.RandomAccessFile. The constructor creates the file if it is missing,
 * then maps the path as FileOutputStream does for app files. It drops the ANDROID_APP_FILE_ROOT
 * prefix, replaces separators with three underscores, and resolves the result with
 * Context.getFileStreamPath. Every other method passes straight to the wrapped file.
 */
package imu.java.io;

import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.util.basic.FileAccess;

import java.io.IOException;

public class RandomAccessFile 
{
	private java.io.RandomAccessFile _file = null;
	
	public RandomAccessFile(File file, String mode) 
	throws FileNotFoundException 
	{
		try
		{
			// A null file is rejected first, and a missing file is created here instead of
			// failing.
			if( file == null )
			{
				throw(new FileNotFoundException("File Parameter is NULL"));
			}
			else if( !file.exists() )
			{
				try
				{
					if( !file.createNewFile() )
					{
						throw(new Exception("createNewFile return false"));
					}
				}
				catch( Exception e )
				{
					throw(new FileNotFoundException("Can't create file \""+file.getPath()+"\"! ("+e.getMessage()+")"));
				}
			}
			
			String verified_path = FileAccess.verifyFilePath(file.getPath());
			// The prefix is cut by length whatever the path's root, so callers must pass a path
			// under ANDROID_APP_FILE_ROOT.
			String adapted_path = verified_path.substring(File.ANDROID_APP_FILE_ROOT.length()).replaceAll(File.separator, "___");
			java.io.File adapted_file = JCoreConfig.ANDROID_CONTEXT.getFileStreamPath(adapted_path);
			
			// mode keeps java.io.RandomAccessFile's meaning, such as "r" or "rw"; any other value
			// throws IllegalArgumentException.
			_file = new java.io.RandomAccessFile(adapted_file, mode);
		}
		catch( java.io.FileNotFoundException e )
		{
			// Re-thrown as this package's FileNotFoundException so callers see only the exception
			// type declared above.
			throw(new FileNotFoundException(e.getMessage()));
		}
	}


	public RandomAccessFile(String name, String mode) 
	throws FileNotFoundException 
	{
		this(new File(name), mode);
	}

	
	public void close() 
	throws IOException 
	{
		// After this, every method fails the way a closed java.io.RandomAccessFile does.
		_file.close();
	}

	
	public long getFilePointer()
	throws IOException 
	{
		return(_file.getFilePointer());
	}

	
	public long length()
	throws IOException 
	{
		return(_file.length());
	}

	
	public void seek(long pos) 
	throws IOException 
	{
		_file.seek(pos);
	}

	
	public int read()
	throws IOException 
	{
		return(_file.read());
	}

	
	public int read(byte[] data) 
	throws IOException 
	{
		return(_file.read(data));
	}

	
	public int read(byte[] data, int offset, int length)
	throws IOException 
	{
		return(_file.read(data, offset, length));
	}

	
	public void write(int data)
	throws IOException 
	{
		_file.write(data);
	}

	
	public void write(byte[] data) 
	throws IOException 
	{
		_file.write(data);
	}

	
	public void write(byte[] data, int offset, int length)
	throws IOException 
	{
		_file.write(data, offset, length);
	}

}
