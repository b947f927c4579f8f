/*
 * Groups promoted activities under one area with its own id, name, icon, dates and priority, and
 * keeps the activities sorted by ascending priority. Every path that adds activities goes through
 * addPromotedActivity, including clone and both imports, so the order holds whatever order the
 * data arrives in. The binary form is the area's fields, then an activity count, then each
 * activity's own encoding.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The promoted area's contain promoted activities information.<br>
 *
 */
public class PromotedArea implements MappingObject
{
    private String _id = "";
    private String _area_icon = "";
    private String _area_name = "";
    /**
     * Holds only PromotedActivity objects, because the getters cast elements to that type.
     */
    private Vector _promoted_activities = null;
    private String _started_date = "";
    private String _expired_date = "";
    private int _priority = 0;

    public PromotedArea()
    {
    	_id = "";
    	_area_icon = "";
    	_area_name = "";
    	// Created here and never reassigned, so the list is available to add, clear, count and
    	// import.
    	_promoted_activities = new Vector();
    	_started_date = "";
    	_expired_date = "";
    	_priority = 0;
    }

    public void setId(String aId) { _id = aId; }
    public String getId() { return _id; }
    public void setAreaIcon(String aIcon) { _area_icon = aIcon; }
    public String getAreaIcon() { return _area_icon; }
    public void setAreaName(String aName) { _area_name = aName; }
    public String getAreaName() { return _area_name; }
    public void setStartedDate(String aStartedDate) { _started_date = aStartedDate; }
    public String getStartedDate() { return _started_date; }
    public void setExpiredDate(String aExpiredDate) { _expired_date = aExpiredDate; }
    public String getExpiredDate() { return _expired_date; }
    public void setPriority(int aPriority) { _priority = aPriority; }
    public int getPriority() { return _priority; }

    public void clearAllPromotedActivities()
    {
        _promoted_activities.removeAllElements();
    }

    /**
     * Inserts before the first activity with a strictly higher priority, so activities with equal
     * priority keep their insertion order. For example, with priorities 1, 3, 3, a new 2 goes in
     * at index 1, while a new 3 finds no higher value and is appended after both 3s.
     */
    public void addPromotedActivity(PromotedActivity aActivty)
    {
        for( int idx=0; idx<_promoted_activities.size(); idx++)
        {
            PromotedActivity exist_activity = (PromotedActivity) _promoted_activities.elementAt(idx);
            int exist_p = exist_activity.getPriority();
            if( aActivty.getPriority() < exist_p)
            {
                _promoted_activities.insertElementAt(aActivty, idx);
                return;
            }
        }
        _promoted_activities.addElement(aActivty);
    }

    public int getPromotedActivityCount()
    {
        return _promoted_activities.size();
    }

    /**
     * The enumeration walks the live list, not a copy.
     */
    public Enumeration getPromotedActivities()
    {
        return _promoted_activities.elements();
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to count minus
     * one.
     */
    public PromotedActivity getPromotedActivity(int aIndex)
    {
        return (PromotedActivity)_promoted_activities.elementAt(aIndex);
    }

    /**
     * A linear search that returns the first activity whose id equals the argument, or null if
     * none matches.
     */
    public PromotedActivity getPromotedActivity(String aActivityId)
    {
        PromotedActivity result = null;
        Enumeration iter = getPromotedActivities();
        while( iter.hasMoreElements() )
        {
            PromotedActivity a = (PromotedActivity)iter.nextElement();
            if( a.getId().equals(aActivityId) )
            {
                result = a;
                break;
            }
        }
        return result;
    }

    /**
     * Makes a deep copy: each activity is cloned, and re-adding the clones through
     * addPromotedActivity keeps the already sorted order.
     */
    public Object clone()
    {
        PromotedArea result = new PromotedArea();
        result.setId(this.getId());
        result.setAreaIcon(this.getAreaIcon());
        result.setAreaName(this.getAreaName());
        result.setStartedDate(this.getStartedDate());
        result.setExpiredDate(this.getExpiredDate());
        result.setPriority(this.getPriority());

        Enumeration old_activities = this.getPromotedActivities();
        while( old_activities.hasMoreElements() )
        {
            PromotedActivity act = (PromotedActivity)old_activities.nextElement();
            PromotedActivity new_act = (PromotedActivity)act.clone();
            result.addPromotedActivity(new_act);
        }
        return result;
    }

    /**
     * Writes the id, start date, expiry date, icon, name and priority, then the activity count,
     * then each activity in list order, which is the order both imports read.
     */
    public void exportToBinary(OutputStream bout)
        throws IOException
    {
        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _started_date);
        BinaryUtil.writeUniString(bout, _expired_date);
        BinaryUtil.writeUniString(bout, _area_icon);
        BinaryUtil.writeUniString(bout, _area_name);
        BinaryUtil.writeInteger(bout, _priority);
        int activity_count = this.getPromotedActivityCount();
        BinaryUtil.writeInteger(bout, activity_count);
        Enumeration iter = getPromotedActivities();
        while( iter.hasMoreElements() )
        {
            PromotedActivity activity = (PromotedActivity)iter.nextElement();
            activity.exportToBinary( bout );
        }

    }
    /**
     * Reads the layout that exportToBinary writes. The list is cleared first, so importing into a
     * used object replaces its activities instead of appending to them.
     */
    public void importFromBinary(Buffer buf)
        throws IOException
    {
        _id = buf.readUniString();
        _started_date = buf.readUniString();
        _expired_date = buf.readUniString();
        _area_icon = buf.readUniString();
        _area_name = buf.readUniString();
        _priority = buf.readInteger();
        _promoted_activities.removeAllElements();
        // The count says how many activity records follow; a count of zero leaves the list empty.
        int activity_count = buf.readInteger();
        for( int idx=0; idx<activity_count; idx++ )
        {
            PromotedActivity activity = new PromotedActivity();
            activity.importFromBinary(buf);
            // Adding through the sorted insert places each activity by priority, and equal
            // priorities keep their stored order.
            this.addPromotedActivity(activity);
        }
    }
    /**
     * Stream version of the Buffer import, with the same field order and the same clearing of the
     * list.
     */
    public void importFromBinary(InputStream bin)
        throws IOException
    {
        _id = BinaryUtil.readUniString(bin);
        _started_date = BinaryUtil.readUniString(bin);
        _expired_date = BinaryUtil.readUniString(bin);
        _area_icon = BinaryUtil.readUniString(bin);
        _area_name = BinaryUtil.readUniString(bin);
        _priority = BinaryUtil.readInteger(bin);
        _promoted_activities.removeAllElements();
        int activity_count = BinaryUtil.readInteger(bin);
        for( int idx=0; idx<activity_count; idx++ )
        {
            PromotedActivity activity = new PromotedActivity();
            activity.importFromBinary(bin);
            this.addPromotedActivity(activity);
        }
    }
}
