/*
 * Holds one flight timetable entry as eighteen text fields plus an integer reference id. It
 * converts that entry to three forms: an indented XML-like text fragment, a field-by-field copy,
 * and a compact binary record. Callers fill an instance through its setters or by reading a record
 * with either importFromBinary overload, and read it back through the getters, toString or
 * exportToBinary. The binary writer and both readers walk the fields in one fixed order, strings
 * first and the integer last. A written record is read back correctly only while every reader
 * keeps that exact sequence.
 */
package com.norretix.airlines.webservice.model.flightschedule;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mutable holder whose setters store the given reference without any checks, so a null passed in
 * stays null and is concatenated as the text null by toString.
 */
public class TimetableInfo implements MappingObject
{
	/**
	 * Every string field starts empty here, so a fresh instance prints and exports blanks rather
	 * than nulls, even for fields the constructor does not touch.
	 */
	private String _flight_no = "";
	private String _operated_by = "";
	private String _departure_ap_code = "";
	private String _departure_station_name = "";
	private String _departure_terminal = "";
	private String _departure_date = "";
	private String _departure_time = "";
	private String _arrival_ap_code = "";
	private String _arrival_station_name = "";
	private String _arrival_terminal = "";
	private String _arrival_date = "";
	private String _arrival_time = "";
	private String _fly_time = "";
	/**
	 * _aircarft backs getAircraft and setAircraft, the Aircraft element in toString and the
	 * fourteenth string slot of the binary record.
	 */
	private String _aircarft = "";
	private String _stop_over = "";
	private String _fly_date = "";
	private String _return_date = "";
	private String _description = "";
	/**
	 * The only non-string field; it is the trailing integer of the binary record and the ref_id
	 * attribute in toString, and it stays 0 until set or imported.
	 */
	private int _ref_id = 0;

	/**
	 * Reassigns the same empty strings the initializers already set. _arrival_terminal,
	 * _return_date, _description and _ref_id rely on their initializers alone, so every new
	 * instance has all strings empty and ref id 0.
	 */
	public TimetableInfo()
	{
		_flight_no = "";
		_operated_by = "";
		_departure_ap_code = "";
		_departure_station_name = "";
		_departure_terminal = "";
		_departure_date = "";
		_departure_time = "";
		_arrival_ap_code = "";
		_arrival_station_name = "";
		_arrival_date = "";
		_arrival_time = "";
		_fly_time = "";
		_aircarft = "";
		_stop_over = "";
		_fly_date = "";
	}

	/**
	 * @param aFlightNo
	 *            the flightno to set
	 */
	public void setFlightNo(String aFlightNo)
	{
		// Like every setter here, this replaces the field immediately with no copy or validation,
		// and the value shows up in the next toString, clone or exportToBinary call.
		_flight_no = aFlightNo;
	}

	/**
	 * @return the flightno
	 */
	public String getFlightNo()
	{
		return _flight_no;
	}

	/**
	 * @param aOperatedBy
	 *            the operatedby to set
	 */
	public void setOperatedBy(String aOperatedBy)
	{
		_operated_by = aOperatedBy;
	}

	/**
	 * @return the operatedby
	 */
	public String getOperatedBy()
	{
		return _operated_by;
	}

	/**
	 * @param aDepartureAPCode
	 *            the departureapcode to set
	 */
	public void setDepartureAPCode(String aDepartureAPCode)
	{
		_departure_ap_code = aDepartureAPCode;
	}

	/**
	 * @return the departureapcode
	 */
	public String getDepartureAPCode()
	{
		return _departure_ap_code;
	}

	/**
	 * @param aDepartureStationName
	 *            the departurestationname to set
	 */
	public void setDepartureStationName(String aDepartureStationName)
	{
		_departure_station_name = aDepartureStationName;
	}

	/**
	 * @return the departurestationname
	 */
	public String getDepartureStationName()
	{
		return _departure_station_name;
	}

	/**
	 * @param aDepartureTerminal
	 *            the departureterminal to set
	 */
	public void setDepartureTerminal(String aDepartureTerminal)
	{
		_departure_terminal = aDepartureTerminal;
	}

	/**
	 * @return the departureterminal
	 */
	public String getDepartureTerminal()
	{
		return _departure_terminal;
	}

	/**
	 * @param aDepartureDate
	 *            the departuredate to set
	 */
	public void setDepartureDate(String aDepartureDate)
	{
		_departure_date = aDepartureDate;
	}

	/**
	 * @return the departuredate
	 */
	public String getDepartureDate()
	{
		return _departure_date;
	}

	/**
	 * @param aDepartureTime
	 *            the departuretime to set
	 */
	public void setDepartureTime(String aDepartureTime)
	{
		_departure_time = aDepartureTime;
	}

	/**
	 * @return the departuretime
	 */
	public String getDepartureTime()
	{
		return _departure_time;
	}

	/**
	 * @param aArrivalAPCode
	 *            the arrivalapcode to set
	 */
	public void setArrivalAPCode(String aArrivalAPCode)
	{
		_arrival_ap_code = aArrivalAPCode;
	}

	/**
	 * @return the arrivalapcode
	 */
	public String getArrivalAPCode()
	{
		return _arrival_ap_code;
	}

	/**
	 * @param aArrivalStationName
	 *            the arrivalstationname to set
	 */
	public void setArrivalStationName(String aArrivalStationName)
	{
		_arrival_station_name = aArrivalStationName;
	}

	/**
	 * @return the arrivalstationname
	 */
	public String getArrivalStationName()
	{
		return _arrival_station_name;
	}

	/**
	 * @param aArrivalTerminal
	 *            the arrivalterminal to set
	 */
	public void setArrivalTerminal(String aArrivalTerminal)
	{
		_arrival_terminal = aArrivalTerminal;
	}

	/**
	 * @return the arrivalterminal
	 */
	public String getArrivalTerminal()
	{
		return _arrival_terminal;
	}

	/**
	 * @param aArrivalDate
	 *            the arrivaldate to set
	 */
	public void setArrivalDate(String aArrivalDate)
	{
		_arrival_date = aArrivalDate;
	}

	/**
	 * @return the arrivaldate
	 */
	public String getArrivalDate()
	{
		return _arrival_date;
	}

	/**
	 * @param aArrivalTime
	 *            the arrivaltime to set
	 */
	public void setArrivalTime(String aArrivalTime)
	{
		_arrival_time = aArrivalTime;
	}

	/**
	 * @return the arrivaltime
	 */
	public String getArrivalTime()
	{
		return _arrival_time;
	}

	/**
	 * @param aFlyTime
	 *            the flytime to set
	 */
	public void setFlyTime(String aFlyTime)
	{
		_fly_time = aFlyTime;
	}

	/**
	 * @return the flytime
	 */
	public String getFlyTime()
	{
		return _fly_time;
	}

	/**
	 * @param aAircraft
	 *            the aircraft to set
	 */
	public void setAircraft(String aAircraft)
	{
		_aircarft = aAircraft;
	}

	/**
	 * @return the aircraft
	 */
	public String getAircraft()
	{
		return _aircarft;
	}

	/**
	 * @param aStopOver
	 *            the stopover to set
	 */
	public void setStopOver(String aStopOver)
	{
		_stop_over = aStopOver;
	}

	/**
	 * @return the stopover
	 */
	public String getStopOver()
	{
		return _stop_over;
	}

	/**
	 * @param aFlyDate
	 *            the flydate to set
	 */
	public void setFlyDate(String aFlyDate)
	{
		_fly_date = aFlyDate;
	}

	/**
	 * @return the flydate
	 */
	public String getFlyDate()
	{
		return _fly_date;
	}

	/**
	 * Return date and description take part in toString, clone and both binary directions in the
	 * same way as the fields above, as the seventeenth and eighteenth strings.
	 */
	public void setReturnDate(String aValue)
	{
		_return_date = aValue;
	}

	public String getReturnDate()
	{
		return _return_date;
	}

	public void setDescription(String aValue)
	{
		_description = aValue;
	}

	public String getDescription()
	{
		return _description;
	}

	/**
	 * Zero is the default for an instance that was never given a ref id or never imported one.
	 */
	public int getRefID()
	{
		return _ref_id;
	}

	public void setRefID(int aValue)
	{
		_ref_id = aValue;
	}

	/**
	 * Builds a fragment indented by three tabs, with the ref id as an attribute and one child
	 * element per field. For example, ref id 7 and flight number AB12 give an opening
	 * TimeTableInfo tag with ref_id="7", followed by a FlightNo element containing AB12. Values
	 * are inserted exactly as stored. Terminal comes before station name here, which differs from
	 * the binary order, so only readers of this text depend on this sequence.
	 */
	public String toString()
	{
		String str = "";

		str += "\t\t\t<TimeTableInfo ref_id=\"" + getRefID() + "\">\n";
		str += "\t\t\t\t<FlightNo>" + getFlightNo() + "</FlightNo>\n";
		str += "\t\t\t\t<DepartureAPCode>" + getDepartureAPCode() + "</DepartureAPCode>\n";
		str += "\t\t\t\t<DepartureTerminal>" + getDepartureTerminal() + "</DepartureTerminal>\n";
		str += "\t\t\t\t<DepartureStationName>" + getDepartureStationName() + "</DepartureStationName>\n";
		str += "\t\t\t\t<DepartureDate>" + getDepartureDate() + "</DepartureDate>\n";
		str += "\t\t\t\t<DepartureTime>" + getDepartureTime() + "</DepartureTime>\n";
		str += "\t\t\t\t<ArrivalAPCode>" + getArrivalAPCode() + "</ArrivalAPCode>\n";
		str += "\t\t\t\t<ArrivalTerminal>" + getArrivalTerminal() + "</ArrivalTerminal>\n";
		str += "\t\t\t\t<ArrivalStationName>" + getArrivalStationName() + "</ArrivalStationName>\n";
		str += "\t\t\t\t<ArrivalDate>" + getArrivalDate() + "</ArrivalDate>\n";
		str += "\t\t\t\t<ArrivalTime>" + getArrivalTime() + "</ArrivalTime>\n";
		str += "\t\t\t\t<FlyTime>" + getFlyTime() + "</FlyTime>\n";
		str += "\t\t\t\t<Aircraft>" + getAircraft() + "</Aircraft>\n";
		str += "\t\t\t\t<StopOver>" + getStopOver() + "</StopOver>\n";
		str += "\t\t\t\t<FlyDate>" + getFlyDate() + "</FlyDate>\n";
		str += "\t\t\t\t<ReturnDate>" + getReturnDate() + "</ReturnDate>\n";
		str += "\t\t\t\t<Description>" + getDescription() + "</Description>\n";
		str += "\t\t\t</TimeTableInfo>\n";

		// Returns nineteen lines, each ending in a newline, including the closing tag, so callers
		// can append it directly inside an enclosing element.
		return str;
	}

	/**
	 * Builds a fresh TimetableInfo through the setters instead of calling super.clone, copying all
	 * eighteen strings and the ref id. Strings are immutable, so sharing their references keeps
	 * the copy unaffected by later setter calls on the original.
	 */
	@Override
	public Object clone()
	{
		TimetableInfo timetable = new TimetableInfo();
		timetable.setFlightNo(this.getFlightNo());
		timetable.setOperatedBy(this.getOperatedBy());
		timetable.setDepartureAPCode(this.getDepartureAPCode());
		timetable.setDepartureTerminal(this.getDepartureTerminal());
		timetable.setDepartureStationName(this.getDepartureStationName());
		timetable.setDepartureDate(this.getDepartureDate());
		timetable.setDepartureTime(this.getDepartureTime());
		timetable.setArrivalAPCode(this.getArrivalAPCode());
		timetable.setArrivalTerminal(this.getArrivalTerminal());
		timetable.setArrivalStationName(this.getArrivalStationName());
		timetable.setArrivalDate(this.getArrivalDate());
		timetable.setArrivalTime(this.getArrivalTime());
		timetable.setFlyTime(this.getFlyTime());
		timetable.setAircraft(this.getAircraft());
		timetable.setStopOver(this.getStopOver());
		timetable.setFlyDate(this.getFlyDate());
		timetable.setReturnDate(this.getReturnDate());
		timetable.setDescription(this.getDescription());

		// Copying the ref id too means the clone exports exactly the same binary record as the
		// original.
		timetable.setRefID(this.getRefID());

		return timetable;
	}

	/**
	 * Writes eighteen strings with BinaryUtil.writeUniString, then the ref id with writeInteger,
	 * in the order below. Both importFromBinary overloads read this same sequence. Inserting,
	 * removing or reordering a field here must be mirrored in each of them, otherwise every later
	 * field lands in the wrong slot. Any IOException from the stream propagates, and the fields
	 * already written stay on the stream.
	 */
	public void exportToBinary(OutputStream aOutputStream) throws IOException
	{
		BinaryUtil.writeUniString(aOutputStream, getFlightNo());
		BinaryUtil.writeUniString(aOutputStream, getOperatedBy());
		BinaryUtil.writeUniString(aOutputStream, getDepartureAPCode());
		// Station name precedes terminal in the binary record, unlike toString and clone; both
		// readers follow this order.
		BinaryUtil.writeUniString(aOutputStream, getDepartureStationName());
		BinaryUtil.writeUniString(aOutputStream, getDepartureTerminal());
		BinaryUtil.writeUniString(aOutputStream, getDepartureDate());
		BinaryUtil.writeUniString(aOutputStream, getDepartureTime());
		BinaryUtil.writeUniString(aOutputStream, getArrivalAPCode());
		BinaryUtil.writeUniString(aOutputStream, getArrivalStationName());
		BinaryUtil.writeUniString(aOutputStream, getArrivalTerminal());
		BinaryUtil.writeUniString(aOutputStream, getArrivalDate());
		BinaryUtil.writeUniString(aOutputStream, getArrivalTime());
		BinaryUtil.writeUniString(aOutputStream, getFlyTime());
		BinaryUtil.writeUniString(aOutputStream, getAircraft());
		BinaryUtil.writeUniString(aOutputStream, getStopOver());
		BinaryUtil.writeUniString(aOutputStream, getFlyDate());
		BinaryUtil.writeUniString(aOutputStream, getReturnDate());
		BinaryUtil.writeUniString(aOutputStream, getDescription());
		// The integer comes last, after all strings, which is where both readers expect it.
		BinaryUtil.writeInteger(aOutputStream, getRefID());
	}

	/**
	 * Reads one record from the buffer in exactly the order exportToBinary writes it and
	 * overwrites every field, so no earlier state survives a complete read. If a read throws
	 * partway, the fields before it already hold new values while the rest keep their old ones.
	 */
	public void importFromBinary(Buffer aBuffer) throws IOException
	{
		this._flight_no = aBuffer.readUniString();
		this._operated_by = aBuffer.readUniString();
		this._departure_ap_code = aBuffer.readUniString();
		this._departure_station_name = aBuffer.readUniString();
		this._departure_terminal = aBuffer.readUniString();
		this._departure_date = aBuffer.readUniString();
		this._departure_time = aBuffer.readUniString();
		this._arrival_ap_code = aBuffer.readUniString();
		this._arrival_station_name = aBuffer.readUniString();
		this._arrival_terminal = aBuffer.readUniString();
		this._arrival_date = aBuffer.readUniString();
		this._arrival_time = aBuffer.readUniString();
		this._fly_time = aBuffer.readUniString();
		this._aircarft = aBuffer.readUniString();
		this._stop_over = aBuffer.readUniString();
		this._fly_date = aBuffer.readUniString();
		this._return_date = aBuffer.readUniString();
		this._description = aBuffer.readUniString();
		// Ref id is read last as an integer, matching the trailing writeInteger in exportToBinary.
		this._ref_id = aBuffer.readInteger();
	}

	/**
	 * Stream counterpart of the Buffer overload, reading the same nineteen values through
	 * BinaryUtil. Keep it in step with the Buffer overload and with exportToBinary whenever the
	 * field list changes.
	 */
	public void importFromBinary(InputStream aInputStream) throws IOException
	{
		this._flight_no = BinaryUtil.readUniString(aInputStream);
		this._operated_by = BinaryUtil.readUniString(aInputStream);
		this._departure_ap_code = BinaryUtil.readUniString(aInputStream);
		this._departure_station_name = BinaryUtil.readUniString(aInputStream);
		this._departure_terminal = BinaryUtil.readUniString(aInputStream);
		this._departure_date = BinaryUtil.readUniString(aInputStream);
		this._departure_time = BinaryUtil.readUniString(aInputStream);
		this._arrival_ap_code = BinaryUtil.readUniString(aInputStream);
		this._arrival_station_name = BinaryUtil.readUniString(aInputStream);
		this._arrival_terminal = BinaryUtil.readUniString(aInputStream);
		this._arrival_date = BinaryUtil.readUniString(aInputStream);
		this._arrival_time = BinaryUtil.readUniString(aInputStream);
		this._fly_time = BinaryUtil.readUniString(aInputStream);
		this._aircarft = BinaryUtil.readUniString(aInputStream);
		this._stop_over = BinaryUtil.readUniString(aInputStream);
		this._fly_date = BinaryUtil.readUniString(aInputStream);
		this._return_date = BinaryUtil.readUniString(aInputStream);
		this._description = BinaryUtil.readUniString(aInputStream);
		this._ref_id = BinaryUtil.readInteger(aInputStream);
	}
}
