/*
 * Holds a process-wide airport lookup built from bundled CSV resources. Each resource is grouped
 * into named sections for one use, and all names are also flattened into one code-to-name map.
 * constructInstance or getInstance creates the single instance, which loads every resource at once
 * in the selected language column. setLanguage reloads only when the column changes. The static
 * helpers read the shared map through getInstance, so calling them first builds the table with the
 * default language.
 */
package com.zalteno.airlines.model;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AirportTable {
	/**
	 * The PACKAGE_* values double as column indexes into each CSV row: column 0 holds the code and
	 * columns 1 to 4 hold names, so PACKAGE_COUNT is the exact field count a row must have.
	 */
	public static final int PACKAGE_CHT = 1;
	public static final int PACKAGE_EN = 2;
	public static final int PACKAGE_JP = 3;
	public static final int PACKAGE_CHS = 4;
	public static final int PACKAGE_COUNT = 5;
	private static final String TAG = "AirportTable";
	public static final int TIME_TABLE = 1;
	public static final int FLIGHT_STATUS = 0;
	public static final int BOOKING_DOMESTIC = 2;
	public static final int BOOKING_DIRECT_FLIGHT = 3;
	public static final int BOOKING_INTERNATIONAL = 4;
	public static final int ONLINE_DATA = 5;

	public Vector<AirportPart> timeTable = new Vector<AirportTable.AirportPart>();
	public Vector<AirportPart> flightStatus = new Vector<AirportTable.AirportPart>();
	public Vector<AirportPart> bookingDomestic = new Vector<AirportTable.AirportPart>();
	public Vector<AirportPart> bookingDirectFlight = new Vector<AirportTable.AirportPart>();
	public Vector<AirportPart> bookingInternational = new Vector<AirportTable.AirportPart>();
	public Vector<AirportPart> online_data = new Vector<AirportTable.AirportPart>();

	private static AirportTable _instance = null;

	/**
	 * Maps each code to the first name seen for it; load reads the time-table file before the
	 * booking lists, so its names win.
	 */
	private Map<String, String> _maps = new HashMap<String, String>();

	public static class AirportPart {
		public String partName = "";
		public Vector<String> airportCodes = new Vector<String>();
		public Vector<String> airportNames = new Vector<String>();
	}

	private int _package_language = 1;

	/**
	 * Creates the instance in the given language or, if one exists, switches it, which reloads
	 * only when the language differs.
	 */
	public static void constructInstance(int aPackageLanguage) {
		if (_instance == null)
			_instance = new AirportTable(aPackageLanguage);
		else
			_instance.setLanguage(aPackageLanguage);
	}

	public static AirportTable getInstance() {
		if (_instance == null)
			_instance = new AirportTable();
		return _instance;
	}

	public static String getAirportName(String aAirportCode) {
		if (aAirportCode == null)
			return "";
		String name = getInstance()._maps.get(aAirportCode);
		if (name == null)
			return "";
		return name;
	}

	/**
	 * Example: code "ABC" with a mapped name "Foo" gives "Foo ABC"; an unmapped code is returned
	 * unchanged, and null or empty gives "".
	 */
	public static String formatStringFromAirportCode(String aAirportCode) {
		if (aAirportCode == null || aAirportCode.length() == 0)
			return "";
		String name = getAirportName(aAirportCode);
		if (name.length() != 0)
			return String.format("%s %s", name, aAirportCode);
		return aAirportCode;
	}

	private AirportTable() {
		load();
	}

	private AirportTable(int aPackageLanguage) {
		_package_language = aPackageLanguage;
		load();
	}

	private void load() {
		DebugLogger.println("AirportTable load language:" + _package_language);
		// Clearing first lets a language switch drop names from the previous column; each
		// per-resource load clears its own vector.
		_maps.clear();
		load(R.raw.time_table_table, timeTable);
		load(R.raw.time_table_table, flightStatus);

		load(R.raw.mobile_booking_airport_list_taiwan, bookingDomestic);
		load(R.raw.mobile_booking_airport_list_china, bookingDirectFlight);
		load(R.raw.mobile_booking_airport_list_national, bookingInternational);
	}

	/**
	 * Each SEGMENTLIST child becomes its own one-airport part in online_data, and its code joins
	 * the shared map unless already present.
	 */
	public void load(EmsNode aEmsNode) {
		EmsNode segmentlist = aEmsNode.getChild("Collection").getChild("SEGMENTLIST");
		for (int i = 0; i < segmentlist.getChildSize(); i++) {
			EmsNode segment = segmentlist.getChild(i);
			String code = segment.getChildValue("DEPARTURECITY");
			String name = segment.getChildValue("DEPARTURENAME");
			AirportPart part = new AirportPart();
			part.airportCodes.add(code);
			part.airportNames.add(name);
			online_data.add(part);
			if (!_maps.containsKey(code))
				_maps.put(code, name);
		}

	}

	private void load(int aRawID, Vector<AirportPart> aContainer) {
		aContainer.clear();
		try {
			InputStream is = MisPageDisplay.instance().getNativeActivity().getResources().openRawResource(aRawID);
			CSVReader reader = CSVReader.read(is, "utf8");
			is.close();

			String[] line = reader.readLine();
			AirportPart part = null;
			while (line != null) {
				// Rows with any field count other than five are skipped, blank lines included.
				if (line.length != PACKAGE_COUNT) {
					line = reader.readLine();
					continue;
				}
				String code = line[0];
				// An empty code marks a section header: a new part starts, named from the language
				// column, and later rows fill it.
				if (code.length() == 0) {
					part = new AirportPart();
					part.partName = line[_package_language];
					aContainer.add(part);
				} else {
					// Airport rows that appear before any header have no part to join and are
					// dropped.
					if (part == null) {
						line = reader.readLine();
						continue;
					}
					if (_package_language >= line.length) {
						line = reader.readLine();
						continue;
					}
					String name = line[_package_language];
					part.airportCodes.add(code);
					part.airportNames.add(name);
					if (!_maps.containsKey(code))
						_maps.put(code, name);
				}
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugLogger.println(TAG, aContainer.toString());
	}

	public void setLanguage(int aLanguage) {
		if (_package_language != aLanguage) {
			_package_language = aLanguage;
			load();
		}
	}
}
