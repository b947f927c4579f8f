/*
 * Holds one mutable map marker with an id and group, contact details, a geo timestamp,
 * coordinates, two icon resource ids and an attached object of any type. Equality and hashing rely
 * only on the id. clone and copy move every field through the getters, so derived getter values
 * are what gets transferred.
 */
package com.zalteno.lbs;

public class MapMark {

	private String _id = "";

	private String _group = "";

	private String _name = "";

	private String _phone = "";

	private String _address = "";

	private long _geo_time = 0;

	private double _latitude = 0.0;

	private double _longitude = 0.0;

	/**
	 * Integer.MIN_VALUE marks an icon id as unset.
	 */
	private int _mark_icon = Integer.MIN_VALUE;

	private int _focus_icon = Integer.MIN_VALUE;

	private Object _bound_instance = null;

	public MapMark() {
		_id = "";
		_group = "";
		_name = "";
		_phone = "";
		_address = "";
		_geo_time = 0;
		_latitude = 0.0;
		_longitude = 0.0;
		_mark_icon = Integer.MIN_VALUE;
		_focus_icon = Integer.MIN_VALUE;
		_bound_instance = null;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}

	public void setGroup(String group) {
		_group = group;
	}

	public String getGroup() {
		return _group;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setPhone(String phone) {
		_phone = phone;
	}

	public String getPhone() {
		return _phone;
	}

	public void setAddress(String address) {
		_address = address;
	}

	public String getAddress() {
		return _address;
	}

	public void setGeoTime(long geo_time) {
		_geo_time = geo_time;
	}

	public long getGeoTime() {
		return _geo_time;
	}

	public void setLatitude(double latitude) {
		_latitude = latitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public void setLongitude(double longitude) {
		_longitude = longitude;
	}

	public double getLongitude() {
		return _longitude;
	}

	public void setMarkIconResourceId(int aIconResourceId) {
		_mark_icon = aIconResourceId;
	}

	public int getMarkIconResourceId() {
		return _mark_icon;
	}

	public void setFocusIconResourceId(int aIconResourceId) {
		_focus_icon = aIconResourceId;
	}

	public int getFocusIconResourceId() {
		// When the focus icon is unset this returns the mark icon, which may itself still be
		// MIN_VALUE.
		return _focus_icon != Integer.MIN_VALUE ? _focus_icon : _mark_icon;
	}

	public void setBoundInstance(Object aInstance) {
		_bound_instance = aInstance;
	}

	public Object getBoundInstance() {
		return _bound_instance;
	}

	@Override
	public int hashCode() {
		// Only the id identifies a mark; if setId stored null on this mark, hashCode and equals
		// throw NullPointerException.
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object aObj) {
		boolean isEqual = false;
		if (aObj instanceof MapMark) {
			isEqual = getId().equals(((MapMark) aObj).getId());
		}
		return isEqual;
	}

	@Override
	public Object clone() {
		MapMark mm = new MapMark();
		mm.setId(getId());
		mm.setGroup(getGroup());
		mm.setName(getName());
		mm.setPhone(getPhone());
		mm.setAddress(getAddress());
		mm.setGeoTime(getGeoTime());
		mm.setLatitude(getLatitude());
		mm.setLongitude(getLongitude());
		mm.setMarkIconResourceId(getMarkIconResourceId());
		// This passes the resolved focus icon, so a mark with icon 5 and no focus icon yields a
		// clone whose focus icon is explicitly 5; copy behaves the same way.
		mm.setFocusIconResourceId(getFocusIconResourceId());
		// The bound object is passed by reference, so the clone and the original share it.
		mm.setBoundInstance(getBoundInstance());
		return mm;
	}

	public void copy(MapMark mark) {
		setId(mark.getId());
		setGroup(mark.getGroup());
		setName(mark.getName());
		setPhone(mark.getPhone());
		setAddress(mark.getAddress());
		setGeoTime(mark.getGeoTime());
		setLatitude(mark.getLatitude());
		setLongitude(mark.getLongitude());
		setMarkIconResourceId(mark.getMarkIconResourceId());
		setFocusIconResourceId(mark.getFocusIconResourceId());
		setBoundInstance(mark.getBoundInstance());
	}
}
