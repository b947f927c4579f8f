/*
 * Base class for screen controls that keeps each control's position, size, font, focus and
 * visibility, tells registered listeners about changes, scrolls its content inside boundaries set
 * by layout, routes key and stylus input to subclasses, and paints through a clipped, shifted
 * graphics context. State setters follow one pattern: compare with the old value, store it, call
 * relayout (which asks the subclass's onLayout for the content size and stores it as the
 * horizontal and vertical boundaries), then notify listeners. scrollTo clamps a target and hands
 * it to the inner UiScroller, whose timer task moves toward it in halving steps through
 * doScrollTo, which updates the current bases and fires SCROLL_CHANGED. Stylus input passes
 * through scroll-bar dragging, then double-click tracking, and only then reaches the subclass.
 */
package com.zalteno.lcdui;

import com.norretix.util.basic.DateTime;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Subclasses supply doKeyEvent, doStylusEvent, onPaint, onLayout and getMinimumSize. Outside
 * callers use the public setters, scrollTo, onKeyEvent, onStylusEvent and paint.
 */
abstract public class UiControl {
	
    /**
     * Moves the scroll bases step by step towards a target position.
     */
    class UiScroller {
    	/**
    	 * The from values are the animation's current step and are overwritten on every tick. The
    	 * to values are the fixed target set by setScrolling.
    	 */
    	private int _from_hbase;
    	private int _from_vbase;
    	private int _from_zbase;
    	private int _to_hbase;
    	private int _to_vbase;
    	private int _to_zbase;
        /**
         * Non-null exactly while an animation is scheduled. isScrolling reports this.
         */
        private TimerTask _executing_task;
        /**
         * Created lazily by execute and dropped by cancelScrolling, so a control that is not
         * scrolling holds no timer thread.
         */
        private Timer _periodic_timer;
        
        public UiScroller() {
            this._from_hbase = this._from_vbase = this._from_zbase = this._to_hbase
                    = this._to_vbase = this._to_zbase = 0;
            // The Timer and its background thread exist only while a scroll is running.
            _periodic_timer = null;
            _executing_task = null;
        }
        
        /**
         * Called by scrollTo before a new animation starts, and by the timer task itself once from
         * equals to on all three axes. Cancelling the Timer as well as the task lets its thread
         * finish. The next execute then builds a new Timer.
         */
        public synchronized void cancelScrolling() {
            if(_executing_task != null) {
                _executing_task.cancel();
            }
            _executing_task = null;
            if(_periodic_timer != null) {
                _periodic_timer.cancel();
            }
            _periodic_timer = null;
        }
        
        /**
         * Not synchronized. scrollTo calls it only after cancelScrolling and before execute, so
         * the task that reads these fields is not yet scheduled when they change.
         */
        public void setScrolling(int fromHBase, int fromVBase, int fromZBase,
                                 int toHBase, int toVBase, int toZBase) {
            _from_hbase = fromHBase;
            _from_vbase = fromVBase;
            _from_zbase = fromZBase;
            _to_hbase = toHBase;
            _to_vbase = toVBase;
            _to_zbase = toZBase;
        }
        
        /**
         * True from execute until cancelScrolling. UiControl.isScrolling also checks the parent
         * chain.
         */
        public boolean isScrolling() {
            return _executing_task != null;
        }
        
        /**
         * Each tick moves every axis halfway from the current step toward the target. Example
         * going from 0 to 100: 50, 75, 87, 93, 96, 98, 99, then 100. On the next tick all axes are
         * equal and the task cancels itself. Going from 100 to 0: 50, 25, 12, 6, 3, 1, 0.
         */
        public synchronized void execute() {
            if(_executing_task != null)
                _executing_task.cancel();
            _executing_task = null;
            _executing_task = new TimerTask() {
                    public void run() {
                        // Only when all three axes have arrived does the task stop. Otherwise an
                        // axis that is already done stays at its value, because its midpoint
                        // equals itself and the snap below sets it to the target again.
                        if(getFromHBase() == getToHBase() && getFromVBase() == getToVBase() && getFromZBase() == getToZBase()) {
                            cancelScrolling();
                        } else {
                            int new_hbase = (getFromHBase() + getToHBase()) / 2;
                            int new_vbase = (getFromVBase() + getToVBase()) / 2;
                            int new_zbase = (getFromZBase() + getToZBase()) / 2;
                            // Integer halving stalls one short when moving upward, since
                            // (99+100)/2 is 99. In that case the step jumps straight to the
                            // target. Without this the animation would never end.
                            if(new_hbase == getFromHBase()) {
                                new_hbase = getToHBase();
                            }
                            if(new_vbase == getFromVBase()) {
                                new_vbase = getToVBase();
                            }
                            if(new_zbase == getFromZBase()) {
                                new_zbase = getToZBase();
                            }
                            
                            // doScrollTo clamps again against the boundaries in force at this
                            // moment and notifies listeners. The from fields keep the unclamped
                            // step, so the animation still converges on the to values. This runs
                            // on the timer thread, not the caller's.
                            doScrollTo(new_hbase, new_vbase, new_zbase);
                            setFromHBase(new_hbase);
                            setFromVBase(new_vbase);
                            setFromZBase(new_zbase);
                        }
                    }
                };
            if(_periodic_timer == null) {
                // A daemon timer, so a scroll in progress does not keep the JVM alive.
                _periodic_timer = new Timer(true);
            }
            // The first step runs at once (delay 0). Later steps follow at a fixed 10 ms period.
            _periodic_timer.schedule(_executing_task, 0, 10);   // every 10 ms
        }
        
        protected void setFromHBase(int aHBase) {
            _from_hbase = aHBase;
        }
        
        protected void setFromVBase(int aVBase) {
            _from_vbase = aVBase;
        }
        
        protected void setFromZBase(int aZBase) {
            _from_zbase = aZBase;
        }
        
        private int getFromHBase() {
            return _from_hbase;
        }
        private int getFromVBase() {
            return _from_vbase;
        }
        private int getFromZBase() {
            return _from_zbase;
        }
        private int getToHBase() {
            return _to_hbase;
        }
        private int getToVBase() {
            return _to_vbase;
        }
        private int getToZBase() {
            return _to_zbase;
        }
    }
    
    /**
     * Subclasses report the smallest size their content needs when laid out within aLimitedWidth.
     */
    public abstract Size getMinimumSize(int aLimitedWidth);
	
	/**
	 * Passes 0 as the width limit. How 0 is read is up to each subclass.
	 */
	public Size getMinimumSize() {
		return getMinimumSize(0);
	}
	
	/**
	 * Hook called by scrollTo once per animation, just before it starts, and only when the clamped
	 * target differs from the current bases.
	 */
	protected void onStartToScroll() {
		
	}
	
	/**
	 * Hook called by doScrollTo before the current bases change, so getCurrentHBase and the other
	 * getters still return the old values. During an animation it runs on the timer thread.
	 */
	protected void onScrolling() {
		
	}
	
	/**
	 * Vector allows duplicates, so a listener added twice is notified twice.
	 * removeUiControlStateListener removes one occurrence.
	 */
	public void addUiControlStateListener(IUiControlStateListener aListener) {
		_state_listeners.addElement(aListener);
	}
	
	public void removeUiControlStateListener(IUiControlStateListener aListener) {
		_state_listeners.removeElement(aListener);
	}
	
	/**
	 * Returns the live vector, so changes made through it affect later notifications.
	 */
	protected Vector getStateListeners() {
		return _state_listeners;
	}
	
	/**
	 * Only stores the link. The parent is used for on-screen position and visibility, for
	 * isScrolling, for choosing the scroll bar over indicators, and to let the parent receive
	 * notifications while this control is hidden.
	 */
	public void setParent(UiControl aParent) {
		_parent = aParent;
	}
	
	public UiControl getParent() {
		return _parent;
	}
	
	/**
	 * Unfocusing is always allowed, but focus is granted only when isSelectableInForm returns
	 * true. relayout runs before listeners hear FOCUS_CHANGED, so they see updated boundaries.
	 * Unlike the position and size changes, this event goes to every listener whether or not the
	 * control is visible.
	 */
	public void setFocus(boolean focus) {
		if (_focused != focus && ((!focus) || this.isSelectableInForm())) {
			_focused = focus;
			
			relayout();
		
			Enumeration iter = _state_listeners.elements();
			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.FOCUS_CHANGED);
			}
		}
	}
	
	public boolean isFocused() {
		return _focused;
	}
	
	/**
	 * Also notifies every listener without the on-screen filter, since the change may be exactly
	 * what hides the control.
	 */
	public void setVisible(boolean visible) {
		if (_visible != visible) {
			_visible = visible;
			
			relayout();
			
			Enumeration iter = _state_listeners.elements();
			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.VISIBLE_CHANGED);
			}
		}
	}
	
	public boolean isVisible() {
		return _visible;
	}
	
	/**
	 * Fonts are compared by face, style and size, not by reference, so passing an equal FontInfo
	 * does nothing. The argument must be non-null. Listeners are told only while the control is
	 * visible on screen, except that a listener equal to the parent is always told.
	 */
	public void setFont(FontInfo font) {
		if (_font.getFace() != font.getFace() || _font.getStyle() != font.getStyle() 
				|| _font.getSize() != font.getSize()) {
			_font = font;
			
			relayout();
			
			Enumeration iter = _state_listeners.elements();
			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				if (this.isVisibleOnScreen() || (this.getParent() != null 
						&& this.getParent().equals(listener))) {
					listener.onStateChanged(this, UiControlState.FONT_CHANGED);
				}
			}
		}
	}
	
	public FontInfo getFont() {
		return _font;
	}
	
	/**
	 * Public form that always relays out and notifies.
	 */
	public void setPosition(Point aPoint) {
		setPosition(aPoint, true, true);
	}
	
	/**
	 * Copies the coordinates into the control's own Point instead of keeping aPoint, so the caller
	 * may reuse or change aPoint afterwards. Subclasses can pass false to skip relayout or
	 * notification.
	 */
	protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify) {
		if (_position.getXAxis() != aPoint.getXAxis() || _position.getYAxis() != aPoint.getYAxis()) {
			_position.setXAxis(aPoint.getXAxis());
			_position.setYAxis(aPoint.getYAxis());
			
			if (aRelayout) {
				relayout();
			}
			
			if (aNotify) {
				Enumeration iter = _state_listeners.elements();
				while (iter.hasMoreElements()) {
					IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
					if (this.isVisibleOnScreen() || (this.getParent() != null 
							&& this.getParent().equals(listener))) {
						listener.onStateChanged(this, UiControlState.POSITION_CHANGED);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a copy, so changing it does not move the control.
	 */
	public Point getPosition() {
		return new Point(_position.getXAxis(), _position.getYAxis());
	}
	
	public void setZPosition(int aZPosition) {
		setZPosition(aZPosition, true, true);
	}
	
	/**
	 * Reports POSITION_CHANGED as x/y moves do, so listeners cannot tell z changes apart from
	 * them.
	 */
	protected void setZPosition(int aZPosition, boolean aRelayout, boolean aNotify) {
		if (_z_position != aZPosition) {
			_z_position = aZPosition;
			
			if (aRelayout) {
				relayout();
			}
			
			if (aNotify) {
				Enumeration iter = _state_listeners.elements();
				while (iter.hasMoreElements()) {
					IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
					if (this.isVisibleOnScreen() || (this.getParent() != null 
							&& this.getParent().equals(listener))) {
						listener.onStateChanged(this, UiControlState.POSITION_CHANGED);
					}
				}
			}
		}
	}
	
	public int getZPosition() {
		return _z_position;
	}
	
	public void setSize(Size aSize) {
		setSize(aSize, true, true);
	}
	
	/**
	 * After a resize the current bases are pulled back into 0 .. boundary minus extent. Example:
	 * vertical boundary 300, height becomes 200, vbase 150 → 150 ≥ 100 → 100. If the content is
	 * smaller than the control, such as boundary 100 and height 200, the limit is −100 and the
	 * next check sets 0. Clamping uses the boundaries from before this call's relayout.
	 */
	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
		if (_size.getWidth() != aSize.getWidth() || _size.getHeight() != aSize.getHeight()) {
			_size.setWidth(aSize.getWidth());
			_size.setHeight(aSize.getHeight());
			
			if (getCurrentHBase() >= (getMaxHBoundary() - _size.getWidth())) {
				_current_hbase = getMaxHBoundary() - _size.getWidth();
			}
			if (getCurrentHBase() < 0) {
				_current_hbase = 0;
			}
			if (getCurrentVBase() >= (getMaxVBoundary() - _size.getHeight())) {
				_current_vbase = getMaxVBoundary() - _size.getHeight();
			}
			if (getCurrentVBase() < 0) {
				_current_vbase = 0;
			}
			// The z axis is clamped against the viewable z depth instead of a size, using the same
			// top-then-zero order.
			if (getCurrentZBase() >= (getMaxZBoundary() - getViewableZDepth())) {
				_current_zbase = getMaxZBoundary() - getViewableZDepth();
			}
			if (getCurrentZBase() < 0) {
				_current_zbase = 0;
			}
			
			if (aRelayout) {
				relayout();
			}
			
			if (aNotify) {
				Enumeration iter = _state_listeners.elements();
				while (iter.hasMoreElements()) {
					IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
					if (this.isVisibleOnScreen() || (this.getParent() != null 
							&& this.getParent().equals(listener))) {
						listener.onStateChanged(this, UiControlState.SIZE_CHANGED);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a copy, so changing it does not resize the control.
	 */
	public Size getSize() {
		return new Size(_size.getWidth(), _size.getHeight());
	}
	
	/**
	 * Keeps the current z base.
	 */
	public boolean scrollTo(int hbase, int vbase) {
		return scrollTo(hbase, vbase, getCurrentZBase());
	}
	
	/**
	 * The target is clamped like the bases in setSize. Example: boundary 500, height 200, vbase
	 * 400 requested → 300. Any running animation is cancelled first, and the new one starts from
	 * wherever the bases stopped. Returns true even when nothing needs to move.
	 */
	public boolean scrollTo(int hbase, int vbase, int zbase) {
		if (hbase >= (getMaxHBoundary() - getSize().getWidth())) {
			hbase = getMaxHBoundary() - getSize().getWidth();
		}
		if (hbase < 0) {
			hbase = 0;
		}
		if (vbase >= (getMaxVBoundary() - getSize().getHeight())) {
			vbase = getMaxVBoundary() - getSize().getHeight();
		}
		if (vbase < 0) {
			vbase = 0;
		}
		if (zbase >= (getMaxZBoundary() - getViewableZDepth())) {
			zbase = getMaxZBoundary() - getViewableZDepth();
		}
		if (zbase < 0) {
			zbase = 0;
		}
		
		_scroller.cancelScrolling();
		if (_current_hbase != hbase || _current_vbase != vbase || _current_zbase != zbase) {
			onStartToScroll();
			_scroller.setScrolling(_current_hbase, _current_vbase, _current_zbase, 
									hbase, vbase, zbase);
			_scroller.execute();
		}
		return true;
	}
	
	/**
	 * True if this control or any ancestor has an animation scheduled.
	 */
	public boolean isScrolling() {
		return _scroller.isScrolling() ? true : 
			((getParent() != null) ? getParent().isScrolling() : false);
	}
	
	/**
	 * The z counterpart of width or height: how many z units show at once, used when clamping the
	 * z base. It defaults to 1.
	 */
	protected void setViewableZDepth(int aViewableZDepth) {
		_viewable_z_depth = aViewableZDepth;
	}
	
	protected int getViewableZDepth() {
		return _viewable_z_depth;
	}
	
	protected int getCurrentHBase() {
		return _current_hbase;
	}
	
	protected int getCurrentVBase() {
		return _current_vbase;
	}
	
	protected int getCurrentZBase() {
		return _current_zbase;
	}
	
	/**
	 * relayout overwrites the horizontal and vertical boundaries from onLayout. The z boundary
	 * changes only through setMaxZBoundary.
	 */
	protected void setMaxHBoundary(int aBoundary) {
		_max_hboundary = aBoundary;
	}
	
	protected int getMaxHBoundary() {
		return _max_hboundary;
	}
	
	protected void setMaxVBoundary(int aBoundary) {
		_max_vboundary = aBoundary;
	}
	
	protected int getMaxVBoundary() {
		return _max_vboundary;
	}
	
	protected void setMaxZBoundary(int aBoundary) {
		_max_zboundary = aBoundary;
	}
	
	protected int getMaxZBoundary() {
		return _max_zboundary;
	}
	
	/**
	 * Changes aPosition in place. It subtracts this control's scroll offsets and then each
	 * ancestor's in turn. Example: point (50,80), this vbase 30, parent vbase 10 → (50,40). The
	 * control positions themselves are not added.
	 */
	protected void getPositionOnScreen(Point aPosition) {
		aPosition.setXAxis(aPosition.getXAxis() - getCurrentHBase());
		aPosition.setYAxis(aPosition.getYAxis() - getCurrentVBase());
		
		if (getParent() != null) {
			getParent().getPositionOnScreen(aPosition);
		}
	}
	
	/**
	 * A press records the key and dispatches it. A repeat or release is dispatched only if it
	 * matches the recorded key, and any release clears the record. Example: press A, press B,
	 * release A: A's release is dropped and the record cleared, so B's release is dropped too.
	 * Other states return NOT_CONSUMED.
	 */
	public KeyResult onKeyEvent(KeyCode keyCode, KeyState keyState) {
		KeyResult result = KeyResult.KEY_RESULT_NOT_CONSUMED;
		
		if (keyState.equals(KeyState.KEY_PRESSED)) {
			_lastKeyDownCode = keyCode;
			result = doKeyEvent(keyCode, keyState);
		}
		else if (keyState.equals(KeyState.KEY_REPEATED) && keyCode.equals(_lastKeyDownCode)) {
			result = doKeyEvent(keyCode, keyState);
		}
		else if (keyState.equals(KeyState.KEY_RELEASED)) {
			if (keyCode.equals(_lastKeyDownCode)) {
				result = doKeyEvent(keyCode, keyState);
			}
			
			_lastKeyDownCode = KeyCode.KEY_UNKNOWN;
		}
		
		return result;
	}
	
	/**
	 * Order matters. A stylus grabbing the scroll bar swallows the event. While a double click is
	 * in progress the raw events are held back. Otherwise the subclass handles it first and
	 * listeners are notified afterward.
	 */
	public void onStylusEvent(StylusEvent aStylusEvent) {
		handleStylusOnScrollBar(aStylusEvent);
		
		if (! isStylusOnScrollBar()) {
			proceedStylusDoubleClickCycle(aStylusEvent);
			
			if (! isStylusDoubleClicking()) {
				doStylusEvent(aStylusEvent);
				
				// STYLUS_CLICKED fires only on release, and only if the release point lies inside
				// the control's own (0,0,width,height) rectangle and the control is visible on
				// screen and focused.
				if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
					Size current_size = getSize();
					Rect current_rect = new Rect(0, 0, current_size.getWidth(), current_size.getHeight());
					boolean isInControl = current_rect.isLocatedInRect(aStylusEvent.getPosition());
						
					Enumeration iter = _state_listeners.elements();
					while (iter.hasMoreElements()) {
						IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
							
						if (this.isVisibleOnScreen() && isInControl && this.isFocused()) {
							listener.onStateChanged(this, UiControlState.STYLUS_CLICKED);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Final so every control paints through the same frame: save graphics state, narrow the clip
	 * to this control, shift the origin by the scroll bases, let the subclass draw, restore, draw
	 * scroll decorations, restore the clip.
	 */
	public final void paint(UiGraphics graphics) {
		Point orig_origin = graphics.getOrigin();
		Rect orig_clip_rect = graphics.getClippingRect();
		Rect this_clip_rect = new Rect(0, 0, 0, 0);
		FontInfo orig_font = graphics.getCurrentFont();
		
		// The clip is the overlap of the control's rectangle with the current clip. Example: clip
		// (0,0,240,320), position (10,300), size 100x50 → left 10, top 300, width 100, height 50.
		// The bottom at 350 exceeds 320, so the height is cut to 20.
		this_clip_rect.setLeft(_position.getXAxis() >= orig_clip_rect.getLeft() ? 
				_position.getXAxis() : orig_clip_rect.getLeft());
		this_clip_rect.setTop(_position.getYAxis() >= orig_clip_rect.getTop() ? 
				_position.getYAxis() : orig_clip_rect.getTop());
		// When the left or top was pushed in by the outer clip, width and height shrink by the
		// same amount so the right and bottom edges stay put.
		this_clip_rect.setWidth(_size.getWidth() - (this_clip_rect.getLeft() - _position.getXAxis()));
		this_clip_rect.setHeight(_size.getHeight() - (this_clip_rect.getTop() - _position.getYAxis()));
		if ((this_clip_rect.getLeft() + this_clip_rect.getWidth()) > 
				(orig_clip_rect.getLeft() + orig_clip_rect.getWidth())) {
			this_clip_rect.setWidth(
					(orig_clip_rect.getLeft() + orig_clip_rect.getWidth()) - this_clip_rect.getLeft());
		}
		if ((this_clip_rect.getTop() + this_clip_rect.getHeight()) > 
				(orig_clip_rect.getTop() + orig_clip_rect.getHeight())) {
			this_clip_rect.setHeight(
					(orig_clip_rect.getTop() + orig_clip_rect.getHeight()) - this_clip_rect.getTop());
		}
		graphics.clipRect(this_clip_rect);
		// Subtracting the scroll bases lets onPaint draw in content coordinates. With vbase 40,
		// content row y=40 lands at the control's top.
		graphics.setOrigin(new Point(_position.getXAxis() - _current_hbase, _position.getYAxis() - _current_vbase));
		graphics.setCurrentFont(_font);
		
		onPaint(graphics);
		
		graphics.setCurrentFont(orig_font);
		// The value passed is the saved origin minus the origin onPaint left behind, not the saved
		// origin itself.
		Point current_origin = graphics.getOrigin();
		graphics.setOrigin(new Point(orig_origin.getXAxis() - current_origin.getXAxis(),
									 orig_origin.getYAxis() - current_origin.getYAxis()));
		// Only a parentless UiComposite that is not a RichMessageViewer gets the full scroll bar.
		// All others get arrow indicators. handleStylusOnScrollBar tests the same condition, so
		// the two must change together.
		if (this._parent == null && this instanceof UiComposite && ! (this instanceof RichMessageViewer)) {
			drawScrollBarIfRequired(graphics);
		} else {
			drawScrollIndicatorIfRequired(graphics);
		}
		// Restored last, so the decorations above are still clipped to this control.
		graphics.setClippingRect(orig_clip_rect);
	}
	
	/**
	 * Stores the content size from onLayout as the horizontal and vertical boundaries. If onLayout
	 * returns null the current size is used, so the content exactly fits and nothing scrolls. The
	 * z boundary is left unchanged.
	 */
	public final void relayout() { // the **final** assure it will never be overwritten but call
		Size required_size = onLayout();
		
		if (required_size == null) {
			required_size = this._size;
		}
		_max_hboundary = required_size.getWidth();
		_max_vboundary = required_size.getHeight();
	}
	
	/**
	 * Built from the id alone. Controls that are equal share an id, so they also share a hash.
	 */
	public final int hashCode() { // the **final** assure it will never be overwritten but call
		String str = "(" + this.getId() + ")";
		return str.hashCode();
	}
	
	/**
	 * The cast runs only after the class name check, so obj is a UiControl there. Ids come from a
	 * static counter that increases with each construction, which is what lets the notification
	 * filters match a parent that is registered as a listener.
	 */
	public final boolean equals(Object obj) { // the **final** assure it will never be overwritten but call
		return (obj != null && 
				this.getClass().getName().equals(obj.getClass().getName()) && 
				this.getId() == ((UiControl) obj).getId());
	}
	
	protected int getId() {
		return _id;
	}
	
	/**
	 * Subclasses return false to keep setFocus from ever focusing them.
	 */
	protected boolean isSelectableInForm() {
		return true;
	}
	
	abstract protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState);
	
	abstract protected void doStylusEvent(StylusEvent aStylusEvent);
	
	abstract protected void onPaint(UiGraphics graphics);
	
	abstract protected Size onLayout();
	
	/**
	 * Gives each new control an id, the default system font, zero position and size, no scroll
	 * offset and a fresh UiScroller.
	 */
	public UiControl() {
		_parent = null;
		_font = ResourceConfiguration.COMMON.Default_System_Font;
		_position = new Point();
		_size = new Size();
		_focused = false;
		_visible = true;
		_id = _id_count++;
		_state_listeners = new Vector();
		_current_hbase = 0;
		_current_vbase = 0;
		_current_zbase = 0;
		_max_hboundary = 0;
		_max_vboundary = 0;
		_max_zboundary = 0;
		_scroller = new UiScroller();
		_lastKeyDownCode = KeyCode.KEY_UNKNOWN;
		
        // The scroll bar images are static and shared by all controls. They load only while any of
        // them is null. If any image is missing, all four are set back to null, which selects the
        // drawn scroll bar, and every later construction tries to load them again.
        if (_scroller_top == null || _scroller_middle == null || 
        		_scroller_bottom == null || _scroller_track == null) {
            // init images
            _scroller_top = new UiImage(ResourceConfiguration.COMMON.Image_Scroller_Top);
            _scroller_middle = new UiImage(ResourceConfiguration.COMMON.Image_Scroller_Middle);
            _scroller_bottom = new UiImage(ResourceConfiguration.COMMON.Image_Scroller_Bottom);
            _scroller_track = new UiImage(ResourceConfiguration.COMMON.Image_Scroller_Track);
            
            // determine scroller width
            if (! _scroller_top.exists() || ! _scroller_middle.exists() 
            		|| ! _scroller_bottom.exists() || ! _scroller_track.exists()) {
            	_scroller_top = null;
            	_scroller_middle = null;
            	_scroller_bottom = null;
            	_scroller_track = null;
            } else {
	            int scroller_top_width = _scroller_top.getWidth();
	            int scroller_middle_width = _scroller_middle.getWidth();
	            int scroller_bottom_width = _scroller_bottom.getWidth();
	            int scroller_track_width = _scroller_track.getWidth();
	            // The scroll bar width is the widest of the four images plus 4, written into the
	            // shared configuration for every control. Example: widths 8, 10, 8, 6 → middle is
	            // widest → 14. On a tie the earlier test wins, top first.
	            if (scroller_top_width >= scroller_middle_width && scroller_top_width >= scroller_bottom_width 
	            		&& scroller_top_width >= scroller_track_width) {
	                ResourceConfiguration.COMMON.Value_Scrollbar_Width = scroller_top_width + 4;
	            } else if (scroller_middle_width >= scroller_top_width && scroller_middle_width >= scroller_bottom_width 
	            		&& scroller_middle_width >= scroller_track_width) {
	                ResourceConfiguration.COMMON.Value_Scrollbar_Width = scroller_middle_width + 4;
	            } else if (scroller_bottom_width >= scroller_top_width && scroller_bottom_width >= scroller_middle_width 
	            		&& scroller_bottom_width >= scroller_track_width) {
	                ResourceConfiguration.COMMON.Value_Scrollbar_Width = scroller_bottom_width + 4;
	            } else {
	                ResourceConfiguration.COMMON.Value_Scrollbar_Width = scroller_track_width + 4; 
	            }
            }
        }
	}
	
	/**
	 * Draws only when the content is taller than the control. With no images it paints a gradient
	 * shadow and a drawn thumb. With images it tiles the track and builds the thumb from images
	 * when there is room.
	 */
	private void drawScrollBarIfRequired(UiGraphics graphics) {
		if (_max_vboundary > _size.getHeight()) {
			if (_scroller_top == null && _scroller_middle == null 
					&& _scroller_bottom == null && _scroller_track == null) {
	            // draw a shadow scrollbar
	            
	            // start color
				int start_red = 0xeb;
				int start_green = 0xff;
				int start_blue = 0xff;
				
	            // draw shadow first
	            for (int color_idx = 1; color_idx <= ResourceConfiguration.COMMON.Value_Scrollbar_Width; color_idx++) {
	                int mid_red = start_red + (-69) * (color_idx - 1) / ResourceConfiguration.COMMON.Value_Scrollbar_Width;
	                int mid_green = start_green + (-89) * (color_idx - 1) / ResourceConfiguration.COMMON.Value_Scrollbar_Width;
	                int mid_blue = start_blue + (-55) * (color_idx - 1) / ResourceConfiguration.COMMON.Value_Scrollbar_Width;
	                int mid_alpha = 216;
	                graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue, mid_alpha));
	                graphics.fillRect(_position.getXAxis() + _size.getWidth() - color_idx, _position.getYAxis() + 0, 1, _size.getHeight());
	            }
	            
	            // then draw scroller
	            int scroll_top = _current_vbase * _size.getHeight() / _max_vboundary;
	            int scroll_bottom = ( _current_vbase + _size.getHeight() ) * _size.getHeight() / _max_vboundary;
	            
	            // draw scroller border
	            graphics.setCurrentColor(new ColorInfo(0x36, 0x96, 0xc8));
	            // The first color draws the top edge and the left edge. The second draws the
	            // bottom and right edges. All are inset one pixel from the scroll bar's left side.
	            graphics.fillRect(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1, 
	            				  _position.getYAxis() + scroll_top, ResourceConfiguration.COMMON.Value_Scrollbar_Width - 2, 1);
	            graphics.fillRect(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1, 
	            				  _position.getYAxis() + scroll_top, 1, scroll_bottom - 1 - scroll_top);
	            graphics.setCurrentColor(new ColorInfo(0x00, 0x00, 0x69));
	            graphics.fillRect(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1, 
	            				  _position.getYAxis() + scroll_bottom - 1, ResourceConfiguration.COMMON.Value_Scrollbar_Width - 2, 1);
	            graphics.fillRect(_position.getXAxis() + _size.getWidth() - 2, 
	            				  _position.getYAxis() + scroll_top, 1, scroll_bottom - 1 - scroll_top);
	            
	            // fill scroller
	            start_red = 0x36;
	            start_green = 0x96;
	            start_blue = 0xc8;
	            // Vertical lines fill the thumb between its borders. Each column's color steps
	            // linearly from the start values by up to the given deltas.
	            for (int color_idx = 1; color_idx <= ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4; color_idx++) {
	                int mid_red = start_red + (-54) * (color_idx - 1) / (ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4);
	                int mid_green = start_green + (-150) * (color_idx - 1) / (ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4);
	                int mid_blue = start_blue + (-95) * (color_idx - 1) / (ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4);
	                graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));
	                graphics.drawLine(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1 + color_idx, 
	                				  _position.getYAxis() + scroll_top + 1, 
	                				  _position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1 + color_idx, 
	                				  _position.getYAxis() + scroll_bottom - 1);
	            }
	            return;
			} else {
				// The images are placed at half the scroll bar width left of the right edge, using
				// the anchor constant passed to drawImage.
				int track_offset = ResourceConfiguration.COMMON.Value_Scrollbar_Width / 2;
	            
	            // The track image is tiled down the control's height and the last tile is cut to
	            // the remaining height. Example: height 100, tile 30 → tiles at 0, 30, 60 and a
	            // 10-pixel piece at 90.
	            for (int idx = 0; idx < _size.getHeight(); idx += _scroller_track.getHeight()) {
	                graphics.drawImage(_scroller_track, _position.getXAxis() + _size.getWidth() - track_offset, 
	                		_position.getYAxis() + idx, _scroller_track.getWidth(), 
	                		_size.getHeight() - idx <= _scroller_track.getHeight() ? 
	                				_size.getHeight() - idx : _scroller_track.getHeight(), 
	    					18);
	            }
	            int scroll_top = _current_vbase * _size.getHeight() / _max_vboundary;
	            int scroll_bottom = ( _current_vbase + _size.getHeight() ) * _size.getHeight() / _max_vboundary;
	            // The image thumb is used only when it can fit the top, middle and bottom images.
	            // A shorter thumb falls back to the drawn border and gradient below.
	            if (scroll_bottom - scroll_top >= (_scroller_top.getHeight() + _scroller_middle.getHeight() 
	            		+ _scroller_bottom.getHeight())) {
	                // draw the scroller images
	                graphics.drawImage(_scroller_top, _position.getXAxis() + _size.getWidth() - track_offset, 
	                		_position.getYAxis() + scroll_top, 18);
	                // Middle tiles fill from the end of the top image to the start of the bottom
	                // image, the last one cut short. The bottom image is then drawn at
	                // scroll_bottom with a different anchor constant.
	                int middle_start = scroll_top + _scroller_top.getHeight();
	                int middle_end = scroll_bottom - _scroller_bottom.getHeight();
	                for (int idx = middle_start; idx < middle_end; idx += _scroller_middle.getHeight()) {
	                    graphics.drawImage(_scroller_middle, _position.getXAxis() + _size.getWidth() - track_offset, 
	                    		_position.getYAxis() + idx, _scroller_middle.getWidth(), 
	                    		middle_end - idx <= _scroller_middle.getHeight() ?
	                    				middle_end - idx : _scroller_middle.getHeight(), 
	    						18);
	                }
	                graphics.drawImage(_scroller_bottom, _position.getXAxis() + _size.getWidth() - track_offset, 
	                		_position.getYAxis() + scroll_bottom, 24);
	            } else {
		            // draw scroller border
		            graphics.setCurrentColor(new ColorInfo(0x36, 0x96, 0xc8));
		            graphics.fillRect(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1, 
		            				  _position.getYAxis() + scroll_top, ResourceConfiguration.COMMON.Value_Scrollbar_Width - 2, 1);
		            graphics.fillRect(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1, 
		            				  _position.getYAxis() + scroll_top, 1, scroll_bottom - 1 - scroll_top);
		            graphics.setCurrentColor(new ColorInfo(0x00, 0x00, 0x69));
		            graphics.fillRect(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1, 
		            				  _position.getYAxis() + scroll_bottom - 1, ResourceConfiguration.COMMON.Value_Scrollbar_Width - 2, 1);
		            graphics.fillRect(_position.getXAxis() + _size.getWidth() - 2, 
		            				  _position.getYAxis() + scroll_top, 1, scroll_bottom - 1 - scroll_top);
		            
		            // fill scroller
		            int start_red = 0x36;
		            int start_green = 0x96;
		            int start_blue = 0xc8;
		            for (int color_idx = 1; color_idx <= ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4; color_idx++) {
		                int mid_red = start_red + (-54) * (color_idx - 1) / (ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4);
		                int mid_green = start_green + (-150) * (color_idx - 1) / (ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4);
		                int mid_blue = start_blue + (-95) * (color_idx - 1) / (ResourceConfiguration.COMMON.Value_Scrollbar_Width - 4);
		                graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));
		                graphics.drawLine(_position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1 + color_idx, 
		                				  _position.getYAxis() + scroll_top + 1, 
		                				  _position.getXAxis() + _size.getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width + 1 + color_idx, 
		                				  _position.getYAxis() + scroll_bottom - 1);
		            }
	            }
			}
		}
	}
	
	/**
	 * Shows an up arrow when content is hidden above and a down arrow when content is hidden
	 * below. Each uses an image if one exists, or a yellow triangle otherwise. Non-composites are
	 * inset by 5 pixels. The arrow images are loaded on every paint.
	 */
	private void drawScrollIndicatorIfRequired(UiGraphics graphics) {
		int padding = 0;
		
		graphics.setCurrentColor(new ColorInfo(0xff, 0xff, 0));
		if (! (this instanceof UiComposite)) {
			padding = 5;
		}
		UiImage arrow_up = new UiImage(ResourceConfiguration.COMMON.Image_Scroll_Up_Indicator);
		UiImage arrow_down = new UiImage(ResourceConfiguration.COMMON.Image_Scroll_Down_Indicator);
		
		// Example: vbase 0, height 200, boundary 350 → no up arrow. Since 0 + 200 < 350, the down
		// arrow is drawn.
		if (_current_vbase > 0) {
			if (! arrow_up.exists()) {
				graphics.fillTriangle(_position.getXAxis() + _size.getWidth() - 5 - padding, 
									  _position.getYAxis() + _size.getHeight() - 15 - padding, 
									  _position.getXAxis() + _size.getWidth() - 10 - padding, 
									  _position.getYAxis() + _size.getHeight() - 10 - padding, 
									  _position.getXAxis() + _size.getWidth() - padding, 
									  _position.getYAxis() + _size.getHeight() - 10 - padding);
			} else {
				graphics.drawImage(arrow_up, _position.getXAxis() + _size.getWidth() - padding, 
						_position.getYAxis() + _size.getHeight() - padding - arrow_down.getHeight() - 2, 
						12);
			}
		}
		
		if (_current_vbase + _size.getHeight() < _max_vboundary) {
			if (! arrow_down.exists()) {
				graphics.fillTriangle(_position.getXAxis() + _size.getWidth() - 5 - padding, 
									  _position.getYAxis() + _size.getHeight() - 2 - padding, 
									  _position.getXAxis() + _size.getWidth() - 10 - padding, 
									  _position.getYAxis() + _size.getHeight() - 7 - padding, 
									  _position.getXAxis() + _size.getWidth() - padding, 
									  _position.getYAxis() + _size.getHeight() - 7 - padding);
			} else {
				graphics.drawImage(arrow_down, _position.getXAxis() + _size.getWidth() - padding, 
						_position.getYAxis() + _size.getHeight() - padding - arrow_down.getHeight(), 
						6);
			}
		}
	}
	
	/**
	 * Keeps the current z base.
	 */
	protected void doScrollTo(int hbase, int vbase) {
		doScrollTo(hbase, vbase, getCurrentZBase());
	}
	
	/**
	 * Applies a scroll immediately, without animation. The bases are clamped the same way as in
	 * scrollTo. When something changes, onScrolling runs first, then the bases are stored and
	 * SCROLL_CHANGED goes to the listeners that pass the visibility/parent filter. It is called by
	 * each UiScroller tick and directly by scroll-bar dragging.
	 */
	protected void doScrollTo(int hbase, int vbase, int zbase) {
		if (hbase >= (getMaxHBoundary() - getSize().getWidth())) {
			hbase = getMaxHBoundary() - getSize().getWidth();
		}
		if (hbase < 0) {
			hbase = 0;
		}
		if (vbase >= (getMaxVBoundary() - getSize().getHeight())) {
			vbase = getMaxVBoundary() - getSize().getHeight();
		}
		if (vbase < 0) {
			vbase = 0;
		}
		if (zbase >= (getMaxZBoundary() - getViewableZDepth())) {
			zbase = getMaxZBoundary() - getViewableZDepth();
		}
		if (zbase < 0) {
			zbase = 0;
		}
		
		if (_current_hbase != hbase || _current_vbase != vbase || _current_zbase != zbase) {
			onScrolling();
			
			_current_hbase = hbase;
			_current_vbase = vbase;
			_current_zbase = zbase;
			
			Enumeration iter = _state_listeners.elements();
			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				if (this.isVisibleOnScreen() || (this.getParent() != null 
						&& this.getParent().equals(listener))) {
					listener.onStateChanged(this, UiControlState.SCROLL_CHANGED);
				}
			}
		}
	}
	
	/**
	 * A control counts as visible only if it and every ancestor have visibility set.
	 */
	protected boolean isVisibleOnScreen() {
		if (! _visible) {
			return false;
		} else if (getParent() != null) {
			return getParent().isVisibleOnScreen();
		} else {
			return true;
		}
	}
	
	/**
	 * The press decides whether the stylus grabbed the scroll bar strip along the right edge, in
	 * control-local coordinates, and only for a control that shows the full scroll bar with
	 * content taller than itself. A release or double click lets go. While it is held, each event,
	 * including the press itself, scrolls directly.
	 */
	protected void handleStylusOnScrollBar(StylusEvent aStylusEvent) {
		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
			_stylus_on_scroll_bar = false;
			
			if (getParent() == null && this instanceof UiComposite && ! (this instanceof RichMessageViewer)
					&& getMaxVBoundary() > getSize().getHeight()) {
				Rect scroll_bar_rect = new Rect(getSize().getWidth() - ResourceConfiguration.COMMON.Value_Scrollbar_Width, 
						0, ResourceConfiguration.COMMON.Value_Scrollbar_Width, getSize().getHeight());
				if (scroll_bar_rect.isLocatedInRect(aStylusEvent.getPosition())) {
					_stylus_on_scroll_bar = true;
				}
			}
		} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED || 
				   aStylusEvent.getEventType() == StylusEvent.STYLUS_DOUBLE_CLICKED) {
			_stylus_on_scroll_bar = false;
		}
		
		if (_stylus_on_scroll_bar) {
			// This centers the thumb on the stylus. Example: height 200, boundary 800, y 100 →
			// thumb 50, vbase 800*(100−25)/200 = 300, placing the thumb at 75..125. doScrollTo
			// clamps the result to 0..600.
			int scroll_height = getSize().getHeight() * getSize().getHeight() / getMaxVBoundary();
			int current_vbase = getMaxVBoundary() * (aStylusEvent.getPosition().getYAxis() 
						- (scroll_height / 2)) / getSize().getHeight();
			
			doScrollTo(getCurrentHBase(), current_vbase);
		}
	}
	
	protected boolean isStylusOnScrollBar() {
		return _stylus_on_scroll_bar;
	}
	
	/**
	 * The two vectors are kept in step, one event and its time per index, and their length is the
	 * state. 0: wait for a press. 1: keep the release if it comes within 750 of the press on the
	 * clock and inside a 20x20 square around the press. 2: a second press that is close enough in
	 * time and place fires STYLUS_DOUBLE_CLICKED at the first press's position straight to
	 * doStylusEvent. 3: record the second release. 4 or more: any event clears the record, and a
	 * press starts it over.
	 */
	protected void proceedStylusDoubleClickCycle(StylusEvent aStylusEvent) {
		final int diff = 750;
		final int distance = 10;
		
		long current_time = DateTime.getGmtTimeValue(new Date());
		
		if (_recorded_stylus_events.size() == 0) {
			if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
				_recorded_stylus_events.addElement(aStylusEvent);
				_recorded_stylus_events_time.addElement(new Long(current_time));
			}
		} else if (_recorded_stylus_events.size() == 1) {
			if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
				_recorded_stylus_events.removeAllElements();
				_recorded_stylus_events_time.removeAllElements();
				
				_recorded_stylus_events.addElement(aStylusEvent);
				_recorded_stylus_events_time.addElement(new Long(current_time));
			} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
				// For the first click the time is measured from the press to its release. For the
				// second press it is measured from the first release, while the square stays
				// centered on the first press.
				long lasting_time = ((Long) _recorded_stylus_events_time.elementAt(0)).longValue();
				Rect distance_rect = new Rect(((StylusEvent) _recorded_stylus_events.elementAt(0)).getPosition().getXAxis() - 
						distance, ((StylusEvent) _recorded_stylus_events.elementAt(0)).getPosition().getYAxis() - distance, 
						2 * distance, 2 * distance);
				
				long mini_diff = current_time - lasting_time;
				if (mini_diff <= diff && distance_rect.isLocatedInRect(aStylusEvent.getPosition())) {
					_recorded_stylus_events.addElement(aStylusEvent);
					_recorded_stylus_events_time.addElement(new Long(current_time));
				} else {
					_recorded_stylus_events.removeAllElements();
					_recorded_stylus_events_time.removeAllElements();
				}
			}
		} else if (_recorded_stylus_events.size() == 2) {
			if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
				long lasting_time = ((Long) _recorded_stylus_events_time.elementAt(1)).longValue();
				Rect distance_rect = new Rect(((StylusEvent) _recorded_stylus_events.elementAt(0)).getPosition().getXAxis() - 
						distance, ((StylusEvent) _recorded_stylus_events.elementAt(0)).getPosition().getYAxis() - distance, 
						2 * distance, 2 * distance);
				
				long mini_diff = current_time - lasting_time;
				if (mini_diff <= diff && distance_rect.isLocatedInRect(aStylusEvent.getPosition())) {
					_recorded_stylus_events.addElement(aStylusEvent);
					_recorded_stylus_events_time.addElement(new Long(current_time));
					
					StylusEvent db_clicked_event = new StylusEvent(((StylusEvent) _recorded_stylus_events.elementAt(0)).getPosition(), 
							StylusEvent.STYLUS_DOUBLE_CLICKED);
					doStylusEvent(db_clicked_event);
				} else {
					_recorded_stylus_events.removeAllElements();
					_recorded_stylus_events_time.removeAllElements();
					
					_recorded_stylus_events.addElement(aStylusEvent);
					_recorded_stylus_events_time.addElement(new Long(current_time));
				}
			} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
				_recorded_stylus_events.removeAllElements();
				_recorded_stylus_events_time.removeAllElements();
			}
		} else if (_recorded_stylus_events.size() == 3) {
			if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
				_recorded_stylus_events.removeAllElements();
				_recorded_stylus_events_time.removeAllElements();
				
				_recorded_stylus_events.addElement(aStylusEvent);
				_recorded_stylus_events_time.addElement(new Long(current_time));
			} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
				_recorded_stylus_events.addElement(aStylusEvent);
				_recorded_stylus_events_time.addElement(new Long(current_time));
			}
		} else {
			_recorded_stylus_events.removeAllElements();
			_recorded_stylus_events_time.removeAllElements();
			if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
				_recorded_stylus_events.addElement(aStylusEvent);
				_recorded_stylus_events_time.addElement(new Long(current_time));
			}
		}
	}
	
	/**
	 * True once the second press is recorded (3) and through its release (4), which keeps
	 * onStylusEvent from passing those events on as ordinary ones.
	 */
	protected boolean isStylusDoubleClicking() {
		return _recorded_stylus_events.size() >= 3;
	}
	
	/**
	 * Shared by every control and loaded by the first constructor that finds them null. All four
	 * are null together when any image file is missing.
	 */
	private static UiImage _scroller_top = null;
	private static UiImage _scroller_middle = null;
	private static UiImage _scroller_bottom = null;
	private static UiImage _scroller_track = null;
	/**
	 * Incremented by each construction to give ids.
	 */
	private static int _id_count = 0;
	
	private UiControl _parent = null;
	
	private FontInfo _font = null;
	private Point _position = null;
	private int _z_position = 0;
	private Size _size = null;
	
	// states
	private boolean _focused = false;
    private boolean _visible = true;
    
	private int _id = -1;
    // listeners for updated states
	private Vector _state_listeners = null;
	
	/**
	 * Current bases are the scroll offset of the view into the content. Max boundaries are the
	 * content extents, horizontal and vertical ones from relayout.
	 */
	private int _current_hbase = 0;
	private int _current_vbase = 0;
	private int _current_zbase = 0;
	private int _max_hboundary = 0;
	private int _max_vboundary = 0;
	private int _max_zboundary = 0;
	/**
	 * Defaults to 1, so with a zero z boundary the z base clamps to −1 and then to 0.
	 */
	private int _viewable_z_depth = 1;
	
	private UiScroller _scroller = null;
	
	/**
	 * The key whose press is being followed. It is reset to KEY_UNKNOWN on any release and is
	 * protected so subclasses can read it.
	 */
	protected KeyCode _lastKeyDownCode = KeyCode.KEY_UNKNOWN;
			
	/**
	 * Parallel vectors for double-click detection. An index in one matches the same index in the
	 * other.
	 */
	private Vector _recorded_stylus_events = new Vector();
	private Vector _recorded_stylus_events_time = new Vector();
	/**
	 * Set on a press inside the scroll bar strip and cleared on release or double click.
	 */
	private boolean _stylus_on_scroll_bar = false;
}
