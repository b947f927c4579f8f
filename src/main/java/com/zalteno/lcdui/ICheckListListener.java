package com.zalteno.lcdui;

/**
 * Check list listener interface.
 */
public interface ICheckListListener
{
  /**
   * On list item checked.
   * @param aItem A checked item.
   */
  public void onItemChecked(CheckListItem aItem);

  /**
   * On list item unchecked.
   * @param aItem A unchecked item.
   */
  public void onItemUnchecked(CheckListItem aItem);
}
