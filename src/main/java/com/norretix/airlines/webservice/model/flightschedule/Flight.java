package com.norretix.airlines.webservice.model.flightschedule;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Flat record for one flight, made of 21 string fields and one int, with XML-like text and a fixed
 * binary layout. Every string starts as "" and stays so until a setter or import replaces it.
 */
public class Flight implements MappingObject   {
                                                  
  private String _airline_code = ""; 
  private String _flt_no = "";
  
   private String _dep_stn = ""; 
  private String _dep_stn_name = "";
  private String _dep_terminal = "";
  private String _dep_std_date = "";
  private String _dep_std_time = "";
  
  private String _dep_etd_date = "";
  private String _dep_etd_time = "";
  private String _dep_act_date = "";
  private String _dep_act_time = "";
  
   private String _arr_stn = "";
  private String _arr_stn_name = "";
  private String _arr_terminal = "";
  private String _arr_sta_date = "";
  private String _arr_sta_time = "";
               
  private String _arr_eta_date = "";               
  private String _arr_eta_time = "";      
  private String _arr_act_date = "";
  private String _arr_act_time = "";
                                                                
  
  private String _flight_status = "";  
  private int _status_code = 0;                                              
    
  /**
   * Resets every field to the same values as the field initialisers, so a new instance never holds
   * null.
   */
  public Flight()   {
    _airline_code = ""; 
    _flt_no = "";
    
    _dep_stn = ""; 
    _dep_stn_name = "";
    _dep_terminal = "";
    _dep_std_date = "";
    _dep_std_time = "";
    
    _dep_etd_date = "";
    _dep_etd_time = "";
    _dep_act_date = "";
    _dep_act_time = "";
      
    _arr_stn = "";
    _arr_stn_name = "";
    _arr_terminal = "";
    _arr_sta_date = "";
    _arr_sta_time = "";
                   
    _arr_eta_date = "";               
    _arr_eta_time = "";      
    _arr_act_date = "";
    _arr_act_time = "";   
      
    _flight_status = "";          
    _status_code = 0;
  }
    
  public void setAirlineCode( String aAirlineCode )   {    
    _airline_code = aAirlineCode;    
  }
  public String getAirlineCode()  {
    return _airline_code;
  }    
  public void setFltNo( String aFltNo )   {
    _flt_no = aFltNo;
  }
  public String getFltNo()  {
    return _flt_no;
  }
  
    

  public void setDepStn( String aDepStn )   {
    _dep_stn = aDepStn;
  }
  public String getDepStn()  {
    return _dep_stn;
  }  
  public void setDepStnName( String aDepStnName )   {
    _dep_stn_name = aDepStnName;
  }
  public String getDepStnName()  {
    return _dep_stn_name;
  }
  public void setDepTerminal( String aDepTerminal )   {
    _dep_terminal = aDepTerminal;
  }
  public String getDepTerminal()  {
    return _dep_terminal;
  }
  
  public void setDepStdDate( String aDepStdDate )   {
    _dep_std_date = aDepStdDate;
  }
  public String getDepStdDate()  {
    return _dep_std_date;
  }
  public void setDepStdTime( String aDepStrTime )   {
    _dep_std_time = aDepStrTime;
  }
  public String getDepStdTime()  {
    return _dep_std_time;
  }
  
  public void setDepEtdDate( String aDepStrDate )   {
    _dep_etd_date = aDepStrDate;
  }
  public String getDepEtdDate()  {
    return _dep_etd_date;
  }
  public void setDepEtdTime( String aDepStrTime )   {
    _dep_etd_time = aDepStrTime;
  }
  public String getDepEtdTime()  {
    return _dep_etd_time;
  }
  
  public void setDepActDate( String aDepActDate )   {
    _dep_act_date = aDepActDate;  
  }
  public String getDepActDate()  {
    return _dep_act_date;
  }
  public void setDepActTime( String aDepActTime )   {
    _dep_act_time = aDepActTime;  
  }
  public String getDepActTime()  {
    return _dep_act_time;
  }
  
  
  
  public void setArrStn( String aArrStn )   {
    _arr_stn = aArrStn;
  }
  public String getArrStn()  {
    return _arr_stn;
  }
  public void setArrStnName( String aArrStnName )   {
    _arr_stn_name = aArrStnName;
  }
  public String getArrStnName()  {
    return _arr_stn_name;
  }
  public void setArrTerminal( String aArrTerminal )   {
    _arr_terminal = aArrTerminal;
  }
  public String getArrTerminal()  {
    return _arr_terminal;
  }
  
  public void setArrStaDate( String aArrStaDate )   {
    _arr_sta_date = aArrStaDate;
  }
  public String getArrStaDate()  {
    return _arr_sta_date;
  }
  public void setArrStaTime( String aArrStaTime )   {
    _arr_sta_time = aArrStaTime;
  }
  public String getArrStaTime()  {
    return _arr_sta_time;
  }
  
  public void setArrEtaDate( String aArrEtaDate )   {
    _arr_eta_date = aArrEtaDate;
  }
  public String getArrEtaDate()  {
    return _arr_eta_date;
  }
  public void setArrEtaTime( String aArrEtaTime )   {
    _arr_eta_time = aArrEtaTime;
  }
  public String getArrEtaTime()  {
    return _arr_eta_time;
  }
  
  public void setArrActDate( String aArrActDate )   {
    _arr_act_date = aArrActDate;    
  }
  public String getArrActDate()  {
    return _arr_act_date;
  }
  public void setArrActTime( String aArrActTime )   {
    _arr_act_time = aArrActTime;    
  }
  public String getArrActTime()  {
    return _arr_act_time;
  } 
    
  public void setFlightStatus( String aFlightStatus )   {
    _flight_status = aFlightStatus;    
  }
  public String getFlightStatus()  {
    return _flight_status;
  }    
  
  /**
   * The IsCancel accessors read and write _status_code, which toString emits under the StatusCode
   * tag.
   */
  public void setIsCancel( int aValue )   {
    _status_code = aValue;
  }
  public int getIsCancel()  {
    return _status_code;
  }
    
  /**
   * Builds a Flight element indented three tabs, so it nests inside the two-tab FlightsCount
   * element. Each value is placed between the tags exactly as stored.
   */
  public String toString()  {
    String str = "";
    str += "\t\t\t<Flight>\n";    
    str += "\t\t\t\t<AirlineCode>" + getAirlineCode() + "</AirlineCode>\n";
    str += "\t\t\t\t<FltNo>" + getFltNo() + "</FltNo>\n";
    str += "\t\t\t\t<DepStn>" + getDepStn() + "</DepStn>\n";
    str += "\t\t\t\t<DepStnName>" + getDepStnName() + "</DepStnName>\n";
    str += "\t\t\t\t<DepTerminal>" + getDepTerminal() + "</DepTerminal>\n";
    str += "\t\t\t\t<DepStdDate>" + getDepStdDate() + "</DepStdDate>\n";
    str += "\t\t\t\t<DepStdTime>" + getDepStdTime() + "</DepStdTime>\n";
    str += "\t\t\t\t<DepEtdDate>" + getDepEtdDate() + "</DepEtdDate>\n";
    str += "\t\t\t\t<DepEtdTime>" + getDepEtdTime() + "</DepEtdTime>\n";
    str += "\t\t\t\t<DepActDate>" + getDepActDate() + "</DepActDate>\n";
    str += "\t\t\t\t<DepActTime>" + getDepActTime() + "</DepActTime>\n";
    str += "\t\t\t\t<ArrStn>" + getArrStn() + "</ArrStn>\n";
    str += "\t\t\t\t<ArrStnName>" + getArrStnName() + "</ArrStnName>\n";
    str += "\t\t\t\t<ArrTerminal>" + getArrTerminal() + "</ArrTerminal>\n";
    str += "\t\t\t\t<ArrStaDate>" + getArrStaDate() + "</ArrStaDate>\n";
    str += "\t\t\t\t<ArrStaTime>" + getArrStaTime() + "</ArrStaTime>\n";
    str += "\t\t\t\t<ArrEtaDate>" + getArrEtaDate() + "</ArrEtaDate>\n";
    str += "\t\t\t\t<ArrEtaTime>" + getArrEtaTime() + "</ArrEtaTime>\n";
    str += "\t\t\t\t<ArrActDate>" + getArrActDate() + "</ArrActDate>\n";
    str += "\t\t\t\t<ArrActTime>" + getArrActTime() + "</ArrActTime>\n";
    str += "\t\t\t\t<FlightStatus>" + getFlightStatus() + "</FlightStatus>\n";               
    // The int is printed as a decimal number, e.g. 0 becomes <StatusCode>0</StatusCode>.
    str += "\t\t\t\t<StatusCode>" + getIsCancel() + "</StatusCode>\n";
    str += "\t\t\t</Flight>\n"; 
    return str;
  }
  
  /**
   * Copies each field into a fresh Flight. Sharing the String references is enough because Strings
   * are immutable, so changing a field on one copy never shows in the other.
   */
  public Object clone()  {
    Flight flight = new Flight();
    
    flight.setAirlineCode( this.getAirlineCode() ); 
    flight.setFltNo( this.getFltNo() );
    
    flight.setDepStn( this.getDepStn() ); 
    flight.setDepStnName( this.getDepStnName() );
    flight.setDepTerminal( this.getDepTerminal() );
    flight.setDepStdDate( this.getDepStdDate() );
    flight.setDepStdTime( this.getDepStdTime() );
    flight.setDepEtdDate( this.getDepEtdDate() );
    flight.setDepEtdTime( this.getDepEtdTime() );
    flight.setDepActDate( this.getDepActDate() );
    flight.setDepActTime( this.getDepActTime() );
      
    flight.setArrStn( this.getArrStn() );
    flight.setArrStnName( this.getArrStnName() );
    flight.setArrTerminal( this.getArrTerminal() );
    flight.setArrStaDate( this.getArrStaDate() );
    flight.setArrStaTime( this.getArrStaTime() );
    flight.setArrEtaDate( this.getArrEtaDate() );
    flight.setArrEtaTime( this.getArrEtaTime() );
    flight.setArrActDate( this.getArrActDate() );
    flight.setArrActTime( this.getArrActTime() );   
      
    flight.setFlightStatus( this.getFlightStatus() );          
    flight.setIsCancel( this.getIsCancel() );      
    
    return flight;
  }  
  
  
  

  /**
   * Binary layout is 21 strings, written with writeUniString, then one int. The order here must
   * match both importFromBinary methods exactly, because nothing in the stream names a field. A
   * reordered or added field would shift every later value when read back.
   */
  public void exportToBinary( OutputStream aOutputStream ) throws IOException  {
    BinaryUtil.writeUniString( aOutputStream, getAirlineCode() );
    BinaryUtil.writeUniString( aOutputStream, getFltNo() );
    BinaryUtil.writeUniString( aOutputStream, getDepStn() );
    BinaryUtil.writeUniString( aOutputStream, getDepStnName() );
    BinaryUtil.writeUniString( aOutputStream, getDepTerminal() );
    
    BinaryUtil.writeUniString( aOutputStream, getDepStdDate() );
    BinaryUtil.writeUniString( aOutputStream, getDepStdTime() );
    BinaryUtil.writeUniString( aOutputStream, getDepEtdDate() );
    BinaryUtil.writeUniString( aOutputStream, getDepEtdTime() );
    BinaryUtil.writeUniString( aOutputStream, getDepActDate() );
    BinaryUtil.writeUniString( aOutputStream, getDepActTime() );
    
    BinaryUtil.writeUniString( aOutputStream, getArrStn() );
    BinaryUtil.writeUniString( aOutputStream, getArrStnName() );
    BinaryUtil.writeUniString( aOutputStream, getArrTerminal() );
    
    BinaryUtil.writeUniString( aOutputStream, getArrStaDate() );
    BinaryUtil.writeUniString( aOutputStream, getArrStaTime() );
    BinaryUtil.writeUniString( aOutputStream, getArrEtaDate() );
    
    BinaryUtil.writeUniString( aOutputStream, getArrEtaTime() );
    BinaryUtil.writeUniString( aOutputStream, getArrActDate() );
    BinaryUtil.writeUniString( aOutputStream, getArrActTime() );
    BinaryUtil.writeUniString( aOutputStream, getFlightStatus() );
    // The status code is the only non-string field and is always written last.
    BinaryUtil.writeInteger( aOutputStream, getIsCancel() );
  }

  /**
   * Reads the layout written by exportToBinary, in the same order, and overwrites every field. A
   * Buffer that ends early or holds another layout fails here or fills fields with the wrong
   * values.
   */
  public void importFromBinary( Buffer aBuffer ) throws IOException  {
    _airline_code = aBuffer.readUniString();    
    _flt_no = aBuffer.readUniString();
    _dep_stn = aBuffer.readUniString();
    _dep_stn_name = aBuffer.readUniString();
    _dep_terminal = aBuffer.readUniString();
    _dep_std_date = aBuffer.readUniString();
      
    _dep_std_time = aBuffer.readUniString();  
    _dep_etd_date = aBuffer.readUniString();
    _dep_etd_time = aBuffer.readUniString();
    _dep_act_date = aBuffer.readUniString();
    _dep_act_time = aBuffer.readUniString();
      
    _arr_stn = aBuffer.readUniString();  
    _arr_stn_name = aBuffer.readUniString();
    _arr_terminal = aBuffer.readUniString();
    _arr_sta_date = aBuffer.readUniString();
    _arr_sta_time = aBuffer.readUniString();
      
    _arr_eta_date = aBuffer.readUniString();
    _arr_eta_time = aBuffer.readUniString();  
    _arr_act_date = aBuffer.readUniString();
    _arr_act_time = aBuffer.readUniString();
    
    _flight_status = aBuffer.readUniString();
    _status_code = aBuffer.readInteger();
  }
  

  /**
   * Same field order as the Buffer variant. Both readers and exportToBinary must change together.
   */
  public void importFromBinary( InputStream aInputStream ) throws IOException  {
    _airline_code = BinaryUtil.readUniString( aInputStream );    
    _flt_no = BinaryUtil.readUniString( aInputStream );  
    _dep_stn = BinaryUtil.readUniString( aInputStream );
    _dep_stn_name = BinaryUtil.readUniString( aInputStream );
    _dep_terminal = BinaryUtil.readUniString( aInputStream );
    _dep_std_date = BinaryUtil.readUniString( aInputStream );
      
    _dep_std_time = BinaryUtil.readUniString( aInputStream );  
    _dep_etd_date = BinaryUtil.readUniString( aInputStream );
    _dep_etd_time = BinaryUtil.readUniString( aInputStream );
    _dep_act_date = BinaryUtil.readUniString( aInputStream );
    _dep_act_time = BinaryUtil.readUniString( aInputStream );
      
    _arr_stn = BinaryUtil.readUniString( aInputStream );
    _arr_stn_name = BinaryUtil.readUniString( aInputStream );
    _arr_terminal = BinaryUtil.readUniString( aInputStream );
    _arr_sta_date = BinaryUtil.readUniString( aInputStream );
    _arr_sta_time = BinaryUtil.readUniString( aInputStream );
      
    _arr_eta_date = BinaryUtil.readUniString( aInputStream );  
    _arr_eta_time = BinaryUtil.readUniString( aInputStream );
    _arr_act_date = BinaryUtil.readUniString( aInputStream );
    _arr_act_time = BinaryUtil.readUniString( aInputStream );
    
    _flight_status = BinaryUtil.readUniString( aInputStream );
    _status_code = BinaryUtil.readInteger( aInputStream );
  } 
}
