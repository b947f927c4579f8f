/*
 * Holds a promotion package: descriptive fields, a data version, a format version and a
 * priority-sorted list of promoted areas, each with its own sorted activities. The binary form
 * starts with a fixed tag string, then the format version and data version, then the package
 * fields and the nested areas. isValidBuffer checks only the tag, and the importers skip the tag
 * without checking it, so callers check a buffer before importing it. After import, an empty
 * format version is replaced with CURRENT_SPEC_VERSION.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The package contain promoted area information.<br>
 *
 */
public class PromotionPackage implements MappingObject
{
    /**
     * The default format version for new packages and for imported data whose version string is
     * empty.
     */
    public static String CURRENT_SPEC_VERSION = "1.0";

    private String _id = "";
    private String _package_name = "";
    private String _package_image = "";
    private Vector _promoted_areas = null;
    private int _data_version = 0;
    private String _started_date = "";
    private String _expired_date = "";
    /**
     * Written right after the tag and read back by import; clone copies it through setSpecVersion.
     */
    private String _spec_version = CURRENT_SPEC_VERSION;

    public PromotionPackage()
    {
        _id = "";
        _package_name = "";
        _package_image = "";
        _promoted_areas = new Vector();
        _data_version = 0;
        _started_date = "";
        _expired_date = "";
        _spec_version = CURRENT_SPEC_VERSION;
    }

    /**
     * Returns true only if the bytes start with a unistring equal to the tag that exportToBinary
     * writes first. Any failure while reading counts as invalid. For a null array, the stream
     * constructor throws, bin stays null, the close in the handler throws and is swallowed, and
     * false is returned.
     */
    public static boolean isValidBuffer(byte[] aBuffer)
    {
        ByteArrayInputStream bin = null;
        String str = null;
        try
        {
            bin = new ByteArrayInputStream(aBuffer);
            str = BinaryUtil.readUniString(bin);
            bin.close();
        }
        catch (Exception e)
        {
            try { bin.close(); } catch(Exception ee) {}
            return false;
        }
        // Only the tag is compared; the version and the rest of the data are not checked.
        if( str.equals("[promotion_package]") == false )
            return false;
        else
            return true;
    }

    /**
     * Only this class, its subclasses and its package can call this; otherwise the version comes
     * from the constructor or from import.
     */
    protected final void setSpecVersion(String aSpecVersion)
    {
        _spec_version = aSpecVersion;
    }

    public String getSpecVersion()
    {
        return _spec_version;
    }

    public void setId(String aId)
    {
        _id = aId;
    }
    public String getId()
    {
        return _id;
    }
    public void setPackageName(String aName)
    {
        _package_name = aName;
    }
    public String getPackageName()
    {
        return _package_name;
    }
    public void setPackageImage(String aImage)
    {
        _package_image = aImage;
    }
    public String getPackageImage()
    {
        return _package_image;
    }
    /**
     * The data version is stored and restored as given, and nothing here compares it.
     */
    public void setDataVersion(int aVersion)
    {
        _data_version = aVersion;
    }
    public int getDataVersion()
    {
        return _data_version;
    }
    public void setStartedDate(String aStartedDate)
    {
        _started_date = aStartedDate;
    }
    public String getStartedDate()
    {
        return _started_date;
    }
    public void setExpiredDate(String aExpiredDate)
    {
        _expired_date = aExpiredDate;
    }
    public String getExpiredDate()
    {
        return _expired_date;
    }

    public void clearAllPromotedAreas()
    {
        _promoted_areas.removeAllElements();
    }

    /**
     * Uses the same ordering rule as PromotedArea.addPromotedActivity: an area goes before the
     * first one with a strictly higher priority. For example, priorities 0, 5 plus a new 5 give 0,
     * 5, 5, with the new area last.
     */
    public void addPromotedArea(PromotedArea aArea)
    {
        for( int idx=0; idx<_promoted_areas.size(); idx++)
        {
            PromotedArea exist_area = (PromotedArea) _promoted_areas.elementAt(idx);
            int exist_p = exist_area.getPriority();
            if( aArea.getPriority() < exist_p)
            {
                _promoted_areas.insertElementAt(aArea, idx);
                return;
            }
        }
        _promoted_areas.addElement(aArea);
    }

    public int getPromotedAreaCount()
    {
        return _promoted_areas.size();
    }

    public Enumeration getPromotedAreas()
    {
        return _promoted_areas.elements();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the index is outside the list.
     */
    public PromotedArea getPromotedArea(int aIndex)
    {
        return (PromotedArea)_promoted_areas.elementAt(aIndex);
    }

    /**
     * Returns the first area with a matching id, or null if none matches.
     */
    public PromotedArea getPromotedArea(String aAreaId)
    {
        PromotedArea result = null;
        Enumeration iter = getPromotedAreas();
        while( iter.hasMoreElements() )
        {
            PromotedArea a = (PromotedArea)iter.nextElement();
            if( a.getId().equals(aAreaId) )
            {
                result = a;
                break;
            }
        }
        return result;
    }

    /**
     * Makes a deep copy down to the activities, because each area's clone copies its activities.
     * The spec version is copied too rather than reset to the current one.
     */
    public Object clone()
    {
        PromotionPackage result = new PromotionPackage();
        result.setSpecVersion(this.getSpecVersion());
        result.setId(this.getId());
        result.setPackageName(this.getPackageName());
        result.setPackageImage(this.getPackageImage());
        result.setDataVersion(this.getDataVersion());
        result.setStartedDate(this.getStartedDate());
        result.setExpiredDate(this.getExpiredDate());

        Enumeration old_areas = this.getPromotedAreas();
        while( old_areas.hasMoreElements() )
        {
            PromotedArea area = (PromotedArea)old_areas.nextElement();
            PromotedArea new_area = (PromotedArea)area.clone();
            result.addPromotedArea(new_area);
        }
        return result;
    }

    /**
     * Layout: tag, spec version, data version as an integer, id, start date, expiry date, name,
     * image, area count, then each area's encoding.
     */
    public void exportToBinary(OutputStream bout)
        throws IOException
    {
        BinaryUtil.writeUniString(bout, "[promotion_package]");
        BinaryUtil.writeUniString(bout, _spec_version);
        BinaryUtil.writeInteger(bout, _data_version);

        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _started_date);
        BinaryUtil.writeUniString(bout, _expired_date);
        BinaryUtil.writeUniString(bout, _package_name);
        BinaryUtil.writeUniString(bout, _package_image);
        int area_count = this.getPromotedAreaCount();
        BinaryUtil.writeInteger(bout, area_count);
        Enumeration iter = getPromotedAreas();
        while( iter.hasMoreElements() )
        {
            PromotedArea area = (PromotedArea)iter.nextElement();
            area.exportToBinary( bout );
        }
    }
    public void importFromBinary(Buffer buf)
        throws IOException
    {
        buf.readUniString(); // skip tag "[promotion_package]"
        _spec_version = buf.readUniString();
        _data_version = buf.readInteger();

        _id = buf.readUniString();
        _started_date = buf.readUniString();
        _expired_date = buf.readUniString();
        _package_name = buf.readUniString();
        _package_image = buf.readUniString();
        // Clearing first makes an import replace the areas rather than append to them.
        _promoted_areas.removeAllElements();
        int area_count = buf.readInteger();
        for( int idx=0; idx<area_count; idx++ )
        {
            PromotedArea area = new PromotedArea();
            area.importFromBinary(buf);
            this.addPromotedArea(area);
        }

        // Data that stored an empty version string is treated as the current spec version.
        if( _spec_version.equals("") )
        {
            _spec_version = CURRENT_SPEC_VERSION;
        }
    }
    /**
     * Stream counterpart of the Buffer import, reading the same layout in the same order.
     */
    public void importFromBinary(InputStream bin)
        throws IOException
    {
        BinaryUtil.readUniString(bin); // skip tag "[promotion_package]"
        _spec_version = BinaryUtil.readUniString(bin);
        _data_version = BinaryUtil.readInteger(bin);

        _id = BinaryUtil.readUniString(bin);
        _started_date = BinaryUtil.readUniString(bin);
        _expired_date = BinaryUtil.readUniString(bin);
        _package_name = BinaryUtil.readUniString(bin);
        _package_image = BinaryUtil.readUniString(bin);
        _promoted_areas.removeAllElements();
        int area_count = BinaryUtil.readInteger(bin);
        for( int idx=0; idx<area_count; idx++ )
        {
            PromotedArea area = new PromotedArea();
            area.importFromBinary(bin);
            this.addPromotedArea(area);
        }

        if( _spec_version.equals("") )
        {
            _spec_version = CURRENT_SPEC_VERSION;
        }
    }
}
