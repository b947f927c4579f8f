package com.zalteno.airlines.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalteno.lib.model.ValueObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The date rule My Travel applies to a followed flight before refreshing it: a flight of yesterday
 * or later is current, an older one is stale; the date may carry a time ("yyyy/MM/dd HH:mm").
 */
public class FollowedFlightDateTest {

	private static boolean current(int aDaysFromToday, String aPattern) {
		ValueObject followed = new ValueObject();
		followed.put("flight_date", new SimpleDateFormat(aPattern).format(new Date(System.currentTimeMillis() + aDaysFromToday * 86400000L)));
		return Util.checkDate(followed);
	}

	@Test
	public void yesterdayAndLaterAreCurrentOlderIsStale() {
		assertTrue(current(-1, "yyyy/MM/dd"));
		assertTrue(current(3, "yyyy/MM/dd HH:mm"));
		assertFalse(current(-3, "yyyy/MM/dd"));
		assertFalse(current(-3, "yyyy/MM/dd HH:mm"));
	}
}
