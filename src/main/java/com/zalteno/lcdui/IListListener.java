package com.zalteno.lcdui;

/**
 * List Listener.
 */
public interface IListListener
{
  /**
   * On selected.
   * @param aItem A list item.
   */
  public void onListItemSelected(ListItem aItem);

  /**
   * On row changed.
   * @param aRow A index of changed row.
   */
  public void onListRowChanged(int aRow);
}
