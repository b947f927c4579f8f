/*
 * Unchecked counterpart of CheckedExceptionBox: it wraps a Throwable, can rethrow it, and reports
 * the innermost cause through any nesting of the two box types.
 */
package com.norretix.except;

public class UncheckedExceptionBox extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	public Throwable originalException;

	public UncheckedExceptionBox()
	{
	}

	public UncheckedExceptionBox(String message)
	{
		super(message);
	}

	public UncheckedExceptionBox(Exception anExcept)
	{
		this((Throwable) anExcept);
	}

	/**
	 * A null anExcept fails here, because its toString() supplies the message.
	 */
	public UncheckedExceptionBox(Throwable anExcept)
	{
		super(anExcept.toString());
		originalException = anExcept;
	}

	public void setError(Throwable anExcept)
	{
		originalException = anExcept;
	}

	/**
	 * Prints the innermost cause's message, or this box's own message when nothing is wrapped.
	 */
	public String toString()
	{
		return getCause().getMessage();
	}

	public void rethrow() throws Exception
	{
		if (originalException instanceof Error)
			throw (Error) originalException;
		throw originalException instanceof Exception ? (Exception) originalException : this;
	}

	/**
	 * Recurses through nested boxes until it reaches a throwable that is not a box, or a box with
	 * nothing wrapped.
	 */
	public Throwable getCause()
	{
		return originalException != null ? originalException instanceof CheckedExceptionBox ? ((CheckedExceptionBox) originalException)
				.getCause()
				: originalException instanceof UncheckedExceptionBox ? ((UncheckedExceptionBox) originalException).getCause()
						: originalException : this;
	}
}
