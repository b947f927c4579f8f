/*
 * Keeps a two-way mapping between tags and names so either can be looked up from the other,
 * usually through one lazily created shared instance.
 */
package com.norretix.mis.jcore;

import java.util.Hashtable;

public class SerializableRegistry{

	private static SerializableRegistry _instance = null;
	
	/**
	 * Created on first call without locking; the public constructor also allows separate
	 * registries.
	 */
	public static SerializableRegistry instance(){
		if(_instance == null){
			_instance = new SerializableRegistry();
		}
		return _instance;
	}
	
	private Hashtable _tag_2_name = null;
	private Hashtable _name_2_tag = null;
	
	public SerializableRegistry(){
		_tag_2_name = new Hashtable();
		_name_2_tag = new Hashtable();
	}
	
	/**
	 * Both maps change together; Hashtable rejects null keys and values, so neither argument may
	 * be null.
	 */
	public void addTagMapping(String aTag, String aName){
		_tag_2_name.put(aTag, aName);
		_name_2_tag.put(aName, aTag);
	}
	
	public String getTagByName(String aName){
		return (String) _name_2_tag.get(aName);
	}
	
	public String getNameByTag(String aTag){
		return (String) _tag_2_name.get(aTag);
	}
}
