/*
 * Pairs an integer id with a flight notification and a flight count, and serializes them in that
 * order: id, notification, count. After reading the notification, both import methods look up its
 * "notify_id" row and, if the row is present, store the parsed integer in the notification's _id.
 * The two import overloads differ only in their source, a Buffer or a stream. The constructor
 * creates both nested objects, so import and export can use them straight away.
 */
package com.zalteno.airlines.model;

import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.mobjs.MappingObject;
import com.norretix.mobjs.eform.Row;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyFlightFlightStatus implements MappingObject{

    public int                          _id = 0;
    public MyFlightNotification        _notification = null;
    public FlightsCount _flightsCount = null;

    public MyFlightFlightStatus() {

        _id = 0;
        _notification = new MyFlightNotification();
        _flightsCount = new FlightsCount();
    }

    public void exportToBinary(OutputStream aOutputStream) throws IOException {

        BinaryUtil.writeInteger(aOutputStream, _id);
        _notification.exportToBinary(aOutputStream);
        _flightsCount.exportToBinary(aOutputStream);
    }

    public void importFromBinary(Buffer aBuffer) throws IOException {

        _id = aBuffer.readInteger();
        _notification.importFromBinary(aBuffer);
        // Integer.parseInt throws NumberFormatException out of import when the row's text is not a
        // decimal integer. When the row is absent, _id keeps whatever value it had.
        Row row = _notification.getRow("notify_id");
        if (row != null) {
            _notification._id = Integer.parseInt(row.getRow());
        }
        // The count is read after the notification, matching the order exportToBinary writes.
        _flightsCount.importFromBinary(aBuffer);
    }

    public void importFromBinary(InputStream aInputStream) throws IOException {

        _id = BinaryUtil.readInteger(aInputStream);
        _notification.importFromBinary(aInputStream);
        Row row = _notification.getRow("notify_id");
        if (row != null) {
            _notification._id = Integer.parseInt(row.getRow());
        }
        _flightsCount.importFromBinary(aInputStream);
    }
}
