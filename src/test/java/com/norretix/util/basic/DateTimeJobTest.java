/*
 * Checks DateTime's parsing and formatting of UTC and local date strings, with the JVM default
 * zone fixed to Taipei (UTC+8) around each test. It covers leap days, a local time that crosses
 * into the next month, the fallback forms of parseUnknownDateTimeStr, and a date past early 2038.
 */
package com.norretix.util.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateTimeJobTest {
	private TimeZone saved;

	@Before
	public void inTaipei() {
		// The default zone is JVM-wide, so it is saved here and put back after each test, and
		// other tests see their own zone.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void utcStringsAreParsedAndFormattedAcrossLeapDays() throws Exception {
		// 1972-02-29 is a leap day and 1973-03-01 follows a non-leap February, so both directions
		// are checked across leap years.
		for (String utc : new String[] {"1970-01-01T00:00:00Z", "1972-02-29T23:59:59Z", "1973-03-01T00:00:00Z", "2024-12-31T08:05:09Z"}) {
			long millis = Instant.parse(utc).toEpochMilli();
			assertEquals(millis, DateTime.parseUTCStr(utc));
			assertEquals(utc, DateTime.getUTCString(millis));
		}
		// without the Z the time is local: Taipei is eight hours ahead
		assertEquals(Instant.parse("2024-03-01T00:30:00Z").toEpochMilli(), DateTime.parseUTCStr("2024-03-01T08:30:00"));
	}

	@Test
	public void localDateAndTimeAreFormattedAndParsedBack() throws Exception {
		// 17:45:30 UTC on the leap day is 01:45:30 on 1 March in Taipei, so the local strings
		// cross both the day and the month.
		Date date = new Date(Instant.parse("2024-02-29T17:45:30Z").toEpochMilli());
		assertEquals("2024/03/01", DateTime.getLocalDateString(date));
		assertEquals("01:45:30", DateTime.getLocalTimeString(date));
		assertEquals("2024/03", DateTime.getLocalMonthString(date));
		assertEquals(date.getTime(), DateTime.parseLocalDateTimeStr("2024/03/01 01:45:30"));
		assertEquals(date.getTime(), DateTime.parseUnknownDateTimeStr("2024/03/01 01:45:30"));
		assertEquals(date.getTime(), DateTime.parseUnknownDateTimeStr("2024-02-29T17:45:30Z"));
		// A plain number is taken as a millisecond count.
		assertEquals(1234L, DateTime.parseUnknownDateTimeStr("1234"));
		try {
			// A form that none of the parsers accepts must throw.
			DateTime.parseUnknownDateTimeStr("29 Feb 2024");
			fail("no form matches");
		} catch (Exception expected) {
		}
	}

	@Test
	public void localDatesFrom2038OnAreParsed() throws Exception {
		// 2040 lies past 2^31 seconds after 1970, which ends in January 2038. Local midnight on 1
		// July in Taipei is 16:00 UTC the day before.
		assertEquals(Instant.parse("2040-06-30T16:00:00Z").toEpochMilli(), DateTime.parseLocalDateTimeStr("2040/07/01 00:00:00"));
	}
}
