/*
 * Holds the add and delete value indicator image resource ids, each Integer.MIN_VALUE until
 * assigned.
 */
package com.zalteno.misui;

public class GradeResourceData 
{
	public int Image_Value_Add_Indicator = Integer.MIN_VALUE;
	public int Image_Value_Del_Indicator = Integer.MIN_VALUE;
}
