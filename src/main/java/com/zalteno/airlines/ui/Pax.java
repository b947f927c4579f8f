/*
 * Holds a passenger's name and seat with a success flag that starts false and changes only through
 * setSucceed.
 */
package com.zalteno.airlines.ui;

class Pax
{
	private String _name = null;
	private String _seat = null;
	private boolean _succeed = false;
	
	Pax(String aName, String aSeat)
	{
		_name = aName;
		_seat = aSeat;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String getSeat()
	{
		return _seat;
	}
	
	public void setSucceed(boolean aSucceed)
	{
		_succeed = aSucceed;
	}
	
	public boolean isSucceed()
	{
		return _succeed;
	}
}
