package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Size;

/**
 * Edit handler interface.
 */
public interface IEditHandler 
{
  /**
   * Set editor string.
   * @param aText Text to edit. 
   */
  public void setEditorString(String aText);

  /**
   * Set editor font.
   * @param aFont A font information.
   */
  public void setEditorFont(FontInfo aFont);

  /**
   * Set editor focus.
   * @param aEditFocus A editor focus.
   */
  public void setEditorFocus(boolean aEditFocus);

  /**
   * Set editor title.
   * @param aTitle Title. 
   */
  public void setEditorTitle(String aTitle);

  /**
   * Set editor constraint.
   * @param aConstraint A text input constraint.
   */
  public void setEditorConstraint(EditConstraint aConstraint);

  /**
   * Set editor listener.
   * @param aListener Editor listener.
   */
  public void setEditorListener(IEditListener aListener);

  /**
   * Set editor multi-line.
   * @param aMultiline A multi-line enable flag.
   */
  public void setEditorMultiLine(boolean aMultiline);

  /**
   * Set editor max size.
   * @param aMaxSize Maximum allowed string length.
   */
  public void setEditorMaxSize(int aMaxSize);

  /**
   * Set editor position.
   * @param aPoint A position of editor.
   */
  public void setEditorPosition(Point aPoint);

  /**
   * Set editor size.
   * @param aSize A size of editor.
   */
  public void setEditorSize(Size aSize);

  /**
   * Set editor visibility.
   */
  public void setEditorVisible(boolean aVisible);

  /**
   * Returns true if visible, false otherwise.
   */
  public boolean isVisible();
}
