package com.norretix.mobjs.ams;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cover attached to a video message: a type, a save path and the cover text itself.
 */
public class AmigoVideoCover implements MappingObject
{
    //
    // member
    // 
    private String		_type = "";		// storing data
    private String		_save_path = "";	// storing data
    private String		_video_cover = "";	// storing data

    // constructor
    public AmigoVideoCover() 
    {
	_type = "";		// storing data
	_save_path = "";	// storing data
	_video_cover = "";	// storing data
    }

    // set & get video_cover type
    public void setType(String type)
    {
	_type = type;
    }

    public String getType()
    {
	return _type;
    }

    // get save path
    public void setSavePath(String save_path)
    {
	_save_path = save_path;
    }

    public String getSavePath()
    {
	return _save_path;
    }

    // set & get video_cover
    public void setVideoCover(String video_cover)
    {	
	_video_cover = video_cover;
    }

    public String getVideoCover()
    {
	return _video_cover;
    }

    // string serialize
    @Override
    public String toString()
    {
	String r = "";
    
	// Attribute values are escaped; a CDATA end marker in the text is split across two sections.
	r += "\t<video_cover type=\"" +AmigoRecordCover.escapeAttr(getType())+ "\" save_path=\"" +AmigoRecordCover.escapeAttr(getSavePath())+"\">"+
	"<![CDATA[" +String.valueOf(getVideoCover()).replace("]]>", "]]]]><![CDATA[>")+ "]]></video_cover>\n";

	return r;
    }

    // clone this cover
    @Override
    public Object clone()
    {
	// All three fields are strings, so copying the references gives a full copy.
	AmigoVideoCover cover = new AmigoVideoCover();
	
	cover.setType(getType());
	cover.setSavePath(getSavePath());
	cover.setVideoCover(getVideoCover());
    
	return cover;
    }

    // binary serialize
    @Override
    public void importFromBinary(Buffer buf) throws IOException
    {
        // The binary order is type, cover, save path, which differs from the declaration order.
        // Export must write the same order.
        _type = buf.readUniString();
        setVideoCover(buf.readUniString());
        _save_path = buf.readUniString();
    }

    @Override
    public void importFromBinary(InputStream bin) throws IOException
    {
	_type = BinaryUtil.readUniString(bin);
	setVideoCover(BinaryUtil.readUniString(bin));
	_save_path = BinaryUtil.readUniString(bin);
    }

    @Override
    public void exportToBinary(OutputStream bout) throws IOException
    {
	BinaryUtil.writeUniString(bout, _type);
	BinaryUtil.writeUniString(bout, getVideoCover());
	BinaryUtil.writeUniString(bout, _save_path);
    }
}
