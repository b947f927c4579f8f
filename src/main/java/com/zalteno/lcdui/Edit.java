package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;

import java.util.Enumeration;

/**
 * Edit is a control which holds multiple lines text. It usually displays a 
 * fixed rows of text, cutting off beyond them. When user press a key or tap
 * a stylus pen, an additional text editter popups on screen as IEditHandler
 * introduced.
 */
public class Edit extends UiControl implements IEditListener {

  /**
   * The rectangel edge's default size in pixels.
   */
  private static final int DEFAULT_EDGE_SIZE = 2;
  
  /**
   * Vertical padding between the edge and text, and the panel for the name.
   */
  private static final int V_PADDING = 4;
  
  /**
   * The name of the Edit which is displayed on the top.
   */
  private String _name = "";
  
  /**
   * The text of the Edit which is displayed, holds actual content.
   */
  private String _text = "";
  
  /**
   * The hint of the Edit which is displayed while the text is empty.
   */
  private String _hint = "";

  /**
   * Maximum rows to display.
   */
  private int _max_rows = 1;
  
  /**
   * Maximum size of user input.
   */
  private int _max_size = 0;
  
  /**
   * The constraint to user's input.
   */
  private EditConstraint _constraint = EditConstraint.ANY;
  
  /**
   * The handler of text editor which supports user inputer.
   */
  private IEditHandler _handler = null;
  
  /**
   * Color of the name font.
   */
  private ColorInfo _name_font_color = new ColorInfo(0xC8C8C8);

  /**
   * Color of the text font.
   */
  private ColorInfo _text_font_color = new ColorInfo(0x000000);

  /**
   * Color of the border with no focus.
   */
  private ColorInfo _normal_edge_color = new ColorInfo(0xC8C8C8);

  /**
   * Color of the border with focus.
   */
  private ColorInfo _focus_edge_color = new ColorInfo(0xFF6400);

  /**
   * Background color of the Edit.
   */
  private ColorInfo _background_color = new ColorInfo(0xFFFFFF);
  
  /**
   * Size of rectangle frame's edge in pixels.
   */
  private int _edge_size_in_pixels = DEFAULT_EDGE_SIZE;

  /**
   * Flag to let the Edit open the text editor on key press or stylus tap,
   * which is explained in setEditable(boolean) and isEditable().
   */
  private boolean _editable = true;

  /**
   * Holds the editting status of the Edit.
   */
  private boolean _editing = false;
  
  /**
   * Holds the draging status of the Edit.
   */
  private boolean _is_draging = false;
  
  /**
   * Holds the last draged point.
   */
  private Point _last_draged_point = null;
  
  /**
   * Constructor of the class. Create an edit with its default size.
   * @param aName is user's descriptive sequence.
   * @param aText is the string that holds actual content.
   * @param aHint is the hint text while aText is empty.
   * @param aRows is the maximum rows displaying user's input.
   * @param aMaxSize is the maximum size of user's input,
   * 0 means any size of the input can be added.
   * @param aConstraints is the EditConstraint that constrains the 
   * input of user.
   * @param aHandler is the handler of text editor which supports user inputer.
   */
  public Edit(String aName, 
              String aText, 
              String aHint, 
              int    aRows, 
              int    aMaxSize, 
              EditConstraint aConstraints, 
              IEditHandler aHandler) {
    _name = aName;
    _text = aText;
    _hint = aHint;
    // At least one row is always kept. A zero or negative aRows becomes 1, as in setMaxRows.
    _max_rows = ( aRows <= 0 ) ? 1 : aRows;
    _max_size = aMaxSize;
    _constraint = aConstraints;
    _handler = aHandler;
    
    _edge_size_in_pixels = DEFAULT_EDGE_SIZE;
    _editable = true;
    // (-1,-1) marks that no drag is in progress. It is set again on every stylus up.
    _last_draged_point = new Point(-1, -1);
  }
  
  /**
   * Replaces the handler of text editor set in the constructor.
   * @param aHandler is the handler of text editor.
   */
  public void setEditHandler(IEditHandler aHandler) {
    _handler = aHandler;
  }
  
  /**
   * Set whether the Edit opens the text editor on key press or stylus tap.
   * If set false, the Edit only displays its content.
   * @param aEditable is true to allow editing.
   */
  public void setEditable(boolean aEditable) {
    _editable = aEditable;
  }
  
  /**
   * Checks the Edit opens the text editor on user's input or not.
   * @return true if set.
   */
  public boolean isEditable() {
    return _editable;
  }
  
  /**
   * Check the Edit is on editting or not.
   * @return true for editting is on, false else.
   */
  public boolean isEditing() {
    return _editing;
  }
  
  /**
   * Set the name of the Edit panel.
   * @param aName is user's descriptive sequence.
   */
  public void setName(String aName) {
    _name = aName;
    
    // Relayout runs before listeners are told, so they see the new boundary. The view then returns
    // to the top.
    relayout();
    Enumeration iter = getStateListeners().elements();
    while( iter.hasMoreElements() ) {
      IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }

    scrollTo(0,  0);  
  }
  
  /**
   * Retrieve the name of the Edit.
   * @return name of the Edit.
   */
  public String getName() {
    return _name;
  }
  
  /**
   * Set the multiple content text panel's content.
   * @param aText is the string that holds actual content.
   * user's input could be retrieved from <i>onTextConfirmed<i> to update text.
   */
  public void setText(String aText) {
    _text = aText;

    relayout();
    Enumeration iter = getStateListeners().elements();
    while( iter.hasMoreElements() ) {
      IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }
    
    scrollTo(0,  0);  
  }

  /**
   * Retrieve the multiple rows text panel's content string.
   * @return content of multiple rows text panel.
   */
  public String getText() {
    return _text;
  }
  
  /**
   * Set the content hint when the text is empty.
   * @param aHint is the content to hint the input when no any input yet.
   */
  public void setHint(String aHint) {
    _hint = aHint;
    
    relayout();
    Enumeration iter = getStateListeners().elements();
    while( iter.hasMoreElements() ) {
      IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }
  }
  
  /**
   * Retrieve the text of the Edit content's hint when the text is 
   * empty.
   * @return hint of the Edit.
   */
  public String getHint() {
    return _hint;
  }
  
  /**
   * Set the name font color, default ( 0xC8C8C8 ).
   * @param aColor is ColorInfo of font the color.
   */
  public void setNameFontColor(ColorInfo aColor) {
    _name_font_color = aColor;
  }
  
  /**
   * Retrieve the name font color.
   * @return font color of description of the name.
   */
  public ColorInfo getNameFontColor() {
    return _name_font_color;
  }

  /**
   * Set the multiple content text panel's font color, default ( 0x000000 ).
   * @param aColor is ColorInfo of the text font.
   */
  public void setTextFontColor(ColorInfo aColor) {
    _text_font_color = aColor;
  }
  
  /**
   * Retrieve the font color of multiple rows text panel.
   * @return text font color of multiple rows text panel.
   */
  public ColorInfo getTextFontColor() {
    return _text_font_color;
  }

  /**
   * Set the rect frame's edge size in pixels.
   * @param aSizeInPixels is integer of the edge size.
   */
  public void setEdgeSize(int aSizeInPixels) {
    _edge_size_in_pixels = aSizeInPixels;
  }
  
  /**
   * Get the rect frame's edge size in pixels.
   * @return integer of the edge size.
   */
  public int getEdgeSize() {
    return _edge_size_in_pixels;
  }

  /**
   * Set the border color of the edit, default ( 0xC8C8C8 ).
   * @param aColor is ColorInfo of the border.
   */
  public void setNormalEdgeColor(ColorInfo aColor) {
    _normal_edge_color = aColor;
  }

  /**
   * Retrieve the border color of the edit.
   * @return color of the border.
   */
  public ColorInfo getNormalEdgeColor() {
    return _normal_edge_color;
  }
  
  /**
   * Set the focus border color of the edit, default is ( 0xFF6400 ).
   * @param aColor is ColorInfo of the focused border.
   */
  public void setFocusEdgeColor(ColorInfo aColor) {
    _focus_edge_color = aColor;
  }

  /**
   * Retrieve the color of focused border of the edit.
   * @return color of the focused border.
   */
  public ColorInfo getFocusEdgeColor() {
    return _focus_edge_color;
  }  
  
  /**
   * Set the background color of the Edit, default is ( 0xFFFFFF ).
   * @param aColor is ColorInfo of the background.
   */
  public void setBackgroundColor(ColorInfo aColor) {
    _background_color = aColor;
  }

  /**
   * Retrieve the background color of the Edit.
   * @return color of the background.
   */
  public ColorInfo getBackgroundColor() {
    return _background_color;
  }
  
  /**
   * Set the maximum rows of the Edit panel while displaying its content.
   * @param aRows is integer of the maximum rows that could be displayed.
   */
  public void setMaxRows(int aRows) {
    if ( aRows <= 0 ) aRows = 1;
    
    // Listeners are notified only when the clamped row count really changes.
    if ( _max_rows != aRows ) {
      _max_rows = aRows;
      relayout();
      Enumeration iter = getStateListeners().elements();
      while( iter.hasMoreElements() ) {
        IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
        listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
      }
    }
  }
  
  /**
   * Retrieve the maximum rows of the Edit panel to display its content.
   * @return integer of the maximum rows that could be displayed.
   */
  public int getMaxRows() {
    return _max_rows;
  }

  /**
   * Set the maximum size of input that user could add to the Edit.
   * @param aMaxSize is maximum size user could input, 0 for no limitation.
   */
  public void setMaxSize(int aMaxSize) {
    _max_size = aMaxSize;
    
    relayout();
    Enumeration iter = getStateListeners().elements();
    while( iter.hasMoreElements() ) {
      IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }
  }
  
  /**
   * Retrieve the maximum size that user could input.
   * @return integer of the maximum size that user could input.
   */
  public int getMaxSize() {
    return _max_size;
  }
  
  /**
   * Set the constraint of the user's input.
   * @param aConstraint is the EditConstraint of the input.
   */
  public void setConstraint(EditConstraint aConstraint) {
    _constraint = aConstraint;
    relayout();
    Enumeration iter = getStateListeners().elements();
    while( iter.hasMoreElements() ) {
      IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }
  }
  
  /**
   * Retrieve the constraint of the user's input.
   * @return EditConstraint of the input.
   */
  public EditConstraint getConstraint() {
    return _constraint;
  }
  
  /**
   * When the edit box's text was confirmed by the user, the listener 
   * of the confirm operation is called.
   * @param aTitle is the title of the editor.
   * @param aString is the text content of the input in the edit box.
   */
  public void onTextConfirmed(String aTitle, String aString) {
    setText(aString);
  }

  /** 
   * Set the focus by attach methed, after focus is set false, the 
   * underlying edit box will be hidden.
   * @param focus as boolean flag for setting or unsetting.
   */
  public void setFocus(boolean focus)
  {
    // Nothing happens when focus is unchanged, so repeated calls do not rescroll.
    if ( isFocused() != focus )
    {
      super.setFocus(focus);
      // On losing focus the Edit detaches itself as listener before hiding the editor. It also
      // clears _editing so onPaint draws the text again.
      if (_handler != null && !focus) {
        _handler.setEditorListener(null);
        _handler.setEditorFocus(false);
        _handler.setEditorVisible(false);
        _editing = false;
      }
      
      // Any change of focus brings the content back to the top.
      scrollTo(0, 0);
    }
  }
  
  /**
   * @see com.zalteno.lcdui.UiControl#setPosition(
   * com.zalteno.lang.Point)
   */
  public void setPosition(Point aPoint) {
    setPosition(aPoint, true, true);
  }

  /**
   * This method is for internal implementation use, it relayout 
   * the control and make the underlying edit box update again.
   * @param aPoint is the target position the ui control's move to.
   * @param aRelayout is the flag to make the ui control relayout.
   * @param aNotify is the flag to notify the parent when state changed.
   */
  protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify) {
    // Same-position moves are ignored. The open editor is moved along only while this Edit is
    // focused and has a handler.
    if ( ! getPosition().equals(aPoint) )
    {
      super.setPosition(aPoint, aRelayout, aNotify);
      if (_handler != null && isFocused()) {
        Size current_size = getSize();
        Point current_pos = getPosition();
        FontInfo current_font = getFont();
        int font_height = UiGraphics.calcTextHeightInPixels(current_font);
        int text_top = 0;
        if ( !_name.equals("")  ) {
          text_top = calcNameHeight() + V_PADDING;
        }

        // current_pos is used afterwards as the screen position, so this call is relied on to fill
        // it in.
        getPositionOnScreen(current_pos);
        // The editor sits inside the frame. x is screen x + edge + 2. y is screen y + text_top +
        // edge + V_PADDING - 3 + vertical scroll. Example: edge 2 and name height 16 give text_top
        // 20 and y = screen y + 23 + scroll.
        _handler.setEditorPosition(
          new Point(
            current_pos.getXAxis() + getEdgeSize() + 2,
            current_pos.getYAxis() + text_top + getEdgeSize() + V_PADDING - 3 + getCurrentVBase()
            ));
        
        // The width loses edge + 2 on each side, e.g. 100 - 8 = 92. The height is one line pitch
        // per row: font 16 gives padding 3, so 3 rows are 19 * 3 = 57.
        _handler.setEditorSize(
          new Size(
            current_size.getWidth() - (getEdgeSize() + 2) *2,
            (getLinePadding() + font_height) * getMaxRows()
            ));
      }
    }
  }

  /**
   * @see com.zalteno.lcdui.UiControl#setSize(
   * com.zalteno.lang.Size)
   */
  public void setSize(Size aSize)
  {
    setSize(aSize, true, true);
  }

  /**
   * This method is for internal implementation use, it relayout 
   * the control and make the underlying edit box update again.
   * @param aRelayout is the flag to make the ui control relayout.
   * @param aNotify is the flag to notify the parent when state changed.
   * @param aSize is the target size that the ui control is resized to.
   */
  protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
    // Same-size calls are ignored. The editor is recomputed with the same geometry as in
    // setPosition.
    if ( ! getSize().equals(aSize) )
    {
      super.setSize(aSize, aRelayout, aNotify);
      if (_handler != null && isFocused()) {
        Size current_size = getSize();
        Point current_pos = getPosition();
        FontInfo current_font = getFont();
        int font_height = UiGraphics.calcTextHeightInPixels(current_font);
        int text_top = 0;
        if ( !_name.equals("")  ) {
          text_top = calcNameHeight() + V_PADDING;
        }

        getPositionOnScreen(current_pos);
        _handler.setEditorPosition(
          new Point(
            current_pos.getXAxis() + getEdgeSize() + 2,
            current_pos.getYAxis() + text_top + getEdgeSize() + V_PADDING -3 + getCurrentVBase()
            ));
        
        _handler.setEditorSize(
          new Size(
            current_size.getWidth() - (getEdgeSize() + 2) *2, 
            (getLinePadding() + font_height) * getMaxRows()
            ));
      }
    }
  }
  
  /**
   * The minimum size of the control: wide enough for the name or the
   * text in one line, high enough for the name and the maximum rows.
   * A positive aLimitedWidth replaces the calculated width.
   */
  public Size getMinimumSize( int aLimitedWidth )
  {
    Size minimum = new Size(0,0);
    
    FontInfo current_font = getFont();
    int font_height = current_font.getHeightInPixel();
    int name_width = 0, text_width =0, total_height = 0;
    
    name_width = _name.equals("") ? 0 : current_font.getStringWidthInPixel(_name);
    // The height adds up to name strip + padding, edge + padding, rows * line pitch + padding, and
    // edge. Example: font 16, edge 2, one row, with a name: 20 + 6 + 23 + 2 = 51.
    total_height += _name.equals("") ? 0 : calcNameHeight() + V_PADDING;
    
    total_height += getEdgeSize() + V_PADDING;
    
    // text_width already includes 8 pixels. The width below adds another 8 plus both edges, so
    // text gets 16 + 2 * edge extra in total.
    text_width = _text.equals("") ? 0 : current_font.getStringWidthInPixel(_text) + 8;
    total_height += (getLinePadding() + font_height) * getMaxRows() + V_PADDING;
    
    total_height += getEdgeSize();
    
    minimum.setWidth( 
      (name_width > text_width) ?
          ( (getEdgeSize() * 2) + name_width + 8) : 
          ( (getEdgeSize() *2) + text_width + 8) );
    minimum.setHeight( total_height );

    // A positive limit replaces the width outright, even if it is narrower than the content.
    if ( aLimitedWidth > 0 ) {
      minimum.setWidth( aLimitedWidth );
    }
    
    return minimum;
  }

  /** 
   * {@inheritDoc}
   * This method is not for public callers, used by
   * UiControl.
   */
  protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
    boolean handled = false;
    
    if ( keyState.equals(KeyState.KEY_PRESSED) ) {
      if ( ( keyCode.equals(KeyCode.KEY_NUM0) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM1) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM2) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM3) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM4) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM5) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM6) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM7) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM8) ) ||
           ( keyCode.equals(KeyCode.KEY_NUM9) ) ||
           ( keyCode.equals(KeyCode.KEY_STAR) ) ||
           ( keyCode.equals(KeyCode.KEY_POUND)) ||
           ( keyCode.equals(KeyCode.KEY_ENTER) ) ) {
        // Keys do not open the editor while a stylus drag is in progress.
        if ( !_is_draging ) {
          if (_handler != null && isFocused()  && !isScrolling() && isEditable() ) {
            
            Size current_size = getSize();
            Point current_pos = getPosition();
            FontInfo current_font = getFont();
            int font_height = UiGraphics.calcTextHeightInPixels(current_font);
            int text_top = 0;
            if ( !_name.equals("")  ) {
              text_top = calcNameHeight() + V_PADDING;
            }

            getPositionOnScreen(current_pos);

            _handler.setEditorListener(this);
            _handler.setEditorTitle(getName());

            // For PASSWORD the editor starts empty, so the stored text is never handed back to it.
            _handler.setEditorString(_constraint.equals(EditConstraint.PASSWORD) ? "" : getText());
            
            _handler.setEditorConstraint(_constraint);
            // The editor is multi-line only when more than one row is allowed.
            _handler.setEditorMultiLine((getMaxRows() > 1));
            _handler.setEditorMaxSize(_max_size);
            _handler.setEditorFont(getFont());
            _handler.setEditorPosition(new Point(current_pos.getXAxis() + getEdgeSize() + 2, 
                                                 current_pos.getYAxis() + text_top + getEdgeSize() + V_PADDING - 3  + getCurrentVBase())
            );
            _handler.setEditorSize(new Size(current_size.getWidth() - (getEdgeSize() + 2) * 2, 
                                            (getLinePadding() + font_height) * getMaxRows()));
            _handler.setEditorFocus(true);
            _handler.setEditorVisible(true);

            _editing = true;
            
            Enumeration iter = getStateListeners().elements();
            while( iter.hasMoreElements() ) {
              IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
              listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
            }

            handled = true;
          }
        }
      } else if ( keyCode.equals(KeyCode.KEY_UP) ) {
        // UP scrolls back by two thirds of the control height, e.g. 60 pixels for height 90. It
        // only does so while not editing and not already at the top.
        if ( !isEditing() && getCurrentVBase() > 0 ) {
          scrollTo( getCurrentHBase(), 
                    getCurrentVBase() - getSize().getHeight() * 2 / 3 );
          handled = true;
        }
      } else if( keyCode.equals(KeyCode.KEY_DOWN)) {
        if ( !isEditing() ) {
          // DOWN scrolls only when the content is taller than the control and the bottom has not
          // been reached yet.
          if ( getMaxVBoundary() > getSize().getHeight() ) {
            if ( getCurrentVBase() < getMaxVBoundary() - getSize().getHeight() ) {
              scrollTo( 
                getCurrentHBase(), 
                getCurrentVBase() + getSize().getHeight() * 2 / 3);
              handled = true;
            }
          }
        }
      }
    }

    // Unhandled keys are reported as not consumed, so they can be handled elsewhere.
    return handled ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
  }
  
  /** 
   * Handles stylus events: 0 is down, 2 is drag and 1 is up.
   * Dragging scrolls the content, a tap on the focused panel opens the editor.
   */
  protected void doStylusEvent(StylusEvent aStylusEvent) {
    Size current_size = getSize();
    FontInfo current_font = getFont();
    int font_height = current_font.getHeightInPixel();
    int text_top = 0;
    
    if ( !_name.equals("")  ) {
      text_top = calcNameHeight() + V_PADDING;
    }
    
    // The tap area leaves out the name strip, so tapping the name neither focuses nor opens the
    // editor.
    Rect editor_panel = new Rect( 0, text_top, 
        current_size.getWidth(), current_size.getHeight() - text_top);
    boolean isInEditorPanel = editor_panel.isLocatedInRect(aStylusEvent.getPosition());
    
    // Type 0 (down) focuses the Edit if it is hit inside the panel and visible. It also records
    // the start point for the drag.
    if ( aStylusEvent.getEventType()==StylusEvent.STYLUS_PRESSED ) {
      if ( isInEditorPanel && isVisible() && !isFocused()) {
        setFocus(true);
      }
      _is_draging = false;
      _last_draged_point = aStylusEvent.getPosition();
    }
    else if ( aStylusEvent.getEventType()==StylusEvent.STYLUS_DRAGED ) {
      // While editing, drags are ignored. Otherwise the content moves with the pointer: moving
      // down 10 pixels lowers the vertical base by 10.
      if (!isEditing()) {
        Rect client_rect = new Rect(0, 0, getSize().getWidth(), getSize().getHeight());
        boolean isInControlRect = client_rect.isLocatedInRect(aStylusEvent.getPosition());
        
        int theNewHBase = getCurrentHBase();
        int theOrigVBase = getCurrentVBase();
        int theNewVBase = getCurrentVBase() 
                          - (aStylusEvent.getPosition().getYAxis() - _last_draged_point.getYAxis());

        doScrollTo( theNewHBase, theNewVBase );
        
        // When the new base falls outside this Edit's range and the pointer has left the control,
        // the same delta scrolls the parent.
        if ( getParent() != null && 
            (( theNewVBase < 0 ) ||
              ( theNewVBase > getMaxVBoundary() - getSize().getHeight() ))
            && !isInControlRect ) {
          int theOrigParentVBase = getParent().getCurrentVBase();
          int theNewParentHBase = getParent().getCurrentHBase();
          int theNewParentVBase = theOrigParentVBase 
                                  - (aStylusEvent.getPosition().getYAxis() - _last_draged_point.getYAxis());
          
          getParent().doScrollTo(theNewParentHBase, theNewParentVBase);
        }
        
        // Only a move that scrolled the text counts as a drag, so a tap that jitters still opens
        // the editor.
        if ( getCurrentVBase() != theOrigVBase ) {
          _is_draging = true;
        }
        _last_draged_point = aStylusEvent.getPosition();
      }
    }
    else if ( aStylusEvent.getEventType()==StylusEvent.STYLUS_RELEASED ) {
      // Type 1 (up) opens the editor under the same conditions as the keys, plus the hit test.
      // Here the editor string is set after the editor is shown.
      if ( !_is_draging && _handler != null && isInEditorPanel && isFocused() && !isScrolling() && isEditable() ) {
        Point current_pos = getPosition();
        text_top = 0;
        if ( !_name.equals("")  ) {
          text_top = calcNameHeight() + V_PADDING;
        }
        getPositionOnScreen(current_pos);
        
        _handler.setEditorListener(this);
        
        _handler.setEditorTitle(getName());
        _handler.setEditorConstraint(_constraint);

        _handler.setEditorMultiLine((getMaxRows() > 1));
        _handler.setEditorMaxSize(_max_size);
        _handler.setEditorFont(getFont());
        _handler.setEditorPosition(new Point(current_pos.getXAxis() + getEdgeSize() + 2, 
                                             current_pos.getYAxis() + text_top + getEdgeSize() + V_PADDING - 3 + getCurrentVBase())
        );
        _handler.setEditorSize(new Size(current_size.getWidth() - (getEdgeSize() + 2) * 2, 
                                        (getLinePadding() + font_height) * getMaxRows()));
        _handler.setEditorFocus(true);
        _handler.setEditorVisible(true);
        _handler.setEditorString(_constraint.equals(EditConstraint.PASSWORD) ? "" : getText());

        _editing = true;
        
        Enumeration iter = getStateListeners().elements();
        while( iter.hasMoreElements() ) {
          IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
          listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
        }
      }

      // The drag state is always reset on stylus up, whether or not the editor opened.
      _is_draging = false;
      _last_draged_point = new Point(-1, -1);
    }
  }
  
  /** 
   * The Edit paints itself on screen: the name, the frame and,
   * while not editing, the text or hint lines.
   */
  protected void onPaint(UiGraphics graphics) {
    if ( isVisible() ) {
      Size current_size = getSize();
      FontInfo current_font = getFont();
      int font_height = current_font.getHeightInPixel();
      int text_top = 0;
    
      if ( !_name.equals("")  ) {
        text_top = getCurrentVBase();
        
        // draw a name background
        drawNameBackground(graphics,
            new Rect(0, text_top, current_size.getWidth(), calcNameHeight()));
        
        // draw a name text
        graphics.setCurrentColor(getNameFontColor());
        String tmp = UiGraphics.calTextInLine(
            current_font, _name, current_size.getWidth(), 0 );

        // The name is shortened from the end with "..." until it is narrower than the control. If
        // nothing fits, only "..." is left. If the line comes back empty, the loop does not run
        // and the name draws as "".
        if ( !tmp.equals(_name) ) {
          String adjusted = "";
          for ( int idx2 = tmp.length() - 1; idx2>=0; idx2-- ){
            adjusted = tmp.substring(0, idx2) + "...";
            if ( current_font.getStringWidthInPixel(adjusted)
                  < current_size.getWidth() )
              break;
          }
          tmp = adjusted;
        }
        graphics.drawString(tmp, 0, ( calcNameHeight() / 2 ) + text_top, 33 );
        
        text_top = calcNameHeight() + V_PADDING;
      }

      graphics.setCurrentColor(isFocused() ? getFocusEdgeColor() : getNormalEdgeColor());
      
      // The frame is filled in the edge color first. The background is then painted inset by the
      // edge size, leaving an edge-wide border. Reversing the order would hide the border.
      graphics.fillRoundRect(getCurrentHBase(), getCurrentVBase() + text_top,
                        current_size.getWidth(), current_size.getHeight() - text_top, 
                         getEdgeSize(), getEdgeSize());
      
      graphics.setCurrentColor(getBackgroundColor());
      graphics.fillRect(getCurrentHBase() + getEdgeSize(), 
                        getCurrentVBase() + text_top + getEdgeSize(),
                        current_size.getWidth() - getEdgeSize() * 2,
                        current_size.getHeight() - text_top - getEdgeSize() * 2 );
      // _editing is only set true with a handler present. When the editor has been hidden from
      // outside, editing ends here so the text is painted again.
      if ( isEditing() && !_handler.isVisible() ) {
        _handler.setEditorListener(null);
        _handler.setEditorFocus(false);
        _handler.setEditorVisible(false);

        _editing = false;
      }
      
      // While editing, the text is not drawn because the editor covers it.
      if ( !isEditing() ) {
        if ( !_text.equals("") || !_hint.equals("") ) {
          text_top += getEdgeSize() + V_PADDING;
          Rect orig_clip_rect = graphics.getClippingRect();
          Rect this_clip_rect = graphics.getClippingRect();
          
          int scroll_diff = 0;
          // If the parent has scrolled past this control's top, the clip top is pulled up by that
          // amount.
          if ( getParent() != null && getParent().getCurrentVBase() > getPosition().getYAxis() ) {
            scroll_diff = getParent().getCurrentVBase() - getPosition().getYAxis();
          }
      
          this_clip_rect.setTop( this_clip_rect.getTop() + text_top - scroll_diff );
          // The clip height allows only the maximum number of rows. Lines beyond them are cut off.
          this_clip_rect.setHeight( ( getLinePadding() + font_height ) * getMaxRows() );
          graphics.clipRect(this_clip_rect);
      
          graphics.setCurrentColor(getTextFontColor());
          String drawing_text = "";
          if ( _text.equals("") ) {
            drawing_text = _hint;
          }
          else {
            if ( _constraint.equals(EditConstraint.PASSWORD) ) {
              // A password shows a fixed five stars, whatever its length.
              drawing_text = "*****";
            }
            else {
              drawing_text = _text;
            }
          }
          
          // Wrapping uses the inner width minus 8, with lines drawn from edge + 4. Example: width
          // 100 and edge 2 wrap at 88 pixels.
          int text_lines = 
              UiGraphics.calTextLineCount(
                current_font, drawing_text, current_size.getWidth() - getEdgeSize() * 2 - 8);
          
          for( int idx = 0; idx< text_lines; idx ++ ) {
            // Lines outside the visible range are skipped, but text_top still advances for them.
            if ( isLineOnScreen(font_height, text_top) ) {
              // draw a text line
              String tmp = UiGraphics.calTextInLine(current_font, drawing_text,
                                 current_size.getWidth() - getEdgeSize() * 2 - 8, idx );
              graphics.drawString(tmp, getEdgeSize() + 4, 
                                  text_top, 3 );
            }
      
            text_top += font_height;
            text_top += getLinePadding();
          }
        
          // The caller's clip is put back, so later painting is not limited to the text rows.
          graphics.setClippingRect(orig_clip_rect);
        }
      }
    }
  }
  
  /** 
   * Relayout the Edit and return the boundry size of the
   * current Edit view.
   */
  protected Size onLayout() {
    Size max_boundry = new Size(0, 0);
    Size current_size = getSize();
    FontInfo current_font = getFont();
    int total_height = 0, font_height = current_font.getHeightInPixel();
    
    // Only _text is measured, not the hint, so a long hint never makes the Edit scrollable.
    int line_count = UiGraphics.calTextLineCount(current_font, _text,
        current_size.getWidth() - getEdgeSize() * 2 - 8 );
    total_height += _name.equals("") ? 0 : calcNameHeight();
    total_height += !_name.equals("") ? V_PADDING : 0;
    
    total_height += getEdgeSize() + V_PADDING;
    
    total_height += getLinePadding() * line_count;
    total_height += line_count * font_height + V_PADDING;
    
    total_height += getEdgeSize();
    
    // A zero-size boundary means the content fits. Otherwise the full content height is reported,
    // e.g. 10 lines of font 16 with edge 2 and no name give 6 + 190 + 4 + 2 = 202.
    if ( current_size.getHeight() < total_height ) {
      max_boundry.setWidth( current_size.getWidth() );
      max_boundry.setHeight( total_height );
    }
    return max_boundry;    
  }
  
  /** 
   * Hides the underlying editor when the focused Edit
   * is going to be scrolled.
   * @see com.zalteno.lcdui.UiControl#onStartToScroll()
   */
  protected void onStartToScroll() {
    // Scrolling a focused Edit closes the editor, since its screen position would no longer match.
    // Clearing _editing lets the text paint again.
    if ( _handler != null && isFocused() ) {
      _handler.setEditorListener(null);
      _handler.setEditorFocus(false);
      _handler.setEditorVisible(false);

      _editing = false;
    }
  }
  
  /** 
   * Hides the underlying editor while the focused Edit
   * is scrolling.
   * @see com.zalteno.lcdui.UiControl#onScrolling()
   */
  protected void onScrolling() {
    if ( _handler != null && isFocused() ) {
      _handler.setEditorListener(null);
      _handler.setEditorFocus(false);
      _handler.setEditorVisible(false);

      _editing = false;
    }
  }

  private boolean isLineOnScreen(int aFontHeight, int aLineTop) {

    Size current_size = getSize();
    Size line_size = new Size(current_size.getWidth(), aFontHeight);
    Point line_position = new Point(0, aLineTop);
    // This is an inclusive overlap test. A line touching the visible area's edge still counts as
    // on screen.
    return ( 
        line_position.getXAxis() + line_size.getWidth() >= getCurrentHBase() &&
        line_position.getXAxis() <= getCurrentHBase() + current_size.getWidth() &&
        line_position.getYAxis() + line_size.getHeight() >= getCurrentVBase() &&
        line_position.getYAxis() <= getCurrentVBase() + current_size.getHeight() );
  }

  private int getLinePadding() {
    FontInfo current_font = getFont();
    
    // Padding grows with the font: heights below 17 get 3, up to 33 get 4, and 34 or more get 5.
    return current_font.getHeightInPixel() >= 34 ? 5
                : current_font.getHeightInPixel() >= 17 ? 4 : 3;
  }
  
  /**
   * Draw background of the name.
   */
  protected void drawNameBackground(UiGraphics aGraphics, Rect aBoundary) {
  }
  
  /**
   * Height of the name panel in pixels.
   */
  protected int calcNameHeight() {
    // Subclasses may override this with drawNameBackground to give the name strip its own height
    // and look.
    return getFont().getHeightInPixel();
  }
}
