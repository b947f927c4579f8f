/*
 * Top-level schedule record: an ID, a name, a data revision number, start and expiry date strings,
 * and three lists of FlightArea, FlightAirport and FlightReservationTel objects. exportToBinary
 * writes a fixed header string, the spec version and the scalar fields, then each list as a count
 * followed by each element's own export. Both importFromBinary overloads read the same order and
 * replace the lists. The import skips the header without checking it, so callers wanting that
 * check must run isValidBuffer first. The spec version read from the data is handed to every child
 * before the child imports itself.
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
 * このクラスは機関ダイヤルのスケジュール情報です。
 *
 */
@SuppressWarnings("all")
public class FlightSchedule implements MappingObject {
    /**
     * Default spec version for new schedules and for FlightRoute, and the value put in place of an
     * empty version after an import.
     */
    public static String CURRENT_SPEC_VERSION = "1.1";
    private String _id = "", _schedule_name = "";
    private Vector _flight_areas = null;
    private Vector _airports = null;
    private Vector _reservation_tels = null;
    private String _started_date = "", _expired_date = "";
    /**
     * Revision number of the data, written as an integer right after the spec version.
     */
    private int _data_version = 0;
    /**
     * Set only through the protected setSpecVersion or by an import, and written as the second
     * item of the binary form.
     */
    private String _spec_version = CURRENT_SPEC_VERSION;

    /**
     * コンストラクタです。
     */
    public FlightSchedule() {
        _id = "";
        _schedule_name = "";
        _flight_areas = new Vector();
        _airports = new Vector();
        _reservation_tels = new Vector();
        _data_version = 0;
        _started_date = "";
        _expired_date = "";
        _spec_version = CURRENT_SPEC_VERSION;
    }

    /**
     * バイナリデータが正しいかを判断します。
     *
     * @param aBuffer
     * @return
     */
    public static boolean isValidBuffer(byte[] aBuffer) {
        // Reads just the first string from the bytes and compares it with the header that
        // exportToBinary writes first. Any failure while reading yields false instead of an
        // exception. This includes a null array, which makes the ByteArrayInputStream constructor
        // throw.
        ByteArrayInputStream bin = null;
        String header;

        try {
            bin = new ByteArrayInputStream(aBuffer);
            header = BinaryUtil.readUniString(bin);
            bin.close();
        } catch (Exception e) {
            // bin is still null only when the constructor itself failed, and then there is nothing
            // to close.
            if (bin != null) {
                try {
                    bin.close();
                } catch (Exception e1) {
                }
            }
            return false;
        }
        return header.equals("[flight_schedule]");
    }

    /**
     * 仕様のバージョンを設定します。
     *
     * @param aSpecVersion
     */
    protected final void setSpecVersion(String aSpecVersion) {
        // Changes only this schedule's field. Children already held keep their own versions.
        _spec_version = aSpecVersion;
    }

    /**
     * 仕様のバージョンを取得します。
     *
     * @return
     */
    public String getSpecVersion() {
        return _spec_version;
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
     * スケジュールの名前を設定します。
     *
     * @param aName
     */
    public void setScheduleName(String aName) {
        _schedule_name = aName;
    }

    /**
     * スケジュールの名前を取得します。
     *
     * @return
     */
    public String getScheduleName() {
        return _schedule_name;
    }

    /**
     * このデータのリビジョンを設定します。
     *
     * @param aVersion
     */
    public void setDataVersion(int aVersion) {
        _data_version = aVersion;
    }

    /**
     * このデータのリビジョンを取得します。
     *
     * @return
     */
    public int getDataVersion() {
        return _data_version;
    }

    /**
     * このデータの有効開始日を設定します。
     *
     * @param aStartedDate
     */
    public void setStartedDate(String aStartedDate) {
        _started_date = aStartedDate;
    }

    /**
     * このデータの有効開始日を取得します。
     *
     * @return
     */
    public String getStartedDate() {
        return _started_date;
    }

    /**
     * このデータの有効期限切れ日を設定します。
     *
     * @param aExpiredDate
     */
    public void setExpiredDate(String aExpiredDate) {
        _expired_date = aExpiredDate;
    }

    /**
     * このデータの有効期限切れ日を取得します。
     *
     * @return
     */
    public String getExpiredDate() {
        return _expired_date;
    }

    /**
     * 全てのエリアを削除します。
     */
    public void clearAllAreas() {
        _flight_areas.removeAllElements();
    }

    /**
     * エリアを追加します。
     *
     * @param aArea
     */
    public void addArea(FlightArea aArea) {
        _flight_areas.addElement(aArea);
    }

    /**
     * エリアの数を取得します。
     *
     * @return
     */
    public int getAreaCount() {
        return _flight_areas.size();
    }

    /**
     * エリアの繰り返し参照を取得します。
     *
     * @return
     */
    public Enumeration getAreas() {
        return _flight_areas.elements();
    }

    /**
     * インデックスからエリアを取得します。
     *
     * @param aIndex
     * @return
     */
    public FlightArea getArea(int aIndex) {
        return (FlightArea) _flight_areas.elementAt(aIndex);
    }

    /**
     * ＩＤからエリアを取得します。
     *
     * @param aAreaId
     * @return
     */
    public FlightArea getArea(String aAreaId) {
        // Linear search with an exact, case-sensitive ID match. It returns the first match or
        // null.
        FlightArea found = null, area;
        Enumeration iter = getAreas();

        while (iter.hasMoreElements()) {
            area = (FlightArea) iter.nextElement();

            if (area.getId().equals(aAreaId)) {
                found = area;
                break;
            }
        }
        return found;
    }

    /**
     * 空港情報を全て削除します。
     */
    public void clearAllAirports() {
        _airports.removeAllElements();
    }

    /**
     * 空港を追加します。
     *
     * @param aAirport
     */
    public void addAirport(FlightAirport aAirport) {
        _airports.addElement(aAirport);
    }

    /**
     * 空港の数を取得します。
     *
     * @return
     */
    public int getAirportCount() {
        return _airports.size();
    }

    /**
     * 空港の情報を参照します。
     *
     * @return
     */
    public Enumeration getAirports() {
        return _airports.elements();
    }

    /**
     * インデックスから空港データを取得します。
     *
     * @param aIndex
     * @return
     */
    public FlightAirport getAirport(int aIndex) {
        return (FlightAirport) _airports.elementAt(aIndex);
    }

    /**
     * コードから空港データを取得します。
     *
     * @param aCode
     * @return
     */
    public FlightAirport getAirport(String aCode) {
        // Unlike the area lookup, airport codes are compared ignoring case, so HND and hnd find
        // the same airport. It returns the first match or null.
        FlightAirport found = null, airport;
        Enumeration iter = getAirports();

        while (iter.hasMoreElements()) {
            airport = (FlightAirport) iter.nextElement();

            if (airport.getCode().equalsIgnoreCase(aCode)) {
                found = airport;
                break;
            }
        }
        return found;
    }

    /**
     * この便データで利用される予約センターの電話情報を全て削除します。
     */
    public void clearAllReservationTels() {
        _reservation_tels.removeAllElements();
    }

    /**
     * 予約センターの電話情報を加えます。
     *
     * @param aReservationTel
     */
    public void addReservationTel(FlightReservationTel aReservationTel) {
        _reservation_tels.addElement(aReservationTel);
    }

    /**
     * この便データで利用される予約センターの電話情報の数を取得します。
     *
     * @return
     */
    public int getReservationTelCount() {
        return _reservation_tels.size();
    }

    /**
     * この便データで利用される予約センターの電話情報の繰り返し参照を取得します。
     *
     * @return
     */
    public Enumeration getReservationTels() {
        return _reservation_tels.elements();
    }

    /**
     * この便データで利用される予約センターの電話情報を取得します。
     *
     * @param aIndex
     * @return
     */
    public FlightReservationTel getReservationTel(int aIndex) {
        return (FlightReservationTel) _reservation_tels.elementAt(aIndex);
    }

    /**
     * 都市コードから予約センターの電話情報を取得します。
     *
     * @param aCityCode
     * @return
     */
    public FlightReservationTel getReservationTel(String aCityCode) {
        // City codes also match ignoring case. The first matching entry wins, so later entries
        // with the same code are never returned by this lookup.
        FlightReservationTel found = null, reservation_tel;
        Enumeration iter = getReservationTels();

        while (iter.hasMoreElements()) {
            reservation_tel = (FlightReservationTel) iter.nextElement();

            if (reservation_tel.getCityCode().equalsIgnoreCase(aCityCode)) {
                found = reservation_tel;
                break;
            }
        }
        return found;
    }

    /**
     * このオブジェクトをコピーします。
     */
    public Object clone() {
        // Deep copy: the scalar fields are set first, then every area, airport and reservation
        // entry is copied through its own clone, so the copy gets its own lists filled with those
        // clones.
        FlightSchedule schedule = new FlightSchedule();
        Enumeration iter;

        schedule.setSpecVersion(getSpecVersion());
        schedule.setId(getId());
        schedule.setScheduleName(getScheduleName());
        schedule.setDataVersion(getDataVersion());
        schedule.setStartedDate(getStartedDate());
        schedule.setExpiredDate(getExpiredDate());

        iter = getAreas();
        while (iter.hasMoreElements()) {
            schedule.addArea((FlightArea) ((FlightArea) iter.nextElement()).clone());
        }

        iter = getAirports();
        while (iter.hasMoreElements()) {
            schedule.addAirport((FlightAirport) ((FlightAirport) iter.nextElement()).clone());
        }

        iter = getReservationTels();
        while (iter.hasMoreElements()) {
            schedule.addReservationTel((FlightReservationTel) ((FlightReservationTel) iter.nextElement()).clone());
        }
        return schedule;
    }

    /**
     * このオブジェクトをバイナリデータでエクスポートします。
     *
     * @param bout
     * @throws IOException
     */
    public void exportToBinary(OutputStream bout) throws IOException {
        Enumeration iter;

        // The header goes first so isValidBuffer can recognise the data by reading one string. The
        // spec version follows so an import learns it before any child is read.
        BinaryUtil.writeUniString(bout, "[flight_schedule]");
        BinaryUtil.writeUniString(bout, _spec_version);
        BinaryUtil.writeInteger(bout, _data_version);
        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _started_date);
        BinaryUtil.writeUniString(bout, _expired_date);
        BinaryUtil.writeUniString(bout, _schedule_name);
        // Each list is written as its count followed by the elements, and the reader relies on
        // that count to know how many children to build.
        BinaryUtil.writeInteger(bout, getAreaCount());

        iter = getAreas();
        while (iter.hasMoreElements()) {
            ((FlightArea) iter.nextElement()).exportToBinary(bout);
        }

        BinaryUtil.writeInteger(bout, getAirportCount());
        iter = getAirports();
        while (iter.hasMoreElements()) {
            ((FlightAirport) iter.nextElement()).exportToBinary(bout);
        }

        BinaryUtil.writeInteger(bout, getReservationTelCount());
        iter = getReservationTels();
        while (iter.hasMoreElements()) {
            ((FlightReservationTel) iter.nextElement()).exportToBinary(bout);
        }
    }

    /**
     * このオブジェクトをバイナリデータからインポートします。
     *
     * @param buf
     * @throws IOException
     */
    public void importFromBinary(Buffer buf) throws IOException {
        FlightArea area;
        FlightAirport airport;
        FlightReservationTel reservation_tel;
        int idx, area_count, airport_count, reservation_tel_count;

        // Skips the header without comparing it; that check is left to isValidBuffer.
        buf.readUniString();
        // Read before the children so each one can be given this version before its own import.
        _spec_version = buf.readUniString();
        _data_version = buf.readInteger();
        _id = buf.readUniString();
        _started_date = buf.readUniString();
        _expired_date = buf.readUniString();
        _schedule_name = buf.readUniString();
        // Each list is cleared right before its count is read, so an import replaces earlier
        // content instead of appending to it.
        _flight_areas.removeAllElements();
        area_count = buf.readInteger();
        for (idx = 0; idx < area_count; idx++) {
            area = new FlightArea();

            area.setSpecVersion(getSpecVersion());
            area.importFromBinary(buf);
            addArea(area);
        }

        _airports.removeAllElements();
        airport_count = buf.readInteger();
        for (idx = 0; idx < airport_count; idx++) {
            airport = new FlightAirport();

            airport.setSpecVersion(getSpecVersion());
            airport.importFromBinary(buf);
            addAirport(airport);
        }

        _reservation_tels.removeAllElements();
        reservation_tel_count = buf.readInteger();
        for (idx = 0; idx < reservation_tel_count; idx++) {
            reservation_tel = new FlightReservationTel();

            reservation_tel.setSpecVersion(getSpecVersion());
            reservation_tel.importFromBinary(buf);
            addReservationTel(reservation_tel);
        }

        // Runs after all children are imported, so the children were handed the empty version and
        // only the schedule itself gets the fallback.
        if (_spec_version.equals("")) {
            _spec_version = CURRENT_SPEC_VERSION;
        }
    }

    /**
     * このオブジェクトをバイナリデータからインポートします。
     *
     * @param bin
     * @throws IOException
     */
    public void importFromBinary(InputStream bin) throws IOException {
        FlightArea area;
        FlightAirport airport;
        FlightReservationTel reservation_tel;
        int idx, area_count, airport_count, reservation_tel_count;

        // Mirrors the Buffer overload step for step on a stream. The layout must stay in step with
        // that overload and with exportToBinary.
        BinaryUtil.readUniString(bin);
        _spec_version = BinaryUtil.readUniString(bin);
        _data_version = BinaryUtil.readInteger(bin);
        _id = BinaryUtil.readUniString(bin);
        _started_date = BinaryUtil.readUniString(bin);
        _expired_date = BinaryUtil.readUniString(bin);
        _schedule_name = BinaryUtil.readUniString(bin);
        _flight_areas.removeAllElements();
        area_count = BinaryUtil.readInteger(bin);
        for (idx = 0; idx < area_count; idx++) {
            area = new FlightArea();

            area.setSpecVersion(getSpecVersion());
            area.importFromBinary(bin);
            addArea(area);
        }

        _airports.removeAllElements();
        airport_count = BinaryUtil.readInteger(bin);
        for (idx = 0; idx < airport_count; idx++) {
            airport = new FlightAirport();

            airport.setSpecVersion(getSpecVersion());
            airport.importFromBinary(bin);
            addAirport(airport);
        }

        _reservation_tels.removeAllElements();
        reservation_tel_count = BinaryUtil.readInteger(bin);
        for (idx = 0; idx < reservation_tel_count; idx++) {
            reservation_tel = new FlightReservationTel();

            reservation_tel.setSpecVersion(getSpecVersion());
            reservation_tel.importFromBinary(bin);
            addReservationTel(reservation_tel);
        }

        if (_spec_version.equals("")) {
            _spec_version = CURRENT_SPEC_VERSION;
        }
    }
}
