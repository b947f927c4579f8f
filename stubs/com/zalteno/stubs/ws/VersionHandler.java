/*
 * Stand-in for the airline's app version service (HMWS29), a handler of AirlineWebServices. It
 * compares the version an app sends with the latest version of its system in data/version.properties:
 * MSG OK when the app is up to date, UPD (with the latest version in RMK) when a newer one exists,
 * NG with the reason in RMK for an unknown command or system.
 */
package com.zalteno.stubs.ws;

import java.util.Locale;

import org.w3c.dom.Element;

public class VersionHandler implements AirlineWebServices.Handler {

	@Override
	public String answer(AirlineWebServices.Request aRequest) throws Exception {
		Element query = aRequest.xmlData();
		if (!"INQ".equalsIgnoreCase(AirlineWebServices.text(query, "CMD"))) {
			return reply("NG", "Unknown command " + AirlineWebServices.text(query, "CMD"));
		}
		String system = AirlineWebServices.text(query, "SYSTEM");
		String latest = AirlineWebServices.loadData("version.properties").getProperty(system.toUpperCase(Locale.ROOT));
		if (latest == null) {
			return reply("NG", "Unknown system " + system);
		}
		if (compare(AirlineWebServices.text(query, "VERSION"), latest) < 0) {
			return reply("UPD", "Version " + latest + " is available");
		}
		return reply("OK", "");
	}

	private static String reply(String aMessage, String aRemark) {
		return "<Collection><MSG>" + aMessage + "</MSG><RMK>" + AirlineWebServices.escape(aRemark) + "</RMK></Collection>";
	}

	/** Compares dotted versions part by part, numerically where both parts are numbers. */
	static int compare(String aVersion, String aOther) {
		String[] a = aVersion.split("\\."), b = aOther.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			int order = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (order != 0) {
				return order;
			}
		}
		return 0;
	}
}
