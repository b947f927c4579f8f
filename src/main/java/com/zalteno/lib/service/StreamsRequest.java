/*
 * A JSONObject for request payloads whose put methods never throw. A null value is stored as an
 * empty string, and a JSONException is printed with null returned instead of the object. The
 * three-argument put can pass values through CPSUtil.encryptDataBase before storing them.
 */
package com.zalteno.lib.service;

import com.zalteno.lib.encrypt.CPSUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StreamsRequest extends JSONObject {

	public StreamsRequest() {
		super();
	}

	public StreamsRequest(JSONObject copyFrom, String[] names)
			throws JSONException {
		super(copyFrom, names);
	}

	@SuppressWarnings("rawtypes")
	public StreamsRequest(Map copyFrom) {
		super(copyFrom);
	}

	public StreamsRequest(String json) throws JSONException {
		super(json);
	}

	public StreamsRequest(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	@Override
	public JSONObject put(String aName,Object aValue){
		if(aValue == null){
			aValue = "";
		}
		JSONObject obj = null;
		try {
			obj = super.put(aName, aValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public JSONObject put(String aName,Object aValue,boolean aEncrypt){
		JSONObject obj = null;

		// Null becomes an empty string and is never encrypted, and an empty string is stored as
		// is. Any non-string value is turned into text with String.valueOf and then encrypted, so
		// numbers and booleans end up stored as strings.
		if(aValue == null){
			aValue = "";
		}else if(aEncrypt){
			if(aValue instanceof String){
				String str_value = (String)aValue;
				if(str_value.length() > 0){
					aValue = CPSUtil.encryptDataBase(str_value);
				}
			}else{
				aValue = CPSUtil.encryptDataBase(String.valueOf(aValue));
			}
		}
		
		try {
			obj = super.put(aName, aValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
