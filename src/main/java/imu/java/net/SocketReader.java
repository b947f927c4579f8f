/*
 * Reads from an input stream with a timeout that restarts on progress, by handing each request to
 * a worker loop and waiting on a monitor. loadData records buffer, offset and length in shared
 * fields and waits until runTask has taken the request. It then waits on _waited_mutex for up to
 * the timeout at a time, continuing while bytes keep arriving. runTask reads into the caller's
 * buffer and updates the counters. On completion, end of stream or an error it keeps notifying
 * until the caller clears the loading flag.
 */
package imu.java.net;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.MisTask;
import com.norretix.util.UUIDGenerator;

import java.io.IOException;
import java.io.InputStream;

class SocketReader
	extends MisTask
{
	private InputStream	_in	= null;
	
	private Object			_waited_mutex	= null;
	private IOException		_caught_except	= null;
	private byte[]			_waited_buffer	= null;
	private int				_waited_index	= 0;
	private int				_waited_length	= 0;
	private int				_loaded_length	= 0;
	private boolean			_data_loading	= false;
	private boolean			_waited_abandoned	= false;
	
	public SocketReader(InputStream in)
		throws CheckedExceptionBox
	{
		super(
			"SocketReader_" + (new UUIDGenerator()).getUUID()
		);
		
		_in = in;
		
		_waited_mutex	= new Object();
		_caught_except	= null;
		_loaded_length	= 0;
		
		_waited_buffer	= null;
		_waited_index	= 0;
		_waited_length	= 0;
		_data_loading	= false;
		
		setPriority(3);
		// start is called only after every shared field is set, so the worker loop never sees them
		// unset.
		start();	
	}
  
	
	public synchronized void terminate()
	{
		super.terminate();
	}
	
	public int loadInt(long timeout)
		throws IOException
	{
		byte[] data = new byte[1];
		
		int loaded_length = loadData(data, 0, 1, timeout);
		int read = -1;
		if (loaded_length > 0) {
			read = data[0];
			// Bytes are signed, so the value is shifted into 0 to 255: a byte of -1 becomes 255. A
			// result of zero or -1 from loadData gives -1.
			read = (read < 0) ? read + 256 : read;
		}
		
		return read;
	}
	
	public int loadData(byte[] data, int index, int length, long timeout)
		throws IOException
	{
		// Negative arguments are clamped to zero, so a negative timeout selects the blocking read
		// below.
		index	= (index < 0) ? 0 : index;
		length	= (length < 0) ? 0 : length;
		timeout	= (timeout < 0) ? 0 : timeout;
		
		if (_in == null)
			throw new IOException("No input stream been created.");
		if (data == null)
			throw new IOException("Invalid Buffer");
		if (data.length < index + length)
			throw new IOException("Index out of bound");
		if (isTerminated() == true)
			throw new IOException("Socket Closed");
		
		if (length == 0) {
			length = 0;
		} else if (timeout != 0) {
			submitDataLoading(data, index, length);
			while (true){
				boolean wait_result = false;
				
				IOException except = null;
				try {
					// A false result means the wait timed out but more bytes had arrived since the
					// previous wait, so the loop waits again. For example, with timeout 500 a
					// 100-byte request that gains 40 bytes per wait keeps going, and a wait that
					// gains none times out.
					wait_result = waitDataLoading(length, timeout);
					if (wait_result != false) {
						synchronized (this) {
							// The count can be less than requested if the stream ended partway, or
							// -1 if it ended before any byte.
							length = _loaded_length;
						}
						break;
					}
					continue;
				} catch (InterruptedException e) {
					synchronized (this) {
						// Marking the request abandoned lets the worker loop drop the loading flag
						// itself, since no caller will clear it now.
						_waited_abandoned	= true;
						_waited_length	= 0;
					}
					try{interrupt();}catch (Exception ee){}
					
					except = new SocketTimeoutException(
						"Failed to read data from a socket input stream. (Timeout)"
					);
				} catch (Exception e) {
					try{interrupt();}catch (Exception ee){}
					
					except = new IOException(
						"Failed to read data from a socket input stream. " +
						"(" + e.getMessage() + ")."
					);
				}
				if (except != null) {
					throw except;
				} else {
					continue;
				}
			}
		} else {
			// With no timeout the read runs on the calling thread and bypasses the worker loop.
			length = _in.read(data, index, length);	
		}
		
		return length;
	}
	
	public void runTask()
	{
		int			this_index = 0;
		int			this_length = 0;
		byte[]		this_buffer = null;
		
		while (true) {
			if (isTerminated() == true)
				break;
			if (isDataStillLoading() == false) {
				try{
					// Idles until a request is signalled or 120 seconds pass; setDataLoadingFlag
					// then takes up the request only if bytes are still wanted.
					waitForAsyncCall(120 * 1000);
				}catch (Exception e){
					// Do nothing
				}
				setDataLoadingFlag();
				continue;
			} else if (doneDataLoading() == true) {
				continue;
			}
			
			try {
				synchronized (this) {
					this_index	= _waited_index;
					this_length	= _waited_length;
					this_buffer	= _waited_buffer;
				}

				int loaded_length = _in.read(this_buffer, this_index, this_length);
				
				synchronized (this) {
					// End of stream reports -1 only when nothing was loaded; otherwise the partial
					// count stands, and the request is closed by zeroing the remaining length.
					if (loaded_length < 0) {
						// Loading data encountered end of this socket.
						_loaded_length	= (_loaded_length == 0) ?
								loaded_length : _loaded_length;
						_waited_length	= 0;
					} else {
						_loaded_length	+= loaded_length;
						_waited_length	-= loaded_length;
						_waited_index	+= loaded_length;
					}
				}
				
			} catch (IOException e) {
				synchronized (this) {
					_caught_except = e;
				}
			} catch (Exception e) {
				synchronized (this) {
					_caught_except =
							new IOException(
								"Failed to read data from a " +
								"socket connection. " +
								"(" + e.getMessage() + ")"
							);
				}
			}
		}
		
		try{
			synchronized (this) {
				_caught_except = null;
				_waited_length = 0;
			}

			doneDataLoading();
		}catch (Exception e){
			// Do nothing
		}
	}
	
	
	private void submitDataLoading(byte[] data, int offset, int length)
		throws IOException
	{
		if (isDataStillLoading() == true)
			throw new IOException("Socket is in used.");
		
		synchronized (this) {
			_caught_except	= null;
			_loaded_length	= 0;
			_waited_abandoned	= false;
			_waited_buffer	= data;
			_waited_index	= offset;
			_waited_length	= length;
		}
		
		// Keeps signalling every 1 ms until the worker loop has woken and set the loading flag.
		while (true) {
			doAysncService();
			
			if (isDataStillLoading() == true)
				break;
			
			try{
				Thread.sleep(1);
			}catch (Exception e){
				// Do nothing
			}
		}
	}
	
	private boolean waitDataLoading(int length, long timeout)
		throws IOException, InterruptedException
	{
		if (isDataStillLoading() == false)
			throw new IOException("Socket is not working.");
		
		boolean done = false;
		
		int last_loaded_length = 0;
		int now_loaded_length = 0;
		synchronized (this) {
			last_loaded_length = _loaded_length;	
		}
		
		synchronized (_waited_mutex) {
			_waited_mutex.wait(timeout);
		}
		
		synchronized (this) {
			if ((_caught_except != null)) {
				setDataLoadingFlag();
				throw _caught_except;
			}
			// The request is done when nothing remains, the full length arrived, or end of stream
			// set -1; clearing the flag releases the worker's notify loop.
			if ((_waited_length == 0) || (length == _loaded_length) ||
				(_loaded_length < 0))
			{
				done = true;
				setDataLoadingFlag();
			} else {
				now_loaded_length = _loaded_length;
			}
		}
		
		if (done == false) {
			if (now_loaded_length <= last_loaded_length)
				throw new InterruptedException();
		}
		
		return done;
	}
	
	private boolean doneDataLoading()
	{
		boolean loading = false;
		synchronized (this) {
			loading = ((_waited_length > 0) && (_caught_except == null)) ?
						true : false;
		}
		if (loading == false) {
			// A notify sent before the caller waits is lost, so repeat every 1 ms until the caller
			// clears the flag or abandons the request.
			while (true) {
				synchronized (_waited_mutex) {
					_waited_mutex.notify();
				}
				synchronized (this) {
					if (_waited_abandoned == true)
						_data_loading = false;
				}
		
				if (isDataStillLoading() == false)
					break;
				
				try{
					Thread.sleep(1);
				}catch (Exception e){
					// Do nothing
				}
			}
		}
		
		return (loading == false) ? true : false;
	}
	
	private void setDataLoadingFlag()
	{
		synchronized (this) {
			_data_loading = ((_waited_length > 0) && (_caught_except == null)) ?
							true : false;	
		}
	}
	
	private boolean isDataStillLoading()
	{
		synchronized (this) {
			return _data_loading;
		}
	}
}
