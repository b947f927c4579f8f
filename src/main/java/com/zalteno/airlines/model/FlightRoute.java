/*
 * Models one route: a departure point and an arrival point, each held as a name and a code, an
 * ordered list of intermediate stops kept as two parallel name and code lists, and the
 * FlightDetail objects that serve the route. isRouteIncluded decides whether one point comes
 * before another along that path, and getFlights(String, String) picks flights with each flight's
 * own isRouteIncluded. exportToBinary writes the strings, then the stops, then the flights in a
 * fixed order, and both importFromBinary overloads read that order back after clearing the lists.
 * The spec version is never written, so the owner must call setSpecVersion before an import for
 * each new flight to receive it.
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
 * このクラスは機関ダイヤルのルートデータクラスです。
 *
 */
@SuppressWarnings("unchecked")
public class FlightRoute implements MappingObject {
    /**
     * Name and code strings start empty rather than null, so a freshly built route can go straight
     * through isRouteIncluded or exportToBinary.
     */
    private String _id = "", _departure_from = "", _arrive_to = "", _departured_airport_code = "", _arrived_airport_code = "";
    /**
     * Parallel lists: the name at index i and the code at index i describe the same stop. Every
     * method here that adds to or clears one list does the same to the other, which keeps their
     * sizes equal. getTransferedAirportCount reads only the name list.
     */
    private Vector _transfered_airports = null, _transfered_airport_codes = null;
    private Vector _flights = null;
    /**
     * Not part of the binary form. It is pushed in by setSpecVersion and handed to each
     * FlightDetail created during import.
     */
    private String _version = FlightSchedule.CURRENT_SPEC_VERSION;

    /**
     * コンストラクタです。
     */
    public FlightRoute() {
        _id = "";
        _departure_from = "";
        _arrive_to = "";
        _departured_airport_code = "";
        _arrived_airport_code = "";
        _transfered_airports = new Vector();
        _transfered_airport_codes = new Vector();
        _flights = new Vector();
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
     * 出発地を設定します。
     *
     * @param aDepartureFrom
     */
    public void setDepartureFrom(String aDepartureFrom) {
        _departure_from = aDepartureFrom;
    }

    /**
     * 出発地を取得します。
     *
     * @return
     */
    public String getDepartureFrom() {
        return _departure_from;
    }

    /**
     * 到着先を設定します。
     *
     * @param aArriveTo
     */
    public void setArriveTo(String aArriveTo) {
        _arrive_to = aArriveTo;
    }

    /**
     * 到着先を取得します。
     *
     * @return
     */
    public String getArriveTo() {
        return _arrive_to;
    }

    /**
     * 出発する空港のコードを設定します。
     *
     * @param aDeparturedAirportCode
     */
    public void setDeparturedAirportCode(String aDeparturedAirportCode) {
        _departured_airport_code = aDeparturedAirportCode;
    }

    /**
     * 出発する空港のコードを取得します。
     *
     * @return
     */
    public String getDeparturedAirportCode() {
        return _departured_airport_code;
    }

    /**
     * 到着した空港のコードを設定します。
     *
     * @param aArrivedAirportCode
     */
    public void setArrivedAirportCode(String aArrivedAirportCode) {
        _arrived_airport_code = aArrivedAirportCode;
    }

    /**
     * 到着した空港のコードを取得します。
     *
     * @return
     */
    public String getArrivedAirportCode() {
        return _arrived_airport_code;
    }

    /**
     * 経由空港を全て削除します。
     */
    public void clearAllTransferedAirports() {
        _transfered_airports.removeAllElements();
        _transfered_airport_codes.removeAllElements();
    }

    /**
     * 出発空港から到着空港の間で経由した空港を追加します。
     *
     * @param aAirport
     * @param aAirportCode
     */
    public void addTransferedAirport(String aAirport, String aAirportCode) {
        _transfered_airports.addElement(aAirport);
        _transfered_airport_codes.addElement(aAirportCode);
    }

    /**
     * 経由空港の数を取得します。
     *
     * @return
     */
    public int getTransferedAirportCount() {
        return _transfered_airports.size();
    }

    /**
     * 経由空港名を取得します。
     *
     * @param aIndex
     * @return
     */
    public String getTransferedAirport(int aIndex) {
        return (String) _transfered_airports.elementAt(aIndex);
    }

    /**
     * 経由空港のコードを取得します。
     *
     * @param aIndex
     * @return
     */
    public String getTransferedAirportCode(int aIndex) {
        return (String) _transfered_airport_codes.elementAt(aIndex);
    }

    /**
     * この経路で利用される便データを全て削除します。
     */
    public void clearAllFlights() {
        _flights.removeAllElements();
    }

    /**
     * この経路で利用される便データを加えます。
     *
     * @param aFlight
     */
    public void addFlight(FlightDetail aFlight) {
        _flights.addElement(aFlight);
    }

    /**
     * この経路で利用される便データの数を取得します。
     *
     * @return
     */
    public int getFlightCount() {
        return _flights.size();
    }

    /**
     * この経路で利用される便データの繰り返し参照を取得します。
     *
     * @return
     */
    public Enumeration getFlights() {
        return _flights.elements();
    }

    /**
     * この経路で利用される便データを取得します。
     *
     * @param aIndex
     * @return
     */
    public FlightDetail getFlight(int aIndex) {
        return (FlightDetail) _flights.elementAt(aIndex);
    }

    /**
     * この経路で利用される便データをＩＤから検索して取得します。
     *
     * @param aId
     * @return
     */
    public FlightDetail getFlight(String aId) {
        // Linear scan in insertion order that returns the first flight whose ID equals aId, or
        // null when none does.
        FlightDetail found = null, flight;
        Enumeration iter = getFlights();

        while (iter.hasMoreElements()) {
            flight = (FlightDetail) iter.nextElement();
            if (flight.getId().equals(aId)) {
                found = flight;
                break;
            }
        }
        return found;
    }

    /**
     * 出発空港のコードから到着空港のコードから該当する便データの一覧を取得します。
     *
     * @param aDeparturedAirportCode
     * @param aArrivedAirportCode
     * @return
     */
    public FlightDetail[] getFlights(String aDeparturedAirportCode, String aArrivedAirportCode) {
        // Collects, in insertion order, every flight for which FlightDetail.isRouteIncluded
        // accepts the pair, then copies them into an array. With no match the result is an empty
        // array, not null.
        FlightDetail[] flights;
        Vector founds = new Vector();
        FlightDetail flight;
        Enumeration iter = getFlights();

        while (iter.hasMoreElements()) {
            flight = (FlightDetail) iter.nextElement();

            if (flight.isRouteIncluded(aDeparturedAirportCode, aArrivedAirportCode)) {
                founds.addElement(flight);
            }
        }

        flights = new FlightDetail[founds.size()];
        for (int idx = 0; idx < flights.length; idx++) {
            flights[idx] = (FlightDetail) founds.elementAt(idx);
        }
        return flights;
    }

    /**
     * 出発、到着の空港が路線に存在するかを調べます。
     *
     * @param aDeparturedAirportCode
     * @param aArrivedAirportCode
     * @return
     */
    public boolean isRouteIncluded(String aDeparturedAirportCode, String aArrivedAirportCode) {
        // Walks the route in order: departure, each stop, then arrival. A departure match anywhere
        // sets found_departure. The first stop matching the arrival copies that flag into the
        // result and ends the loop, and a final arrival match copies it again. Names match exactly
        // and codes ignore case. Example with departure HND, one stop ITM and arrival FUK: (ITM,
        // FUK) sees ITM first and then FUK, giving true; (FUK, ITM) meets ITM before any departure
        // match, giving false.
        boolean included, found_departure;
        included = found_departure = false;

        // A null departure argument always ends in a NullPointerException here, because
        // String.equals(null) is false and evaluation moves on to toLowerCase.
        if (getDepartureFrom().equals(aDeparturedAirportCode) ||
                getDeparturedAirportCode().toLowerCase().equals(aDeparturedAirportCode.toLowerCase())) {
            found_departure = true;
        }

        // A stop matching both arguments counts as the departure first, since that check runs
        // before the arrival check on the same index. So on the example route, (ITM, ITM) returns
        // true.
        for (int idx = 0; idx < getTransferedAirportCount(); idx++) {
            if (getTransferedAirport(idx).equals(aDeparturedAirportCode) ||
                    getTransferedAirportCode(idx).toLowerCase().equals(aDeparturedAirportCode.toLowerCase())) {
                found_departure = true;
            }

            if (getTransferedAirport(idx).equals(aArrivedAirportCode) ||
                    getTransferedAirportCode(idx).toLowerCase().equals(aArrivedAirportCode.toLowerCase())) {
                included = found_departure;
                break;
            }
        }

        // The route's own arrival is checked last, so a pair whose arrival is the final
        // destination succeeds whenever the departure was seen at the start or at any stop.
        if (getArriveTo().equals(aArrivedAirportCode) ||
                getArrivedAirportCode().toLowerCase().equals(aArrivedAirportCode.toLowerCase())) {
            included = found_departure;
        }
        return included;
    }

    /**
     * このオブジェクトをコピーします。
     *
     * @return
     */
    public Object clone() {
        // Deep copy: strings and stop pairs are re-added to a new route, and each flight is copied
        // through its own clone, so editing the copy's lists leaves this route's lists untouched.
        // The version is set while the copy still has no flights, so it reaches only the route.
        // The flights' versions come from their own clones.
        FlightRoute route = new FlightRoute();
        Enumeration iter;
        int idx;

        route.setId(getId());
        route.setDepartureFrom(getDepartureFrom());
        route.setArriveTo(getArriveTo());
        route.setDeparturedAirportCode(getDeparturedAirportCode());
        route.setArrivedAirportCode(getArrivedAirportCode());
        route.setSpecVersion(getSpecVersion());
        for (idx = 0; idx < getTransferedAirportCount(); idx++) {
            route.addTransferedAirport(getTransferedAirport(idx), getTransferedAirportCode(idx));
        }
        iter = getFlights();
        while (iter.hasMoreElements()) {
            route.addFlight((FlightDetail) ((FlightDetail) iter.nextElement()).clone());
        }
        return route;
    }

    /**
     * このオブジェクトをバイナリデータでエクスポートします。
     *
     * @param bout
     * @throws IOException
     */
    public void exportToBinary(OutputStream bout) throws IOException {
        int idx;
        Enumeration iter;

        // Layout: ID, departure name, arrival name, departure code, arrival code, stop count, then
        // name and code for each stop, then flight count and each flight's own export. The spec
        // version is not included. Both importFromBinary overloads must read exactly this order.
        BinaryUtil.writeUniString(bout, _id);
        BinaryUtil.writeUniString(bout, _departure_from);
        BinaryUtil.writeUniString(bout, _arrive_to);
        BinaryUtil.writeUniString(bout, _departured_airport_code);
        BinaryUtil.writeUniString(bout, _arrived_airport_code);
        BinaryUtil.writeInteger(bout, getTransferedAirportCount());
        for (idx = 0; idx < getTransferedAirportCount(); idx++) {
            BinaryUtil.writeUniString(bout, getTransferedAirport(idx));
            BinaryUtil.writeUniString(bout, getTransferedAirportCode(idx));
        }
        BinaryUtil.writeInteger(bout, getFlightCount());
        iter = getFlights();
        while (iter.hasMoreElements()) {
            ((FlightDetail) iter.nextElement()).exportToBinary(bout);
        }
    }

    /**
     * このオブジェクトをバイナリデータからインポートします。
     *
     * @param buf
     * @throws IOException
     */
    public void importFromBinary(Buffer buf) throws IOException {
        FlightDetail flight;
        int idx, transfer_count, flight_count;

        // Fields are overwritten as they are read, so if a read fails part way, the fields read
        // before it keep their new values.
        _id = buf.readUniString();
        _departure_from = buf.readUniString();
        _arrive_to = buf.readUniString();
        _departured_airport_code = buf.readUniString();
        _arrived_airport_code = buf.readUniString();
        // Both stop lists are cleared before reading, so the import replaces rather than appends
        // to them and keeps the two lists the same length.
        _transfered_airports.removeAllElements();
        _transfered_airport_codes.removeAllElements();
        transfer_count = buf.readInteger();
        for (idx = 0; idx < transfer_count; idx++) {
            _transfered_airports.addElement(buf.readUniString());
            _transfered_airport_codes.addElement(buf.readUniString());
        }

        _flights.removeAllElements();
        flight_count = buf.readInteger();
        for (idx = 0; idx < flight_count; idx++) {
            // Each flight gets this route's version before it reads its data, which is why
            // setSpecVersion must be called on the route before importing.
            flight = new FlightDetail();

            flight.setSpecVersion(getSpecVersion());
            flight.importFromBinary(buf);
            addFlight(flight);
        }
    }

    /**
     * このオブジェクトをバイナリデータからインポートします。
     *
     * @param bin
     * @throws IOException
     */
    public void importFromBinary(InputStream bin) throws IOException {
        // Same reading order as the Buffer overload, taken from a stream through BinaryUtil. A
        // change to the layout has to be made here, in the Buffer overload and in exportToBinary.
        FlightDetail flight;
        int idx, transfer_count, flight_count;

        _id = BinaryUtil.readUniString(bin);
        _departure_from = BinaryUtil.readUniString(bin);
        _arrive_to = BinaryUtil.readUniString(bin);
        _departured_airport_code = BinaryUtil.readUniString(bin);
        _arrived_airport_code = BinaryUtil.readUniString(bin);
        _transfered_airports.removeAllElements();
        _transfered_airport_codes.removeAllElements();
        transfer_count = BinaryUtil.readInteger(bin);
        for (idx = 0; idx < transfer_count; idx++) {
            _transfered_airports.addElement(BinaryUtil.readUniString(bin));
            _transfered_airport_codes.addElement(BinaryUtil.readUniString(bin));
        }

        _flights.removeAllElements();
        flight_count = BinaryUtil.readInteger(bin);
        for (idx = 0; idx < flight_count; idx++) {
            flight = new FlightDetail();

            flight.setSpecVersion(getSpecVersion());
            flight.importFromBinary(bin);
            addFlight(flight);
        }
    }

    /**
     * Package-private. It sets the route's version and passes it to every flight already held.
     * Flights added afterwards through addFlight keep whatever version they had.
     */
    void setSpecVersion(String aVersion) {
        Enumeration iter;

        _version = aVersion;
        iter = getFlights();
        while (iter.hasMoreElements()) {
            ((FlightDetail) iter.nextElement()).setSpecVersion(aVersion);
        }
    }

    protected String getSpecVersion() {
        return _version;
    }
}
