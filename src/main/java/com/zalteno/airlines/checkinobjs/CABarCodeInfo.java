/*
 * Holds a flight number and a bar code data string and can copy them, print them as an indented
 * tag fragment, or write and read them as a binary record. The record is a header tag string
 * followed by the two strings. Both import methods read that same layout, one from a Buffer and
 * one from a stream.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CABarCodeInfo implements MappingObject {

    // **********
    // Members
    // **********

    private String _flight_number = "";
    private String _bar_code_data = "";

    // *********  
    // Accessors
    // *********  

    public CABarCodeInfo() {
    }
    
    /**
     * Copies both string references from another instance; a null argument throws
     * NullPointerException when its getters are called.
     */
    public CABarCodeInfo(CABarCodeInfo aBarCodeInfo) {
        _flight_number =aBarCodeInfo.getFlightNumber() ;
        _bar_code_data = aBarCodeInfo.getBarCodeData() ;
    }

    public String getFlightNumber() {
        return _flight_number;
    }
    public void setFlightNumber(String flightNumber) {
        _flight_number = flightNumber;
    }

    public String getBarCodeData() {
        return _bar_code_data;
    }
    public void setBarCodeData(String barCodeData) {
        _bar_code_data = barCodeData;
    }

    // *********  
    // Overrides
    // *********  

    @Override
    public String toString() {
        String str = "";
        str += "\t\t<BarCodeInfo>\n";
        str += "\t\t\t<FlightNumber>" + getFlightNumber() + "</FlightNumber>\n" ;
        str += "\t\t\t<BarCodeData>" + getBarCodeData() + "</BarCodeData>\n" ;
        str += "\t\t</BarCodeInfo>\n";
        return str;
    }

    // *********  
    // Serialization
    // *********  

    @Override
    public void exportToBinary(OutputStream bout) throws IOException {
        // The record layout is header tag, flight number, bar code data, and both import methods
        // read it back in exactly this order, so reordering any write here breaks them.
        BinaryUtil.writeUniString(bout, "[check_in_objs]") ;
        BinaryUtil.writeUniString(bout, _flight_number);
        BinaryUtil.writeUniString(bout, _bar_code_data);
    }

    /**
     * Reads and discards the header tag without checking its text, then fills both fields from the
     * Buffer.
     */
    @Override
    public void importFromBinary(Buffer aBuffer) throws IOException {
        // skip the header tag
        aBuffer.readUniString();
        _flight_number = aBuffer.readUniString();
        _bar_code_data = aBuffer.readUniString();
    }
    
    @Override
    public void importFromBinary(InputStream bin) throws IOException {
        // skip the header tag
        BinaryUtil.readUniString(bin);
        _flight_number = BinaryUtil.readUniString(bin);
        _bar_code_data = BinaryUtil.readUniString(bin);
    }
}
