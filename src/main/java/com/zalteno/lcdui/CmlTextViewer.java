/*
 * Shows a message as wrapped text in which embedded link and dagoda tags become focusable Link
 * sub-items. setMessage filters the text, then parseLinksInLoadedMessage removes each tag and
 * records the link's character range in the stripped text. onLayout wraps that text into
 * _message_lines and gives each link the pieces of those lines it covers, with their positions.
 * onPaint draws only the text outside link ranges and then lets each on-screen Link paint itself,
 * so the range tests in onLayout and onPaint must stay identical or text is drawn twice or lost.
 * Up and down keys move focus among visible links or scroll, and link selections go to the
 * listener given at construction.
 */
package com.zalteno.lcdui;

import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.util.TagUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CmlTextViewer extends UiComposite implements ILinkListener{
  /**
   * Holds the message after the parser has removed the tags; every Link's start and end index
   * points into this string, not into the text passed to setMessage.
   */
  private String  _message_text = "";
  private String _message_attached_folder = "";
  private Vector _message_links = new Vector();
  /**
   * Wrapped lines from the last onLayout; an empty vector while the text is non-empty makes
   * onPaint lay out first.
   */
  private Vector _message_lines = new Vector();
  private ColorInfo _text_color = new ColorInfo(0,0,0);
  private ColorInfo _text_background_color = new ColorInfo(0,0,0,255);
  private ColorInfo _link_color = new ColorInfo(0,0,255);
  private ColorInfo _link_focus_color = new ColorInfo(255,0,0);
  /**
   * May be null, in which case onLinkSelected drops the selection.
   */
  private ILinkListener _listener = null;   
  /**
   * Vertical gap in pixels between consecutive lines; it is never added after the last line.
   */
  private int _padding_between_line = 3;
  private int _padding_left = 0;
  private int _padding_right = 0;
  private int _padding_top = 0;
  private int _padding_bottom = 0;
  
  public CmlTextViewer(ILinkListener aListener){
    _listener = aListener;
  }
  
  /**
   * The folder path is trimmed in setMessage, so it must not be null here.
   */
  public CmlTextViewer(ILinkListener aListener, String aMesage, String aAttachedFolderPath){
    _listener = aListener;
    setMessage(aMesage, aAttachedFolderPath);
  }
  
  public void setMessageColor(ColorInfo aColor, ColorInfo aBackgroundColor){
    _text_color = aColor;
    _text_background_color = aBackgroundColor;
    // Each setter that changes appearance tells every registered state listener CONTROL_CHANGED
    // after storing the new values.
    Enumeration iter = getStateListeners().elements();
    while(iter.hasMoreElements()){
      IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }      
  }

  public void setLinkColor(ColorInfo aColor, ColorInfo aFocusedColor){
    _link_color = aColor;
    _link_focus_color = aFocusedColor;
    // Only links that already exist are recolored here; links parsed later pick up whatever colors
    // are current at parse time.
    Link link;
    for(int idx=0;idx<_message_links.size();idx++){
      link = (Link)_message_links.elementAt(idx);
      link.setNormalFontColor(getLinkColor());
      link.setFocusFontColor(getLinkFocusedColor());
    }  

    Enumeration iter = getStateListeners().elements();
    while(iter.hasMoreElements()){
      IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }    
  }
  
  public ColorInfo getMessageColor(){
    return _text_color;
  }

  public ColorInfo getMessageBackgroundColor(){
    return _text_background_color;
  }

  public ColorInfo getLinkColor(){
    return _link_color;
  }
  
  public ColorInfo getLinkFocusedColor(){
    return _link_focus_color;
  }
  
  public void setPaddings(int aPaddingLeft, int aPaddingTop, int aPaddingRight, int aPaddingBottom, int aPaddingBetweenLine){
    _padding_left = aPaddingLeft;
    _padding_top = aPaddingTop;
    _padding_right = aPaddingRight;
    _padding_bottom = aPaddingBottom;
    _padding_between_line = aPaddingBetweenLine;
    // Paddings feed the wrap width and the fragment positions in onLayout, so layout is redone
    // before listeners are notified.
    relayout();
    Enumeration iter = getStateListeners().elements();
    while(iter.hasMoreElements()){
      IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }  
  }
  
  public int getPaddingLeft(){
    return _padding_left;
  }
  
  public int getPaddingTop(){
    return _padding_top;
  }
  
  public int getPaddingRight(){
    return _padding_right;
  }
  
  public int getPaddingBottom(){
    return _padding_bottom;
  }
  
  public int getPaddingBetweenLine(){
    return _padding_between_line;
  }

  public void setMessage(String aMessage, String aAttachedFolderPath){
    _message_text = "";
    int idx;
    // Old links are detached from the sub-item list before the new message is parsed, so the
    // previous message's links never stay focusable.
    if(_message_links!=null){
      for(idx=0;idx<_message_links.size();idx++){
        super.removeSubItem((Link)_message_links.elementAt(idx), false, false);
      }
      _message_links.removeAllElements();
    }

    _message_text = UiGraphics.filterUnsupportedChars(aMessage);
    // trim() makes a null path throw a NullPointerException.
    _message_attached_folder = FileAccess.verifyFilePath(aAttachedFolderPath.trim());
    // Must follow the two assignments above: the parser reads _message_text and
    // _message_attached_folder, and it rewrites _message_text without the tags.
    _message_links  = parseLinksInLoadedMessage();
    // Drops the previous message's lines so that nothing paints them against the new text.
    _message_lines = new Vector();
    for(idx=0;idx<_message_links.size();idx++){
      ((Link)_message_links.elementAt(idx)).setFont(getFont());
      super.addSubItem((Link)_message_links.elementAt(idx), false, false);
    }
    relayout();
    Enumeration iter = getStateListeners().elements();
    while(iter.hasMoreElements()){
      IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
      listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
    }  
  }
  
  public String getAttachedFolderPath(){
    return _message_attached_folder;
  }  
  
  public void setPosition(Point aPoint){
    // The public overloads always ask for relayout and notification.
    setPosition(aPoint, true, true);  
  }
  
  protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify){
    super.setPosition(aPoint, aRelayout, aNotify);
  }    
  
  public void setSize(Size aSize){
    setSize(aSize, true, true);  
  }
  
  protected void setSize(Size aSize, boolean aRelayout, boolean aNotify){
    super.setSize(aSize, aRelayout, aNotify);
  }
  
  /**
   * With a positive limit the width is the limit itself and only the height is measured; for
   * example, 3 wrapped lines of a 12-pixel font with top 2, bottom 2 and a line gap of 3 give
   * 2+36+6+2 = 46.
   */
  public Size getMinimumSize(int aLimitedWidth){
    FontInfo current_font = getFont();
    Size size;
    if (aLimitedWidth<=0){
      // A limit of zero or less measures the whole message as one unwrapped line.
      size = new Size(getPaddingLeft()+UiGraphics.calcTextWidthInPixels(current_font, _message_text)+getPaddingRight(), getPaddingTop()+UiGraphics.calcTextHeightInPixels(current_font)+getPaddingBottom());
    }else{
      int total_width = aLimitedWidth;
      int total_height = 0;  
      // Lines are wrapped to the width left between the side paddings, as onLayout does.
      aLimitedWidth = aLimitedWidth - (getPaddingLeft()+getPaddingRight());
      total_height += getPaddingTop();
      Vector lines = UiGraphics.createTextLineTable(current_font, _message_text, aLimitedWidth);
      // An empty line table adds no text height, leaving only the top and bottom paddings.
      if (lines.size()==1){
        total_height += UiGraphics.calcTextHeightInPixels(current_font);
      }else if (lines.size()>1){
        total_height += lines.size()*UiGraphics.calcTextHeightInPixels(current_font);
        total_height += (lines.size()-1)*getPaddingBetweenLine();
      }
      total_height += getPaddingBottom();
      size = new Size(total_width, total_height);
    }
    return size;
  }
  
  /**
   * Up and down move focus through the on-screen links in reading order; when there is no further
   * link in that direction, the view scrolls by two thirds of its height instead.
   */
  protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState){
    Vector shown_items;
    boolean handled;
    int idx;
    int current_vbase;
    int limit_vbase;
    int viewer_height;
  
    handled = false;
    if(keyCode.equals(KeyCode.KEY_UP)){
      if(keyState.equals(KeyState.KEY_PRESSED)||
         keyState.equals(KeyState.KEY_REPEATED)){
        int focused_idx = -1;
        shown_items = getSelectableItemsOnCurrentScreenBySequence();
        for(idx=0;idx<shown_items.size();idx++){
          if(((UiControl)shown_items.elementAt(idx)).isFocused()){
            focused_idx = idx;
            break;  
          }  
        }
        // When no visible link has focus, Up starts from the bottommost one.
        if(focused_idx==-1 && shown_items.size() > 0){
          ((UiControl)shown_items.elementAt(shown_items.size()-1)).setFocus(true);
          this.scrollToSubItem((UiControl)shown_items.elementAt(shown_items.size()-1));
          handled = true;  
        }else if(focused_idx>0){
          ((UiControl)shown_items.elementAt(focused_idx-1)).setFocus(true);  
          scrollToSubItem((UiControl)shown_items.elementAt(focused_idx-1));
          handled = true;
        }else if(getCurrentVBase()>0){
          current_vbase = getCurrentVBase();
          viewer_height = getSize().getHeight();
          current_vbase = current_vbase - (2*viewer_height)/3;
          if(current_vbase < 0)
            current_vbase = 0;
          scrollTo(getCurrentHBase(), current_vbase);
          handled = true;
        }    
      }          
    }else if(keyCode.equals(KeyCode.KEY_DOWN)){
      if(keyState.equals(KeyState.KEY_PRESSED)||
         keyState.equals(KeyState.KEY_REPEATED)){
        int focused_idx = -1;  
        shown_items = getSelectableItemsOnCurrentScreenBySequence();
        for(idx=0;idx<shown_items.size();idx++){
          if(((UiControl)shown_items.elementAt(idx)).isFocused()){
            focused_idx = idx;
            break;  
          }  
        }
        // When no visible link has focus, Down starts from the topmost one.
        if(focused_idx==-1  && shown_items.size() > 0){
          ((UiControl)shown_items.elementAt(0)).setFocus(true);
          this.scrollToSubItem((UiControl)shown_items.elementAt(0));
          handled = true;  
        }else if(focused_idx<shown_items.size()-1){
          ((UiControl)shown_items.elementAt(focused_idx+1)).setFocus(true);
          this.scrollToSubItem((UiControl)shown_items.elementAt(focused_idx+1));
          handled = true;
        }else if(getCurrentVBase() < (getMaxVBoundary()-getSize().getHeight())){
          current_vbase = getCurrentVBase();
          limit_vbase = getMaxVBoundary();
          viewer_height = getSize().getHeight();
          current_vbase = current_vbase + (2*viewer_height)/3;
          if(current_vbase > (limit_vbase-viewer_height))
            current_vbase = limit_vbase - viewer_height;
          scrollTo(getCurrentHBase(), current_vbase);
          handled = true;
        }    
      }          
    }
    
    // Reporting not consumed at the top or bottom lets the key go elsewhere.
    return (handled ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED);        
  }; 
  
  protected void doStylusEvent(StylusEvent aStylusEvent){
    Size current_size = getSize();
    Rect current_rect = new Rect(0, 0, current_size.getWidth(), current_size.getHeight());
    // The hit test uses a rectangle at (0,0) with the control's size, so the event position is
    // taken as relative to this control.
    boolean isInItem = current_rect.isLocatedInRect(aStylusEvent.getPosition());
    
    if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED &&
        isInItem &&
        isVisible() &&
        !isFocused())
      setFocus(true);   
  }
  
  protected void onPaint(UiGraphics aGraphics){
    // Lays out on first paint when setMessage stored text but no lines exist yet.
    if(_message_lines.size()==0 && !_message_text.equals(""))
      onLayout();
    
    int line_top = 0;
    int line_left = 0;
    FontInfo current_font = getFont();
    Size current_size = getSize();
    int line_start_index;
    int line_end_index;
    boolean line_start_in_link;
    boolean line_end_in_link;
    boolean line_embrace_link;
    int sub_start_index = 0;
    int sub_end_index = 0;
    int index_in_message = 0;
    String line;
    String sub_string;
    
    line_top += getPaddingTop();
    line_left += getPaddingLeft();
    for(int idx=0;idx<_message_lines.size();idx++){
      line = (String)_message_lines.elementAt(idx);
      aGraphics.setCurrentColor(getMessageBackgroundColor());
      // The background covers only the measured width of the line's text, one font height tall.
      aGraphics.fillRect(line_left, line_top, current_font.getStringWidthInPixel(line), current_font.getHeightInPixel());
      // Offsets into the stripped message come from summing the lengths of the previous lines, so
      // they line up only if the wrapped lines together reproduce the message character for
      // character.
      line_start_index = index_in_message;
      line_end_index = index_in_message + line.length(); 
      
      // find the part of this line covered by a link; the links paint that part themselves
      sub_start_index = 0;
      sub_end_index = 0;
      // Each link that touches the line overwrites the range, so when several links share a line
      // the last one in _message_links sets the excluded part.
      for(int link_idx=0;link_idx<_message_links.size();link_idx++){
        int link_start_index = ((Link)_message_links.elementAt(link_idx)).getTextStartIndexInOriginalContent();
        int link_end_index = ((Link)_message_links.elementAt(link_idx)).getTextEndIndexInOriginalContent();
        line_start_in_link = (line_start_index>=link_start_index)&&(line_start_index<link_end_index);
        line_end_in_link = (line_end_index>=link_start_index)&&(line_end_index<link_end_index);
        line_embrace_link = (line_start_index<link_start_index)&&(line_end_index>=link_end_index);
        // For example, a line covering message indices 10 to 30 and a link covering 25 to 40 gives
        // sub_start_index 15 and sub_end_index 20, so only line[0..15) is drawn here.
        if(line_start_in_link || line_end_in_link){
          if(line_start_in_link)
            sub_start_index = 0;
          else
            sub_start_index = link_start_index - line_start_index;
          if(line_end_in_link)
            sub_end_index = line.length();
          else
            sub_end_index = link_end_index - line_start_index;  
        }else if(line_embrace_link){
          sub_start_index = link_start_index - line_start_index;
          sub_end_index = link_end_index - line_start_index;  
        }
      }
        
      index_in_message = line_end_index;
         
      // A 0/0 range means no link part on this line, so the whole line is drawn.
      if(sub_start_index == 0 && sub_end_index == 0){
        if(isLineOnScreen(current_font, line_top)){
          aGraphics.setCurrentColor(getMessageColor());
          aGraphics.setCurrentFont(current_font);
          // The last line is drawn plainly; earlier lines use expanded mode over the full width
          // between the paddings.
          if(idx==_message_lines.size()-1)
            aGraphics.drawString(line, line_left, line_top, 3);
          else
            aGraphics.drawStringByExpandedMode(line, line_left, line_top, (current_size.getWidth()-getPaddingLeft()-getPaddingRight())); 
        }
      }else{
        aGraphics.setCurrentColor(getMessageColor());
        aGraphics.setCurrentFont(current_font);
        // Text before the link part is drawn from the left padding.
        if(sub_start_index>0){
          sub_string = line.substring(0, sub_start_index);
          if(isLineOnScreen(current_font, line_top))          
            aGraphics.drawString(sub_string, getPaddingLeft(), line_top, 3);
        }  
        // Text after the link part starts at the pixel width of everything up to sub_end_index,
        // and its expanded width shrinks by that amount.
        if(sub_end_index<line.length())
          sub_string = line.substring(sub_end_index);
        else
          sub_string = "";
        if(sub_string.length()>0 && isLineOnScreen(current_font, line_top)){
          if(idx==_message_lines.size()-1)
            aGraphics.drawString(sub_string, getPaddingLeft() + current_font.getStringWidthInPixel(line.substring(0,sub_end_index)), line_top, 3);
          else
            aGraphics.drawStringByExpandedMode(sub_string, getPaddingLeft() + current_font.getStringWidthInPixel(line.substring(0,sub_end_index)), line_top, (current_size.getWidth()-getPaddingLeft()-getPaddingRight()-current_font.getStringWidthInPixel(line.substring(0,sub_end_index)))); 
        }             
      } 
      
      // Advances the same way onLayout does, so painted lines match the link fragment positions.
      line_top += current_font.getHeightInPixel();
      if(idx<_message_lines.size()-1)
        line_top += getPaddingBetweenLine();
    }
      
    // Links are painted after the text so their fragments lie on top of the background fill.
    for(int idx=0;idx<_message_links.size();idx++){
      if(isSubItemOnScreen((Link)_message_links.elementAt(idx)))
        ((Link)_message_links.elementAt(idx)).paint(aGraphics);
    } 
  } 
  
  /**
   * Returns the content extent: the current width and the height of all wrapped lines plus
   * paddings and gaps, or 0x0 for an empty message.
   */
  protected Size onLayout(){
    Size max_boundry;
    int index_in_message;
    String line_text = "";
    String link_text = "";
    Link link;
    if(!_message_text.equals("")){
      max_boundry = new Size();
      Size current_size = getSize();
      FontInfo current_font = getFont();
      max_boundry.setWidth(current_size.getWidth());
      max_boundry.setHeight(current_size.getHeight());
            
      int total_height = 0;
      int line_start_index;
      int line_end_index;
      boolean line_start_in_link;
      boolean line_end_in_link;
      boolean line_embrace_link;
      int sub_start_index = 0;
      total_height += getPaddingTop();
      // Removes fragments from the previous layout; without this, each relayout would add
      // duplicate lines to every link.
      for(int link_idx=0;link_idx<_message_links.size();link_idx++){
        ((Link)_message_links.elementAt(link_idx)).clearAllLines();
      }
      // Wraps to the inner width, matching getMinimumSize and the expanded drawing in onPaint.
      _message_lines = UiGraphics.createTextLineTable(current_font, _message_text, current_size.getWidth()-getPaddingLeft()-getPaddingRight());
      index_in_message = 0;
      for(int idx=0;idx<_message_lines.size();idx++){
        line_text = (String)_message_lines.elementAt(idx);
        line_start_index = index_in_message;
        line_end_index = index_in_message + line_text.length(); 
        
        sub_start_index = 0;
        for(int link_idx=0;link_idx<_message_links.size();link_idx++){
          link = (Link)_message_links.elementAt(link_idx);
          link_text = "";
          int link_start_index = link.getTextStartIndexInOriginalContent();
          int link_end_index = link.getTextEndIndexInOriginalContent();
          line_start_in_link = (line_start_index>=link_start_index)&&(line_start_index<link_end_index);
          line_end_in_link = (line_end_index>=link_start_index)&&(line_end_index<link_end_index);
          line_embrace_link = (line_start_index<link_start_index)&&(line_end_index>=link_end_index);
          if(line_start_in_link || line_end_in_link){
            if(line_start_in_link)
              sub_start_index = 0;
            else
              sub_start_index = link_start_index - line_start_index;
            // Same range tests as onPaint; the fragment runs to the line end when the line ends
            // inside the link, otherwise to the link end.
            link_text = line_text.substring(sub_start_index,(line_end_in_link ? line_text.length() : (link_end_index - line_start_index)));
          }else if(line_embrace_link){
            sub_start_index = link_start_index - line_start_index;
            link_text = line_text.substring(sub_start_index, (link_end_index - line_start_index));
          }
          if(!link_text.equals("")){
            // The fragment's x is the left padding plus the pixel width of the line text before
            // it, and its y is the content height reached so far, both in the same coordinates as
            // onPaint's line_top.
            link.addTextLine(new Point(getPaddingLeft() + current_font.getStringWidthInPixel(line_text.substring(0, sub_start_index)), total_height), link_text);
          }
        }
          
        index_in_message = line_end_index;
        
        total_height += current_font.getHeightInPixel();
        
        if(idx<_message_lines.size()-1)  
          total_height += getPaddingBetweenLine();
      }
      
      // Only after every line is processed does each link know all its fragments, so positioning
      // and sizing happen here.
      for(int link_idx=0;link_idx<_message_links.size();link_idx++){
        link = (Link)_message_links.elementAt(link_idx);
        link.adjustPositionToTlOfLines();
        link.setSize(link.getMinimumSize(0));
      }
      
      
      total_height += getPaddingBottom();
      max_boundry.setHeight(total_height);
    }else{
      max_boundry = new Size(0, 0);    
    }
    return max_boundry;
  }
  
  /**
   * Returns the visible, on-screen links sorted top to bottom by insertion. On the same y, a link
   * goes before an existing one if it is no taller and lies no further right. Other sub-items are
   * ignored.
   */
  private Vector getSelectableItemsOnCurrentScreenBySequence(){
    Vector shown_items = new Vector();
    Enumeration enumlet = getSubItems().elements();
    UiControl control;
    while(enumlet.hasMoreElements()){
      control =(UiControl)enumlet.nextElement();
      if(control instanceof Link){
        if(control.isVisible()&&isSubItemOnScreen(control)){
          Point control_pos = control.getPosition();
          Size control_size = control.getSize();
          boolean inserted = false;
          // Insertion sort: a link goes before the first entry that is lower on screen, or that
          // sits at the same y and is at least as tall and not further left.
          for(int idx=0;idx<shown_items.size();idx++){
            UiControl shown_control = (UiControl)shown_items.elementAt(idx);
            Point shown_pos = shown_control.getPosition();
            Size shown_size = shown_control.getSize();
            if(control_pos.getYAxis()<shown_pos.getYAxis()){
              shown_items.insertElementAt(control, idx);
              inserted = true;
              break;  
            }else if((control_pos.getYAxis()==shown_pos.getYAxis())&&
               ((control_size.getHeight()<=shown_size.getHeight())&&(control_pos.getXAxis()<=shown_pos.getXAxis()))){
              shown_items.insertElementAt(control, idx);
              inserted = true;  
              break;
            }
          }
          // A link that no entry outranks goes to the end.
          if(!inserted)
            shown_items.addElement(control);  
        }  
      }
        
    }
      
    return shown_items;
  }
  
  /**
   * Finds each link or dagoda tag, turns it into a Link, and removes the tag markup from
   * _message_text, keeping the inner text. Indices of links already found stay valid because every
   * later edit happens after their end. For example, "ab<link x>cd</link>ef" becomes "abcdef" with
   * one Link covering indices 2 to 4 ("cd").
   */
  private Vector parseLinksInLoadedMessage(){
    Vector links = new Vector();
    int idx;
    String tag_content;
    String tag_name;
    String tail_tag_name;
    Hashtable tag_attrs;
    int start_idx = 0;
    int end_idx;
    int tail_end_idx;
    int tail_start_idx;
    boolean found_left_matched_tag;
    boolean found_right_matched_tag;
    while(true){
      // Searches from start_idx, which always lies in the already rewritten text.
      start_idx = _message_text.indexOf("<", start_idx);
      if (start_idx < 0)
        break;
      // only spaces may stand between "<" and the tag name
      int link_tag_idx = start_idx + 1;
      while (link_tag_idx < _message_text.length() && _message_text.charAt(link_tag_idx) == ' ')
        link_tag_idx++;
      // a "<" not followed by "link" or "dagoda" is plain text, so scanning moves past it
      if (!_message_text.startsWith("link", link_tag_idx) && !_message_text.startsWith("dagoda", link_tag_idx)) {
        // Moves one character past a plain "<".
        start_idx++;
        continue;
      }

      // tag_content begins with the "<" at start_idx.
      end_idx = _message_text.indexOf(">", start_idx);
      if (end_idx >= 0) {
        tag_content = _message_text.substring(start_idx, end_idx + 1);
        tag_attrs = new Hashtable();
        try {
          // parseTag fills tag_attrs and returns the tag name; a name such as "linkx" passes the
          // prefix check above but fails the equality test here, and scanning then moves past the
          // whole tag.
          tag_name = TagUtil.parseTag(tag_content, tag_attrs);
          if (tag_name.equals("link") || tag_name.equals("dagoda")) {
            // Tags not ending in "/>" need a matching closing tag; a self-closing tag makes an
            // empty link.
            if (!(tag_content.endsWith("/>"))) {
              tail_tag_name = "/" + tag_name;
              tail_start_idx = end_idx + 1;
              tail_end_idx = -1;
              int tail_close_idx = -1;
              // Finds candidates for "/name" after the opening tag; a candidate counts only if
              // spaces alone separate it from a "<" before it and a ">" after it.
              int next_start_idx = _message_text.indexOf(tail_tag_name, tail_start_idx);
              // look for "<" + spaces + "/tag" + spaces + ">"
              while (next_start_idx >= 0) {
                found_right_matched_tag = false;
                // Scans forward over spaces; in the example, "/link" at index 13 reaches ">" at
                // 18.
                for (idx = next_start_idx + tail_tag_name.length(); idx < _message_text.length(); idx++) {
                  if (_message_text.charAt(idx) == '>') {
                    found_right_matched_tag = true;
                    tail_close_idx = idx;
                    break;
                  }
                  if (_message_text.charAt(idx) != ' ')
                    break;
                }

                if (!(found_right_matched_tag))
                {
                  // No ">" after the candidate, so the search moves to the next occurrence.
                  next_start_idx = _message_text.indexOf(tail_tag_name, tail_tag_name.length() + next_start_idx);
                  continue;
                }

                found_left_matched_tag = false;
                // Scans back over spaces but never before tail_start_idx, so the closing "<" must
                // come after the opening tag; in the example it is found at 12.
                for (idx = next_start_idx - 1; idx >= tail_start_idx; idx--) {
                  if (_message_text.charAt(idx) == '<') {
                    found_left_matched_tag = true;
                    next_start_idx = idx;
                    break;
                  }
                  if (_message_text.charAt(idx) != ' ')
                    break;
                }

                if (found_left_matched_tag) {
                  tail_end_idx = next_start_idx;
                  break;
                }

                next_start_idx = _message_text.indexOf(tail_tag_name, tail_tag_name.length() + next_start_idx);
              }

              // In the example, 18 - 12 + 1 = 7, the length of "</link>".
              int tail_tag_length = tail_close_idx - next_start_idx + 1;
              // With no valid closing tag, no Link is made, the opening tag stays in the text, and
              // scanning resumes after it.
              if (tail_end_idx >= 0) {
                tag_content = tag_content + _message_text.substring(tail_start_idx, tail_end_idx + tail_tag_length);
                // The link keeps the full source, opening tag through closing tag, and its range
                // in the stripped text; in the example, start 2 and end 12 - 10 + 2 = 4.
                Link link = new Link(tag_content, tag_name, tag_attrs, _message_text.substring(tail_start_idx, tail_end_idx), start_idx, tail_end_idx - tail_start_idx + start_idx, this._message_attached_folder);

                link.setFocusFontColor(getLinkFocusedColor());
                link.setNormalFontColor(getLinkColor());
                link.setVisible(true);
                link.setLinkListener(this);
                links.addElement(link);
                // Keeps the text before the tag, the inner text, and the text after the closing
                // tag.
                String new_text = _message_text.substring(0, start_idx) + _message_text.substring(tail_start_idx, tail_end_idx) + _message_text.substring(tail_end_idx + tail_tag_length);

                _message_text = new_text;
                // Scanning resumes right after the inner text (index 4 in the example), so tags
                // inside a link's text are not parsed.
                end_idx = tail_end_idx - tail_start_idx + start_idx - 1;
              }
            } else {
              // A self-closing tag becomes a link with empty text whose start and end both equal
              // the tag position.
              Link link = new Link(tag_content, tag_name, tag_attrs, "", start_idx, start_idx, this._message_attached_folder);

              link.setFocusFontColor(getLinkFocusedColor());
              link.setNormalFontColor(getLinkColor());
              link.setVisible(true);
              link.setLinkListener(this);
              links.addElement(link);
              String new_text = _message_text.substring(0, start_idx) + _message_text.substring(end_idx + 1);

              _message_text = new_text;
              // The tag is gone, so scanning resumes at start_idx, the character that followed it.
              end_idx = start_idx - 1;
            }
          }
        } catch (Exception e) {
          // On a parse failure, the error is logged with the raw tag text and scanning moves one
          // character past the "<".
          start_idx++;
          Logger.instance().logErr(getClass(), "Failed to parse \"" + tag_content + "\"! (" + e.getMessage() + ")");
          continue;
        }

        // Continues at the character after the last consumed position.
        start_idx = end_idx + 1;
      }
      else
      {
        start_idx++;
      }
    }
  
    return links;
  }
  
  /**
   * Each parsed Link has this viewer as its listener, so selections reach the outer listener
   * through here.
   */
  public void onLinkSelected(Link aLink){
    if(_listener!=null)
      _listener.onLinkSelected(aLink);
  }
  
  /**
   * Treats the line as a full-width band at content y aLineTop and tests overlap with the
   * viewport, edges included; for example, with vbase 100, height 90 and a 12-pixel font, a line
   * at 80 is hidden (92 < 100) and a line at 95 is shown.
   */
  private boolean isLineOnScreen(FontInfo aFont, int aLineTop){
    Size current_size = getSize();
    Size line_size = new Size(current_size.getWidth(), aFont.getHeightInPixel()); 
    Point line_position = new Point(0, aLineTop);
    return (((line_position.getXAxis()+line_size.getWidth())>=getCurrentHBase()) &&
            (line_position.getXAxis()<=(getCurrentHBase()+current_size.getWidth()))) &&
           (((line_position.getYAxis()+line_size.getHeight())>=getCurrentVBase()) &&
            (line_position.getYAxis()<=(getCurrentVBase()+current_size.getHeight())));  
  }
 
}
