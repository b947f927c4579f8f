/*
 * Maps string keys to loosely typed values, usually built from JSON, and reads them back as a
 * chosen type. Each typed getter looks up the key and passes the value with a fallback to
 * ValueReader, so a missing key, a null value or an unconvertible value all yield the fallback.
 * toArguments and putAllKeysAndValues convert between the map and a flat key, value, key, value
 * array, and jsonString serialises through JSONUtils.
 */
package com.zalteno.lib.model;

import com.zalteno.lib.utils.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueObject extends HashMap<String,Object>{

	private static final long serialVersionUID = 4818176063924653687L;
	
	public double getDouble(String aKey){
		return getDouble(aKey, 0);
	}
	public double getDouble(String aKey, double aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readDouble(value, aDefaultValue);
	}
	
	public float getFloat(String aKey){
		return getFloat(aKey, 0);
	}
	public float getFloat(String aKey, float aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readFloat(value, aDefaultValue);
	}
	
	public int getInt(String aKey){
		return getInt(aKey, 0);
	}
	public int getInt(String aKey, int aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readInt(value, aDefaultValue);
	}
	
	public long getLong(String aKey){
		return getLong(aKey, 0);
	}
	public long getLong(String aKey, long aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readLong(value, aDefaultValue);
	}
	
	public String getString(String aKey){
		return getString(aKey, null);
	}
	public String getString(String aKey, String aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readString(value, aDefaultValue);
	}
	
	public boolean getBoolean(String aKey){
		return getBoolean(aKey, false);
	}
	public boolean getBoolean(String aKey, boolean aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readBoolean(value, aDefaultValue);
	}
	
	public ValueObject getObject(String aKey){
		return getObject(aKey, null);
	}
	public ValueObject getObject(String aKey, ValueObject aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readObject(value, aDefaultValue);
	}
	
	public ArrayObject getArray(String aKey){
		return getArray(aKey, null);
	}
	public ArrayObject getArray(String aKey, ArrayObject aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readArray(value, aDefaultValue);
	}
	/**
	 * Overwrites only keys this map already has, and only with non-null values from aObject; keys
	 * found only in aObject are ignored. For example, {a:1, b:2} updated with {a:5, c:7} becomes
	 * {a:5, b:2}. Putting an existing key is not a structural change to a HashMap, so writing
	 * while iterating keySet does not fail.
	 */
	public void updateValue(ValueObject aObject) {
		Set<String> key_set = keySet();
		for(String key: key_set){
			Object value = aObject.get(key);
			if(value != null){
				put(key,value);
			}
		}
	}
	public void putBlob(String aKey, String aValue) {
		if(aValue != null){
			try {
				byte[] data = aValue.getBytes("utf8");
				put(aKey, data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	public byte[] getBlob(String aKey){
		return getBlob(aKey, null);
	}
	public byte[] getBlob(String aKey, byte[] aDefaultValue){
		Object value = get(aKey);
		return ValueReader.readBlob(value, aDefaultValue);
	}
	public ValueObject(JSONObject aObject) {
		JSONUtils.convertToValueObject(aObject, this);
	}

	public ValueObject(ValueObject aObject) {
		putAll(aObject);
	}

	public ValueObject() {
		
	}
	
	/**
	 * A JSONException is printed rather than thrown, so text that is not a JSON object leaves the
	 * map empty.
	 */
	public ValueObject(String aObject) {
		try{
			JSONObject jobj = new JSONObject(aObject);
			JSONUtils.convertToValueObject(jobj, this);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public ValueObject(Object ... keyAndValues) {
		putAllKeysAndValues(keyAndValues);
	}

	public String toString(){
		return jsonString();
	}
	
	public String jsonString(){
		JSONObject obj = JSONUtils.jsonObjectFromValueObject(this);
		return obj != null ? obj.toString():"";
	}
	/**
	 * Entries come out in HashMap iteration order, which is unspecified; passing the result to the
	 * varargs constructor rebuilds an equal map.
	 */
	public Object[] toArguments() {
		List buffer = new ArrayList();
		Set<String> key_set = keySet();
		for(String key : key_set){
			Object value = get(key);
			buffer.add(key);
			buffer.add(value);
		}
		return buffer.toArray(new Object[buffer.size()]);
	}

	/**
	 * Reads the array as pairs: even positions must be String keys or a ClassCastException is
	 * thrown, and an odd length throws ArrayIndexOutOfBoundsException at the last key. For
	 * example, ("id", 3, "name", "x") puts id=3 and name=x.
	 */
	public void putAllKeysAndValues(Object ...keyAndValues) {
		if(keyAndValues != null){
			for(int i=0; i<keyAndValues.length; i+=2){
				String key = (String)keyAndValues[i];
				Object value = keyAndValues[i+1];
				put(key,value);
			}
		}
	}
	
	
}
