/*
 * Wraps a form of named rows as a flight notification, reading text from the "flight_number" and
 * "description" rows and keeping a read flag in an "is_read" row as "1" or "0". Checking the flag
 * adds that row with "0" when it is absent, so even a query can change the form.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.eform.EmsForm;
import com.norretix.mobjs.eform.Row;
import com.norretix.util.basic.Logger;

public class MyFlightNotification extends EmsForm {
	public int _id=0;
	
	/**
	 * True only when a "flight_number" row exists; its value may still be blank.
	 */
	public boolean isVaild()
	{
		return this.getRow("flight_number")!=null;
	}	
	public boolean isRead()
	{
		Row row=this.getRow("is_read");
		// A missing flag counts as unread and is stored as "0", so later reads and setRead reuse
		// this row.
		if(row==null)
		{
			row=new Row();
			row.setName("is_read");
			row.setRow("0");
			this.addRow(row);
		}
		return row.getRow().equals("1");
	}
	
	public String getFlightNumber()
	{
		Row row=this.getRow("flight_number");
		if(row==null)
		{
			Logger.instance().logErr(this.getClass(), "[EmsForm][Row][flight_number] Is not define.");
			return "";
		}
		else
		{
			String str=row.getRow();
			// Whitespace-only values count as undefined: "  " is logged as an error and "" is
			// returned.
			if(str.trim().equals(""))
			{
				Logger.instance().logErr(this.getClass(), "[EmsForm][Row][flight_number] Is not define.");
				return "";				
			}
			else
				return str;
		}		
	}
	public String getDescription()
	{
		Row row=this.getRow("description");
		if(row==null)
		{
			Logger.instance().logErr(this.getClass(), "[EmsForm][Row][description] Is not define.");
			return "";
		}
		else
		{
			String str=row.getRow();
			if(str.trim().equals(""))
			{
				Logger.instance().logErr(this.getClass(), "[EmsForm][Row][description] Is not define.");
				return "";				
			}
			else
				return str;
		}		
	}	
	
	public void setRead(boolean aState)
	{
		Row row=this.getRow("is_read");
		if(row==null)
		{
			row=new Row();
			row.setName("is_read");
			this.addRow(row);
		}
		if(aState)
			row.setRow("1");
		else
			row.setRow("0");			
	}	
}
