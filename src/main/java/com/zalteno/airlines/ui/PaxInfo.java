/*
 * Holds a passenger's name, status, seat and note strings, set in the constructor and only read
 * back through getters, with no setters.
 */
package com.zalteno.airlines.ui;

class PaxInfo
{
	private String _name = null;
	private String _status = null;
	private String _seat = null;
	private String _note = null;
	
	PaxInfo(String aName, String aStatus, String aSeat, String aNote)
	{
		_name = aName;
		_status = aStatus;
		_seat = aSeat;
		_note = aNote;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String getStatus()
	{
		return _status;
	}
	
	public String getSeat()
	{
		return _seat;
	}
	
	public String getNote()
	{
		return _note;
	}
}
