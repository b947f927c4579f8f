/*
 * Holds the up and down indicator image resource ids, each Integer.MIN_VALUE until assigned.
 */
package com.zalteno.misui;

public class ChoiceGroupResourceData 
{
	public int Image_Options_Up_Indicator = Integer.MIN_VALUE;
	public int Image_Options_Down_Indicator = Integer.MIN_VALUE;
}
