/*
 * Implementing classes need a public no-argument constructor and a registry tag; readObject must
 * read fields in writeObject's order.
 */
package imu.java.io;

import java.io.IOException;

public interface Serializable
{
	public void readObject(ObjectInputStream is)
	throws IOException, ClassNotFoundException;
	public void writeObject(ObjectOutputStream os)
	throws IOException;
}
