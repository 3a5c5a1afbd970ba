/*
 * Holds a 128-bit id as two longs, written and read as 32 hex digits, 16 per half.
 */
package cn.tallenix.xbook;

import java.math.BigInteger;

public class ORID {
	public final long most;
	public final long least;
	
	public ORID(long most, long least) {
		this.most = most;
		this.least = least;
	}

	@Override
	public String toString() {
		return String.format("%016x%016x", most, least);
	}

	public static ORID valueOf(String s) {
		if(s == null || s.length() != 32) {
			return null;
		}
		
		try {
			// longValue keeps the low 64 bits, so a half above 7fffffffffffffff turns negative,
			// matching what toString prints.
			return new ORID(new BigInteger(s.substring(0, 16), 16).longValue(),
							new BigInteger(s.substring(16), 16).longValue());
		} catch(NumberFormatException e) {
			return null;
		}
	}
}
