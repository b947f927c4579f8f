package com.zalteno.lcdui;

/**
 * Link Listener.
 */
public interface ILinkListener
{
  /**
   * On selected.
   * @param aLink A link item.
   */
  public void onLinkSelected(Link aLink);
}
