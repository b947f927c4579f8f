package net.solsalio.microfloat;

/**
 * Utility methods for bit hacking
 * 
 */
final class BitUtils {
	private BitUtils() {
	}

	/**
	 * Zero gives 32 and any negative gives 0; for example, 1 gives 31.
	 */
	static int countLeadingZeros(int x) {
		int c;
		if (x <= 0) {
			c = (x == 0) ? 32 : 0;
		} else {
			c = 0;
			// Skip 16, then 8 zero bits at once, then count single bits until the top bit is set.
			if ((x & 0xFFFF0000) == 0) {
				c = 16;
				x <<= 16;
			}
			if ((x & 0xFF000000) == 0) {
				c += 8;
				x <<= 8;
			}
			while (x > 0) {
				++c;
				x <<= 1;
			}
		}
		return c;
	}

	static int countLeadingZeros(long x) {
		int c = countLeadingZeros((int)(x >> 32));
		// The low half counts only when the high half is all zero.
		if (c == 32) {
			c += countLeadingZeros((int)x);
		}
		return c;
	}

	/**
	 * Any nonzero bit shifted out is ORed into bit 0, so inexactness survives. Counts of 32 or
	 * more are handled apart because Java masks shift counts.
	 */
	static int stickyRightShift(int x, int count) {
		if (count >= 32) {
			return (x == 0) ? 0 : 1;
		}
		return ((x << (32 - count)) == 0) ? x >>> count : (x >>> count) | 1;
	}
	
	static long stickyRightShift(long x, int count) {
		if (count >= 64) {
			return (x == 0) ? 0 : 1;
		}
		return ((x << (64 - count)) == 0) ? x >>> count : (x >>> count) | 1;
	}
	
	/**
	 * Rounds half to even: 6 shifted by 2 is 1.5 and gives 2, while 2 shifted by 2 is 0.5 and
	 * gives 0.
	 */
	static int roundingRightShift(int x, int count) {
		// Extract bits to be shifted
		// Unsigned shift the remaining bits
		int exact, result;
		if (count > 32) {
			exact = 0;
			result = 0;
		} else if (count == 32) {
			exact = x;
			result = 0;
		} else {
			exact = x << (32 - count);
			result = x >>> count;
		}

		// exact holds the shifted-out bits at the top, so its sign bit is the half bit.
		if (exact < 0 && (exact != 0x80000000 || (result & 0x1) == 0x1)) {
			// Round up if shifted out bits are more than half
			// or exactly 0.5 and result would be uneven
			result += 1;
		}
		return result;
	}
	
	static long roundingRightShift(long x, int count) {
		// Extract bits to be shifted
		// Unsigned shift the remaining bits
		long exact, result;
		if (count > 64) {
			exact = 0;
			result = 0;
		} else if (count == 64) {
			exact = x;
			result = 0;
		} else {
			exact = x << (64 - count);
			result = x >>> count;
		}

		if (exact < 0 && (exact != 0x8000_0000_0000_0000L || (result & 0x1) == 0x1L)) {
			// Round up if shifted out bits are more than half
			// or exactly 0.5 and result would be uneven
			result += 1;
		}
		return result;
	}
}
