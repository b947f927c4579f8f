package com.norretix.airlines.webservice.model.flightschedule;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * One part number with an ordered list of Flights. The list is a Vector and keeps the order in
 * which flights were added.
 */
public class FlightsCount implements MappingObject  {

  private int _part = 0;
  private Vector _flights = null;
  
  public FlightsCount()  {
    _part = 0;
    _flights = new Vector();
  }
  
  /**
   * Takes the "Part" entry from args. A missing entry leaves the default 0, and text that does not
   * parse also gives 0, e.g. "3" gives 3 and "x" gives 0.
   */
  public FlightsCount( Hashtable args )  {
    _flights = new Vector();
    String tmp = (String)args.get( "Part" );
    if( tmp != null )  {
      try  {
        _part = Integer.parseInt( tmp );
      }
      catch( Throwable e )  {
        _part = 0;
      }
    }
  }
  

  public void setPart( int aPart )  {
    _part = aPart;
  }
  public int getPart()  {
    return _part;
  }

  public void addFlight( Flight aFlight )  {
    // Null flights are dropped. Vector.add always returns true, so the loop body runs once.
    if( aFlight != null )  {
      while( !_flights.add( aFlight ) );
    }
  }
  /**
   * An out-of-range index returns null instead of throwing.
   */
  public Flight getFlight( int aIndex )  {
    return( ( aIndex >= 0 && aIndex < _flights.size() )? (Flight)_flights.get( aIndex ):null );
  }
  /**
   * Iterates the live Vector, so adding flights during iteration makes the iterator throw.
   */
  public Iterator getFlights()  {
    return _flights.iterator();
  }
  public int getFlightsSize()  {
    return _flights.size();
  }

  public String toString()  {
    String str = "";
    str += "\t\t<FlightsCount Part=\"" + getPart() + "\">\n";
    Iterator iter = _flights.iterator();
    while( iter.hasNext() )  {
      Flight flight = (Flight)iter.next();
      str += flight.toString();
    }
    str += "\t\t</FlightsCount>\n";
    return str;
  }

  /**
   * Deep copy: the part is set after construction, since the empty args leave it 0, and each
   * Flight is cloned.
   */
  public Object clone()  {
    
    Hashtable args = new Hashtable();
    FlightsCount data = new FlightsCount( args );
    data.setPart( getPart() );
    Flight flight;
    Iterator iter = getFlights();
      
    while( iter.hasNext() )  {
      flight = (Flight)iter.next();
      data.addFlight( (Flight)flight.clone() );
    }
    return data;
  }

  /**
   * Appends to any flights already held instead of replacing them. A zero or negative count reads
   * no flights.
   */
  public void importFromBinary( Buffer aBuffer ) throws IOException    {
    _part = aBuffer.readInteger();
    int size = aBuffer.readInteger();
    for( int i = 0; i < size; i++ )  {
      Flight flight = new Flight();
      flight.importFromBinary( aBuffer );
      _flights.add( flight );
    }
  }
  public void importFromBinary( InputStream aInputStream ) throws IOException    {
    _part = BinaryUtil.readInteger( aInputStream );
    int size = BinaryUtil.readInteger( aInputStream );
    for( int i = 0; i < size; i++ )  {
      Flight flight = new Flight();
      flight.importFromBinary( aInputStream );
      _flights.add( flight );
    }
  }
  /**
   * The count is written before the flights, and readers loop exactly that many times.
   */
  public void exportToBinary( OutputStream aOutputStream ) throws IOException     {
    int size = _flights.size();
    BinaryUtil.writeInteger( aOutputStream, _part );
    BinaryUtil.writeInteger( aOutputStream, size );
    for( int i = 0; i < size; i++ )
      ( (Flight)_flights.get( i ) ).exportToBinary( aOutputStream );
  }
}
