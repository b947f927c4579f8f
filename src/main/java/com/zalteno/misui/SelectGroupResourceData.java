/*
 * Holds the up, down, left and right indicator image resource ids, each Integer.MIN_VALUE until a
 * caller assigns it.
 */
package com.zalteno.misui;

public class SelectGroupResourceData 
{
	public int Image_Options_Up_Indicator = Integer.MIN_VALUE;
	public int Image_Options_Down_Indicator = Integer.MIN_VALUE;
	public int Image_Options_Left_Indicator = Integer.MIN_VALUE;
	public int Image_Options_Right_Indicator = Integer.MIN_VALUE;
}
