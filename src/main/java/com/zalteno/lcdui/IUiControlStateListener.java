package com.zalteno.lcdui;

/**
 * User interface control state listener.
 */
public interface IUiControlStateListener
{
  /**
   * On state changed.
   * @param aControl A control whose state is changed. 
   * @param aState A indicates which state.
   */
  public void onStateChanged(UiControl aControl, UiControlState aState);
}
