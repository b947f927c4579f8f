/*
 * Converts in both directions between org.json trees (JSONObject, JSONArray) and the library's
 * ValueObject/ArrayObject trees, recursing into nested objects and arrays and passing every other
 * value through unchanged. The to-JSON pair call each other for nesting, as do the convertTo pair,
 * so a tree of any depth is mapped one node at a time. A JSONException during a conversion is
 * printed and swallowed, so a failure yields a partly filled result instead of an exception. The
 * two getters return a key's value only when it has the expected JSON type.
 */
package com.zalteno.lib.utils;

import com.zalteno.lib.model.ArrayObject;
import com.zalteno.lib.model.ValueObject;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	/**
	 * Builds a new JSONArray in the source's iteration order, turning nested ValueObject and
	 * ArrayObject elements into JSONObject and JSONArray.
	 */
	public static JSONArray jsonArrayFromArrayObject(ArrayObject aObject)
	{
		JSONArray obj=new JSONArray();
		for(Object value:aObject)
		{
			if(value instanceof ValueObject)
			{
				JSONObject jobj=jsonObjectFromValueObject((ValueObject)value);
				obj.put(jobj);
			}
			else if (value instanceof ArrayObject)
			{
				JSONArray jobj=jsonArrayFromArrayObject((ArrayObject)value);
				obj.put(jobj);
			}
			else
			{
				obj.put(value);
			}
		}
		return obj;
	}
	
	public static JSONObject jsonObjectFromValueObject(ValueObject aObject)
	{
		JSONObject obj=new JSONObject();
		Set<String> key_set=aObject.keySet();
		// The try wraps the whole loop, so a JSONException from put stops at that key and keeps
		// the keys already added.
		try {
			for(String key:key_set)
			{
				Object value=aObject.get(key);
				if(value instanceof ValueObject)
				{
					JSONObject jobj=jsonObjectFromValueObject((ValueObject)value);
					obj.put(key, jobj);
				}
				else if (value instanceof ArrayObject)
				{
					JSONArray jobj=jsonArrayFromArrayObject((ArrayObject)value);
					obj.put(key, jobj);
				}
				else
				{
					obj.put(key,value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Returns null when the key is absent or its value is not a JSONArray, so {"a":5} with key "a"
	 * gives null rather than throwing.
	 */
	public static JSONArray getJSONArray(JSONObject aObject,String aKey) throws JSONException
	{
		Object value=null;
		JSONArray arr=null;
		if(aObject.has(aKey))
		{
			value=aObject.get(aKey);
		}
		if(value!=null&&value instanceof JSONArray)
		{
			arr=(JSONArray)value;
		}
		return arr;
	}
	
	public static JSONObject getJSONObject(JSONObject aObject,String aKey) throws JSONException
	{
		Object value=null;
		JSONObject jobj=null;
		if(aObject.has(aKey))
		{
			value=aObject.get(aKey);
		}
		if(value!=null&&value instanceof JSONObject)
		{
			jobj=(JSONObject)value;
		}
		return jobj;
	}
	
	public static ArrayObject convertToArrayObject(JSONArray aArray)
	{
		return convertToArrayObject(aArray,new ArrayObject());
	}
	
	/**
	 * Appends into intoObject so a caller can fill an existing ArrayObject; a null aArray returns
	 * null without touching it, and an empty one returns intoObject unchanged.
	 */
	public static ArrayObject convertToArrayObject(JSONArray aArray, ArrayObject intoObject)
	{
		ArrayObject obj=null;
		if(aArray==null) return obj;
		obj=intoObject;
		if(aArray.length()>0)
		{
			try {
				final int len=aArray.length();
				for(int i=0;i<len;i++)
				{
					Object value=aArray.get(i);
					if(value instanceof JSONObject)
					{
						obj.add(convertToValueObject((JSONObject)value));
					}
					else if(value instanceof JSONArray)
					{
						obj.add(convertToArrayObject((JSONArray)value));
					}
					else
					{
						obj.add(value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	public static ValueObject convertToValueObject(JSONObject aObject)
	{
		return convertToValueObject(aObject, new ValueObject());
	}
	
	public static ValueObject convertToValueObject(JSONObject aObject, ValueObject intoObject)
	{
		ValueObject obj=null;
		if(aObject==null) return obj;
		obj=intoObject;
		if(aObject.length()>0){
			JSONArray names=aObject.names();
			try {
				final int len=names.length();
				for(int i=0;i<len;i++)
				{
					String name=names.getString(i);
					// JSON null members are skipped, so {"a":null,"b":1} yields a ValueObject
					// holding only "b".
					if(!aObject.isNull(name))
					{
						Object value=aObject.get(name);
						if(value instanceof JSONObject)
						{
							obj.put(name, convertToValueObject((JSONObject)value));
						}
						else if(value instanceof JSONArray)
						{
							obj.put(name, convertToArrayObject((JSONArray)value));
						}
						else
						{
							obj.put(name, value);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
}
