/*
 * A JSONObject for service replies whose typed getters never throw. A key that is missing or
 * cannot be converted is printed and answered with a default of false, null, 0 or 0.0. A stored
 * false or zero therefore looks the same as a missing key.
 */
package com.zalteno.lib.service;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StreamsResponse extends JSONObject {

	public StreamsResponse(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	public StreamsResponse() {
		super();
	}

	public StreamsResponse(JSONObject copyFrom, String[] names)
			throws JSONException {
		super(copyFrom, names);
	}

	@SuppressWarnings("rawtypes")
	public StreamsResponse(Map copyFrom) {
		super(copyFrom);
	}

	public StreamsResponse(String json) throws JSONException {
		super(json);
	}



	@Override
	public boolean getBoolean(String aName) {
		boolean value = false;
		try {
			value = super.getBoolean(aName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public String getString(String aName) {
		// Callers must null-check the result, because a missing key yields null here instead of an
		// exception.
		String value = null;
		try {
			value = super.getString(aName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public int getInt(String aName) {
		int value = 0;
		try {
			value = super.getInt(aName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public double getDouble(String aName) {
		double value = 0;
		try {
			value = super.getDouble(aName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
}
