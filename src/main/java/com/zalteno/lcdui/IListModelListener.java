package com.zalteno.lcdui;

/**
 * List model Listener.
 */
public interface IListModelListener
{
  /**
   * On list item added.
   * @param aItem A list item object.
   */
  public void onListItemAdded(ListItem aItem);

  /**
   * On list item inserted.
   * @param aItem A list item object.
   * @param aIndex Index of list items.
   */
  public void onListItemInserted(ListItem aItem, int aIndex);

  /**
   * On list item removed.
   * @param aItem A list item object.
   */
  public void onListItemRemoved(ListItem aItem);

  /**
   * On all cleared.
   */
  public void onAllCleared();

  /**
   * On list change submitted.
   */
  public void doListChangeSubmitted();
}
