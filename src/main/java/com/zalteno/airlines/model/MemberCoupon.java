/*
 * Holds one coupon: an ID, a title, a detail text and an integer priority. clone copies all four
 * into a new object. exportToBinary writes the three strings and then the priority, the order both
 * importFromBinary overloads read back.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * このクラスは機関ダイヤルのクーポン情報です。
 *
 */
public class MemberCoupon implements MappingObject {
    private String _id = "", _title = "", _detail = "";
    /**
     * Priority defaults to 0. The class stores it as given and does no ordering itself.
     */
    private int _priority = 0;

    /**
     * コンストラクタです。
     */
    public MemberCoupon() {
        _id = "";
        _title = "";
        _detail = "";
        _priority = 0;
    }

    /**
     * ＩＤを設定します。
     *
     * @param aId
     */
    public void setId(String aId) {
        _id = aId;
    }

    /**
     * ＩＤを取得します。
     *
     * @return
     */
    public String getId() {
        return _id;
    }

    /**
     * クーポンの題名を設定します。
     *
     * @param aTitle
     */
    public void setTitle(String aTitle) {
        _title = aTitle;
    }

    /**
     * クーポンの題名を取得します。
     *
     * @return
     */
    public String getTitle() {
        return _title;
    }

    /**
     * クーポンの詳細を設定します。
     *
     * @param aDetail
     */
    public void setDetail(String aDetail) {
        _detail = aDetail;
    }

    /**
     * クーポンの詳細を取得します。
     *
     * @return
     */
    public String getDetail() {
        return _detail;
    }

    /**
     * クーポンの優先順位を設定します。
     *
     * @param aPriority
     */
    public void setPriority(int aPriority) {
        _priority = aPriority;
    }

    /**
     * クーポンの優先順位を取得します。
     *
     * @return
     */
    public int getPriority() {
        return _priority;
    }

    /**
     * このオブジェクトをコピーします。
     *
     * @return
     */
    public Object clone() {
        // Since String is immutable, sharing the strings with the copy means changing one coupon
        // never affects the other.
        MemberCoupon coupon = new MemberCoupon();

        coupon.setId(getId());
        coupon.setTitle(getTitle());
        coupon.setDetail(getDetail());
        coupon.setPriority(getPriority());
        return coupon;
    }

    /**
     * このオブジェクトをバイナリデータでエクスポートします。
     *
     * @param bout
     * @throws IOException
     */
    public void exportToBinary(OutputStream bout) throws IOException {
        // Field order here is the binary layout. Any change must be matched in both import
        // overloads, which read ID, title, detail and priority in this order.
        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _title);
        BinaryUtil.writeUniString(bout, _detail);
        BinaryUtil.writeInteger(bout, _priority);
    }

    /**
     * このオブジェクトをバイナリデータからインポートします。
     *
     * @param buf
     * @throws IOException
     */
    public void importFromBinary(Buffer buf) throws IOException {
        // Overwrites every field from the buffer. If a read fails part way, the earlier fields
        // already hold the new values.
        _id = buf.readUniString();
        _title = buf.readUniString();
        _detail = buf.readUniString();
        _priority = buf.readInteger();
    }

    /**
     * このオブジェクトをバイナリデータからインポートします。
     *
     * @param bin
     * @throws IOException
     */
    public void importFromBinary(InputStream bin) throws IOException {
        // Stream counterpart of the Buffer overload, reading the same four values in the same
        // order.
        _id = BinaryUtil.readUniString(bin);
        _title = BinaryUtil.readUniString(bin);
        _detail = BinaryUtil.readUniString(bin);
        _priority = BinaryUtil.readInteger(bin);
    }
}
