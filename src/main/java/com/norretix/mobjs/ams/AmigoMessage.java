/*
 * Abstract base for messages that holds the shared header data (identity, dates, sender, title,
 * read flags, timestamps and a GPS position) and moves it to and from a versioned binary layout
 * that starts with the "[amigo]" tag. Both importFromBinary overloads read the same field sequence
 * and use the stored version string to skip fields that older layouts lack or to fill them with
 * defaults. exportToBinary always writes every field in the newest order. Subclasses call these
 * methods first and then read or write their own fields from the same position, and they fix the
 * type code through the protected setType.
 */
package com.norretix.mobjs.ams;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AmigoMessage implements MappingObject
{
    //
    // message type constants
    //
    public static final int	    MMS_MESSAGE = 0;
    public static final int	    CONTENT_MESSAGE = 1;
    public static final int	    AUDIO_MESSAGE = 2;
    public static final int	    VIDEO_MESSAGE = 3;
    public static final int	    MAIL_MESSAGE = 4;
    public static final int	    WIDGET_MESSAGE = 5;
    public static final int	    CML_MESSAGE = 6;
    public static final int	    UNKNOWN_MESSAGE = 7;

    //
    // tag
    //
    public static final String	    STR_MMS_MESSAGE = "e_mms";
    /**
     * The tags from STR_CONTENT_MESSAGE to STR_VIDEO_MESSAGE also serve as the category values
     * that imports below version "1.2" assign.
     */
    public static final String	    STR_CONTENT_MESSAGE = "content";
    public static final String	    STR_AUDIO_MESSAGE = "audio";
    public static final String	    STR_VIDEO_MESSAGE = "video";
    public static final String	    STR_MAIL_MESSAGE = "mail";
    public static final String	    STR_WIDGET_MESSAGE = "widget";
    public static final String	    STR_CML_MESSAGE = "cml";
    public static final String	    STR_UNKNOWN_MESSAGE = "unknown";

    //
    // current message format version
    //
    public static String	    CURRENT_VERSION = "1.6";

    //
    // message member
    //
    private String		_id = "";		// storing data
    private String		_owner = "";		// storing data
    private String		_sent_date = "";	// storing data
    private String		_sent_time = "";	// storing data

    private String		_category = "";		// storing data
    private String		_channel = "";		// storing data

    private String		_sender = "";		// storing data
    private String		_title = "";		// storing data

    /**
     * This version string is written by exportToBinary and steers every version branch in the
     * importers. Subclasses overwrite it through setVersion.
     */
    private String		_version = CURRENT_VERSION; // storing data
    
    /**
     * Travels in the binary header as a short, right after the tag. It holds one of the *_MESSAGE
     * codes.
     */
    private int			_type = UNKNOWN_MESSAGE;	// storing data

    private boolean		_user_noticed = false;	// storing data
    private boolean		_user_read = false;	// storing data

    private long		_received_timestamp = 0;		// storing data
    private long		_expired_duration = 0;		// storing data
    
    /**
     * Coordinates are held in degrees as doubles but travel as longs in millionths. See
     * exportToBinary and the version "1.4" branch of the importers.
     */
    private double		_latitude = 0;		// storing data
    private double		_longitude = 0;		// storing data
    private int			_gps_precision = 0;	// storing data
    private double		_altitude = 0;		// storing data
    private int			_alt_precision = 0;	// storing data

    //
    // constructor
    //
    public AmigoMessage() 
    {
	// These repeat the field initializers. A fresh message has empty strings, type
	// UNKNOWN_MESSAGE, version CURRENT_VERSION, false flags and zero numbers.
	_id = "";				// storing data
	_owner = "";				// storing data
	_sent_date = "";			// storing data
	_sent_time = "";			// storing data
	
	_category = "";				// storing data
	_channel = "";				// storing data
	
	_sender = "";				// storing data
	_title = "";				// storing data
	
	_version = CURRENT_VERSION;		// storing data
	
	_type = UNKNOWN_MESSAGE;		// storing data
	
	_user_noticed = false;			// storing data
	_user_read = false;			// storing data
	
	_received_timestamp = 0;		// storing data
	_expired_duration = 0;			// storing data
	
	_latitude = 0.0;			// storing data
	_longitude = 0.0;			// storing data
	_gps_precision = 0;			// storing data
	_altitude = 0.0;			// storing data
	_alt_precision = 0;			// storing data
    }

    // check if buffer with start as "[amigo]"
    public static boolean isValidBuffer(byte[] aBuffer)
    {
	// Checks only the leading unicode string, so it accepts exactly the buffers whose first string
	// is "[amigo]", as exportToBinary writes it.
	ByteArrayInputStream bin = null;
	
	try
	{
	    bin = new ByteArrayInputStream(aBuffer);
	    String tmp = BinaryUtil.readUniString(bin);
	    
	    bin.close();
	    return tmp.equals("[amigo]");
	}
	catch(Exception ex)
	{
	    try
	    {
		bin.close();
	    }
	    catch(Exception e)
	    {
	    }	    
	    // Any exception while reading the tag makes the buffer count as invalid instead of
	    // propagating.
	    return false;   
	}
    }

    // set & get message id
    public void setId(String id)
    {
	_id = id;
    }

    public String getId()
    {
	return _id;
    }

    // set & get message owner
    public void setOwner(String owner)
    {
	_owner = owner;
    }

    public String getOwner()
    {
	return _owner;
    }

    // get message unique type
    protected final void setType(int type)
    {
	// It is protected and final, so only subclasses set the code and they cannot change how it is
	// stored. AmigoVideoMessage calls it from its constructor.
	_type = type;
    }

    public int getType()
    {
	return _type;
    }

    // get message sent date
    public void setSentDate(String sent_date)
    {
	_sent_date = sent_date;
    }

    public String getSentDate()
    {
	return _sent_date;
    }

    // get message sent time
    public void setSentTime(String sent_time)
    {
	_sent_time = sent_time;
    }

    public String getSentTime()
    {
	return _sent_time;
    }

    // if user is noticed this message
    public void setUserNoticed(boolean user_noticed)
    {
	_user_noticed = user_noticed;
    }

    public boolean isUserNoticed()
    {
	return _user_noticed;
    }

    // if user read this message
    public void setUserRead(boolean user_read)
    {
	_user_read = user_read;
    }

    public boolean isUserRead()
    {
	return _user_read;
    }

    // get received timestamp
    public void setReceivedTimestamp(long received_timestamp)
    {
	_received_timestamp = received_timestamp;
    }

    public long getReceivedTimestamp()
    {
	return _received_timestamp;
    }

    // get expired duration
    public void setExpiredDuration(long expired_duration)
    {
	_expired_duration = expired_duration;
    }

    public long getExpiredDuration()
    {
	return _expired_duration;
    }

    // get message version number
    protected final void setVersion(String version)
    {
	// Subclass importers call this after reading their own fields, once the stream's version has
	// served its purpose.
	_version = version;
    }

    public String getVersion()
    {
	return _version;
    }

    // get message category
    public void setCategory(String category)
    {
	_category = category;
    }

    public String getCategory()
    {
	return _category;
    }

    // get message channel
    public void setChannel(String channel)
    {
	_channel = channel;
    }

    public String getChannel()
    {
	return _channel;
    }

    // get message sender
    public void setSender(String sender)
    {
	_sender = sender;
    }

    public String getSender()
    {
	return _sender;
    }

    // get message title
    public void setTitle(String title)
    {
	_title = title;
    }

    public String getTitle()
    {
	return _title;
    }

    // get GPS latitude
    public void setLatitude(double aLatitude)
    {
	_latitude = aLatitude;
    }

    public double getLatitude()
    {
	return _latitude;
    }

    // get GPS longitude
    public void setLongitude(double aLongitude)
    {
	_longitude = aLongitude;
    }

    public double getLongitude()
    {
	return _longitude;
    }

    // get GPS precision
    public void setGpsPrecision(int aPrecision)
    {
	_gps_precision = aPrecision;
    }

    public int getGpsPrecision()
    {
	return _gps_precision;
    }

    // get GPS altitude
    public void setAltitude(double aAltitude)
    {
	_altitude = aAltitude;
    }

    public double getAltitude()
    {
	return _altitude;
    }

    // set altitude precision
    public void setAltPrecision(int aPrecision)
    {
	_alt_precision = aPrecision;
    }

    public int getAltPrecision()
    {
	return _alt_precision;
    }

    // clone this message
    @Override
    public abstract Object clone();

    // binary serialize
    @Override
    public void importFromBinary(Buffer buf) throws IOException
    {
        // skip the "[amigo]" tag
        buf.readUniString();

        _type = buf.readShort();
        // Versions are compared as plain strings, character by character. For example,
        // "1.6".compareTo("1.4") is positive, so a "1.6" stream takes every branch below.
        _version = buf.readUniString();

        _id = buf.readUniString();
        // The owner field exists only from "1.1" on. Older streams yield an empty owner and no
        // bytes are consumed.
        _owner = (_version.compareTo("1.1") >= 0) ? buf.readUniString() : "";
        _sent_date = buf.readUniString();
        _sent_time = buf.readUniString();

        if(_version.compareTo("1.2") >= 0)
        {
            _category = buf.readUniString();
            _channel = buf.readUniString();
        }
        else
        {
            // For streams before "1.2", the category is derived from the type code and no bytes
            // are read. WIDGET_MESSAGE, CML_MESSAGE and unknown codes all fall to
            // "UNKNOWN_MESSAGE", and the channel becomes empty.
            if(getType() == MMS_MESSAGE)
                _category = "AMS_MESSAGE";
            else if(getType() == MAIL_MESSAGE)
                _category = "EMAIL_MESSAGE";
            else if(getType() == CONTENT_MESSAGE)
                _category = STR_CONTENT_MESSAGE;
            else if(getType() == AUDIO_MESSAGE)
                _category = STR_AUDIO_MESSAGE;
            else if(getType() == VIDEO_MESSAGE)
                _category = STR_VIDEO_MESSAGE;
            else
                _category = "UNKNOWN_MESSAGE";

            _channel = "";
        }

        _sender = buf.readUniString();
        _title = buf.readUniString();
        // Flags travel as shorts, and any nonzero value reads as true.
        _user_noticed = buf.readShort() != 0;
        _user_read = buf.readShort() != 0;

        _received_timestamp = buf.readLong();
        _expired_duration = buf.readLong();

        if(_version.compareTo("1.4") >= 0)
        {
            // Each coordinate is a long in millionths. For example, 37566500 becomes 37.5665.
            // Streams before "1.4" carry no position, so these fields keep whatever they held,
            // which is zero on a new object.
            _latitude = (double)buf.readLong();
            _latitude /= 1000000;
            _longitude = (double)buf.readLong();
            _longitude /= 1000000;
            _gps_precision = buf.readInteger();
            _altitude = (double)buf.readLong();
            _altitude /= 1000000;
            _alt_precision = buf.readInteger();
        }

        // An empty version compares below "1.1", so it is parsed as the oldest layout. It is kept
        // for the subclass fields, which depend on it too; each subclass then sets the current
        // version.
    }

    /**
     * This overload mirrors the Buffer overload step for step. A layout change must be made in
     * both, and in exportToBinary, or the streams will desynchronize.
     */
    @Override
    public void importFromBinary(InputStream bin) throws IOException
    {
	// skip the "[amigo]" tag
	BinaryUtil.readUniString(bin);

	_type = BinaryUtil.readShort(bin);
	_version = BinaryUtil.readUniString(bin);

	_id = BinaryUtil.readUniString(bin);
	_owner = (_version.compareTo("1.1") >= 0) ? BinaryUtil.readUniString(bin) : "";
	_sent_date = BinaryUtil.readUniString(bin);
	_sent_time = BinaryUtil.readUniString(bin);

	if(_version.compareTo("1.2") >= 0)
	{
	    _category = BinaryUtil.readUniString(bin);
	    _channel = BinaryUtil.readUniString(bin);
	}
	else
	{
	    if(getType() == MMS_MESSAGE)
		_category = "AMS_MESSAGE";
	    else if(getType() == MAIL_MESSAGE)
		_category = "EMAIL_MESSAGE";
	    else if(getType() == CONTENT_MESSAGE)
		_category = STR_CONTENT_MESSAGE;
	    else if(getType() == AUDIO_MESSAGE)
		_category = STR_AUDIO_MESSAGE;
	    else if(getType() == VIDEO_MESSAGE)
		_category = STR_VIDEO_MESSAGE;
	    else
		_category = "UNKNOWN_MESSAGE";

	    _channel = "";
	}

	_sender = BinaryUtil.readUniString(bin);
	_title = BinaryUtil.readUniString(bin);
	_user_noticed = BinaryUtil.readShort(bin) != 0;
	_user_read = BinaryUtil.readShort(bin) != 0;

	_received_timestamp = BinaryUtil.readLong(bin);
	_expired_duration = BinaryUtil.readLong(bin);

        if(_version.compareTo("1.4") >= 0)
        {
            _latitude = (double)BinaryUtil.readLong(bin);
            _latitude /= 1000000;
            _longitude = (double)BinaryUtil.readLong(bin);
            _longitude /= 1000000;
            _gps_precision = BinaryUtil.readInteger(bin);
            _altitude = (double)BinaryUtil.readLong(bin);
            _altitude /= 1000000;
            _alt_precision = BinaryUtil.readInteger(bin);
        }
    }

    /**
     * Always writes the full newest layout, whatever _version holds. The field order here must
     * match the importers for versions from "1.4" on.
     */
    @Override
    public void exportToBinary(OutputStream bout) throws IOException
    {
        BinaryUtil.writeUniString(bout, "[amigo]");
        BinaryUtil.writeShort(bout, _type);
        BinaryUtil.writeUniString(bout, _version);

        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _owner);
        BinaryUtil.writeUniString(bout, _sent_date);
        BinaryUtil.writeUniString(bout, _sent_time);

        BinaryUtil.writeUniString(bout, _category);
        BinaryUtil.writeUniString(bout, _channel);

        BinaryUtil.writeUniString(bout, _sender);
        BinaryUtil.writeUniString(bout, _title);
        // Booleans are encoded as short 1 or 0. This matches the nonzero test on import.
        BinaryUtil.writeShort(bout, (_user_noticed == true) ? 1 : 0);
        BinaryUtil.writeShort(bout, (_user_read == true) ? 1 : 0);

        BinaryUtil.writeLong(bout, _received_timestamp);
        BinaryUtil.writeLong(bout, _expired_duration);

        // Scales by one million and truncates toward zero. For example, 37.5665 is written as
        // 37566500, and any digits past the sixth decimal are dropped.
        BinaryUtil.writeLong(bout, (long)(_latitude*1000000));
        BinaryUtil.writeLong(bout, (long)(_longitude*1000000));
        BinaryUtil.writeInteger(bout, _gps_precision);
        BinaryUtil.writeLong(bout, (long)(_altitude*1000000));
        BinaryUtil.writeInteger(bout, _alt_precision);
    }
}
