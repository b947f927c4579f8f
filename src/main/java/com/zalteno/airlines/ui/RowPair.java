/*
 * Pairs an id string with an attribute string; the constructor always replaces both defaults.
 */
package com.zalteno.airlines.ui;

class RowPair
{
	private String _idx = "00";
	private String _attr = "";
	
	RowPair(String aIdx, String aAttrbute)
	{
		_idx = aIdx;
		_attr = aAttrbute;
	}
	
	public String getId()
	{
		return _idx;
	}
	
	public String getAttrbute()
	{
		return _attr;
	}
}
