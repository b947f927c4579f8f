package com.zalteno.lcdui;

/**
 * Text cycler listener.
 */
public interface ITextCyclerListener
{
  /**
   * On text cycling.
   * @param aText A string to cycle.
   * @param aFont A font information.
   */
  public void onTextCycling(String aText, FontInfo aFont, int aCurrentHBase);
}
