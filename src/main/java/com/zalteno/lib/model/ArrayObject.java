/*
 * Holds a list of loosely typed values, typically parsed from JSON text or a JSONArray, and reads
 * elements back as a chosen type. Each typed getter fetches the element by index and hands it,
 * with a fallback, to ValueReader, which converts it or returns the fallback. jsonString and
 * toString turn the list back into JSON text through JSONUtils. An index outside the list still
 * throws IndexOutOfBoundsException from ArrayList.get, because the fallback only covers null or
 * unconvertible elements.
 */
package com.zalteno.lib.model;

import com.zalteno.lib.utils.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayObject extends ArrayList<Object> {
	
	public ArrayObject(){
		
	}

	public ArrayObject(JSONArray aObject) {
		JSONUtils.convertToArrayObject(aObject, this);
	}

	public ArrayObject(ArrayObject aObject) {
		addAll(aObject);
	}
	
	/**
	 * A JSONException is caught and printed rather than thrown, so text that is not a JSON array
	 * leaves the list empty.
	 */
	public ArrayObject(String aObject) {
		try{
			JSONArray jobj = new JSONArray(aObject);
			JSONUtils.convertToArrayObject(jobj, this);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A single String, JSONArray or ArrayObject argument selects the matching constructor above
	 * instead of this one, so new ArrayObject("a") parses "a" as JSON rather than storing it. A
	 * null array gives an empty list.
	 */
	public ArrayObject( Object... values) {
		if(values != null){
			for(Object value : values){
				add(value);
			}
		}
	}
	
	public int getInt(int aIndex){
		return getInt(aIndex, 0);
	}
	public int getInt(int aIndex, int aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readInt(value, aDefaultValue);
	}
	
	public long getLong(int aIndex){
		return getLong(aIndex, 0);
	}
	public long getLong(int aIndex, long aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readLong(value, aDefaultValue);
	}
	
	public double getDouble(int aIndex){
		return getDouble(aIndex, 0);
	}
	public double getDouble(int aIndex, double aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readDouble(value, aDefaultValue);
	}
	
	public float getFloat(int aIndex){
		return getFloat(aIndex, 0);
	}
	public float getFloat(int aIndex, float aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readFloat(value, aDefaultValue);
	}
	
	public String getString(int aIndex){
		return getString(aIndex, null);
	}
	public String getString(int aIndex, String aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readString(value, aDefaultValue);
	}
	
	public boolean getBoolean(int aIndex){
		return getBoolean(aIndex, false);
	}
	public boolean getBoolean(int aIndex, boolean aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readBoolean(value, aDefaultValue);
	}
	
	public ValueObject getObject(int aIndex){
		return getObject(aIndex, null);
	}
	public ValueObject getObject(int aIndex, ValueObject aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readObject(value, aDefaultValue);
	}
	
	public ArrayObject getArray(int aIndex){
		return getArray(aIndex, null);
	}
	public ArrayObject getArray(int aIndex, ArrayObject aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readArray(value, aDefaultValue);
	}
	/**
	 * Stores the text as UTF-8 bytes, which getBlob returns unchanged; a null value adds nothing.
	 */
	public void addBlob(String aValue) {
		if(aValue != null){
			try {
				byte[] data = aValue.getBytes("utf8");
				add(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	public byte[] getBlob(int aIndex){
		return getBlob(aIndex, null);
	}
	public byte[] getBlob(int aIndex, byte[] aDefaultValue){
		Object value = get(aIndex);
		return ValueReader.readBlob(value, aDefaultValue);
	}
	public String jsonString() {
		JSONArray obj = JSONUtils.jsonArrayFromArrayObject(this);
		return obj != null ? obj.toString():"";
	}
	
	@Override
	public String toString(){
		return jsonString();
	}

	
}
