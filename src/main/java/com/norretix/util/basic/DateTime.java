/*
 * Converts between epoch milliseconds and text dates by hand-rolled calendar arithmetic, not a
 * formatter. parseUTCStr reads "yyyy-MM-ddTHH:mm:ss[Z]" and parseLocalDateTimeStr reads
 * "yyyy/MM/dd HH:mm:ss", both yielding milliseconds, and parseUnknownDateTimeStr tries them in
 * turn. getUTCString and the getLocal*String methods walk whole days forward from 1970 to rebuild
 * year, month and day fields. Local forms shift by getTimeZoneDiff, which measures the default
 * Calendar's offset by round-tripping through getUTCString and parseUTCStr. The calendar math
 * counts years divisible by 4 as leap years and works in whole seconds.
 */
package com.norretix.util.basic;

import imu.java.util.StringTokenizer;

import java.util.Calendar;
import java.util.Date;

public class DateTime {
	/**
	 * Token positions within Date.toString(), whose form is "EEE MMM dd HH:mm:ss zzz yyyy": index
	 * 0 is the weekday name and index 4 the zone abbreviation.
	 */
	private final static int DOW =0;  // Day of Week
	private final static int ZZZ =4 ; // Timezone
	
	/**
	 * Base year of Java time values.
	 */
	public static final int JAVA_BASE_YEAR = 1970;
	
	/**
	 * Date.getTime() is already milliseconds since the 1970 epoch in UTC, so no shifting is done
	 * here.
	 */
	public static long getGmtTimeValue(Date dt){
		return dt.getTime(); 
	}
	
	/**
	 * Tries the ISO form first, then "yyyy/MM/dd HH:mm:ss", then a plain number, which is returned
	 * unchanged. The result is milliseconds. Any failure, including null
	 * input, ends in a bare Exception.
	 */
	public static long parseUnknownDateTimeStr(String dtStr) throws Exception{
		long millis = 0;
		try {
			// A string with a "T" separator is taken first. Local form needs a space, so the two
			// formats cannot both match the same well-formed input.
			millis = parseUTCStr(dtStr);
		} catch (Exception e) {
			try {
				millis = parseLocalDateTimeStr(dtStr);
			} catch (Exception exce) {
				try {
					// A bare number such as "12345" fails both date parsers because it lacks "T"
					// and a space, and ends up here as milliseconds.
					millis = Long.parseLong(dtStr);
				} catch (Exception excep) {
					throw new Exception();
				}
			}
		}
		return millis;
	}
	
	/**
	 * Parses Local Date/Time string.
	 * 
	 * @param dtStr
	 *            A string including Local Date/Time.
	 * @throws Exception
	 *             if the string is illegal.
	 * @return A long object corresponding with the Local Date/Time string.
	 */
	public static long parseLocalDateTimeStr(String dtStr) throws Exception {
		
		if (dtStr.trim().equals("")) {
			throw new Exception();
		}

		// The date and the time must be exactly two space-separated parts. A trailing seconds
		// fraction or zone suffix changes the counts and is rejected.
		StringTokenizer st = new StringTokenizer(dtStr, " ");
		if (st.countTokens() != 2)
			throw new Exception();

		String dateStr = st.nextToken();
		String timeStr = st.nextToken();
		st = new StringTokenizer(dateStr, "/");
		if (st.countTokens() != 3)
			throw new Exception();
		
		int year = Integer.parseInt(st.nextToken());
		int month = Integer.parseInt(st.nextToken());
		int day = Integer.parseInt(st.nextToken());
		st = new StringTokenizer(timeStr, ":");
		
		if (st.countTokens() != 3)
			throw new Exception();
		
		int hour = Integer.parseInt(st.nextToken());
		int minute = Integer.parseInt(st.nextToken());
		int second = Integer.parseInt(st.nextToken());
		
		// From here year counts years since 1970, so 1972 becomes 2 and the leap tests below use
		// (year - 2).
		year -= JAVA_BASE_YEAR;
		// Cumulative days before each month in a non-leap year. Index 0 stays 0 for January. A
		// month outside 1..12 makes monthdays[month - 1] throw, which counts as a parse failure.
		int[] monthdays = new int[12];
		monthdays[1] = 31;
		monthdays[2] = 59;
		monthdays[3] = 90;
		monthdays[4] = 120;
		monthdays[5] = 151;
		monthdays[6] = 181;
		monthdays[7] = 212;
		monthdays[8] = 243;
		monthdays[9] = 273;
		monthdays[10] = 304;
		monthdays[11] = 334;
		
		// Example: "1970/03/01 00:00:00" gives 86400 * monthdays[2] = 86400 * 59 = 5,097,600
		// seconds before the offset is removed.
		long tm = 60 * minute + second + 60 * 60 * hour + 60 * 60 * 24
				* (day - 1) + 60 * 60 * 24 * monthdays[month - 1];
		// Adds February 29 when the year itself is a leap year and the date is past February.
		if ((year - 2) % 4 == 0 && month > 2)
			tm += 60 * 60 * 24;
		// extras is the number of leap years strictly before this year, that is ceil((year - 2) /
		// 4). For 1973, year is 3, so (3 - 2) / 4 = 0, the remainder 1 bumps it to 1, which counts
		// 1972. For 1972 the result is 0.
		int extras = (year - 2) / 4;
		if ((year - 2) % 4 > 0)
			++extras;
		// The 60L literal makes this product long, so large year counts do not overflow int.
		tm += (60L * 60 * 24) * (year * 365 + extras);
		// The text is local wall-clock time, so the local offset in seconds is subtracted to reach
		// UTC.
		tm -= getTimeZoneDiff(Calendar.getInstance()) / 1000;
		return tm * 1000;
	}
	
	
	/**
	 * Parses UTC string.
	 * 
	 * @param utc
	 *            A string including UTC.
	 * @throws Exception
	 *             if the string is illegal.
	 * @return A long object corresponding with the UTC String.
	 */
	public static long parseUTCStr(String utc) throws Exception {
		if (utc.trim().equals("")) {
			throw new Exception();
		}
		
		// The all-zero date is refused outright instead of being turned into a time before 1970.
		if (utc.trim().equals("0000-00-00T00:00:00Z")) {
			throw new Exception();
		}

		// A trailing "Z" marks UTC. Without it the fields are read as local time and shifted by
		// the offset at the end.
		boolean ends_with_z = utc.endsWith("Z");
		String s = ends_with_z ? utc.substring(0, utc.lastIndexOf('Z')) : utc;

		long one_minute = 60;
		long one_hour = 60 * one_minute;
		long one_day = 24 * one_hour;
		long one_months[] = { one_day * 31, one_day * 28, // Feb
		one_day * 31, one_day * 30, one_day * 31, one_day * 30, one_day * 31,
				one_day * 31, one_day * 30, one_day * 31, one_day * 30,
				one_day * 31 };
		long one_year = one_day * 365;

		StringTokenizer st = new StringTokenizer(s, "T");
		if (st.countTokens() != 2)
			throw new Exception();
		StringTokenizer ymd = new StringTokenizer(st.nextToken(), "-");
		if (ymd.countTokens() != 3)
			throw new Exception();
		StringTokenizer hms = new StringTokenizer(st.nextToken(), ":");
		if (hms.countTokens() != 3)
			throw new Exception();

		long year = Long.parseLong(ymd.nextToken());
		long month = Long.parseLong(ymd.nextToken());
		long day = Long.parseLong(ymd.nextToken());
		long hour = Long.parseLong(hms.nextToken());
		long minute = Long.parseLong(hms.nextToken());
		long second = Long.parseLong(hms.nextToken());

		long total_seconds = 0;
		// Counts 365 days per year since 1970. The loop below then adds one day for each earlier
		// year divisible by 4. For years before 1970 the loop does not run and the product is
		// negative.
		total_seconds += (year - JAVA_BASE_YEAR) * one_year;
		int i;
		for (i = JAVA_BASE_YEAR; i < year; ++i) {
			total_seconds += ((i % 4 == 0) ? one_day : 0);
		}
		// Adds the length of each full month before the given one. February (i == 1) gets a 29th
		// day in years divisible by 4. Example: "1970-03-01T00:00:00Z" adds 31 + 28 days, giving
		// 5,097,600 seconds, returned as 5,097,600,000 ms.
		for (i = 0; i < month - 1; ++i) {
			total_seconds += one_months[i];
			total_seconds += ((i == 1) && (year % 4 == 0)) ? one_day : 0;
		}
		total_seconds += (day - 1) * one_day;
		total_seconds += hour * one_hour;
		total_seconds += minute * one_minute;
		total_seconds += second;
		if (!ends_with_z) // current TZ
			total_seconds -= getTimeZoneDiff(Calendar.getInstance()) / 1000;
		return total_seconds * 1000;
	}
	
	/**
	 * Gets a UTC String translated from a date (GMT based).
	 * 
	 * @param date
	 *            The date object to be translated.
	 * @return A UTC String.
	 **/
	public static String getUTCString(Date date) {
		return getUTCString(getGmtTimeValue(date));
	}

	/**
	 * Gets a UTC String from a GMT based timestamp.
	 * 
	 * @param timestamp
	 *            GMT based time value.
	 * @return A UTC String.
	 */
	public static String getUTCString(long timestamp) {
		// Milliseconds are truncated to whole seconds, so the text has no fractional part.
		long totalSeconds = timestamp / 1000;
		String utc = "";
		long one_minute = 60;
		long one_hour = 60 * one_minute;
		long one_day = 24 * one_hour;
		long one_months[] = { one_day * 31, one_day * 28, // Feb
				one_day * 31, one_day * 30, one_day * 31, one_day * 30,
				one_day * 31, one_day * 31, one_day * 30, one_day * 31,
				one_day * 30, one_day * 31 };

		long days = totalSeconds / one_day;
		long year = 0;
		long month = 0;
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		long seconds = 0;
		long span = 0;

		// Peels off whole years from the day count, 366 days for years divisible by 4. What
		// remains is the 0-based day of the current year.
		while (true) {
			span = (JAVA_BASE_YEAR + year) % 4 == 0 ? 366 : 365;
			if (days >= span) {
				++year;
				days -= span;
			} else {
				break;
			}
		}
		// Peels off whole months in the same way, leaving month and day as 0-based values that are
		// printed with +1 below.
		for (int i = 0; i < one_months.length; ++i) {
			span = one_months[i] / one_day;
			span += ((JAVA_BASE_YEAR + year) % 4 == 0 && i == 1) ? 1 : 0;
			if (days >= span) {
				++month;
				days -= span;
			} else {
				break;
			}
		}
		// Example: 86,400,000 ms gives 1 day. Neither loop consumes it, so year and month stay 0
		// and day is 1, printed as "1970-01-02T00:00:00Z".
		day = days;
		// The time of day comes from the raw second count, independent of the calendar walk above.
		seconds = totalSeconds % one_day;
		hour = seconds / one_hour;
		seconds %= one_hour;
		minute = seconds / one_minute;
		seconds %= one_minute;
		second = seconds;

		utc += Long.toString(JAVA_BASE_YEAR + year);
		utc += "-";
		utc += (1 + month < 10) ? ("0" + Long.toString(1 + month)) : Long
				.toString(1 + month);
		utc += "-";
		utc += (1 + day < 10) ? ("0" + Long.toString(1 + day)) : Long
				.toString(1 + day);
		utc += "T";
		utc += (hour < 10) ? ("0" + Long.toString(hour)) : Long.toString(hour);
		utc += ":";
		utc += (minute < 10) ? ("0" + Long.toString(minute)) : Long
				.toString(minute);
		utc += ":";
		utc += (second < 10) ? ("0" + Long.toString(second)) : Long
				.toString(second);
		utc += "Z";

		return utc;
	}
	

	/**
	 * Get a LocalMonth String translated from a date (GMT based).
	 * 
	 * @param date The date object to be translated.
	 * @return A LocalMonth String.
	 **/
	public static String getLocalMonthString(Date date) {
		// The offset is measured at the current moment through Calendar.getInstance(), not at the
		// given date, so one offset is applied whatever the date.
		long timestamp = getGmtTimeValue(date) / 1000;

		timestamp += getTimeZoneDiff(Calendar.getInstance()) / 1000;

		String local_month = "";
		long one_seconds = 1;
		long one_minute = 60L*one_seconds;
		long one_hour = 60L*one_minute;
		long one_day = 24L*one_hour;
		long one_months[] = { one_day * 31, one_day * 28, // Feb
				one_day * 31, one_day * 30, one_day * 31, one_day * 30,
				one_day * 31, one_day * 31, one_day * 30, one_day * 31,
				one_day * 30, one_day * 31 };


		// The shifted seconds go through the same year-and-month walk as getUTCString, and only
		// the year and month are printed, as "yyyy/MM".
		long days = timestamp / one_day;
		long year = 0;
		long month = 0;
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		long seconds = 0;
		long span = 0;

		while (true) {
			span = (JAVA_BASE_YEAR + year) % 4 == 0 ? 366 : 365;
			if (days >= span) {
				++year;
				days -= span;
			}
			else {
				break;
			}
		}
		for (int i = 0; i < one_months.length; ++i) {
			span = one_months[i] / one_day;
			span += ((JAVA_BASE_YEAR + year) % 4 == 0 && i == 1) ? 1 : 0;
			if (days >= span) {
				++month;
				days -= span;
			}
			else {
				break;
			}
		}
		
		seconds = timestamp % one_day;
		hour = (seconds % one_day) / one_hour;
		seconds %= one_hour;
		minute = (seconds % one_hour) / one_minute;
		second = (seconds % one_minute) / one_seconds;

		local_month += Long.toString(JAVA_BASE_YEAR + year);
		local_month += "/";
		local_month += (1 + month < 10) ? "0" + Long.toString(1 + month)
				: Long.toString(1 + month);

		return local_month;
	}
	
	
	/**
	 * Get a LocalDate String translated from a date (GMT based).
	 * 
	 * @param date The date object to be translated.
	 * @return A LocalDate String.
	 **/
	public static String getLocalDateString(Date date) {
		long timestamp = getGmtTimeValue(date) / 1000;

		timestamp += getTimeZoneDiff(Calendar.getInstance()) / 1000;

		String local_day = "";
		long one_seconds = 1;
		long one_minute = 60L*one_seconds;
		long one_hour = 60L*one_minute;
		long one_day = 24L*one_hour;
		long one_months[] = { one_day * 31, one_day * 28, // Feb
				one_day * 31, one_day * 30, one_day * 31, one_day * 30,
				one_day * 31, one_day * 31, one_day * 30, one_day * 31,
				one_day * 30, one_day * 31 };


		long days = timestamp / one_day;
		long year = 0;
		long month = 0;
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		long seconds = 0;
		long span = 0;

		while (true) {
			span = (JAVA_BASE_YEAR + year) % 4 == 0 ? 366 : 365;
			if (days >= span) {
				++year;
				days -= span;
			}
			else {
				break;
			}
		}
		for (int i = 0; i < one_months.length; ++i) {
			span = one_months[i] / one_day;
			span += ((JAVA_BASE_YEAR + year) % 4 == 0 && i == 1) ? 1 : 0;
			if (days >= span) {
				++month;
				days -= span;
			}
			else {
				break;
			}
		}
		// Remaining days after the month walk form the 0-based day of the month. Output is
		// "yyyy/MM/dd" in local time.
		day = days;
		
		seconds = timestamp % one_day;
		hour = (seconds % one_day) / one_hour;
		seconds %= one_hour;
		minute = (seconds % one_hour) / one_minute;
		second = (seconds % one_minute) / one_seconds;


		local_day += Long.toString(JAVA_BASE_YEAR + year);
		local_day += "/";
		local_day += (1 + month < 10) ? ("0" + Long.toString(1 + month)) : Long
				.toString(1 + month);
		local_day += "/";
		local_day += (1 + day < 10) ? ("0" + Long.toString(1 + day)) : Long
				.toString(1 + day);

		return local_day;
	}

	/**
	 * Get a LocalTime String translated from a date (GMT based).
	 * 
	 * @param date The date object to be translated.
	 * @return A LocalTime String.
	 **/
	public static String getLocalTimeString(Date date) {
		long timestamp = getGmtTimeValue(date) / 1000;

		timestamp += getTimeZoneDiff(Calendar.getInstance()) / 1000;

		String local_time = "";
		long one_seconds = 1;
		long one_minute = 60L*one_seconds;
		long one_hour = 60L*one_minute;
		long one_day = 24L*one_hour;
		long one_months[] = { one_day * 31, one_day * 28, // Feb
				one_day * 31, one_day * 30, one_day * 31, one_day * 30,
				one_day * 31, one_day * 31, one_day * 30, one_day * 31,
				one_day * 30, one_day * 31 };

		long days = timestamp / one_day;
		long year = 0;
		long month = 0;
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		long seconds = 0;
		long span = 0;

		while (true) {
			span = (JAVA_BASE_YEAR + year) % 4 == 0 ? 366 : 365;
			if (days >= span) {
				++year;
				days -= span;
			}
			else {
				break;
			}
		}
		for (int i = 0; i < one_months.length; ++i) {
			span = one_months[i] / one_day;
			span += ((JAVA_BASE_YEAR + year) % 4 == 0 && i == 1) ? 1 : 0;
			if (days >= span) {
				++month;
				days -= span;
			}
			else {
				break;
			}
		}
		
		// Only the time of day within the shifted timestamp is printed, as "HH:mm:ss".
		seconds = timestamp % one_day;
		hour = (seconds % one_day) / one_hour;
		seconds %= one_hour;
		minute = (seconds % one_hour) / one_minute;
		second = (seconds % one_minute) / one_seconds;


		local_time += (hour < 10) ? ("0" + Long.toString(hour)) : Long
				.toString(hour);
		local_time += ":";
		local_time += (minute < 10) ? ("0" + Long.toString(minute)) : Long
				.toString(minute);
		local_time += ":";
		local_time += (second < 10) ? ("0" + Long.toString(second)) : Long
				.toString(second);

		return local_time;
	}	
	
	/**
	 * Splits Date.toString() on spaces and returns its first token, the weekday name in the JVM's
	 * default zone, e.g. "Mon".
	 */
	public static String getLocalDayOfWeek(Date dt){
		String[] strs = new String[6];
		StringTokenizer st = new StringTokenizer(dt.toString(), " ");
		for (int i =0 ; i < strs.length; i++)
			strs[i] = st.nextToken();

		return strs[DOW]; 
	}
	
	/**
	 * Same split, returning the fifth token, the zone abbreviation that Date.toString() prints for
	 * the default zone.
	 */
	public static String getLocalTimeZone(Date dt){
		String[] strs = new String[6];
		StringTokenizer st = new StringTokenizer(dt.toString(), " ");
		for (int i =0 ; i < strs.length; i++)
			strs[i] = st.nextToken();

		return strs[ZZZ]; 
	}
	
	/**
	 * Calculates the difference between UTC time and local time.
	 * 
	 * @param cal
	 *            A {@link Calendar} object indicating the local time.
	 * @return A long object.
	 */
	private static long getTimeZoneDiff(Calendar cal) {
		// If either parse fails its value stays 0, and the difference falls back toward the other
		// value instead of throwing.
		long utc_time = 0;
		long local_time = 0;
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// cal's instant rendered as UTC and parsed back. Because the string ends in "Z",
		// parseUTCStr does not call this method again, so there is no endless recursion.
		String utc_time_str = getUTCString(cal.getTime());
		try {
			utc_time = parseUTCStr(utc_time_str);
		} catch (Exception e) {
		}

		// Rebuilds cal's local wall-clock fields with a "Z" suffix, so parsing treats local time
		// as if it were UTC.
		String local_time_str = Integer.toString(year);
		local_time_str += "-";
		local_time_str += (month < 10 ? "0" : "") + Integer.toString(month);
		local_time_str += "-";
		local_time_str += (day < 10 ? "0" : "") + Integer.toString(day);
		local_time_str += "T";
		local_time_str += (hour < 10 ? "0" : "") + Integer.toString(hour);
		local_time_str += ":";
		local_time_str += (minute < 10 ? "0" : "") + Integer.toString(minute);
		local_time_str += ":";
		local_time_str += (second < 10 ? "0" : "") + Integer.toString(second);
		local_time_str += "Z";
		try {
			local_time = parseUTCStr(local_time_str);
		} catch (Exception e) {
		}

		// Local-as-UTC minus true UTC is the zone offset in milliseconds, positive east of UTC.
		// For example, 10:00 local against 09:00 UTC gives 3,600,000.
		return local_time - utc_time;
	}
	
	
}
