package com.zalteno.lcdui;

/**
 * Edit Listener.
 */
public interface IEditListener
{
  /**
   * On confirm key pressed.
   * @param aTitle Editor title.
   * @param aNewText New text.
   */
  public void onTextConfirmed(String aTitle, String aNewText);
}
