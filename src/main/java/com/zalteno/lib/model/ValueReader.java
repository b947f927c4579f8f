/*
 * Converts a raw stored value to a requested type and returns the supplied fallback when the value
 * is null, of a type the method does not handle, or a string that fails to parse. Each method
 * checks types in a fixed order and otherwise keeps the fallback; parse failures are printed and
 * swallowed. ValueObject and ArrayObject route every typed getter through here, and readObject and
 * readArray call back into their String constructors to parse JSON text.
 */
package com.zalteno.lib.model;

import java.io.UnsupportedEncodingException;

public class ValueReader {
	/**
	 * A ValueObject is returned as the same instance. A string that is not valid JSON still gives
	 * a new, empty ValueObject rather than the fallback, because the constructor swallows the
	 * parse error.
	 */
	public static ValueObject readObject(Object value, ValueObject object) {
		Object result = object;
		if(value != null){
			if(value instanceof ValueObject){
				result = (ValueObject)value;
			}else if(value instanceof String){
				result = new ValueObject((String)value);
			}
		}
		return (ValueObject) result;
	}

	/**
	 * Follows the same rules as readObject, for JSON arrays.
	 */
	public static ArrayObject readArray(Object value, ArrayObject object) {
		Object result = object;
		if(value != null){
			if(value instanceof ArrayObject){
				result = (ArrayObject)value;
			}else if(value instanceof String){
				result = new ArrayObject((String)value);
			}
		}
		return (ArrayObject) result;
	}

	public static byte[] readBlob(Object value, byte[] aDefaultValue) {
		if(value != null){
			if(value instanceof byte[]){
				aDefaultValue = (byte[])value;
			}else if(value instanceof String){
				String s = (String)value;
				try {
					aDefaultValue = s.getBytes("utf8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return aDefaultValue;
	}

	/**
	 * Boxed Integer, Long, Float, Double and Boolean go through String.valueOf, bytes are decoded
	 * as UTF-8, and maps or lists become JSON text; other types, such as Short, keep the fallback.
	 */
	public static String readString(Object value, String aDefaultValue) {
		if(value != null){
			if(value instanceof String){
				aDefaultValue = (String)value;
			}else
			if(value instanceof Integer ||value instanceof Long ||value instanceof Float ||value instanceof Double ||value instanceof Boolean ){
				aDefaultValue = String.valueOf(value);
			}else
			if(value instanceof byte[]){
				String str = "";
				try {
					str = new String((byte[])value, "utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				aDefaultValue = str;
			}else if(value instanceof ValueObject){
				ValueObject obj = (ValueObject)value;
				aDefaultValue = obj.toString();
			}else if(value instanceof ArrayObject){
				ArrayObject obj = (ArrayObject)value;
				aDefaultValue = obj.toString();
			}
		}
		return aDefaultValue;
	}

	/**
	 * A string is read by Boolean.parseBoolean, so "TRUE" gives true but "yes" gives false rather
	 * than the fallback; only an empty string keeps the fallback. An Integer or Long zero is false
	 * and any other value true; a Double keeps the fallback.
	 */
	public static boolean readBoolean(Object value, boolean aDefaultValue) {
		if(value != null){
			if(value instanceof String){
				String str = (String)value;
				if(str.length()>0){
					try{
						aDefaultValue = Boolean.parseBoolean(str);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else if(value instanceof Integer){
				int i = (Integer)value;
				if(i==0){
					aDefaultValue = false;
				}else{
					aDefaultValue = true;
				}
			}else if(value instanceof Long){
				long i = (Long)value;
				if(i==0){
					aDefaultValue = false;
				}else{
					aDefaultValue = true;
				}
			}else if(value instanceof Boolean){
				aDefaultValue = (Boolean)value;
			}
		}
		return aDefaultValue;
	}

	/**
	 * Only Float, Double and String are converted, so an Integer 3 returns the fallback, not 3.0.
	 */
	public static float readFloat(Object value, float aDefaultValue) {
		if(value != null){
			if(value instanceof Float){
				aDefaultValue = (Float)value;
			}else if(value instanceof Double){
				aDefaultValue = ((Double)value).floatValue();
			}else if(value instanceof String){
				String str = (String)value;
				if(str.length()>0){
					try{
						aDefaultValue = Float.valueOf((String)value);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return aDefaultValue;
	}

	public static long readLong(Object value, long aDefaultValue) {
		if(value != null){
			if(value instanceof Long){
				aDefaultValue = (Long)value;
			}else if(value instanceof Integer){
				aDefaultValue = ((Integer)value).longValue();
			}else if(value instanceof String){
				String str = (String)value;
				if(str.length()>0){
					try{
						aDefaultValue = Long.valueOf((String)value);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return aDefaultValue;
	}

	public static double readDouble(Object value, double aDefaultValue) {
		if(value != null){
			if(value instanceof Float){
				aDefaultValue = ((Float)value).doubleValue();
			}else if(value instanceof Double){
				aDefaultValue = (Double)value;
			}else if(value instanceof Integer){
				aDefaultValue = ((Integer)value).doubleValue();
			}else if(value instanceof Long){
				aDefaultValue = ((Long)value).doubleValue();
			}else if(value instanceof String){
				String str = (String)value;
				if(str.length()>0){
					try{
						aDefaultValue = Double.valueOf((String)value);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return aDefaultValue;
	}

	/**
	 * A Long is narrowed by intValue, so 4294967297L gives 1. A string such as "12.5" or
	 * "2147483648" fails Integer.valueOf and keeps the fallback, as do Float and Double values.
	 */
	public static int readInt(Object value, int aDefaultValue) {
		if(value != null){
			if(value instanceof Integer){
				aDefaultValue = (Integer)value;
			}else if(value instanceof Long){
				aDefaultValue = ((Long)value).intValue();
			}else if(value instanceof String){
				String str = (String)value;
				if(str.length()>0){
					try{
						aDefaultValue = Integer.valueOf(str);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return aDefaultValue;
	}
}
