package com.zalteno.airlines.model;

import android.content.Context;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.norretix.airlines.webservice.model.flightschedule.TimetableInfo;
import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.service.FlightScheduleServer;
import com.zalteno.cone.MisPageDisplay;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Single instance that keeps the flight status and timetable lists in memory. Each list is
 * mirrored in a private app file.
 */
public class MyFlightAccess {

	private static MyFlightAccess			_instance = null;

	private Vector<MyFlightFlightStatus>    _flight_datas = null;
	private Vector<MyFlightTimetable> 		_timetable_datas = null;

	/**
	 * These values are also the names of the private files.
	 */
	public static final String				FLIGHT_STATUS = "flight_status";
	public static final String				TIMETABLE = "timetable";

	public static MyFlightAccess instance() {
		if (_instance == null)
			_instance = new MyFlightAccess();
		return _instance;
	}

	protected MyFlightAccess() {

		_flight_datas = new Vector();
		_timetable_datas = new Vector();
	}

	/**
	 * File layout: an integer record count, then each record's binary form. Any type other than
	 * FLIGHT_STATUS is handled as timetable. The given list becomes the in-memory list afterwards.
	 */
	private void store(String aType, Vector aDatas) {

		FileOutputStream fos = null;
		try {
			fos = MisPageDisplay.instance().getNativeActivity().openFileOutput(aType, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Buffer buffer = new Buffer();
		buffer.writeInteger(aDatas.size());
		try {
			fos.write(buffer.getData());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < aDatas.size(); ++i) {

			MappingObject data = null;
			if (aType.equals(FLIGHT_STATUS))
				data = (MyFlightFlightStatus) aDatas.get(i);
			else
				data = (MyFlightTimetable) aDatas.get(i);
			try {
				data.exportToBinary(fos);
				DebugLogger.println(aType + " store channel size " + fos.getChannel().size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		setDatas(aType, aDatas);
	}

	/**
	 * Reads the layout written by store. If the count cannot be read, size stays 0 and an empty
	 * list results. A record that fails to import is still added.
	 */
	private Vector read(String aType) {

		FileInputStream fin = null;
		try {
			fin = MisPageDisplay.instance().getNativeActivity().openFileInput(aType);
			DebugLogger.println(aType + " read channel size " + fin.getChannel().size());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		int size = 0;
		try {
			size =  BinaryUtil.readInteger(fin);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Vector vector = new Vector(size);

		for (int i = 0; i < size; ++i) {
			MappingObject data = null;

			if (aType.equals(FLIGHT_STATUS))
				data = new MyFlightFlightStatus();
			else
				data = new MyFlightTimetable();
			try {
				data.importFromBinary(fin);
			} catch (IOException e) {
				e.printStackTrace();
			}
			vector.add(data);
		}

		if (fin != null) {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setDatas(aType, vector);
		return vector;
	}

	private void setDatas(String aType, Vector aDatas) {

		if (aType.equals(FLIGHT_STATUS))
			_flight_datas = aDatas;
		else
			_timetable_datas = aDatas;
	}

	public Vector getDatas(String aType) {

		return FLIGHT_STATUS.equals(aType) ? _flight_datas : _timetable_datas;
	}

	/**
	 * Returns the matching record. If none matches, it returns the last record looked at, and null
	 * only when the list is empty.
	 */
	private MyFlightFlightStatus searchByID(String aID) {

		MyFlightFlightStatus found = null;
		for (Enumeration iter = _flight_datas.elements(); iter.hasMoreElements(); ) {
			found = (MyFlightFlightStatus) iter.nextElement();

			if (aID.equals(String.valueOf(found._id)))
				break;
		}
		return found;
	}

	/**
	 * Compares against the first flight of each record: airline code, flight number, both stations
	 * and departure date.
	 */
	public boolean _hasSubscribe(Flight aTarget) {

		Flight flight = null;
		for (Enumeration iter = _flight_datas.elements(); iter.hasMoreElements(); ) {
			flight = ((MyFlightFlightStatus) iter.nextElement())._flightsCount.getFlight(0);
			if (aTarget.getAirlineCode().equals(flight.getAirlineCode())
					&& aTarget.getFltNo().equals(flight.getFltNo())
					&& aTarget.getDepStn().equals(flight.getDepStn())
					&& aTarget.getArrStn().equals(flight.getArrStn())
					&& aTarget.getDepStdDate().equals(flight.getDepStdDate()))
				return true;
		}
		return false;
	}

	private boolean hasSubscribe(TimetableInfo aTarget) {

		TimetableInfo timetable = null;
		for (Enumeration iter = _timetable_datas.elements(); iter.hasMoreElements(); ) {
			timetable = ((MyFlightTimetable) iter.nextElement())._timetableInfo;
			if (aTarget.getDepartureDate().equals(timetable.getDepartureDate())
					&& aTarget.getDepartureAPCode().equals(timetable.getDepartureAPCode())
					&& aTarget.getArrivalAPCode().equals(timetable.getArrivalAPCode()))
				return true;
		}
		return false;
	}

	/**
	 * The file copy is loaded first. It is replaced by the server result only when that result is
	 * non-null.
	 */
	private static void loadMyFlight(int aCategory) {

		if (aCategory == FlightScheduleServer.CATEGORY_FLIGHT_STATUS)
			instance().read(FLIGHT_STATUS);
		else
			instance().read(TIMETABLE);

		DebugLogger.println("start to query subscribed flight schedule");

		Vector vector = FlightScheduleServer.instance().querySubscribedFlightSchedule(aCategory);

		if (vector != null) {
			if (aCategory == FlightScheduleServer.CATEGORY_FLIGHT_STATUS)
				instance().store(FLIGHT_STATUS, vector);
			else
				instance().store(TIMETABLE, vector);
		} else {
			DebugLogger.println("querySubscribedFlightSchedule " + aCategory + " result is null");
		}
	}

	/**
	 * Rewrites the whole flight status file from the in-memory list, writing aTarget in place of
	 * the record with the same id. The in-memory list is not changed here.
	 */
	private void store(MyFlightFlightStatus aTarget) {

		FileOutputStream fos = null;
		int targetID = aTarget._id;
		try {
			fos = MisPageDisplay.instance().getNativeActivity().openFileOutput(FLIGHT_STATUS, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Buffer buffer = new Buffer();
		buffer.writeInteger(_flight_datas.size());
		try {
			fos.write(buffer.getData());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < _flight_datas.size(); ++i) {

			MyFlightFlightStatus data = _flight_datas.get(i);
			int nowID = data._id;
			try {
				if (nowID == targetID) {
					DebugLogger.println("store target data ");
					aTarget.exportToBinary(fos);
				} else
					data.exportToBinary(fos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the found record's notification as read, then saves the whole list.
	 */
	private static void setRead(String aID) {

		MyFlightFlightStatus data = instance().searchByID(aID);
		MyFlightNotification notification = data._notification;
		notification.setRead(true);

		instance().store(data);
	}

	/**
	 * Counts notifications that are valid and not yet read.
	 */
	private int unreadCount() {

		int count = 0;
		for (int i = 0; i < _flight_datas.size(); ++i) {

			MyFlightFlightStatus data = _flight_datas.get(i);
			MyFlightNotification notification = data._notification;
			if (notification.isVaild() && !notification.isRead()) {
				count ++;
			}
		}

		return count;
	}
}
