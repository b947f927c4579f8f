/*
 * Holds a place's address parts plus its latitude, longitude, altitude and distance, formats them
 * as display text, and reads or writes them in one fixed binary field order. The spatial setters
 * pass values through truncate, which cuts latitude and longitude to 6 decimals and altitude and
 * distance to 2. The import methods assign fields directly, so they skip that truncation, and they
 * strip commas before parsing each number. exportToBinary and both importFromBinary overloads must
 * keep the same sequence: seven strings, latitude, longitude, an int precision, altitude, an int
 * precision, then distance. Subclasses supply clone.
 */
package com.norretix.mobjs.lbs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Vector;

public abstract class LbsPrototype implements MappingObject
{
	//-------------------------------------------------------------------------
	// properties (non-spatial):
	//-------------------------------------------------------------------------
	// Location:
	private String _country = "";
	private String _province = "";
	private String _city = "";
	private String _zone = "";
	private String _zip_code = "";
	private String _street = "";
	private String _house_no = "";

	//-------------------------------------------------------------------------
	// properties (spatial):
	//-------------------------------------------------------------------------
	// LatLng:
	private double _latitude = 0;
	private double _longitude = 0;
	private int _loc_precision = 0;
	
	// Altitude:
	private double _altitude = 0;
	private int _alt_precision = 0;
	
	// Distance:
	private double _distance = 0;
	
	//-------------------------------------------------------------------------
	// constructor:
	//-------------------------------------------------------------------------
	public LbsPrototype()
	{
		_country = "";
		_province = "";
		_city = "";
		_zone = "";
		_zip_code = "";
		_street = "";
		_house_no = "";
		_latitude = 0;
		_longitude = 0;
		_loc_precision = 0;
		_altitude = 0;
		_alt_precision = 0;
		_distance = 0;
	}
	
	/**
	 * Copies through the setters, so truncation is applied again. A source filled by
	 * importFromBinary, which stores untruncated values, can therefore differ from its copy. A
	 * null argument throws NullPointerException on the first getter.
	 */
	public LbsPrototype(LbsPrototype copied)
	{
		// copy non-spatial:
		setCountry(copied.getCountry());
		setProvince(copied.getProvince());
		setCity(copied.getCity());
		setZone(copied.getZone());
		setZipCode(copied.getZipCode());
		setStreet(copied.getStreet());
		setHouseNo(copied.getHouseNo());
		// copy spatial:
		setLatitude(copied.getLatitude());
		setLongitude(copied.getLongitude());
		setLatLngPrecision(copied.getLatLngPrecision());
		setAltitude(copied.getAltitude());
		setAltPrecision(copied.getAltPrecision());
		setDistance(copied.getDistance());
	}
	
	//-------------------------------------------------------------------------
	// public methods (non-spatial):
	//-------------------------------------------------------------------------
	// Location:
		// Country:
	public void setCountry(String aCountry) { _country = aCountry; }
	public String getCountry() { return _country; }
		// Province:
	public void setProvince(String aProvince) { _province = aProvince; }
	public String getProvince() { return _province; }
		// City:
	public void setCity(String aCity) { _city = aCity; }
	public String getCity() { return _city; }
		// Zone:
	public void setZone(String aZone) {	_zone = aZone; }
	public String getZone() { return _zone; }
		// Zip Code:
	public void setZipCode(String aZipCode) { _zip_code = aZipCode; }
	public String getZipCode() { return _zip_code; }
		// Street:
	public void setStreet(String aStreet) { _street = aStreet; }
	public String getStreet() {	return _street; }
		// House No.:
	public void setHouseNo(String aHouseNo) { _house_no = aHouseNo; }
	public String getHouseNo() { return _house_no; }
		// address:
	public String getAddress(int aLanguage)
	{
		String address = "";
		
		// Codes 30 to 33 join the parts largest unit first with no separators, and every other
		// code joins them smallest first with commas. For example, country "X", province "Y", zip
		// "123" and city "Z" give "XY(123)Z" for code 30 and "Z, 123, Y, X" otherwise.
		switch (aLanguage)
		{		
			case 30:
			case 31:
			case 32:
			case 33:
				// largest unit first, no separators
				address += _country;
				address += _province;
				// The setters store null as given, so a null zip code throws NullPointerException
				// here. Only a non-empty zip code gets the parentheses.
				if (!_zip_code.equals(""))
				{
					address += "(";
					address += _zip_code;
					address += ")";
				}				
				address += getSubAddress(aLanguage);
				break;
			default:
				// smallest unit first, comma separated
				address += getSubAddress(aLanguage);
				
				if (!_zip_code.equals(""))
				{
					// A separator is added only when text already precedes it, so empty fields
					// leave no stray commas; with only a country "X" set, the result is just "X".
					if (!address.equals("")) address += ", ";
					address += _zip_code;
				}
				if (!_province.equals(""))
				{
					if (!address.equals("")) address += ", ";
					address += _province;
				}
				if (!_country.equals(""))
				{
					if (!address.equals("")) address += ", ";
					address += _country;
				}
				break;
		}
		return address;
	}
	public String getSubAddress(int aLanguage)
	{
		String address = "";
		switch (aLanguage)
		{		
			case 30:
			case 31:
			case 32:
			case 33:
				// largest unit first, no separators
				address += _city;
				address += _zone;
				address += _street;
				address += _house_no;
				break;
			default:
				// smallest unit first, comma separated
				address += _house_no;
				if (!_street.equals(""))
				{
					if (!address.equals("")) address += ", ";
					address += _street;
				}
				if (!_zone.equals(""))
				{
					if (!address.equals("")) address += ", ";
					address += _zone;
				}
				if (!_city.equals(""))
				{
					if (!address.equals("")) address += ", ";
					address += _city;
				}
				break;
		}
		return address;
	}
		
	//-------------------------------------------------------------------------
	// public methods (spatial):
	//-------------------------------------------------------------------------
	// LatLng:
		// - latitude:
	public void setLatitude(double aLatitude) { _latitude = truncate(aLatitude, 6); }
	public double getLatitude() { return _latitude; }
		// - longitude:
	public void setLongitude(double aLongitude) { _longitude = truncate(aLongitude, 6); }
	public double getLongitude() { return _longitude; }
		// - get Latitude & Longitude string:
	public String getLatLngStr() 
	{
		String str = "";
		// Scales to whole millionths and drops the sign, which the hemisphere letter shows
		// instead. Rounding after the multiply absorbs binary error, since 12.345678 * 1000000 may
		// come out just under 12345678. The result prints as "N12.345678".
		long lat = Math.abs(Math.round(truncate(_latitude, 6) * 1000000));
		long lng = Math.abs(Math.round(truncate(_longitude, 6) * 1000000));
		
		str += (_latitude >= 0 ? "N" : "S");
		str += lat / 1000000;
		str += ".";
		// The hemisphere letter carries the sign, so -0.5 prints as "S0.500000".
		str += String.format(Locale.US, "%06d", lat % 1000000);
		
		str += ", ";
		
		str += (_longitude >= 0 ? "E" : "W");
		str += lng / 1000000;
		str += ".";
		// %06d keeps the leading zeros of the fraction: a longitude of 0.05 gives 50000, printed
		// as "E0.050000".
		str += String.format(Locale.US, "%06d", lng % 1000000);
		
		return str; 
	}
		// - LatLng precision:
	public void setLatLngPrecision(int aLocPrecision) { _loc_precision = aLocPrecision; }
	public int getLatLngPrecision() { return _loc_precision; }
	
	// Altitude:
		// - altitude:
	public void setAltitude(double aAltitude) { _altitude = truncate(aAltitude, 2); }
	public double getAltitude() { return _altitude; }
		// - altitude precision:
	public void setAltPrecision(int aAltPrecision) { _alt_precision = aAltPrecision; }
	public int getAltPrecision() { return _alt_precision; }
	
	// Distance:
		// - distance:
	public void setDistance(double aDistance) { _distance = truncate(aDistance, 2); }
	public double getDistance() { return _distance; }
		// - available distance string:
	public String getDistanceStr() 
	{
		String str = "";
		// The test is strictly greater, so exactly 1000 prints "1000m". For 1234.56, km is
		// 1.23456, times 10 and cast gives 12, so the text is "1.2km" (cut toward zero, not
		// rounded).
		if (_distance > 1000.0) 
		{
			double km = _distance / 1000.0;
			km = (long)(km * 10) / 10.0;
			str = String.valueOf(km) + "km";
		}
		else 
		{
			// The int cast drops the fraction, so 999.99 prints "999m".
			int m = (int)_distance;
			str = String.valueOf(m) + "m";
		}

		return str; 
	}
	
	// Mix methods:
		// - reset location:
	public void resetLocation()
	{
		_latitude = 0;
		_longitude = 0;
		_loc_precision = 0;
		_altitude = 0;
		_alt_precision = 0;
		_distance = 0;
	}
	
	//-------------------------------------------------------------------------
	// I/O functions:
	//-------------------------------------------------------------------------
	public void importFromBinary(Buffer buf) throws IOException
	{
		// non-spatial:
		_country = buf.readUniString();
		_province = buf.readUniString();
		_city = buf.readUniString();
		_zone = buf.readUniString();
		_zip_code = buf.readUniString();
		_street = buf.readUniString();
		_house_no = buf.readUniString();
		// spatial:
		_latitude = Double.parseDouble(verifyDoubleString(buf.readUniString()));
		_longitude = Double.parseDouble(verifyDoubleString(buf.readUniString()));
		_loc_precision = buf.readInteger();
		_altitude = Double.parseDouble(verifyDoubleString(buf.readUniString()));
		_alt_precision = buf.readInteger();
		_distance = Double.parseDouble(verifyDoubleString(buf.readUniString()));
	}
	/**
	 * Same field layout and parsing as the Buffer overload, read from a raw stream through
	 * BinaryUtil.
	 */
	public void importFromBinary(InputStream aIn) throws IOException
	{
		// non-spatial:
		_country = BinaryUtil.readUniString(aIn);
		_province =  BinaryUtil.readUniString(aIn);
		_city =  BinaryUtil.readUniString(aIn);
		_zone = BinaryUtil.readUniString(aIn);
		_zip_code = BinaryUtil.readUniString(aIn);
		_street = BinaryUtil.readUniString(aIn);
		_house_no =  BinaryUtil.readUniString(aIn);
		// spatial:
		_latitude = Double.parseDouble(verifyDoubleString(BinaryUtil.readUniString(aIn)));
		_longitude = Double.parseDouble(verifyDoubleString(BinaryUtil.readUniString(aIn)));
		_loc_precision = BinaryUtil.readInteger(aIn);
		_altitude = Double.parseDouble(verifyDoubleString(BinaryUtil.readUniString(aIn)));
		_alt_precision = BinaryUtil.readInteger(aIn);
		_distance = Double.parseDouble(verifyDoubleString(BinaryUtil.readUniString(aIn)));
	}
	public void exportToBinary(OutputStream aOut) throws IOException
	{
		// non-spatial:
		BinaryUtil.writeUniString(aOut, _country);
		BinaryUtil.writeUniString(aOut, _province);
		BinaryUtil.writeUniString(aOut, _city);
		BinaryUtil.writeUniString(aOut, _zone);
		BinaryUtil.writeUniString(aOut, _zip_code);
		BinaryUtil.writeUniString(aOut, _street);
		BinaryUtil.writeUniString(aOut, _house_no);
		// spatial:
		BinaryUtil.writeUniString(aOut, String.valueOf(_latitude));
		BinaryUtil.writeUniString(aOut, String.valueOf(_longitude));
		BinaryUtil.writeInteger(aOut, _loc_precision);
		BinaryUtil.writeUniString(aOut, String.valueOf(_altitude));
		BinaryUtil.writeInteger(aOut, _alt_precision);
		BinaryUtil.writeUniString(aOut, String.valueOf(_distance));
	}
	
	// truncates toward zero to aScale decimals of the value's shortest decimal form
	static double truncate(double aValue, int aScale)
	{
		// BigDecimal cannot take NaN or infinity, so these go through a long cast instead. NaN
		// becomes 0.0, and positive or negative infinity becomes plus or minus Long.MAX_VALUE
		// divided by 10^aScale.
		if (Double.isNaN(aValue) || Double.isInfinite(aValue))
		{
			double factor = Math.pow(10, aScale);
			return (long) (aValue * factor) / factor;
		}
		// Starting from Double.toString keeps the shortest decimal form, so 0.29 stays 0.29 rather
		// than 0.28999…. RoundingMode.DOWN cuts toward zero, so -1.239 at scale 2 becomes -1.23.
		return new BigDecimal(Double.toString(aValue)).setScale(aScale, RoundingMode.DOWN).doubleValue();
	}
	
	// removes every ',' so the string can be parsed as a double
	private String verifyDoubleString(String aDoubleStr)
	{
		char unsupported_char = ',';
		int unsupported_char_found = -1;
		Vector unsupported_chars_at = new Vector();
		while (true)
		{
			// Each search starts one past the previous hit, so this collects the position of every
			// comma in ascending order.
			unsupported_char_found = aDoubleStr.indexOf(unsupported_char, unsupported_char_found + 1);
			if (unsupported_char_found < 0) break;
			unsupported_chars_at.addElement(new Integer(unsupported_char_found));
		}
		StringBuffer filtered_buf = new StringBuffer(aDoubleStr);
		// Deletes from the highest position down, so each removal leaves the earlier stored
		// indices valid. For example, "1,234,567.5" has commas at 1 and 5 and becomes "1234567.5".
		for (int idx = unsupported_chars_at.size() - 1; idx >= 0; idx--)
		{
			filtered_buf.deleteCharAt( ((Integer)unsupported_chars_at.elementAt(idx)).intValue() );
		}
		return new String(filtered_buf);
	}
	
	//-------------------------------------------------------------------------
	// public methods (override):
	//-------------------------------------------------------------------------	
	// Mix methods:
	public abstract Object clone();

}
