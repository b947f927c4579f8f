/*
 * Holds one promoted activity's text fields and integer priority and converts them to and from
 * binary. exportToBinary and both importFromBinary overloads walk the fields in one fixed order,
 * which is the stored format, so all three must stay in step. The priority is the only integer
 * field, and PromotedArea uses it to order activities.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The promoted activity's general information.
 *
 */
public class PromotedActivity implements MappingObject
{
    /**
     * Every field starts as "" or 0 rather than null.
     */
    private String _id = "";
    private String _activity_icon = "";
    private String _activity_image = "";
    private String _title = "";
    private String _detail = "";
    private String _price = "";
    private String _started_date = "";
    private String _expired_date = "";
    private int _priority = 0;
    private String _additional_price = "";
    private String _comment = "";

    /**
     * The constructor resets nine fields; the additional price and comment keep their ""
     * initializers.
     */
    public PromotedActivity()
    {
    	_id = "";
    	_activity_icon = "";
    	_activity_image = "";
    	_title = "";
    	_detail = "";
    	_price = "";
    	_started_date = "";
    	_expired_date = "";
    	_priority = 0;
    }

    /**
     * Setters store the value as given, without checks.
     */
    public void setId(String aId) { _id = aId; }
    public String getId() { return _id; }
    public void setActivityIcon(String aIcon) { _activity_icon = aIcon; }
    public String getActivityIcon() { return _activity_icon; }
    public void setActivityImage(String aImage) { _activity_image = aImage; }
    public String getActivityImage() { return _activity_image; }
    public void setTitle(String aTitle) { _title = aTitle; }
    public String getTitle() { return _title; }
    public void setDetail(String aDetail) { _detail = aDetail; }
    public String getDetail() { return _detail; }
    public void setPrice(String aPrice) { _price = aPrice; }
    public String getPrice() { return _price; }
    public void setStartedDate(String aStartedDate) { _started_date = aStartedDate; }
    public String getStartedDate() { return _started_date; }
    public void setExpiredDate(String aExpiredDate) { _expired_date = aExpiredDate; }
    public String getExpiredDate() { return _expired_date; }

    public void setAdditionalPrice(String aValue) { _additional_price = aValue; }
    public String getAdditionalPrice() { return _additional_price; }
    public void setComment(String aValue) { _comment = aValue; }
    public String getComment() { return _comment; }

    public void setPriority(int aPriority) { _priority = aPriority; }
    public int getPriority() { return _priority; }

    /**
     * Builds a copy field by field through the setters. Strings are immutable, so sharing them
     * still gives an independent copy. Any field added to the class must also be copied here.
     */
    public Object clone()
    {
        PromotedActivity result = new PromotedActivity();
        result.setId(this.getId());
        result.setActivityIcon(this.getActivityIcon());
        result.setActivityImage(this.getActivityImage());
        result.setTitle(this.getTitle());
        result.setDetail(this.getDetail());
        result.setPrice(this.getPrice());
        result.setStartedDate(this.getStartedDate());
        result.setExpiredDate(this.getExpiredDate());
        result.setPriority(this.getPriority());
        result.setAdditionalPrice(this.getAdditionalPrice());
        result.setComment(this.getComment());

        return result;
    }

    /**
     * The stored order differs from the declaration order: id, start date, expiry date, icon,
     * image, title, detail, price, priority as an integer, additional price, comment.
     */
    public void exportToBinary(OutputStream bout)
        throws IOException
    {
        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _started_date);
        BinaryUtil.writeUniString(bout, _expired_date);
        BinaryUtil.writeUniString(bout, _activity_icon);
        BinaryUtil.writeUniString(bout, _activity_image);
        BinaryUtil.writeUniString(bout, _title);
        BinaryUtil.writeUniString(bout, _detail);
        BinaryUtil.writeUniString(bout, _price);
        // Priority is the only non-string field, and it is written as an integer between the price
        // and additional price strings.
        BinaryUtil.writeInteger(bout, _priority);
        BinaryUtil.writeUniString(bout, _additional_price);
        BinaryUtil.writeUniString(bout, _comment);
    }
    /**
     * Reads the fields from an in-memory Buffer in the exact order exportToBinary wrote them; if
     * one field shifts, every value after it is misread.
     */
    public void importFromBinary(Buffer buf)
        throws IOException
    {
        _id = buf.readUniString();
        _started_date = buf.readUniString();
        _expired_date = buf.readUniString();
        _activity_icon = buf.readUniString();
        _activity_image = buf.readUniString();
        _title = buf.readUniString();
        _detail = buf.readUniString();
        _price = buf.readUniString();
        _priority = buf.readInteger();
        _additional_price = buf.readUniString();
        _comment = buf.readUniString();
    }
    /**
     * Reads the same sequence as the Buffer overload but from a stream, so data written by
     * exportToBinary can come back through either overload.
     */
    public void importFromBinary(InputStream bin)
        throws IOException
    {
        _id = BinaryUtil.readUniString(bin);
        _started_date = BinaryUtil.readUniString(bin);
        _expired_date = BinaryUtil.readUniString(bin);
        _activity_icon = BinaryUtil.readUniString(bin);
        _activity_image = BinaryUtil.readUniString(bin);
        _title = BinaryUtil.readUniString(bin);
        _detail = BinaryUtil.readUniString(bin);
        _price = BinaryUtil.readUniString(bin);
        _priority = BinaryUtil.readInteger(bin);
        _additional_price = BinaryUtil.readUniString(bin);
        _comment = BinaryUtil.readUniString(bin);
    }
}
