package com.zalteno.lcdui;

/**
 * List model Interface.
 */
public interface IListModel 
{
  /**
   * Add list item.
   * @param aItem List item.
   */
  public void addListItem(ListItem aItem);

  /**
   * Remove list item.
   * @param aItem List item.
   */
  public void removeListItem(ListItem aItem);

  /**
   * Insert list item.
   * @param aItem List item.
   * @param aPosition Index of position.
   */
  public void insertListItem(ListItem aItem, int aPosition);

  /**
   * Get element.
   * @param aPosition Index of position.
   */
  public ListItem getElementAt(int aPosition);

  /**
   * Get size.
   */
  public int getSize();

  /**
   * Clear all.
   */
  public void clearAll();

  /**
   * Add list model listener.
   * @param aListener List model listener.
   */
  public void addListener(IListModelListener aListener);

  /**
   * Remove list model listener.
   * @param aListener List model listener.
   */
  public void removeListener(IListModelListener aListener);

  /**
   * Do list change submitted.
   */
  public void doListChangeSubmitted();
}
