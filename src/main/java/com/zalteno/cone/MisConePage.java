package com.zalteno.cone;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.UiImage;
import com.zalteno.lcdui.ColorInfo;
import com.zalteno.lcdui.FontInfo;
import com.zalteno.lcdui.KeyCode;
import com.zalteno.lcdui.KeyResult;
import com.zalteno.lcdui.KeyState;
import com.zalteno.lcdui.StylusEvent;
import com.zalteno.lcdui.UiGraphics;
import com.zalteno.misui.ResourceConfiguration;

import java.util.Vector;

/**
 * A Cone page that paints itself through UiGraphics. In full screen mode with a non-empty title,
 * it draws its own title bar and offsets painting, repaint areas, height and stylus positions by
 * the title bar height.
 */
public abstract class MisConePage implements IMisPage
{
	public static final int LOWEST_CMD_AT_LEFT = 0;
	
	public static final int LOWEST_CMD_AT_RIGHT = 1;	
	
	/** The default soft key layout */
	public static int DFLT_SOFTKEY_LAYOUT 					= LOWEST_CMD_AT_RIGHT;
	
	/** The page type for popup handling */
	private int _page_type = Integer.MIN_VALUE;
	
	/** The title of the page */
	private String _title = ""; //$NON-NLS-1$
	
	/** The list of commands, ordered by priority */
	private Vector _commands = null;

	/** The listener to handle command selected */
	private ISoftCommandListener _command_listener = null;

	/** The record for the last key down event, used to filter repeated and released events. */
	protected KeyCode _lastKeyDownCode = KeyCode.KEY_UNKNOWN;
	
	/** The record for the last stylus pressed event in full screen mode */
	protected StylusEvent _lastStylusPressed = null;
	
	/**
	 * Constructor of a newly created object. 
	 * @param aPageType The page type for popup handling.
	 */	
	public MisConePage (int aPageType)
	{		
		_page_type = aPageType;
		_title = ""; //$NON-NLS-1$
		
		_commands = new Vector();
		
		_command_listener = null;

		// KEY_UNKNOWN means no key is recorded, so repeat and release events are not delivered
		// until a press arrives.
		_lastKeyDownCode = KeyCode.KEY_UNKNOWN;
		_lastStylusPressed = null;
	}

	/**
	 * <b>onSizeChanged</b>
	 * <ul>
	 * <li>Called when the size of the page changes.
	 * </ul>
	 * @param aWidth The new width size in pixels of the paint surface	 
	 * @param aHeight The new height size in pixels of the paint surface
	 */	 	
	public abstract void onSizeChanged(int aWidth, int aHeight);

	/**
	 * <b>onKeyEvent</b>
	 * <ul>
	 * <li>Called to handle key events for current page.
	 * <li>KEY_PRESSED: A physical key is pressed down
	 * <li>KEY_REPEATED: The key is held down; only delivered for the key last pressed
	 * <li>KEY_RELEASED: A physical key is released; only delivered for the key last pressed
	 * </ul>
	 * @param aKeyCode The key code of the key event.
	 * @param aKeyState The key state of the key event.
	 * @return KEY_RESULT_CONSUMED means the key press has been consumed by current MisPage. 
	 * KEY_RESULT_NOT_CONSUMED means the key press is not consumed and should be processed as usual.
	 */	
	public abstract KeyResult onKeyEvent(KeyCode aKeyCode, KeyState aKeyState);
	
	/**
	 * <b>onStylusEvent</b>
	 * <ul>
	 * <li>Called to handle stylus events for current page.
	 * <li>Default implementation does nothing.
	 * </ul>
	 * @param aStylusEvent The stylus event to be handled.
	 */	
	public void onStylusEvent(StylusEvent aStylusEvent)
	{		
	}
	
	/**
	 * <b>onPaint</b>
	 * <ul>
	 * <li>Called to allow custom paint drawn onto the paint surface of current page.
	 * <br>In full screen mode with a title set, the graphics has its origin at 
	 * (0, {@link com.zalteno.misui.ResourceConfiguration.COMMON#TITLE_BAR_HEIGHT}) 
	 * and is clipped below the title bar.
	 * <br>Otherwise the graphics has its origin at (0, 0) and is clipped to (0, 0, width, height).
	 * </ul>
	 * @param aGraphics The graphics object which will be used to paint the graphics.
	 * @see #repaint(int, int, int, int)
	 * @see #onStylusEvent(StylusEvent)		
	 */	 	
	public abstract void onPaint(UiGraphics aGraphics);

	/**
	 * <b>onPageOpened</b>
	 * <ul>
	 * <li>Called when the page is opened.
	 * <li>Default implementation does nothing.
	 * </ul>
	 */
	public void onPageOpened()
	{
	}
	
	/**
	 * <b>onPageClosed</b>
	 * <ul>
	 * <li>Called when the page is closed.
	 * <li>Default implementation does nothing.
	 * </ul>
	 */	 	
	public void onPageClosed()
	{
	}
	
	/**
	 * <b>onPageBack</b>
	 * <ul>
	 * <li>Handles the Back action.
	 * <li>Default implementation is to close current page to perform stack pop operation. 
	 * </ul>
	 */		
	public void onPageBack()
	{		
		// Pop the contained page
		MisPageContainer.instance().closeCurrentPage(true);
	}
	
	/**
	 * <b>onPageReleased</b>
	 * <ul>
	 * <li>Called to clean data of the page.
	 * <li>Default implementation does nothing.
	 * </ul>
	 * @see #onPageClosed()
	 * @see #onRestorePage()
	 * @see #onInitPage()
	 * @see #onRefreshPage()
	 */	 	
	public void onPageReleased()
	{
	}

	/**
	 * <b>getPageType</b>
	 * <ul>
	 * <li>Get the page type for popup handling.
	 * </ul>
	 * @return The page type for popup handling
	 */	
	public final int getPageType()
	{
		return _page_type;
	}
	
	/**
	 * <b>handleActivityResult</b>
	 * <ul>
	 * <li>Default implementation which does nothing with an Activity result.
	 * </ul>
	 * @param aRequestCode The request code that is a local request code when page invoking startActivityForResult.
	 * @param aResultCode The code is defined by the Activity that has been called.
	 * @param aData The data from the activity which has been launched.
	 */
	public void handleActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
	}
	
	/**
	 * <b>getI18nResourceString</b>
	 * <ul>
	 * <li>Get the I18N string by its resource ID in current locale. 
	 * <li>This function doesn't cache the string, which means it always gets string from 
	 * Android Resources by the resource ID.
	 * <li>If failed to get the resource string, it returns <b>UNKNOWN</b> string.
	 * </ul>
	 * @param aStringResourceId The ID of the specified internationalized resource string.
	 * @return The internationalized resource string in specific Locale.
	 */	
	protected String getI18nResourceString(int aStringResourceId)
	{
		String strRet = "UNKNOWN"; //$NON-NLS-1$
		
		if (MisPageDisplay.instance() == null)
		{
			return strRet;
		}
		
		Activity act = MisPageDisplay.instance().getNativeActivity();
		if (act == null)
		{
			return strRet;
		}
		
		Resources res = act.getResources();
		if (res == null)
		{
			return strRet;
		}
		
		try
		{
			strRet = res.getString(aStringResourceId);
		}
		catch (Resources.NotFoundException nfe)
		{
			strRet = "ID(" + Integer.toString(aStringResourceId) + ") Not Found"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (strRet == null)
		{
			strRet = "UNKNOWN"; //$NON-NLS-1$
		}
		return strRet;
	}
	
	/**
	 * <b>getI18nResourceString</b>
	 * <ul>
	 * <li>Get the I18N string by its resource ID in current locale, formatted with the parameters. 
	 * <li>This function doesn't cache the string, which means it always gets string from 
	 * Android Resources by the resource ID.
	 * <li>If failed to get the resource string, it returns <b>UNKNOWN</b> string.
	 * </ul>
	 * @param aStringResourceId The ID of the specified internationalized resource string.	 
	 * @param aStringParameters The parameters formatted with the string
	 * @return The internationalized resource string in specific Locale.
	 */	
	protected String getI18nResourceString(int aStringResourceId, Object...aStringParameters)
	{
		String strRet = "UNKNOWN"; //$NON-NLS-1$
		
		if (MisPageDisplay.instance() == null)
		{
			return strRet;
		}
		
		Activity act = MisPageDisplay.instance().getNativeActivity();
		if (act == null)
		{
			return strRet;
		}
		
		Resources res = act.getResources();
		if (res == null)
		{
			return strRet;
		}
		
		try
		{
			strRet = res.getString(aStringResourceId, aStringParameters);
		}
		catch (Resources.NotFoundException nfe)
		{
			strRet = "ID(" + Integer.toString(aStringResourceId) + ") Not Found"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (strRet == null)
		{
			strRet = "UNKNOWN"; //$NON-NLS-1$
		}
		
		return strRet;
	}
	
	/**
	 * <b>setTitle</b>
	 * <ul>
	 * <li>Set the title for current page.
	 * <li>In full screen mode the title is drawn by the page itself.
	 * </ul>
	 * @param aTitle The title text to be set.
	 * @see #getTitle()
	 */
	public void setTitle(String aTitle)
	{
		// An equal title returns early, so no relayout or repaint happens.
		if (_title.equals(aTitle))
		{
			// Not going to modify
			return;
		}
		
		boolean bNeedReLayout = false;
		
		if (MisPageContainer.instance().isCurrentPage(this))
		{
			// Only a switch between empty and non-empty changes getHeight in full screen, because
			// the title bar height is subtracted only for a non-empty title. Replacing one
			// non-empty title with another needs no relayout.
			if (_title.equals("") && !aTitle.equals(""))
			{				
				bNeedReLayout = true;
			}
			else if (!_title.equals("") && aTitle.equals("")) //$NON-NLS-1$
			{
				bNeedReLayout = true;
			}
		}
		
		// Update target title
		_title = aTitle;
		
		// The display title stays empty in full screen, where the page draws its own title bar
		if (MisPageContainer.instance().isCurrentPage(this))
		{
			MisPageDisplay.instance().setTitle(MisPageDisplay.instance().isFullScreen() ? "" : _title); //$NON-NLS-1$
		}
		
		// The title has already been stored at this point, which matters because handleSizeChanged
		// reads it through getHeight.
		if (bNeedReLayout)
		{
			// Adjust layout size
			handleSizeChanged(MisPageDisplay.instance().getWidth(), MisPageDisplay.instance().getHeight());
		}
		
		// Repaint explicitly
		repaint();
	}
	
	/**
	 * <b>getTitle</b>
	 * <ul>
	 * <li>Get the title for current page.
	 * </ul>
	 * @return The title for current page.
	 * @see #setTitle(String)
	 */	
	public String getTitle()
	{
		return _title;
	}
	
	/**
	 * <b>getWidth</b>
	 * <ul>
	 * <li>Get the width of the current page, which is the width of the page display.
	 * </ul>
	 * @return The width
	 */	
	public int getWidth()
	{
		return MisPageDisplay.instance().getWidth();
	}
	
	/**
	 * <b>getHeight</b>
	 * <ul>
	 * <li>Get the height of the current page. In full screen mode with a title set, 
	 * the title bar height is excluded.
	 * </ul>
	 * @return The height
	 */	
	public int getHeight()
	{
		// For example, a 480-pixel display in full screen with a title and a 40-pixel title bar
		// gives 440. Without a title, or outside full screen, it gives 480.
		return MisPageDisplay.instance().getHeight() - (MisPageDisplay.instance().isFullScreen() && !getTitle().equals("") ? ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT : 0);
	}	

	/**
	 * repaint
	 * Schedules a repaint for the entire graphics surface when this is the current page.
	 * @see #repaint(int, int, int, int)
	 */	
	public void repaint()
	{
		// Pages that are not current never trigger a display repaint.
		if (MisPageContainer.instance().isCurrentPage(this))
		{
			// Force re-paint
			MisPageDisplay.instance().repaint();
		}
	}

	/**
	 * repaint
	 * Schedules a repaint for the specified rectangle area when this is the current page.
	 * The area is shifted below the title bar in full screen mode with a title set.
	 * @param aX The X coordinate of the top-left corner of the region to be repainted.
	 * @param aY The Y coordinate of the top-left corner of the region to be repainted.
	 * @param aWidth The width of the region to be repainted.
	 * @param aHeight The height of the region to be repainted.
	 * @see #repaint()
	 */		
	public void repaint(int aX, int aY, int aWidth, int aHeight)
	{
		// The y coordinate is moved from page to display coordinates. For example, aY 10 with a
		// 40-pixel title bar repaints from y 50, and width and height are unchanged.
		if (MisPageContainer.instance().isCurrentPage(this))
		{
			// Force re-paint
			MisPageDisplay.instance().repaint(new Rect(aX, aY + (MisPageDisplay.instance().isFullScreen() && !getTitle().equals("") ? ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT : 0), aWidth, aHeight));
		}
	}
	
	/**
	 * addCommand<br>
	 * Add a soft command to this MisPage, ordered by its priority.<br>
	 * A duplicated command is not added.
	 * @param aCommand The soft command to be added into current MisPage.
	 * @see SoftCommand
	 * @see #removeCommand(SoftCommand)
	 * @see #getCommands()	 
	 */		
	public void addCommand(SoftCommand aCommand)
	{
		// Search duplication patterns
		for (int idx = 0; idx < _commands.size(); idx++)
		{
			SoftCommand cmd = (SoftCommand)_commands.elementAt(idx);
		
			if (aCommand.equals(cmd))
			{
				// Duplicated command will not be added
				return;
			}
		}
		
		int idxInsertion = -1;
		
		// Search the proper place to add
		for (int idx = 0; idx < _commands.size(); idx++)
		{
			SoftCommand cmd = (SoftCommand)_commands.elementAt(idx);
			
			// The new command goes before the first command it compares lower than, so commands
			// that compare equal keep the order they were added in.
			if (aCommand.compare(cmd) < 0)
			{
				idxInsertion = idx;
				break;
			}
		}
		
		if (idxInsertion < 0)
		{
			_commands.addElement(aCommand);
		}
		else
		{
			_commands.insertElementAt(aCommand, idxInsertion);
		}
		
		if (MisPageContainer.instance().isCurrentPage(this))
		{
			// In full screen the change becomes visible through a repaint. Otherwise the display's
			// own command list is updated.
			if (MisPageDisplay.instance().isFullScreen())
			{
				// Repaint is needed in full screen
				repaint();
			}
			else
			{
				// Add the command to the page display
				MisPageDisplay.instance().addCommand(aCommand);
			}
		}
	}

	/**
	 * removeCommand<br>
	 * Remove a soft command from this MisPage.<br>
	 * <br>
	 * This method has no effect on the command list if the specified command is not in 
	 * the list of current MisPage.
	 * @param aCommand The soft command to be removed
	 * @see #addCommand(SoftCommand)
	 * @see #getCommands()
	 * @see SoftCommand	 
	 */	
	public void removeCommand(SoftCommand aCommand)
	{
		int idxRemoval = -1;
		
		// Search the command to be removed
		for (int idx = 0; idx < _commands.size(); idx++)
		{
			SoftCommand cmd = (SoftCommand)_commands.elementAt(idx);
		
			if (aCommand.equals(cmd))
			{
				// The same command will be removed
				idxRemoval = idx;
				break;
			}
		}
		
		// Only remove when the command is in the command list
		if (idxRemoval >=0 )
		{
			_commands.removeElementAt(idxRemoval);
		}
		
		// The display is told to remove the command even when it was not in this page's list.
		if (MisPageContainer.instance().isCurrentPage(this))
		{
			if (MisPageDisplay.instance().isFullScreen())
			{
				// Repaint is needed in full screen
				repaint();
			}
			else
			{
				// Remove the command from the page display
				MisPageDisplay.instance().removeCommand(aCommand);
			}
		}
	}

	/**
	 * getCommands<br>
	 * Get the soft commands of this MisPage.
	 * @return The soft commands of this MisPage
	 * @see #addCommand(SoftCommand)
	 * @see #removeCommand(SoftCommand)
	 * @see SoftCommand	 
	 */	
	public SoftCommand[] getCommands()
	{
		// Copy and return the commands
		SoftCommand [] cmds = new SoftCommand[_commands.size()];
		for (int idx = 0; idx < cmds.length; idx++)
		{
			cmds[idx] = (SoftCommand)_commands.elementAt(idx);
		}
		
		return cmds;
	}

	/**
	 * setSoftCommandListener<br>
	 * Set a listener for SoftCommand events.<br>
	 * @param aListener The listener to be register here
	 * @see #getSoftCommandListener()	 
	 */		
	public void setSoftCommandListener(ISoftCommandListener aListener)
	{
		_command_listener = aListener;
	}
	
	/**
	 * getSoftCommandListener<br>
	 * Get the registered SoftCommand listener.<br>
	 * @see #setSoftCommandListener(ISoftCommandListener)
	 */			
	public ISoftCommandListener getSoftCommandListener()
	{
		return _command_listener;
	}
	
	/**
	 * handleSizeChanged
	 * The interface to notify MisPage its size has changed. The page is notified with 
	 * its own width and height.
	 * @param aWidth The new width size in pixels of the paint surface
	 * @param aHeight The new height size in pixels of the paint surface
	 */
	public final void handleSizeChanged(int aWidth, int aHeight)
	{
		// The arguments are ignored and the page receives getWidth and getHeight instead, so in
		// full screen with a title the bar height is already taken off.
		onSizeChanged(getWidth(), getHeight());
	}
	
	/**
	 * handleStylusEvent
	 * The interface to handle pen events.
	 * @param aStylusEvent The pen events occurred in current MisPage's paint surface.
	 * @see StylusEvent
	 */
	public final void handleStylusEvent(StylusEvent aStylusEvent)
	{
		// Outside full screen, events reach onStylusEvent with their positions unchanged.
		if (MisPageDisplay.instance().isFullScreen())
		{
			// Stylus event is handled differently in full screen
			doHandleStylusEventInFullScreen(aStylusEvent);
		}
		else
		{
			onStylusEvent(aStylusEvent);
		}
	}
	
	/**
	 * handleKeyEvent
	 * <ul>
	 * <li>KEY_PRESSED: A physical key is pressed down; the key is recorded.
	 * <li>KEY_REPEATED: Only delivered when it is for the recorded key.
	 * <li>KEY_RELEASED: Only delivered when it is for the recorded key; the record is cleared.
	 * </ul>
	 * @param aKeyCode The key code of the key event.
	 * @param aKeyState The key state of the key event.
	 * @return KEY_RESULT_CONSUMED if this MisPage handles and consumes this key event. Otherwise KEY_RESULT_NOT_CONSUMED returns.
	 */
	public final KeyResult handleKeyEvent(KeyCode aKeyCode, KeyState aKeyState)
	{
		KeyResult kret = KeyResult.KEY_RESULT_NOT_CONSUMED;

		// A press always replaces the recorded key, even if another key is still held.
		if (aKeyState.equals(KeyState.KEY_PRESSED))
		{
			_lastKeyDownCode = aKeyCode;
			kret = doHandleKeyEvent(aKeyCode, aKeyState);
		}
		else if (aKeyState.equals(KeyState.KEY_REPEATED) && aKeyCode.equals(_lastKeyDownCode))
		{
			// Ignore repeated events for keys other than the last pressed one
			kret = doHandleKeyEvent(aKeyCode, aKeyState);
		}
		else if (aKeyState.equals(KeyState.KEY_RELEASED))
		{
			// A release always clears the record, even for a different key. For example, press A,
			// press B, release A: the release of A is not delivered and the record clears, so the
			// later release of B is not delivered either.
			if (aKeyCode.equals(_lastKeyDownCode))
			{
				kret = doHandleKeyEvent(aKeyCode, aKeyState);
			}
			_lastKeyDownCode = KeyCode.KEY_UNKNOWN;
		}
		return kret;
	}

	/**
	 * handlePaint
	 * The interface to paint GUI for MisPage.
	 * @param graphics The graphics object which will be used to paint the graphics.
	 */	
	public final void handlePaint(UiGraphics graphics)
	{
		// The title bar is drawn before the origin and clip change, so it uses the caller's
		// coordinates.
		if (MisPageDisplay.instance().isFullScreen() && !getTitle().equals(""))
		{
			// Draw the title for full screen mode
			drawTitleBar(graphics);
		}
		
		// The saved origin is used after onPaint to undo the shift. The clip rectangle below is
		// set after the origin moves, so it is in page coordinates with the title bar height
		// removed.
		Point orig_origin = graphics.getOrigin();

		// Set the temporary origin for the graphics
		graphics.setOrigin(new Point(0, MisPageDisplay.instance().isFullScreen() ? (getTitle().equals("") ? 0 : ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT) : 0)); //$NON-NLS-1$
		
		// Save the original clipping rect
		Rect orig_clip_rect = graphics.getClippingRect();
		
		// Set the temporary clipping rectangle
		graphics.clipRect(new Rect(0, 0, 
				MisPageDisplay.instance().getWidth(), MisPageDisplay.instance().getHeight() - (MisPageDisplay.instance().isFullScreen() ? (getTitle().equals("") ? 0 : ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT) : 0))); //$NON-NLS-1$
		
		// The actual paint function
		onPaint(graphics);
		
		// Restore to original clipping rectangle
		graphics.setClippingRect(orig_clip_rect);
		
		// Restore to original origin
		Point current_origin = graphics.getOrigin();
		// The restore passes the saved origin minus the current one. For example, saved (0, 0) and
		// current (0, 40) give (0, -40).
		graphics.setOrigin(new Point(orig_origin.getXAxis() - current_origin.getXAxis(), orig_origin.getYAxis() - current_origin.getYAxis()));
	}	
	
	/**
	 * drawTitleBar
	 * Draw the title bar, which shows only in full screen mode.
	 * @param aGraphics The graphics object to draw the title bar on.
	 */		
	protected void drawTitleBar(UiGraphics aGraphics)
	{
		// 1. Draw the app icon
		UiImage sImg = new UiImage("app_icon_header.png"); //$NON-NLS-1$
		aGraphics.drawImage(sImg, 7, ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT, 9);
		
		// 2. Draw the page title
		FontInfo fnt = ResourceConfiguration.COMMON.Title_Font;
		aGraphics.setCurrentFont(fnt);
		aGraphics.setCurrentColor(new ColorInfo(0xff, 0xff, 0xff));
		// The title is placed at half the display width and half the title bar height.
		aGraphics.drawString(getTitle(), MisPageDisplay.instance().getWidth()/2, ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT/2, 48);
	}
	
	/**
	 * doHandleStylusEventInFullScreen
	 * Handle stylus event in full screen. Events inside the title bar are ignored, and the 
	 * position of other events is shifted to the page coordinates.
	 * @param aStylusEvent The pen events occurred in current MisPage's paint surface.	 
	 */		
	private void doHandleStylusEventInFullScreen(StylusEvent aStylusEvent)
	{
		// The pressed event is recorded before the title bar check, so presses inside the bar are
		// still tracked.
		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED)
		{
			_lastStylusPressed = aStylusEvent;
		}
		else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED)
		{
			_lastStylusPressed = null;
		}
		
		// Only a non-empty title has a bar to skip. Without one, every event passes with y
		// unchanged.
		if (!getTitle().equals("") && aStylusEvent.getPosition().getYAxis() < ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT) //$NON-NLS-1$
		{
			// Do not handle stylus event occurred in title bar
			return;
		}
		
		StylusEvent clonedStylusEvent = new StylusEvent(aStylusEvent.getPosition(), aStylusEvent.getEventType());
		// For example, a touch at y 100 with a 40-pixel bar reaches onStylusEvent at y 60.
		clonedStylusEvent.getPosition().setYAxis(clonedStylusEvent.getPosition().getYAxis() - (getTitle().equals("") ? 0 : ResourceConfiguration.COMMON.TITLE_BAR_HEIGHT)); //$NON-NLS-1$
		
		// Call back the specific handle below
		onStylusEvent(clonedStylusEvent);
	}
	
	/**
	 * doHandleKeyEvent
	 * Deliver the key event to the page.
	 * @param aKeyCode The key code of the key event.
	 * @param aKeyState The key state of the key event.
	 * @return The result returned by onKeyEvent.
	 */	
	private KeyResult doHandleKeyEvent(KeyCode aKeyCode, KeyState aKeyState)
	{
		// Call back the specific handle below
		return onKeyEvent(aKeyCode, aKeyState);
	}
}
