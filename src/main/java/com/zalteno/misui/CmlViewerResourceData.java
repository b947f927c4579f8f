/*
 * Holds three monospace font settings for the viewer: a plain medium title font, and plain small
 * annotation and message fonts.
 */
package com.zalteno.misui;

import com.zalteno.lcdui.FontInfo;

public class CmlViewerResourceData 
{
	public FontInfo Title_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, FontInfo.STYLE_PLAIN, FontInfo.SIZE_MEDIUM
	);
	public FontInfo Annotation_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, 
			FontInfo.STYLE_PLAIN, FontInfo.SIZE_SMALL
	);
	public FontInfo Message_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, FontInfo.STYLE_PLAIN, FontInfo.SIZE_SMALL
	);
}
