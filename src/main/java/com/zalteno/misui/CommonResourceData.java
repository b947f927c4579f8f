package com.zalteno.misui;

import android.content.Context;

import com.zalteno.lcdui.FontInfo;

/**
 * Shared resource ids and fonts for all widgets. Every id field starts at Integer.MIN_VALUE, the
 * value left while no id has been assigned. AirlinesActivity.constructResource sets only these:
 * the alert titles, the OK, Cancel and Back texts, and the five dialog type images. The
 * Please-Wait, Options and Select texts, the scroller and scroll indicator images, the dialog
 * option indicators and the dialog sounds are not set there, so they keep Integer.MIN_VALUE. Code
 * reading them must expect that value.
 */
public class CommonResourceData 
{
	/**
	 * Null until AirlinesActivity.constructResource stores the activity here. Anything reading it
	 * before that call gets null.
	 */
	public Context ANDROID_CONTEXT = null;
	/**
	 * Fixed default of 50; constructResource does not change it.
	 */
	public int TITLE_BAR_HEIGHT = 50;
	
	/**
	 * Used as title resource id of confirmation alert dialog.
	 */
	public int  Alert_Title_Confirmation = Integer.MIN_VALUE;
	
	/**
	 * Used as title resource id of information alert dialog.
	 */
	public int  Alert_Title_Information = Integer.MIN_VALUE;
	
	/**
	 * Used as title resource id of error alert dialog.
	 */
	public int  Alert_Title_Error = Integer.MIN_VALUE;
	
	/**
	 * Used as title resource id of question alert dialog.
	 */
	public int  Alert_Title_Question = Integer.MIN_VALUE;
	
	/**
	 * Used as title resource id of warnning alert dialog.
	 */
	public int  Alert_Title_Warnning = Integer.MIN_VALUE;
	
	/**
	 * Used as resource of please-wait text.
	 * It's a string resource id.
	 */
	public int  Alert_Text_Please_Wait = Integer.MIN_VALUE;
	
	/**
	 * Used as title resource of OK command.
	 * It's a string resource id.
	 */
	public int  Command_Text_OK = Integer.MIN_VALUE;
	/**
	 * Used as title resource of Cancel command.
	 * It's a string resource id.
	 */
	public int  Command_Text_Cancel = Integer.MIN_VALUE;
	/**
	 * Used as title resource of Back command.
	 * It's a string resource id.
	 */
	public int Command_Text_Back = Integer.MIN_VALUE;
	/**
	 * Used as title resource of OPTION command.
	 * It's a string resource id.
	 */
	public int Command_Text_Options = Integer.MIN_VALUE;
	
	/**
	 * Used as title resource of SELECT command.
	 * It's a string resource id.
	 */
	public int Command_Text_Select = Integer.MIN_VALUE;
	
	
	/**
	 * Used as command up indicator image resource id of dialog.
	 */
	public int Image_Dialog_Options_Up_Indicator = Integer.MIN_VALUE;
	
	/**
	 * Used as command down indicator image resource id of
	 * dialog.
	 */
	public int Image_Dialog_Options_Down_Indicator = Integer.MIN_VALUE;
	
	
	/**
	 * Used as image resource id of information dialog.
	 */
	public int Image_Dialog_Info_Type = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource id of confirmation dialog.
	 */
	public int Image_Dialog_Confirmation_Type = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource id of warning dialog.
	 */
	public int Image_Dialog_Warning_Type = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource id of error dialog.
	 */
	public int Image_Dialog_Error_Type = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource id of question dialog.
	 */
	public int Image_Dialog_Question_Type = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of top indicator of scroll alertview
	 */
	public int Image_Scroller_Top = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of middle indicator of scroll alertview
	 */
	public int Image_Scroller_Middle = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of bottom indicator of scroll alertview
	 */
	public int Image_Scroller_Bottom = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of track indicator of scroll alertview
	 */
	public int Image_Scroller_Track = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of ScrollGadget's up indicator
	 */
	public int Image_Scroll_Up_Indicator = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of ScrollGadget's down indicator
	 */
	public int Image_Scroll_Down_Indicator = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of ScrollGadget's left indicator
	 */
	public int Image_Scroll_Left_Indicator = Integer.MIN_VALUE;
	
	/**
	 * Used as image resource of ScrollGadget's right indicator
	 */
	public int Image_Scroll_Right_Indicator = Integer.MIN_VALUE;
	
	/**
	 * Used as width of scrollbar for value selector gadget
	 */
	public int Value_Scrollbar_Width = 9;
	
	
	
	/**
	 * Default system font, it's used in default situation
	 */
	public FontInfo Default_System_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, FontInfo.STYLE_PLAIN, FontInfo.SIZE_SMALL
	);
	
	/**
	 * Title font, it's used in default situation
	 */
	public FontInfo Title_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, FontInfo.STYLE_BOLD, FontInfo.SIZE_SMALL
	);
	
	/**
	 * Softbar font, it's used in default situation
	 */
	public FontInfo Softbar_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, 
			FontInfo.STYLE_PLAIN, FontInfo.SIZE_SMALL
	);	
	
	/**
	 * Dialog text font, it's used in default situation
	 */
	public FontInfo Dialog_Text_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, FontInfo.STYLE_PLAIN, FontInfo.SIZE_MEDIUM
	);
	
	/**
	 * Dialog option font, it's used in default situation
	 */
	public FontInfo Dialog_Option_Font = new FontInfo(
			FontInfo.FACE_MONOSPACE, FontInfo.STYLE_PLAIN, FontInfo.SIZE_MEDIUM
	);
	
	
	/**
	 * Resource id of information dialog sound notification
	 */
	public int Sound_Dialog_Info = Integer.MIN_VALUE;
	
	/**
	 * Resource id of confirmation dialog sound notification
	 */
	public int Sound_Dialog_Confirmation = Integer.MIN_VALUE;
	
	/**
	 * Resource id of warning dialog sound notification
	 */
	public int Sound_Dialog_Warning = Integer.MIN_VALUE;
	
	/**
	 * Resource id of error dialog sound notification
	 */
	public int Sound_Dialog_Error = Integer.MIN_VALUE;
	
	/**
	 * Resource id of question dialog sound notification
	 */
	public int Sound_Dialog_Question = Integer.MIN_VALUE;
}
