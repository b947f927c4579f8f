package com.zalteno.cone;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.norretix.util.basic.Logger;
import com.zalteno.lcdui.KeyCode;
import com.zalteno.lcdui.KeyResult;
import com.zalteno.lcdui.KeyState;
import com.zalteno.lcdui.StylusEvent;
import com.zalteno.lcdui.UiGraphics;

import java.util.Iterator;
import java.util.Vector;

/**
 * It is the Cone page implementation running in Android environment. It provides implementation 
 * to communicate with Android Activity which runs Cone application.<br>
 * Note that UI Graphics and Events related function are not available for this kind of Cone page.
 */
public abstract class MisAndroidPage implements IMisPage
{
	/** The title of the page */
	private String _title = ""; //$NON-NLS-1$
	
	/** The resource ID of the layout in Android R file */
	private int _view_id = Integer.MIN_VALUE;
	
	/** The page type for popup handling */
	private int _page_type = Integer.MIN_VALUE;
	
	/** The list of registered ContextMenu */
	private Vector _registered_context_menus = new Vector();
	
	/** The list of commands, ordered by priority */
	private Vector _commands = null;

	/** The listener to handle command selected */
	private ISoftCommandListener _command_listener = null;
	
	/**
	 * Constructor of a newly created object. 
	 * @param aViewResourceId The resource ID of the layout in Android R file.
	 * @param aPageType The page type for popup handling.
	 */
	public MisAndroidPage(int aViewResourceId, int aPageType)
	{
		// The view ID and page type are set only here; no method shown changes them afterwards.
		_title = ""; //$NON-NLS-1$
		_view_id = aViewResourceId;
		_page_type = aPageType;
		// Each page owns its own command list, and this class keeps added commands in it without
		// passing them to the Activity.
		_commands = new Vector();
		_command_listener = null;		
	}
	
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
	 * <li>Default implementation closes the current page when there is more than one page in the 
	 * history, and finishes the native Activity when this is the only page.
	 * </ul>
	 */		
	public void onPageBack()
	{
		// Pop the contained page
		if (MisPageContainer.instance().getHistorySize() > 1)
		{
			// With two or more pages in the history the back action pops this page, and with
			// exactly one it finishes the Activity. With an empty history it does nothing.
			MisPageContainer.instance().closeCurrentPage(true);
		}
		else if (MisPageContainer.instance().getHistorySize() == 1)
		{
			// Exit the application
			MisPageDisplay.instance().getNativeActivity().finish();				
		}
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
	 * <b>handleStylusEvent</b>
	 * <ul>
	 * <li>Default implementation which does nothing with a stylus operation.
	 * </ul>
	 * @param aStylusEvent The stylus event occurred in this page.
	 * @see StylusEvent
	 */
	public void handleStylusEvent(StylusEvent aStylusEvent)
	{		
	}

	/**
	 * <b>handleKeyEvent</b>
	 * <ul>
	 * <li>Default implementation just returns KeyResult.KEY_RESULT_NOT_CONSUMED.
	 * </ul>
	 * @param aKeyCode The key code of the key event.
	 * @param aKeyState The key state of the key event.
	 * @return KEY_RESULT_CONSUMED means the key press has been consumed by current MisPage. 
	 * KEY_RESULT_NOT_CONSUMED means the key press is not consumed and should be processed as usual.
	 */	
	public KeyResult handleKeyEvent(KeyCode aKeyCode, KeyState aKeyState)
	{
		// Returning not consumed lets the key go on to normal processing, so a subclass overrides
		// this only for keys it handles.
		return KeyResult.KEY_RESULT_NOT_CONSUMED;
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
	 * <b>getActivity</b>
	 * <ul>
	 * <li>Get the native Activity object of the page display.
	 * </ul>
	 * @return The native Activity object of the page display.
	 */	
	protected Activity getActivity()
	{
		// The Activity is fetched from the display on every call rather than cached in the page.
		return MisPageDisplay.instance().getNativeActivity();
	}
	
	/**
	 * <b>getViewId</b>
	 * <ul>
	 * <li>Get the view ID of the content view for this page.
	 * </ul>
	 * @return The view ID of the content view for this page.
	 */		
	protected int getViewId()
	{
		return _view_id;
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
		// Integer.MIN_VALUE is the unset marker, as for the view ID and page type. It yields
		// "UNKNOWN" without touching Resources.
		String strRet = "UNKNOWN"; //$NON-NLS-1$
		if (aStringResourceId == Integer.MIN_VALUE)
		{
			return strRet;
		}
		
		Activity act = getActivity();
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
			// A missing resource gives a message naming the ID instead of throwing. For example,
			// ID 42 yields "ID(42) Not Found".
			strRet = "ID(" + Integer.toString(aStringResourceId) + ") Not Found"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A null from getString is also mapped to "UNKNOWN", so callers never receive null.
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
		if (aStringResourceId == Integer.MIN_VALUE)
		{
			return strRet;
		}
		
		Activity act = getActivity();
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
			// The same fallbacks apply as in the single-argument form. The parameters are applied
			// by Resources.getString in the String.format syntax.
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
	 * <li>It would be shown as the native Activity title.
	 * </ul>
	 * @param aTitle The title text to be set.
	 * @see #getTitle()
	 */
	public void setTitle(String aTitle)
	{
		_title = aTitle;
		
		// The title is stored even when no display exists, so getTitle can still return it then.
		if (MisPageDisplay.instance() != null)
		{
			MisPageDisplay.instance().getNativeActivity().setTitle(_title);
		}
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
		String title = _title;
		
		if (MisPageDisplay.instance() != null)
		{
			// When a display exists, the Activity title is returned instead of the stored field,
			// so a title set directly on the Activity is what callers see.
			title = MisPageDisplay.instance().getNativeActivity().getTitle().toString();
		}
		
		return title;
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
		
			// Duplicates are found with SoftCommand.equals, not identity, so an equal command
			// added twice is kept once.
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
			
			// The new command goes before the first command it compares lower than. Commands that
			// compare equal keep the order they were added in, and if none compares higher the new
			// one is appended.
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
	}

	/**
	 * removeCommand<br>
	 * Remove a soft command from this MisPage.<br>
	 * <br>
	 * This method has no effect if the specified command is not in the list of 
	 * current MisPage.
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
		
			// Only the first equal command is removed. addCommand never admits two equal commands,
			// so at most one exists.
			if (aCommand.equals(cmd))
			{
				// The same command will be removed
				idxRemoval = idx;
				break;
			}
		}
		
		// Only remove when the command is in the command list
		if (idxRemoval >=0)
		{
			_commands.removeElementAt(idxRemoval);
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
		// A fresh array is returned, so changing it does not alter the page's list. The command
		// objects themselves are shared.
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
	 * onInitPage
	 * The function to provide page initialization.
	 */
	public abstract void onInitPage();
	
	/**
	 * onRefreshPage
	 * The function to transmit runtime data to GUI.
	 */
	public abstract void onRefreshPage();
	
	/**
	 * onRestorePage
	 * The function to restore components or GUI layout to the previous status.
	 */	
	public abstract void onRestorePage();
	
	/**
	 * getWidth
	 * Not available for this kind of page; it logs a warning and throws RuntimeException.
	 * @return Never returns.
	 */
	public final int getWidth()
	{
		// These members are final and throw after logging, so a subclass cannot override them and
		// every caller of the size or paint functions gets a RuntimeException.
		Logger.instance().logWarning("MisAndroidPage", "MisAndroidPage.getWidth is not available to be used or overrided."); //$NON-NLS-1$ //$NON-NLS-2$
		throw new RuntimeException();
	}
	
	/**
	 * getHeight
	 * Not available for this kind of page; it logs a warning and throws RuntimeException.
	 * @return Never returns.
	 */	
	public final int getHeight()
	{
		Logger.instance().logWarning("MisAndroidPage", "MisAndroidPage.getHeight is not available to be used or overrided."); //$NON-NLS-1$ //$NON-NLS-2$
		throw new RuntimeException();
	}
	
	/**
	 * repaint
	 * Not available for this kind of page; it logs a warning and throws RuntimeException.
	 * @see #repaint(int, int, int, int)
	 */
	public final void repaint()
	{
		Logger.instance().logWarning("MisAndroidPage", "MisAndroidPage.repaint is not available to be used or overrided."); //$NON-NLS-1$ //$NON-NLS-2$
		throw new RuntimeException();
	}
	
	/**
	 * repaint
	 * Not available for this kind of page; it logs a warning and throws RuntimeException.
	 * @param aX The X coordinate of the top-left corner of the region to be repainted.
	 * @param aY The Y coordinate of the top-left corner of the region to be repainted.
	 * @param aWidth The width of the region to be repainted.
	 * @param aHeight The height of the region to be repainted.
	 * @see #repaint()
	 */	
	public final void repaint(int aX, int aY, int aWidth, int aHeight)
	{
		Logger.instance().logWarning("MisAndroidPage", "MisAndroidPage.repaint is not available to be used or overrided."); //$NON-NLS-1$ //$NON-NLS-2$
		throw new RuntimeException();
	}
	
	/**
	 * handlePaint
	 * Not available for this kind of page; it logs a warning and throws RuntimeException.
	 * @param graphics The graphics object.
	 */	
	public final void handlePaint(UiGraphics graphics)
	{
		Logger.instance().logWarning("MisAndroidPage", "MisAndroidPage.handlePaint is not available to be used or overrided."); //$NON-NLS-1$ //$NON-NLS-2$
		throw new RuntimeException();
	}

	/**
	 * handleSizeChanged
	 * Not available for this kind of page; it logs a warning and throws RuntimeException.
	 * @param aWidth The new width size in pixels of the paint surface
	 * @param aHeight The new height size in pixels of the paint surface
	 */	
	public final void handleSizeChanged(int aWidth, int aHeight)
	{
		Logger.instance().logWarning("MisAndroidPage", "MisAndroidPage.handleSizeChanged is not available to be used or overrided."); //$NON-NLS-1$ //$NON-NLS-2$
		throw new RuntimeException();
	}

	/**
	 * getRegisteredContexMenus<br>
	 * Get an iterator of the registered ContextMenu objects from the page. 
	 * This is useful to manipulate all ContextMenu objects without the need of view ID.
	 * @return An iterator of the registered ContextMenu objects from the page.
	 * @see #registerContextMenu(MisContextMenu)
	 * @see #unregisterAllContextMenus()
	 * @see #unregisterContextMenuForViewId(int)
	 * @see #searchRegisteredContextMenuByViewId(int)
	 * @see MisContextMenu
	 */	
	public Iterator getRegisteredContexMenus()
	{
		// The iterator walks the live Vector. Registering or unregistering while iterating makes
		// its next step throw ConcurrentModificationException.
		return _registered_context_menus.iterator();
	}

	/**
	 * registerContextMenu<br>
	 * Register a ContextMenu object with the page. 
	 * <b>Note that the page looks for the view with the view ID in the current Activity.</b>
	 * @param aMenu The MisContextMenu object to be registered with the page.
	 * @see #unregisterAllContextMenus()
	 * @see #unregisterContextMenuForViewId(int)
	 * @see #searchRegisteredContextMenuByViewId(int)
	 * @see #getRegisteredContexMenus()
	 * @see MisContextMenu	 
	 */		
	public void registerContextMenu(MisContextMenu aMenu)
	{
		// contains relies on MisContextMenu.equals, which compares only view IDs. A new menu for
		// an already registered view therefore replaces the old entry.
		if (_registered_context_menus.contains(aMenu))
		{
			// Remove the registered object
			unregisterContextMenuForViewId(aMenu.getViewId());
		}
		
		_registered_context_menus.add(aMenu);
		
		// Register the ContextMenu with the view for the current page
		if (MisPageContainer.instance().isCurrentPage(this))
		{
			// Register this ContextMenu into Activity
			View viewTarget = getActivity().findViewById(aMenu.getViewId());
			// The menu is bound to its view only when this page is current and the view exists in
			// the Activity. Otherwise it is only recorded in the list.
			if (viewTarget != null)
			{
				getActivity().registerForContextMenu(viewTarget);
			}			
		}
	}
	
	/**
	 * unregisterContextMenuForViewId<br>
	 * Unregister the MisContextMenu object with the specified view ID from the page. 
	 * @param aViewId The view ID of the MisContextMenu object to be unregistered
	 * @see #unregisterAllContextMenus()
	 * @see #searchRegisteredContextMenuByViewId(int)
	 * @see #registerContextMenu(MisContextMenu)
	 * @see #getRegisteredContexMenus()
	 * @see MisContextMenu	 
	 */			
	public void unregisterContextMenuForViewId(int aViewId)
	{
		for (int idx = 0; idx < _registered_context_menus.size(); idx++)
		{
			MisContextMenu menu = (MisContextMenu)_registered_context_menus.elementAt(idx);
			
			// Integer.MIN_VALUE never matches, so an unset view ID unregisters nothing.
			if (aViewId != Integer.MIN_VALUE && menu.getViewId() == aViewId)
			{
				// The Activity binding is released only while this page is current. For other
				// pages only the list entry is dropped.
				if (MisPageContainer.instance().isCurrentPage(this))
				{
					// Unregister the ContextMenu with the view for the current page
					View viewTarget = getActivity().findViewById(aViewId);
					if (viewTarget != null)
					{
						getActivity().unregisterForContextMenu(viewTarget);
					}			
				}
				_registered_context_menus.removeElementAt(idx);
			}
		}
	}
	
	/**
	 * unregisterAllContextMenus<br>
	 * Unregister all registered ContextMenu objects from the page. 
	 * @see #registerContextMenu(MisContextMenu)
	 * @see #unregisterContextMenuForViewId(int)
	 * @see #searchRegisteredContextMenuByViewId(int)
	 * @see #getRegisteredContexMenus()
	 * @see MisContextMenu	 
	 */		
	public void unregisterAllContextMenus()
	{
		for (int idx = 0; idx < _registered_context_menus.size(); idx++)
		{
			MisContextMenu menu = (MisContextMenu)_registered_context_menus.elementAt(idx);
			// Menus with an unset view ID have no view to unbind, but the clear below still drops
			// them.
			if (menu.getViewId() != Integer.MIN_VALUE)
			{
				if (MisPageContainer.instance().isCurrentPage(this))
				{
					// Unregister the ContextMenu with the view for the current page
					View viewTarget = getActivity().findViewById(menu.getViewId());
					if (viewTarget != null)
					{
						getActivity().unregisterForContextMenu(viewTarget);
					}			
				}
			}
		}
		// Clearing only after the loop keeps the indices stable while the views are being unbound.
		_registered_context_menus.clear();
	}
	
	/**
	 * searchRegisteredContextMenuByViewId<br>
	 * Search the registered MisContextMenu object with the same view ID. 
	 * @param aViewId The target view ID which is the same as the member view ID of the MisContextMenu object.
	 * @return The MisContextMenu object whose view ID is the same as the specified view ID. Otherwise, null returns.
	 * @see #registerContextMenu(MisContextMenu)
	 * @see #unregisterAllContextMenus()
	 * @see #unregisterContextMenuForViewId(int)
	 * @see #getRegisteredContexMenus()
	 * @see MisContextMenu	 
	 */		
	public MisContextMenu searchRegisteredContextMenuByViewId(int aViewId)
	{
		MisContextMenu menuRet = null;
		
		for (int idx = 0; idx < _registered_context_menus.size(); idx++)
		{
			MisContextMenu menu = (MisContextMenu)_registered_context_menus.elementAt(idx);
			// An unset view ID never finds a menu, and the first match wins.
			if (aViewId != Integer.MIN_VALUE && menu.getViewId() == aViewId)
			{
				menuRet = menu;
				break;
			}
		}
		
		return menuRet;
	}
	
}
