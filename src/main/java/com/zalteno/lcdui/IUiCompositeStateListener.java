package com.zalteno.lcdui;

/**
 * User interface control composite state listener.
 */
public interface IUiCompositeStateListener
{
  /**
   * On state change of sub item.
   * @param aSubItem A sub item whose state is changed.
   * @param aState A indicates which state.
   */
  public void onSubItemStateChanged(UiControl aSubItem, UiControlState aState);
}
