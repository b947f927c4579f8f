package net.solsalio.microfloat;

/**
 * Functions of doubles held as IEEE-754 bit patterns in longs (see Double.doubleToLongBits).
 */
public final class MicroDouble {
	private MicroDouble() {
	}

	/**
	 * Arc tangent, in radians, of d.
	 */
	public static long atan(long d) {
		return Double.doubleToLongBits(Math.atan(Double.longBitsToDouble(d)));
	}

	/**
	 * Natural logarithm of d.
	 */
	public static long log(long d) {
		return Double.doubleToLongBits(Math.log(Double.longBitsToDouble(d)));
	}

	/**
	 * e raised to the power d.
	 */
	public static long exp(long d) {
		return Double.doubleToLongBits(Math.exp(Double.longBitsToDouble(d)));
	}
}
