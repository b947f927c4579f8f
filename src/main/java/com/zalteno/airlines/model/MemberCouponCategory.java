/*
 * Represents a coupon category with an id, a title and a priority, and keeps its coupons in a list
 * sorted by ascending coupon priority. Every insertion goes through addMemberCoupon, which keeps
 * that order. Export writes id, title, priority, the coupon count and then each coupon. Both
 * import methods read the same sequence, empty the list, and re-add each decoded coupon through
 * addMemberCoupon, so the list is sorted again after loading. clone copies the scalar fields and
 * adds a clone of each coupon.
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

public class MemberCouponCategory implements MappingObject {

    private String              		_id            = "";
    private String              		_title = "";
	  private int							        _priority      = 0;
    /**
     * Holds MemberCoupon objects ordered by getPriority(). The constructor always creates it, so
     * the methods below never see null here.
     */
    private Vector                		_member_coupons = null;

    public MemberCouponCategory() {
        _id = "";
        _title = "";
    	_priority  = 0;
        _member_coupons = new Vector();
    }

    public void setId(String aId) { _id = aId ; }
    public String getId() { return _id; }

    public void setTitle(String aTitle) { _title = aTitle; }
    public String getTitle() { return _title; }

    public void setPriority(int aPriority) { _priority = aPriority; }
    public int getPriority() { return _priority; }

    public void clearAllMemberCoupons() {
        _member_coupons.removeAllElements();
    }

    /**
     * Inserts before the first coupon whose priority is strictly greater, so equal priorities keep
     * their arrival order. For existing priorities [1,3,3], adding 2 lands at index 1, and adding
     * 3 goes to the end.
     */
    public void addMemberCoupon(MemberCoupon aCoupon) {

        for (int idx = 0; idx < _member_coupons.size(); idx++) {
            MemberCoupon tmp_coupon = (MemberCoupon)_member_coupons.elementAt(idx);
        	if (aCoupon.getPriority() < tmp_coupon.getPriority()) {
        		_member_coupons.insertElementAt(aCoupon, idx);
	            return;
        	}
        }

        _member_coupons.addElement(aCoupon);
    }

    public int getMemberCouponCount() {
        return _member_coupons.size();
    }

    public Enumeration getMemberCoupons() {
        return _member_coupons.elements();
    }

    public MemberCoupon getMemberCoupon(int aIndex) {
        return (MemberCoupon)_member_coupons.elementAt(aIndex);
    }

    /**
     * Does a linear scan and returns the first coupon whose id equals aCouponId, or null when none
     * matches.
     */
    public MemberCoupon getMemberCoupon(String aCouponId) {
        MemberCoupon tmp_coupon = null;
        for (Enumeration iter = getMemberCoupons(); iter.hasMoreElements(); ) {
            MemberCoupon coupon = (MemberCoupon)iter.nextElement();
            if (coupon.getId().equals(aCouponId)) {
                tmp_coupon = coupon;
                break;
            }
        }
        return tmp_coupon;
    }

    public Object clone() {
        MemberCouponCategory obj = new MemberCouponCategory();
        obj.setId(getId());
        obj.setTitle(getTitle());
        obj.setPriority(getPriority());
        Enumeration coupon_iter = getMemberCoupons();
        // Adding through addMemberCoupon rebuilds the copy in the same priority order as the
        // source list.
        while (coupon_iter.hasMoreElements())
            obj.addMemberCoupon((MemberCoupon)((MemberCoupon)coupon_iter.nextElement()).clone());
        return obj;
    }

    public void exportToBinary(OutputStream bout) throws IOException {
        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _title);
        BinaryUtil.writeInteger(bout, _priority);
        // The count goes before the coupons so that importFromBinary knows how many coupon records
        // to read.
        BinaryUtil.writeInteger(bout, getMemberCouponCount());
        Enumeration coupon_iter = getMemberCoupons();
        while (coupon_iter.hasMoreElements()) {
            ((MemberCoupon)coupon_iter.nextElement()).exportToBinary(bout);
        }
    }

    public void importFromBinary(Buffer buf) throws IOException {
        _id = buf.readUniString();
        _title = buf.readUniString();
        _priority = buf.readInteger();
        // Clearing first makes import replace the current coupons rather than append to them.
        _member_coupons.removeAllElements();
        int coupon_count = buf.readInteger();
        MemberCoupon coupon;
        for (int coupon_idx = 0; coupon_idx < coupon_count; coupon_idx++) {
            coupon = new MemberCoupon();
            coupon.importFromBinary(buf);
            addMemberCoupon(coupon);
        }
    }

    /**
     * Reads the same fields in the same order as the Buffer overload, only from a stream.
     */
    public void importFromBinary(InputStream bin) throws IOException {
        _id = BinaryUtil.readUniString(bin);
        _title = BinaryUtil.readUniString(bin);
        _priority = BinaryUtil.readInteger(bin);
        _member_coupons.removeAllElements();
        int coupon_count = BinaryUtil.readInteger(bin);
        MemberCoupon coupon;
        for (int coupon_idx = 0; coupon_idx < coupon_count; coupon_idx++) {
            coupon = new MemberCoupon();
            coupon.importFromBinary(bin);
            addMemberCoupon(coupon);
        }
    }
}
