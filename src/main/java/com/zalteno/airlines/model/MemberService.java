/*
 * Represents a member service: coupon categories grouped by member level, plus an id, a data
 * version and a spec version. Categories live in a Hashtable keyed by the level's decimal string,
 * and each entry is a list kept in ascending category priority. The binary form starts with the
 * "[member_service]" header, then holds spec version, data version, id, level count and, for each
 * level, the level number, its category count and its categories. isValidBuffer checks only that
 * header. Both imports skip the header without comparing it, rebuild the lists through
 * addMemberCouponCategory, and fall back to CURRENT_SPEC_VERSION when the stored version is empty.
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
import java.util.Hashtable;
import java.util.Vector;

public class MemberService implements MappingObject {

    /**
     * Serves as the default spec version for new objects and for imports that read an empty
     * version string.
     */
    public static String CURRENT_SPEC_VERSION = "1.0";

    /**
     * Reads only the leading string. Any exception during reading gives false, and true comes only
     * when that string is exactly "[member_service]".
     */
    public static boolean isValidBuffer(byte[] aBuffer) {
        ByteArrayInputStream bin = null;
        String header;
        try {
            bin = new ByteArrayInputStream(aBuffer);
            header = BinaryUtil.readUniString(bin);
            bin.close();
        } catch (Exception e) {
            try { bin.close(); } catch (Exception e1) {}
            return false;
        }
        return header.equals("[member_service]");
    }

    private String              		_id            = "";
    /**
     * Keys are Integer.toString(level), so level 3 is stored under "3". clone and exportToBinary
     * turn keys back into ints with Integer.parseInt.
     */
    private Hashtable            		_member_coupon_categories = null;
    private int                			_data_version  = 0;
    private String             			_spec_version  = CURRENT_SPEC_VERSION;

    public MemberService() {
        _id = "";
        _member_coupon_categories = new Hashtable();
        _data_version = 0;
        _spec_version = CURRENT_SPEC_VERSION;
    }

    protected final void setSpecVersion(String aSpecVersion) { _spec_version = aSpecVersion; }
    public String getSpecVersion() { return _spec_version; }

    public void setId(String aId) { _id = aId ; }
    public String getId() { return _id; }

	public void setDataVersion(int aVersion) { _data_version = aVersion; }
    public int getDataVersion() { return _data_version; }

    /**
     * Empties the level's list but leaves its key in the table, so that level still counts toward
     * the level total written by exportToBinary.
     */
    public void clearAllMemberCouponCategories(int member_level) {
        Vector lvl_list = (Vector)_member_coupon_categories.get(Integer.toString(member_level));
        if (lvl_list != null)
            lvl_list.removeAllElements();
    }

    /**
     * Creates the level's list on first use, then inserts before the first category with a
     * strictly greater priority. With existing priorities [2,5], priority 5 is appended and
     * priority 4 goes to index 1.
     */
    public void addMemberCouponCategory(MemberCouponCategory aCouponCategory, int member_level) {
        Vector lvl_list = (Vector)_member_coupon_categories.get(Integer.toString(member_level));
        if (lvl_list == null) {
            lvl_list = new Vector();
            _member_coupon_categories.put(Integer.toString(member_level), lvl_list);
        }
        for (int idx = 0; idx < lvl_list.size(); idx++) {
            MemberCouponCategory tmp_coupon_category = (MemberCouponCategory)lvl_list.elementAt(idx);
            if (aCouponCategory.getPriority() < tmp_coupon_category.getPriority()) {
                lvl_list.insertElementAt(aCouponCategory, idx);
                return;
            }
        }

        lvl_list.addElement(aCouponCategory);
    }

    /**
     * Returns 0 for an unknown level without adding a table entry.
     */
    public int getMemberCouponCategoryCount(int member_level) {
        Vector lvl_list = (Vector)_member_coupon_categories.get(Integer.toString(member_level));
        return (lvl_list == null) ? 0 : lvl_list.size();
    }

    /**
     * Unlike the count method, this stores an empty list for an unknown level. A lookup by id on a
     * new level therefore adds a key that export later writes with a category count of 0.
     */
    public Enumeration getMemberCouponCategories(int member_level) {
        Vector lvl_list = (Vector)_member_coupon_categories.get(Integer.toString(member_level));
        if (lvl_list == null) {
            lvl_list = new Vector();
            _member_coupon_categories.put(Integer.toString(member_level), lvl_list);
        }
        return lvl_list.elements();
    }

    /**
     * Returns null for an unknown level. An index outside an existing level's list makes
     * Vector.elementAt throw.
     */
    public MemberCouponCategory getMemberCouponCategory(int aIndex, int member_level) {
        Vector lvl_list = (Vector)_member_coupon_categories.get(Integer.toString(member_level));
        return (lvl_list == null) ? null : (MemberCouponCategory)lvl_list.elementAt(aIndex);
    }

    /**
     * Returns the first category in the level whose id matches, or null. Like
     * getMemberCouponCategories, it adds an empty entry for an unknown level.
     */
    public MemberCouponCategory getMemberCouponCategory(String aCouponCategoryId, int member_level) {
        MemberCouponCategory tmp_coupon_category = null;
        for (Enumeration iter = getMemberCouponCategories(member_level); iter.hasMoreElements(); ) {
            MemberCouponCategory member_coupon_category = (MemberCouponCategory)iter.nextElement();
            if (member_coupon_category.getId().equals(aCouponCategoryId)) {
                tmp_coupon_category = member_coupon_category;
                break;
            }
        }
        return tmp_coupon_category;
    }

    public Object clone() {
        MemberService obj = new MemberService();
        obj.setSpecVersion(getSpecVersion());
        obj.setId(getId());
		obj.setDataVersion(getDataVersion());
        int member_level;
        // Levels whose list is empty make no add call, so they are not carried into the copy.
        for (Enumeration level_iter = _member_coupon_categories.keys(); level_iter.hasMoreElements(); ) {
            member_level = Integer.parseInt((String)level_iter.nextElement());
            // The key was just taken from the table, so this call finds an existing list and does
            // not modify the table while its keys are being enumerated.
            Enumeration category_iter = getMemberCouponCategories(member_level);
            while (category_iter.hasMoreElements())
                obj.addMemberCouponCategory((MemberCouponCategory)((MemberCouponCategory)category_iter.nextElement()).clone(), member_level);
        }
        return obj;
    }

    public void exportToBinary(OutputStream bout) throws IOException {
        BinaryUtil.writeUniString(bout, "[member_service]");
        BinaryUtil.writeUniString(bout, _spec_version);
		BinaryUtil.writeInteger(bout, _data_version);
        BinaryUtil.writeUniString(bout, _id);
        // The size includes levels with empty lists. Each of those is written as a level number
        // followed by a zero count.
        BinaryUtil.writeInteger(bout, _member_coupon_categories.size());
        Enumeration cat_iter;
        int member_level;
        // Levels come out in Hashtable enumeration order. Import does not depend on that order
        // because each record carries its own level number.
        for (Enumeration level_iter = _member_coupon_categories.keys(); level_iter.hasMoreElements(); ) {
            member_level = Integer.parseInt((String)level_iter.nextElement());
            BinaryUtil.writeInteger(bout, member_level);
            BinaryUtil.writeInteger(bout, getMemberCouponCategoryCount(member_level));
            cat_iter = getMemberCouponCategories(member_level);
            while (cat_iter.hasMoreElements()) {
                ((MemberCouponCategory)cat_iter.nextElement()).exportToBinary(bout);
            }
        }
    }

    /**
     * Expects the exact layout that exportToBinary writes. The header string is consumed but not
     * checked.
     */
    public void importFromBinary(Buffer buf) throws IOException {
        // skip the "[member_service]" header
        buf.readUniString();
        _spec_version = buf.readUniString();
        _data_version = buf.readInteger();
        _id = buf.readUniString();
        // Clearing first makes import replace all levels rather than merge with them.
        _member_coupon_categories.clear();
        MemberCouponCategory category;
        int member_level;
        int level_count = buf.readInteger();
        for (int level_idx = 0; level_idx < level_count; level_idx++) {
            member_level = buf.readInteger();
            int category_count = buf.readInteger();
            for (int category_idx = 0; category_idx < category_count; category_idx++) {
                category = new MemberCouponCategory();
                category.importFromBinary(buf);
                // Re-adding through addMemberCouponCategory restores priority order within each
                // level, whatever order the records arrive in.
                addMemberCouponCategory(category, member_level);
            }
        }
        // An empty stored version is replaced with CURRENT_SPEC_VERSION, so getSpecVersion never
        // returns an empty string after an import.
        if (_spec_version.equals(""))
            _spec_version = CURRENT_SPEC_VERSION;
    }

    /**
     * Mirrors the Buffer overload field for field, reading from a stream.
     */
    public void importFromBinary(InputStream bin) throws IOException {
        // skip the "[member_service]" header
        BinaryUtil.readUniString(bin);
        _spec_version = BinaryUtil.readUniString(bin);
		_data_version = BinaryUtil.readInteger(bin);
        _id = BinaryUtil.readUniString(bin);
        _member_coupon_categories.clear();
        MemberCouponCategory category;
        int member_level;
        int level_count = BinaryUtil.readInteger(bin);
        for (int level_idx = 0; level_idx < level_count; level_idx++) {
            member_level = BinaryUtil.readInteger(bin);
            int category_count = BinaryUtil.readInteger(bin);
            for (int category_idx = 0; category_idx < category_count; category_idx++) {
                category = new MemberCouponCategory();
                category.importFromBinary(bin);
                addMemberCouponCategory(category, member_level);
            }
        }
        if (_spec_version.equals(""))
            _spec_version = CURRENT_SPEC_VERSION;
    }
}
