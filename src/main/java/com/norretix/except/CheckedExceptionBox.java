/*
 * Checked wrapper for another Throwable that can rethrow it or report the innermost wrapped cause,
 * peeling nested boxes of either kind.
 */
package com.norretix.except;

public class CheckedExceptionBox extends Exception
{
	private static final long serialVersionUID = 1L;
	public Throwable _originalException = null;

	public CheckedExceptionBox()
	{
	}

	public CheckedExceptionBox(String message)
	{
		super(message);
	}

	public CheckedExceptionBox(Exception anExcept)
	{
		this((Throwable) anExcept);
	}

	/**
	 * anExcept must be non-null, because its toString() becomes this exception's message.
	 */
	public CheckedExceptionBox(Throwable anExcept)
	{
		super(anExcept.toString());
		_originalException = anExcept;
	}

	public void setError(Throwable anExcept)
	{
		_originalException = anExcept;
	}

	public String toString()
	{
		return getCause().getMessage();
	}
	
	/**
	 * Throws the wrapped Error or Exception as it is; otherwise, including when nothing is
	 * wrapped, throws this box itself.
	 */
	public void rethrow() throws Exception
	{
		if (_originalException instanceof Error)
			throw (Error) _originalException;
		throw _originalException instanceof Exception ? (Exception) _originalException : this;
	}

	/**
	 * For example, a box around an UncheckedExceptionBox around an IOException yields the
	 * IOException, while a box with nothing wrapped yields itself.
	 */
	public Throwable getCause()
	{
		return _originalException != null ? _originalException instanceof CheckedExceptionBox ? ((CheckedExceptionBox) _originalException)
				.getCause()
				: _originalException instanceof UncheckedExceptionBox ? ((UncheckedExceptionBox) _originalException).getCause()
						: _originalException : this;
	}
}
