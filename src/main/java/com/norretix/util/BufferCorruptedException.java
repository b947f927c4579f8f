/*
 * Checked exception Buffer throws for out-of-range reads or seeks; IOException handlers also catch
 * it.
 */
package com.norretix.util;

import java.io.IOException;

public class BufferCorruptedException extends IOException {

	private static final long serialVersionUID = 1L;

	public BufferCorruptedException() {
		super("");
	}

	public BufferCorruptedException(String message) {
        super(message);
	}
}
