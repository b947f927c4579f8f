package com.zalteno.lcdui;

/**
 * Select group control listener.
 */
public interface ISelectGroupListener
{
  /**
   * On select group activated.
   * @param aGroup A activated select group control.
   */
  public void onSelectGroupActivated(SelectGroup aGroup);

  /**
   * On select group deactivated.
   * @param aGroup A deactivated select group control.
   */
  public void onSelectGroupDeactivated(SelectGroup aGroup);

  /**
   * On select control's selected value changed.
   * @param aGroup A select group control, which contains changed select item.
   * @param aItem A changed select item.
   */
  public void onSelectValueChanged(SelectGroup aGroup, SelectItem aItem);
}
