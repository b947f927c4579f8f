/*
 * String clean-ups for text from a PHP back end: unescaping sequences, removing a leading
 * byte-order mark and dropping one leading character.
 */
package com.zalteno.lib.utils;

public class PHPBonusUtil {

	// 處理PHP JSON com_json中會有一堆奇怪的特殊字串，這裡暫時放著特殊用法
	public static String fixPHPSpecialWord(String aXML)
	{
		String content=aXML;
		if(content.indexOf("\\\"1.0\\\"")>-1)
		{
			content=content.replace("\\\"1.0\\\"","\"1.0\"");
		}
		// Doubled backslashes collapse to one first, then escaped quotes and literal \n sequences
		// become the real characters.
		content=content.replaceAll("\\\\\\\\","\\\\");
		content=content.replaceAll("\\\\\\\"","\"");
		content=content.replaceAll("\\\\\\'","'");
		content=content.replaceAll("\\\\n","\n");
		return content;
	}
	
	public static String replaceUTF8BOMHeader(String aContent)
	{
		byte bom[]=new byte[3];
		bom[0]=(byte)0xEF;
		bom[1]=(byte)0xBB;
		bom[2]=(byte)0xBF;
		final String BOM=new String(bom);
		//因為有鬼的php在撈UTF8遺留了一個BOM檔頭，我們只好在這裡trim掉
		if(aContent.startsWith(BOM))
		{
			// Only the mark is removed here; the trim in the other branch is not applied to marked
			// text.
			return aContent.replaceFirst(BOM, "");
		}
		else 
		{
			return aContent.trim();
		}
	}
	
	public static String trimStartWithBonusChar(String aContent)
	{
		byte top_char=aContent.substring(0, 1).getBytes()[0];
		if(top_char==63)
		{
			return aContent.substring(1);
		}
		return aContent;
	}
}
