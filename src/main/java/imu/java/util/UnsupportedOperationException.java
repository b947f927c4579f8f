/*
 * Declares a package-private unchecked exception with no members beyond its serial version.
 */
package imu.java.util;

class UnsupportedOperationException extends RuntimeException
{
private static final long serialVersionUID = 1L;

}
