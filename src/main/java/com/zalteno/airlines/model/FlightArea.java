/*
 * Holds a named group of flight routes and converts it, routes included, to and from a binary
 * form. The area owns an ordered Vector of FlightRoute objects, which callers fill with addRoute
 * and query by index, by id, or by departure and arrival codes. The stream carries the id, the
 * name, a route count and then each route. The spec version is not in the stream, so it must be
 * set before importing: each route decoded is first given the area's version.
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

public class FlightArea implements MappingObject
{
  private String      _id = "";
  private String      _area_name = "";
  /**
   * Null only until the constructor replaces it with an empty Vector, so every method below can
   * assume it is non-null.
   */
  private Vector      _routes = null;
  /**
   * Spec version passed down to routes. It defaults to FlightSchedule.CURRENT_SPEC_VERSION, and
   * the binary methods neither write nor read it.
   */
  private String      _version = FlightSchedule.CURRENT_SPEC_VERSION; 


  public FlightArea() {
    super();
    _id = "";
    _area_name = "";
    _routes = new Vector();
  }

  public void setId(String aId) {
    _id = aId;
  }

  public String getId() {
    return _id;
  }

  public void setAreaName(String aName) {
    _area_name = aName;
  }

  public String getAreaName() {
    return _area_name;
  }

  public void clearAllRoutes(){
    _routes.removeAllElements();
  }

  public void addRoute(FlightRoute aRoute) {
    _routes.addElement(aRoute);
  }

  public int getRouteCount() {
    return _routes.size();
  }

  public Enumeration getRoutes() {
    return _routes.elements();
  }

  /**
   * Throws ArrayIndexOutOfBoundsException when the index is outside 0 to getRouteCount() - 1.
   */
  public FlightRoute getRoute(int aIndex) {
    return (FlightRoute) _routes.elementAt(aIndex);
  }

  /**
   * Scans the routes in turn and returns the first one whose id equals aId, or null when none
   * does.
   */
  public FlightRoute getRoute(String aId) {
    FlightRoute found = null;
    FlightRoute route = null;
    Enumeration iter = this.getRoutes();
    while (iter.hasMoreElements()) {
      route = (FlightRoute) iter.nextElement();
      if (route.getId().equals(aId)) {
        found = route;
        break;
      }
    }
    return found;
  }

  /**
   * Keeps the matching routes in stored order and returns an empty array, never null, when none
   * match.
   */
  public FlightRoute[] getRoutes(String aDeparturedAirportCode, String aArrivedAirportCode){
    Vector founds = new Vector();
    Enumeration iter = this.getRoutes();
    while (iter.hasMoreElements()) {
      FlightRoute route = (FlightRoute) iter.nextElement();
      if( route.isRouteIncluded(aDeparturedAirportCode, aArrivedAirportCode)){
        founds.addElement(route);
      }
    }
    FlightRoute[] routes = new FlightRoute[founds.size()];
    for(int idx = 0; idx < routes.length; idx++){
      routes[idx] = (FlightRoute) founds.elementAt(idx);
    }

    return routes;
  }

  /**
   * Builds a copy with its own Vector of cloned routes. The version is set before any route is
   * added, so it reaches only the new area.
   */
  public Object clone() {
    FlightArea area = new FlightArea();
    area.setId(this.getId());
    area.setAreaName(this.getAreaName());
    area.setSpecVersion(this.getSpecVersion());
    Enumeration iter = this.getRoutes();
    while (iter.hasMoreElements()) {
      FlightRoute route = (FlightRoute)((FlightRoute) iter.nextElement()).clone();
      area.addRoute(route);
    }
    return area;
  }

  public void exportToBinary(OutputStream bout) throws IOException{
    BinaryUtil.writeUniString(bout, _id);
    BinaryUtil.writeUniString(bout, _area_name);
    BinaryUtil.writeInteger(bout, this.getRouteCount());
    Enumeration iter = this.getRoutes();
    while( iter.hasMoreElements()){
      ((FlightRoute)iter.nextElement()).exportToBinary(bout);
    }
  }

  public void importFromBinary(Buffer buf) throws IOException{
    _id = buf.readUniString();
    _area_name = buf.readUniString();
    // Clearing first means a repeat import replaces the routes instead of appending to them.
    _routes.removeAllElements();
    int route_count = buf.readInteger();
    for( int idx = 0; idx < route_count; idx++){
      FlightRoute route = new FlightRoute();
      // Each route gets the version before it decodes, because the version decides how it reads.
      // The Buffer and stream overloads share this layout.
      route.setSpecVersion(getSpecVersion());
      route.importFromBinary(buf);
      this.addRoute(route);
    }
  }

  public void importFromBinary(InputStream bin) throws IOException{
    _id = BinaryUtil.readUniString(bin);
    _area_name = BinaryUtil.readUniString(bin);
    _routes.removeAllElements();
    int route_count = BinaryUtil.readInteger(bin);
    for( int idx = 0; idx < route_count; idx++){
      FlightRoute route = new FlightRoute();
      route.setSpecVersion(getSpecVersion());
      route.importFromBinary(bin);
      this.addRoute(route);
    }
  }

  /**
   * Pushes the version only to the routes held now, because addRoute does not set it. Call this
   * after the area is filled.
   */
  void setSpecVersion(String aVersion){
    _version = aVersion;
    Enumeration iter = this.getRoutes();
    while(iter.hasMoreElements()){
      FlightRoute route = (FlightRoute) iter.nextElement();
      route.setSpecVersion(aVersion);
    }
  }

  protected String getSpecVersion(){
    return _version;
  }

}
