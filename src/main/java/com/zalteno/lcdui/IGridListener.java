package com.zalteno.lcdui;

/**
 * Grid Listener.
 */
public interface IGridListener
{
  /**
   * on item selected.
   * @param aItem A selected grid item.
   */
  public void onGridItemSelected(GridItem aItem);

  /**
   * On item dragged.
   * @param aItem A selected grid item.
   */
  public void onGridItemDragged(GridItem aItem);

  /**
   * On grid row changed.
   * @param aRow A index of changed grid row.
   */
  public void onGridRowChanged(int aRow);

  /**
   * On grid column changed.
   * @param aColumn A index of changed grid column.
   */
  public void onGridColumnChanged(int aColumn);
}
