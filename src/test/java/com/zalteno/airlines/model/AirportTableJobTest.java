/*
 * Loads AirportTable from its airport CSVs and checks its outputs. It checks airport names in a
 * chosen language column, the formatted name for a known code and an unknown one, and the first
 * entries of the domestic, direct-flight and international booking groups. MisPageDisplay is
 * constructed on a live activity before any AirportTable call.
 */
package com.zalteno.airlines.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalteno.cone.MisPageDisplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The airport CSVs as AirportTable groups them and names their airports in the chosen language column. */
@RunWith(RobolectricTestRunner.class)
public class AirportTableJobTest {

	/** The next test starts from its own files. */
	@After
	public void release() {
		MisPageDisplay.release();
	}

	@Test
	public void airportsAreGroupedAndNamedByLanguage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MisPageDisplay.construct(activity, activity);

		AirportTable.constructInstance(3);
		// Language column 3 is expected to give the Chinese name for KHH.
		assertEquals("高雄", AirportTable.getAirportName("KHH"));

		AirportTable.constructInstance(AirportTable.PACKAGE_CHT);
		AirportTable table = AirportTable.getInstance();
		// The formatted string is the name, the English name and the code; an unknown code comes
		// back as given.
		assertEquals("高雄 Kaohsiung KHH", AirportTable.formatStringFromAirportCode("KHH"));
		assertEquals("XYZ", AirportTable.formatStringFromAirportCode("XYZ"));
		AirportTable.AirportPart taiwan = table.bookingDomestic.get(0);
		// Domestic airports form two groups, and the first group's first code is TSA.
		assertEquals(2, table.bookingDomestic.size());
		assertEquals("TSA", taiwan.airportCodes.get(0));
		assertEquals("PVG", table.bookingDirectFlight.get(0).airportCodes.get(0));
		assertEquals("HKG", table.bookingInternational.get(0).airportCodes.get(0));
	}
}
