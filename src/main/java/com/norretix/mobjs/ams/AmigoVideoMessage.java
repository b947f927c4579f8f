/*
 * A video message that adds a video name and an optional cover to the content-message fields. It
 * renders itself as an XML document and extends the parent's binary encoding. On import, the
 * parent's fields are read first, then the name, then the cover, which has a presence flag from
 * version "1.2" on. When the decoded type is VIDEO_MESSAGE, a collectable duration is read for
 * "1.5"+ streams and the version is raised to CURRENT_VERSION. Export writes the same tail in
 * current form, so a re-exported message follows the newest layout.
 */
package com.norretix.mobjs.ams;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmigoVideoMessage extends AmigoContentMessage
{
    //
    // member
    // 
    private String		_video_name = "";		// storing data
    /**
     * Null means the message has no cover. Export then writes flag 0, and toString omits the
     * element.
     */
    private AmigoVideoCover	_cover = null;		// storing data

    //
    // constructor
    //
    public AmigoVideoMessage() 
    {
	super();

	_video_name = "";		// storing data
	_cover = null;			// storing data

	// Fixes the type code, so the header written by the base class marks the stream as a video
	// message.
	setType(VIDEO_MESSAGE);
    }

    // set & get video name
    public void setVideoName(String video_name)
    {
	_video_name = video_name;
    }

    public String getVideoName()
    {
	return _video_name;
    }

    public void setVideoCover(AmigoVideoCover cover)
    {
	_cover = cover;
    }

    public AmigoVideoCover getVideoCover()
    {
	return _cover;
    }

    @Override
    public String toString()
    {
	String r = "";

	r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	// The root element carries the header fields as attributes, with the two flags written as "T"
	// or "F".
	r += "<amigo id=\""+getId()+"\" owner=\""+getOwner()+"\" type=\""+STR_VIDEO_MESSAGE+
	"\" sent_date=\""+getSentDate()+"\" sent_time=\""+getSentTime()+"\" user_noticed=\""+(isUserNoticed() ? "T" : "F")+
	"\" user_read=\""+(isUserRead() ? "T" : "F")+
	"\" received_timestamp=\"" +getReceivedTimestamp()+ "\" expired_duration=\"" +getExpiredDuration()+ 
	"\" collectable_duration=\"" +getCollectableDuration()+ 
	"\" version=\""+getVersion()+"\">\n";

	r += "\t<sender><![CDATA[" +getSender()+ "]]></sender>\n";
	r += "\t<title><![CDATA[" +getTitle()+ "]]></title>\n";

	if(getVideoCover() != null)	
	    r += getVideoCover().toString() + "\n";

	r += "\t<video_name><![CDATA[" + getVideoName() + "]]></video_name>\n";

	r += "\t<category><![CDATA[" +getCategory()+ "]]></category>\n";
	r += "\t<channel><![CDATA[" +getChannel()+ "]]></channel>\n";
	r += "\t<description><![CDATA[" +getDescription()+ "]]></description>\n";

	if(getContent() != null)
	    r += getContent().toString() + "\n";

	r += "</amigo>";

	return r;
    }

    // clone this message
    @Override
    public Object clone()
    {
	// The type comes from the constructor, and the version is not copied. The cover and content
	// are duplicated through their own clone methods, and scalar fields are copied through the
	// setters.
	AmigoVideoMessage msg = new AmigoVideoMessage();

	msg.setId(getId());
	msg.setOwner(getOwner());
	msg.setSentDate(getSentDate());
	msg.setSentTime(getSentTime());
	msg.setUserNoticed(isUserNoticed());
	msg.setUserRead(isUserRead());
	msg.setReceivedTimestamp(getReceivedTimestamp());
	msg.setExpiredDuration(getExpiredDuration());
	msg.setCollectableDuration(getCollectableDuration());
	msg.setSender(getSender());
	msg.setTitle(getTitle());

	if(getVideoCover() != null)
	    msg.setVideoCover((AmigoVideoCover)getVideoCover().clone());

	msg.setVideoName(getVideoName());

	msg.setCategory(getCategory());
	msg.setChannel(getChannel());

	msg.setDescription(getDescription());

	if(getContent() != null)
	    msg.setContent((AmigoContent)getContent().clone());

	msg.setLatitude(getLatitude());
	msg.setLongitude(getLongitude());
	msg.setGpsPrecision(getGpsPrecision());
	msg.setAltitude(getAltitude());
	msg.setAltPrecision(getAltPrecision());

	return msg;
    }

    @Override
    public void importFromBinary(Buffer buf) throws IOException
    {
        // The parent fields come first in the stream, so this class's fields are read only after
        // the parent has consumed them.
        super.importFromBinary(buf);

        _video_name = buf.readUniString();
        if (getVersion().compareTo("1.2") >= 0)
        {
            // Only the value 1 means a cover follows. Any other flag value leaves the message
            // without a cover.
            if (buf.readShort() == 1)
            {
                AmigoVideoCover cover = new AmigoVideoCover();
                cover.importFromBinary(buf);
                _cover = cover;
            }
            else
            {
                _cover = null;
            }
        }
        else
        {
            // old version
            AmigoVideoCover cover = new AmigoVideoCover();
            // Streams before "1.2" always carry a cover and have no flag before it.
            cover.importFromBinary(buf);
            _cover = cover;
        }

        // This tail runs only for a decoded VIDEO_MESSAGE type. Otherwise the stream's version is
        // left in place for any code that reads after this method.
        if (getType() == VIDEO_MESSAGE)
        {
            if (getVersion().compareTo("1.5") >= 0)
            {
                // The collectable duration exists only from "1.5" on. Older streams leave the
                // current value untouched.
                setCollectableDuration(buf.readLong());
            }
            // After the upgrade, exportToBinary writes this message in the current layout,
            // including the collectable duration.
            setVersion(CURRENT_VERSION);
        }
    }

    @Override
    public void importFromBinary(InputStream bin) throws IOException
    {
	// Mirrors the Buffer overload exactly. Both overloads must change together.
	super.importFromBinary(bin);

	_video_name = BinaryUtil.readUniString(bin);

        if (getVersion().compareTo("1.2") >= 0)
        {
            if (BinaryUtil.readShort(bin) == 1)
            {
                AmigoVideoCover cover = new AmigoVideoCover();
                cover.importFromBinary(bin);
                _cover = cover;
            }
            else
            {
                _cover = null;
            }
        }
        else
        {
            // old version
            AmigoVideoCover cover = new AmigoVideoCover();
            cover.importFromBinary(bin);
            _cover = cover;
        }

        if (getType() == VIDEO_MESSAGE)
        {
            if (getVersion().compareTo("1.5") >= 0)
            {
                setCollectableDuration(BinaryUtil.readLong(bin));
            }
            setVersion(CURRENT_VERSION);
        }
    }

    @Override
    public void exportToBinary(OutputStream bout) throws IOException
    {
        super.exportToBinary(bout);

        BinaryUtil.writeUniString(bout, _video_name);
        // The presence flag is 0 or 1, followed by the cover's own fields. This matches what the
        // importers expect for "1.2"+ streams.
        if (_cover == null)
            BinaryUtil.writeShort(bout, 0);
        else
        {
            BinaryUtil.writeShort(bout, 1);
            _cover.exportToBinary(bout);
        }

        // The duration is written under the same type test that import uses before reading it,
        // which keeps both sides aligned.
        if (getType() == VIDEO_MESSAGE)
        {
            BinaryUtil.writeLong(bout, getCollectableDuration());
        }
    }
}
