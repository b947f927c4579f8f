package com.zalteno.lcdui;

/**
 * Item Listener.
 */
public interface IItemListener
{
  /**
   * On item selected.
   * @param aItem A selected item.
   */
  public void onItemSelected(UiControl aItem);
}
