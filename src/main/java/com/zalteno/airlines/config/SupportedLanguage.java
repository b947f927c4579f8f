/*
 * Immutable pair of a language's internal name and its display name, both set only in the
 * constructor.
 */
package com.zalteno.airlines.config;

public class SupportedLanguage
{
	private String _name = "";
	private String _shown_name = "";
	
	public SupportedLanguage(String aName, String aShownName)
	{
		_name = aName;
		_shown_name = aShownName;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String getShownName()
	{
		return _shown_name;
	}

}
