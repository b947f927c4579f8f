/*
 * Signals a missing file as an IOException whose toString shows only the message.
 */
package imu.java.io;

import java.io.IOException;

public class FileNotFoundException extends IOException {
	private static final long serialVersionUID = 1L;

	public FileNotFoundException(String msg) {
		super(msg);
	}

	@Override
	public String toString() {
		return this.getMessage();
	}

}
