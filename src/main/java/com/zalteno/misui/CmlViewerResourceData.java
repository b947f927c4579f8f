package com.zalteno.misui;

import com.zalteno.lcdui.FontInfo;

/**
 * Viewer fonts. Annotation_Font and Message_Font are built with the same arguments.
 */
public class CmlViewerResourceData 
{
	public FontInfo Title_Font = new FontInfo(
			32, 0, 18
	);
	public FontInfo Annotation_Font = new FontInfo(
			32, 
			0, 16
	);
	public FontInfo Message_Font = new FontInfo(
			32, 0, 16
	);
}
