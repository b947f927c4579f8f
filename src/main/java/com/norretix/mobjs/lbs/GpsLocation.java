package com.norretix.mobjs.lbs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DateTime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * <i>GpsLocation</i> class represents a mapping object for synchronizing change of GPS location.
 */
public class GpsLocation implements MappingObject {

	// version
	public static final String CURRENT_VERSION="1.0";
	private String _version=CURRENT_VERSION;
	
	// the signature of mapping object
	private static final String HEAD="[gps_location]"; 

	// unique identifier of the real person (email)
	private String _owner="";
	// global unique ID for [owner]
	private String _id="";
	// sender (sigher) of this data
	private String _sender="";
	// receiver (user visible in contact list) of this data
	private String _receiver="";
	// location timestamp (in seconds) when current GPS data are collected
	private long _location_timestamp=0;
	// the meeting count between this 2 users
	private int _count=1;
	// the exact location
	private double _latitude=0;
	private double _longitude=0;
	// the precision of this GPS position data in unit of meter, this is an approximate value
	private int _loc_precision=0;
	// the altitude in meters above the WGS 84 reference ellipsoid
	private double _altitude=0;
	// the precision of this GPS altitude data in unit of meter, this is an approximate value
    private int _alt_precision=0;
	// the distance between this user and the phone (in meters)
	private double _distance=0;
	
	/**
	 * default constructor
	 */
	public GpsLocation() {
		_version=CURRENT_VERSION;		
		_owner="";
		_id="";
	    _sender="";
	    _receiver="";
	    _location_timestamp=0;
	    _count=1;
	    _latitude=0;
	    _longitude=0;
	    _loc_precision=0;
	    _altitude=0;
	    _alt_precision=0;
	    _distance=0;
	}
	
	/**
	 * copy constructor<br>
	 * given an existing GpsLocation instance, create a new instance with same content<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * copied - the existing GpsLocation instance for creating a new instance with same content
	 */
	public GpsLocation(GpsLocation copied) {
		// Values go through the setters, so latitude, longitude, altitude and distance pass
		// through the same truncation again.
		setVersion(copied.getVersion());
		setOwner(copied.getOwner());
		setID(copied.getID());
		setSender(copied.getSender());
		setReceiver(copied.getReceiver());
		setLocationTimestamp(copied.getLocationTimestamp());
		setCount(copied.getCount());
		setLatitude(copied.getLatitude());
		setLongitude(copied.getLongitude());
		setLatLngPrecision(copied.getLatLngPrecision());
		setAltitude(copied.getAltitude());
		setAltPrecision(copied.getAltPrecision());
		setDistance(copied.getDistance());
	}
	
    /**
     * check the input byte buffer is a valid buffer to generate GpsLocation binary data<br><br>
     * 
     * <b>parameter</b>:<br>
     * aBuffer - the input byte buffer in raw data format<br><br>
     * 
     * <b>return</b>:<br>
     * true is a valid binary buffer, else false
     */
	public static boolean isValidBuffer(byte[] aBuffer) {
		ByteArrayInputStream bin=null;
		
		try {
			// A null buffer makes this constructor throw while bin is still null. The close in the
			// catch then throws too, that is swallowed, and the method returns false.
			bin=new ByteArrayInputStream(aBuffer);
			
			String tmp=BinaryUtil.readUniString(bin);
			
			bin.close();
			
			// Only the first string is checked, and it must match HEAD exactly including case,
			// while the import methods accept any case.
			return tmp.equals(HEAD);
		} catch (Exception excep) {
			try {
				bin.close();
			} catch (Exception ex) {}
		}
		
		// Reached only when an exception occurred; any read failure counts as an invalid buffer.
		return false;
	}
	
    /**
     * set current version<br>
     * current version will be CURRENT_VERSION if create new object<br><br>
     * 
     * <b>parameter</b>:<br>
     * version - the version of the mapping object<br>
     */
	protected final void setVersion(String version) {
		// Final so subclasses cannot change how the version is stored; both import methods call it
		// to overwrite the version they read.
		_version=version;
	}

	/**
	 * return current version of the mapping object<br><br>
	 * 
	 * <b>return</b>:<br>
	 * return current version of the mapping object
	 */
	public String getVersion() {
		return _version;
	}
	
	/**
	 * set current person's email as the owner<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aOwner - the email address of the person who created this object<br>
	 */
	public void setOwner(String aOwner) {
		_owner=aOwner;
	}
	
	/**
	 * return the email address of current owner<br><br>
	 * 
	 * <b>return</b>:<br>
	 * the email address of current owner
	 */
	public String getOwner() {
		return _owner;
	}
	
    /**
     * set ID<br><br>
     * 
     * <b>parameter</b>:<br>
     * aId - object specific ID<br>
     */
    public void setID(String aId) {
    	_id=aId;
    }
    
    /**
     * get ID of this object<br><br>
     * 
     * <b>return</b>:<br>
     * return current ID<br>
     */
    public String getID() {
    	return _id;
    }
	
	/**
	 * set sender of the message<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aSender - the email address of the person who is sender of this message<br>
	 */
	public void setSender(String aSender) {
		_sender=aSender;
	}

	/**
	 * return the email address of the sender<br><br>
	 * 
	 * <b>return</b>:<br>
	 * the email address of the sender
	 */
	public String getSender() {
		return _sender;
	}
	
	/**
	 * set receiver of the message<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aReceiver - the email address of the person who is receiver of this message<br>
	 */
	public void setReceiver(String aReceiver) {
		_receiver=aReceiver;
	}
	
	/**
	 * return the email address of the receiver<br><br>
	 * 
	 * <b>return</b>:<br>
	 * the email address of the receiver
	 */
	public String getReceiver() {
		return _receiver;
	}

	/**
	 * set location timestamp<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aTimestamp - the location timestamp in seconds<br>
	 */
	public void setLocationTimestamp(long aTimestamp) {
		_location_timestamp=aTimestamp;
	}

	/**
	 * return the location timestamp<br><br>
	 * 
	 * <b>return</b>:<br>
	 * return the location timestamp
	 */
	public long getLocationTimestamp() {
		return _location_timestamp;
	}
	
	/**
	 * return current location time string<br><br>
	 * 
	 * <b>return</b>:<br>
	 * current location time string
	 */
	public String getLocationDataTime() {
		// The timestamp is kept in seconds and Date expects milliseconds, so 1,500 s becomes
		// 1,500,000 ms.
		Date loc_tm=new Date(getLocationTimestamp()*1000);
		return DateTime.getLocalDateString(loc_tm)+" "+DateTime.getLocalTimeString(loc_tm);
	}
	
	/**
	 * set meeting count<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aCount - the meeting count<br>
	 */
	public void setCount(int aCount) {
		_count=aCount;
	}

	/**
	 * update meeting count by increasing 1<br>
	 */
	public void addCount() {
		// No upper bound is applied; the count simply grows by one per call.
		_count++;
	}
	
	/**
	 * return the meeting count<br><br>
	 * 
	 * <b>return</b>:<br>
	 * return the meeting count
	 */
	public int getCount() {
		return _count;
	}
	
	/**
	 * set latitude value<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aLatitude - the latitude value<br>
	 */
	public void setLatitude(double aLatitude) {
		// Truncates toward zero to six decimals: 31.2345678 becomes 31.234567 and -31.2345678
		// becomes -31.234567.
		_latitude=LbsPrototype.truncate(aLatitude, 6);
	}
	
	/**
	 * return latitude value<br><br>
	 * 
	 * <b>return</b>:<br>
	 * return latitude value
	 */
	public double getLatitude() {
		return _latitude;
	}
	
	/**
	 * set longitude value<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aLongitude - the longitude value<br>
	 */
	public void setLongitude(double aLongitude) {
		// Same six-decimal truncation toward zero as latitude.
		_longitude=LbsPrototype.truncate(aLongitude, 6);
	}
	
	/**
	 * return longitude value<br><br>
	 * 
	 * <b>return</b>:<br>
	 * return longitude value
	 */
	public double getLongitude() {
		return _longitude;
	}
	
	/**
	 * get the latitude and longitude info in string format<br><br>
	 * 
	 * <b>return</b>:<br>
	 * the latitude and longitude info in string format
	 */
	public String getLatLngStr() {
		// Zero counts as north and east.
		long lat=Math.abs(Math.round(LbsPrototype.truncate(_latitude, 6)*1000000));
		long lng=Math.abs(Math.round(LbsPrototype.truncate(_longitude, 6)*1000000));
		String str=(_latitude>=0.0)?"N":"S";
		str+=lat/1000000+".";
		str+=String.valueOf(1000000+lat%1000000).substring(1)+", ";
		str+=(_longitude>=0.0)?"E":"W";
		str+=lng/1000000+".";
		str+=String.valueOf(1000000+lng%1000000).substring(1);
		
		return str;
	}
	
    /**
     * set latitude and longitude precision<br><br>
     * 
     * <b>parameter</b>:<br>
     * aLocPrecision - the latitude and longitude precision in unit of meter<br>
     */
    public void setLatLngPrecision(int aLocPrecision) {
    	_loc_precision=aLocPrecision;
    }
    
    /**
     * return latitude and longitude precision<br><br>
     * 
     * <b>return</b>:<br>
     * return latitude and longitude precision
     */
    public int getLatLngPrecision() {
    	return _loc_precision;
    }
	
	/**
	 * set altitude value<br><br>
	 * 
	 * <b>parameter</b>:<br>
	 * aAltitude - altitude value<br>
	 */
	public void setAltitude(double aAltitude) {
		// Truncates to two decimals toward zero, so 12.349 becomes 12.34.
		_altitude=LbsPrototype.truncate(aAltitude, 2);
	}
	
	/**
	 * return altitude value<br><br>
	 * 
	 * <b>return</b>:<br>
	 * return altitude value
	 */
	public double getAltitude() {
		return _altitude;
	}
	
    /**
     * set altitude precision<br><br>
     * 
     * <b>parameter</b>:<br>
     * aAltPrecision - altitude precision in unit of meter<br>
     */
    public void setAltPrecision(int aAltPrecision) {
    	_alt_precision=aAltPrecision;
    }
    
    /**
     * return altitude precision<br><br>
     * 
     * <b>return</b>:<br>
     * return altitude precision
     */
    public int getAltPrecision() {
    	return _alt_precision;
    }
    
    /**
     * set calculated distance (the distance between this location with the user who set the objective)<br><br>
     * 
     * <b>parameter</b>:<br>
     * aDistance - the calculated distance between this location with the user who set the objective<br>
     */
    public void setDistance(double aDistance) {
    	// Same two-decimal truncation as altitude; getDistanceStr relies on this stored value.
    	_distance=LbsPrototype.truncate(aDistance, 2);
    }
    
    /**
     * return the calculated distance (the distance between this location with the user who set the objective)<br><br>
     * 
     * <b>return</b>:<br>
     * return the calculated distance (the distance between this location with the user who set the objective)
     */
    public double getDistance() {
    	return _distance;
    }
    
    /**
     * get distance string with format of m or km unit
     * 
     * @return return current distance string
     */
    public String getDistanceStr() {
    	String str="";
    	
    	// Exactly 1000 is still shown in metres. Above that the value is in km truncated to one
    	// decimal, so 1560 gives "1.5km".
    	if (_distance>1000) {
    		double km=_distance/1000;
    		km=(long)(km*10)/10.0;
    		str=String.valueOf(km)+"km";
    	} else {
    		// Metres are truncated, not rounded, so 999.99 gives "999m".
    		int m=(int)_distance;
    		str=String.valueOf(m)+"m";
    	}
    	
    	return str;
    }
	
	/**
	 * reset all location info to empty
	 */
	public void resetLocation() {
		_latitude=0;
		_longitude=0;
		_loc_precision=0;
		_altitude=0;
		_alt_precision=0;
		_distance=0;
	}
	
	/**
	 * return a XML string that has been formatted with XML styles<br><br>
	 * 
	 * <b>return</b>:<br>
	 * return a XML string that has been formatted with XML styles
	 */
	public String toString() {
        // Only id, version, coordinates, altitude and the two precisions are written; owner,
        // sender, receiver, timestamp, count and distance are left out.
        String xml="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        xml+="<gps_location id=\""+_id+"\" version=\""+_version;
        xml+="\" latitude=\""+_latitude+"\" longitude=\""+_longitude;
        xml+="\" loc_precision=\""+_loc_precision+"\" altitude=\""+_altitude;
        xml+="\" alt_precision=\""+_alt_precision+"\">\n";
        
        xml+="</gps_location>";
        
        return xml;
	}
	
	/**
	 * return a copy of this GpsLocation instance<br><br>
	 * 
	 * <b>return</b>:<br>
	 * a copy of this GpsLocation instance
	 */
	public Object clone() {
		// The copy is built by the copy constructor, not by Object.clone.
		GpsLocation mobj=new GpsLocation(this);
		return mobj;
	}
	
    /**
     * Initializes the state of this GpsLocation from a binary buffer<br><br>
     * 
     * <b>parameter</b>:<br>
     * buf - the byte input buffer<br><br>
     * 
     * <b>exception</b>:<br>
     * java.io.IOException - cannot recognize the buffer format
     */
    public void importFromBinary(Buffer buf) throws IOException {
		// check its HEAD
		if (!buf.readUniString().equalsIgnoreCase(HEAD)) {
			// The head check ignores case. On a mismatch nothing more is read and every field
			// keeps its previous value.
			throw new IOException("Non recognized binary format");
		}
		
		// and continue
		_version=buf.readUniString();
		_owner=buf.readUniString();
		_id=buf.readUniString();
		_sender=buf.readUniString();
		_receiver=buf.readUniString();
		// Fields are assigned as they are read. An IOException or a NumberFormatException from
		// Double.parseDouble part way through leaves this object partly updated, and the latter is
		// unchecked, so it is not covered by the declared IOException.
		_location_timestamp=buf.readLong();
		_count=buf.readInteger();
		_latitude=Double.parseDouble(buf.readUniString());
		_longitude=Double.parseDouble(buf.readUniString());
		_loc_precision=buf.readInteger();
		_altitude=Double.parseDouble(buf.readUniString());
		_alt_precision=buf.readInteger();
		// This is the last field. Right after it the version read from the stream is replaced by
		// CURRENT_VERSION, so an imported object never keeps the stored version.
		_distance=Double.parseDouble(buf.readUniString());
		
    	// see whether turn to latest version
    	setVersion(CURRENT_VERSION);
    }
	
    /**
     * Initializes the state of this GpsLocation from a binary input stream<br><br>
     * 
     * <b>parameter</b>:<br>
     * aIn - the binary input stream<br><br>
     * 
     * <b>exception</b>:<br>
     * java.io.IOException - cannot recognize the buffer format
     */
    public void importFromBinary(InputStream aIn) throws IOException {
		// check its HEAD
		if (!BinaryUtil.readUniString(aIn).equalsIgnoreCase(HEAD)) {
			throw new IOException("Non recognized binary format");
		}
		
		// and continue
		_version=BinaryUtil.readUniString(aIn);
		_owner=BinaryUtil.readUniString(aIn);
		_id=BinaryUtil.readUniString(aIn);
		_sender=BinaryUtil.readUniString(aIn);
		_receiver=BinaryUtil.readUniString(aIn);
		// Same layout and same partial-update behaviour as the Buffer variant; the head check
		// ignores case here too.
		_location_timestamp=BinaryUtil.readLong(aIn);
		_count=BinaryUtil.readInteger(aIn);
		_latitude=Double.parseDouble(BinaryUtil.readUniString(aIn));
		_longitude=Double.parseDouble(BinaryUtil.readUniString(aIn));
		_loc_precision=BinaryUtil.readInteger(aIn);
		_altitude=Double.parseDouble(BinaryUtil.readUniString(aIn));
		_alt_precision=BinaryUtil.readInteger(aIn);
		_distance=Double.parseDouble(BinaryUtil.readUniString(aIn));
		
		// see whether turn to latest version
		setVersion(CURRENT_VERSION);
    }
    
    /**
     * Transforms this GpsLocation instance into a byte sequence and stores it in the binary output stream<br><br>
     * 
     * <b>parameter</b>:<br>
     * aOut - the binary output stream<br><br>
     * 
     * <b>exception</b>:<br>
     * java.io.IOException - cannot store this GpsLocation into the binary output stream
     */
    public void exportToBinary(OutputStream aOut) throws IOException {
    	// The write order must match both importFromBinary methods field for field. Doubles are
    	// written with String.valueOf, whose text Double.parseDouble reads back to the same value.
    	BinaryUtil.writeUniString(aOut, HEAD);
		BinaryUtil.writeUniString(aOut, _version);
		BinaryUtil.writeUniString(aOut, _owner);
		BinaryUtil.writeUniString(aOut, _id);
		BinaryUtil.writeUniString(aOut, _sender);
		BinaryUtil.writeUniString(aOut, _receiver);
		BinaryUtil.writeLong(aOut, _location_timestamp);
		BinaryUtil.writeInteger(aOut, _count);
		BinaryUtil.writeUniString(aOut, String.valueOf(_latitude));
		BinaryUtil.writeUniString(aOut, String.valueOf(_longitude));
		BinaryUtil.writeInteger(aOut, _loc_precision);
		BinaryUtil.writeUniString(aOut, String.valueOf(_altitude));
		BinaryUtil.writeInteger(aOut, _alt_precision);
		BinaryUtil.writeUniString(aOut, String.valueOf(_distance));
    }
}
