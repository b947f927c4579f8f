/*
 * Gathers one shared, mutable instance of each resource data holder in public static fields, so
 * every caller reads and assigns the same values.
 */
package com.zalteno.misui;

public class ResourceConfiguration 
{
	public static CommonResourceData COMMON = new CommonResourceData();
	public static ChoiceGroupResourceData ChoiceGroup = new ChoiceGroupResourceData();
	public static GradeResourceData Grade = new GradeResourceData();
	public static SelectGroupResourceData SelectGroup = new SelectGroupResourceData();
	public static CmlViewerResourceData CmlViewer = new CmlViewerResourceData();
}
