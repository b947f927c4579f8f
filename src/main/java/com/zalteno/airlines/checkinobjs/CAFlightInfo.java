/*
 * Holds the segment-level check-in values (two segment ids, an int apis type and four strings)
 * together with an ordered list of CAFlightData entries. The copy constructor deep-copies each
 * entry through CAFlightData's copy constructor. Binary export writes a header tag, the scalar
 * fields, the entry count, and then each entry's full record with its own header. Both imports
 * read that same sequence and clear the list first, so an import replaces the entries instead of
 * adding to them.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CAFlightInfo implements MappingObject {

    // **********
    // Members
    // **********

    private int _start_segment_id = 0;
    private int _current_segment_id = 0 ;
    private String _inbound_flight = "";
    private String _flight_type = "";
    private int _apis_type = 0;
    private String _return_check_in = "";
    private String _onward_segment = "";

    /**
     * The list is created empty and never reassigned, so it is never null. The index-based
     * accessors follow insertion order.
     */
    private Vector<CAFlightData> _all_flight_data = new Vector<>();

    // *********  
    // Accessors
    // *********  

    public CAFlightInfo() {
    }

    /**
     * Scalars are copied directly, while each list entry is rebuilt as a new CAFlightData. For
     * example, a source with 3 entries yields 3 new objects, so editing an entry of the copy
     * leaves the source's entry unchanged.
     */
    public CAFlightInfo(CAFlightInfo aFlightInfo) {
        _start_segment_id = aFlightInfo.getStartSegmentId()  ;
        _current_segment_id = aFlightInfo.getCurrentSegmentId()  ;
        _inbound_flight = aFlightInfo.getInboundFlight()  ;
        _flight_type = aFlightInfo.getFlightType()  ;
        _apis_type  = aFlightInfo.getApisType()  ;
        _return_check_in = aFlightInfo.getReturnCheckIn()  ;
        _onward_segment = aFlightInfo.getOnwardSegment()  ;
        for (int i = 0 ; i< aFlightInfo.getAllFlightDataSize() ; i++) {
            _all_flight_data.add(new CAFlightData(aFlightInfo.getFlightData(i))) ;
        }
    }

    public int getStartSegmentId() {
        return _start_segment_id;
    }
    public void setStartSegmentId(int startSegmentId) {
        _start_segment_id = startSegmentId;
    }

    public int getCurrentSegmentId() {
        return _current_segment_id;
    }
    public void setCurrentSegmentId(int currentSegmentId) {
        _current_segment_id = currentSegmentId;
    }

    public String getInboundFlight() {
        return _inbound_flight;
    }
    public void setInboundFlight(String inboundFlight) {
        _inbound_flight = inboundFlight;
    }

    public String getFlightType() {
        return _flight_type;
    }
    public void setFlightType(String flightType) {
        _flight_type= flightType;
    }

    public int getApisType() {
        return _apis_type;
    }
    public void setApisType(int apisType) {
        _apis_type = apisType;
    }
    public String getReturnCheckIn() {
        return _return_check_in;
    }
    public void setReturnCheckIn(String returnCheckIn) {
        _return_check_in = returnCheckIn;
    }
    public String getOnwardSegment() {
        return _onward_segment;
    }
    public void setOnwardSegment(String onwardSegment) {
        _onward_segment = onwardSegment;
    }

    /**
     * Returns an Enumeration backed by the live Vector, not a snapshot of it.
     */
    public Enumeration<CAFlightData> getFlightDatas() {
        return _all_flight_data.elements();
    }
    public int getAllFlightDataSize() {
        return _all_flight_data.size() ;
    }
    public void addFlightData(CAFlightData aFlightData) {
        _all_flight_data.add(aFlightData);
    }
    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for any index outside 0 to size minus 1.
     */
    public CAFlightData getFlightData(int index) {
        return  _all_flight_data.get(index) ;
    }

    /**
     * Removing an entry shifts every later entry down by one index.
     */
    public void removeFlightData(int index) { _all_flight_data.remove(index);}
    public void removeAllFlightData() {_all_flight_data.clear() ;}
    // *********  
    // Overrides
    // *********  

    @Override
    public String toString() {
        // Only the scalar fields are printed; the flight data entries do not appear in this text.
        String str = "";
        str += "\t\t<FlightInfo>\n";
        str += "\t\t\t<StartSegmentId>" + getStartSegmentId() + "</StartSegmentId>\n" ;
        str += "\t\t\t<CurrentSegmentId>" + getCurrentSegmentId() + "</CurrentSegmentId>\n" ;
        str += "\t\t\t<InboundFlight>" + getInboundFlight() + "</InboundFlight>\n" ;
        str += "\t\t\t<FlightType>" + getFlightType() + "</FlightType>\n" ;
        str += "\t\t\t<ApisType>" + getApisType() + "</ApisType>\n" ;
        str += "\t\t\t<ReturnCheckIn>" + getReturnCheckIn() + "</ReturnCheckIn>\n" ;
        str += "\t\t\t<OnwardSegment>" + getOnwardSegment() + "</OnwardSegment>\n" ;
        str += "\t\t</FlightInfo>\n";
        return str;
    }

    // *********  
    // Serialization
    // *********  

    @Override
    public void exportToBinary(OutputStream bout) throws IOException {
    	BinaryUtil.writeUniString(bout, "[check_in_objs]") ;
        BinaryUtil.writeInteger(bout, _start_segment_id);
        BinaryUtil.writeInteger(bout, _current_segment_id) ;
        BinaryUtil.writeUniString(bout, _inbound_flight);
        BinaryUtil.writeUniString(bout, _flight_type);
        BinaryUtil.writeInteger(bout, _apis_type) ;
        BinaryUtil.writeUniString(bout, _return_check_in) ;
        BinaryUtil.writeUniString(bout, _onward_segment) ;
        // The count comes before the entries so that importers know how many nested records to
        // read. For example, 2 entries are written as the integer 2 followed by two CAFlightData
        // records, each starting with its own header tag.
        BinaryUtil.writeInteger(bout,_all_flight_data.size());
        for (int i = 0 ; i< _all_flight_data.size() ; i++) {
            CAFlightData data = _all_flight_data.get(i) ;
            data.exportToBinary(bout) ;
        }
    }
    
    @Override
    public void importFromBinary(Buffer aBuffer) throws IOException {
        // skip the header tag
        aBuffer.readUniString();
            
        _start_segment_id = aBuffer.readInteger();
        _current_segment_id = aBuffer.readInteger();
        _inbound_flight = aBuffer.readUniString();
        _flight_type = aBuffer.readUniString();
        _apis_type = aBuffer.readInteger();
        _return_check_in = aBuffer.readUniString();
        _onward_segment = aBuffer.readUniString();

        // The loop below runs this many times, so a count of zero, or a negative one, leaves the
        // list empty.
        int data_size = aBuffer.readInteger() ;

        // Clearing first means the imported entries replace any existing ones instead of being
        // appended after them.
        _all_flight_data.clear();

        for (int i = 0 ; i< data_size ; i++) {
            CAFlightData data = new CAFlightData() ;
            data.importFromBinary(aBuffer);
            _all_flight_data.add(data) ;
        }
    }

   @Override
   public void  importFromBinary(InputStream bin) throws IOException {
        // skip the header tag
        BinaryUtil.readUniString(bin);
        _start_segment_id = BinaryUtil.readInteger(bin);
        _current_segment_id = BinaryUtil.readInteger(bin);
        _inbound_flight = BinaryUtil.readUniString(bin);
        _flight_type = BinaryUtil.readUniString(bin);
        _apis_type = BinaryUtil.readInteger(bin);
        _return_check_in = BinaryUtil.readUniString(bin);
        _onward_segment = BinaryUtil.readUniString(bin);

        // Same count-then-records scheme as the Buffer import: each nested CAFlightData reads its
        // own header tag and fields from the same stream, in order.
        int data_size = BinaryUtil.readInteger(bin) ;

        _all_flight_data.clear();

        for (int i = 0 ; i< data_size ; i++) {
            CAFlightData data = new CAFlightData() ;
            data.importFromBinary(bin);
            _all_flight_data.add(data) ;
        }

    }
}
