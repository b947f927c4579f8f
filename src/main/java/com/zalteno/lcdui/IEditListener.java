package com.zalteno.lcdui;

/**
 * Edit Listener.
 */
public interface IEditListener
{
  /**
   * On confirm key pressed.
   * @param aOldText Old text.
   * @param aNewText New text.
   */
  public void onTextConfirmed(String aOldText, String aNewText);
}
