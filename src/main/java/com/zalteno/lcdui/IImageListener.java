package com.zalteno.lcdui;

/**
 * Image Listener.
 */
public interface IImageListener
{
  /**
   * On selected.
   * @param aItem A image item.
   */
  public void onImageSelected(ImageItem aItem);
}
