/*
 * Holds a cancel flag for an operation. cancel sets the flag first and then calls the registered
 * listener, which already sees isCanceled as true. A listener set after cancel is never called.
 */
package com.zalteno.lib.service;

public class StreamsOperation {

	boolean _is_cancled;
	CancelListener _cancel_listener;

	public StreamsOperation(){
		_is_cancled = false;
	}
	public boolean isCanceled()
	{
		return _is_cancled;
	}
	public void cancel()
	{
		_is_cancled = true;
		if(_cancel_listener != null)
		{
			_cancel_listener.onCanceled(this);
		}
	}
	public void setCancelListener(CancelListener aListener)
	{
		_cancel_listener = aListener;
	}
	
	public static interface CancelListener
	{
		public void onCanceled(StreamsOperation aOperation);
	}
}
