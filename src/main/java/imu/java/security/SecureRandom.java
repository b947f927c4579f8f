/*
 * Wraps java.security.SecureRandom behind a small API that returns random ints and single bytes.
 */
package imu.java.security;

import java.util.Random;

public class SecureRandom
{
       
private Random _random = null;
	
public SecureRandom ()
{
	_random = new java.security.SecureRandom();
}

public int nextInt()
{
	return _random.nextInt();
}

 public byte nextByte()
 {
  return (byte)_random.nextInt();
 }
 
}
