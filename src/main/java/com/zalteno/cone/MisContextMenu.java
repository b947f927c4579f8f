package com.zalteno.cone;

import android.view.View;

import java.util.Vector;

/**
 * A context menu bound with a view ID, holding context commands sorted by priority.
 */
public class MisContextMenu
{
	/** The ID of the View which will be bound with current ContextMenu object */
	private int _view_id = Integer.MIN_VALUE;
	
	/** The array of pre-constructed commands for manual construction mode */
	private ContextCommand [] _commands = null;
	
	/** The listener to perform method callbacks for context menu items */
	private IContextCommandListener _listener = null;
	
	/** The pre-constructed parameters for manual construction mode */
	private Object [] _parameters = null;
	
	/**
	 * Constructor of the object. It is useful when ContextMenu is to be manually constructed.<br>
	 * The context menu items are guaranteed to be sorted, based on its priority.
	 * @param aViewId View ID that supports context menu.
	 * @param aCommands The array of pre-constructed commands for manual construction mode
	 * @see ContextCommand
	 */
	public MisContextMenu(int aViewId, ContextCommand [] aCommands)
	{
		this(aViewId, aCommands, null);
	}
	
	/**
	 * Constructor of the object. It is useful when ContextMenu is to be manually constructed.<br>
	 * The context menu items are guaranteed to be sorted, based on its priority.
	 * @param aViewId View ID that supports context menu.
	 * @param aCommands The array of pre-constructed commands for manual construction mode
	 * @param aListener The listener to perform method callbacks for context menu items
	 * @see ContextCommand
	 */
	public MisContextMenu(int aViewId, ContextCommand [] aCommands, IContextCommandListener aListener)
	{
		this(aViewId, aCommands, aListener, null);
	}

	/**
	 * Constructor of the object. It is useful when ContextMenu is to be manually constructed.<br>
	 * The context menu items are guaranteed to be sorted, based on its priority.
	 * @param aViewId View ID that supports context menu.
	 * @param aCommands The array of pre-constructed commands for manual construction mode
	 * @param aListener The listener to perform method callbacks for context menu items
	 * @param aParameters The pre-constructed parameters for manual construction mode
	 * @see ContextCommand
	 */
	public MisContextMenu(int aViewId, ContextCommand [] aCommands, IContextCommandListener aListener, Object [] aParameters)
	{
		_view_id = aViewId;
		// A null command array yields an empty menu rather than a null array.
		_commands = new ContextCommand[(aCommands == null ? 0 : aCommands.length)];
		_listener = aListener;
		_parameters = aParameters;
		
		// Copy, do not alias the given array
		for (int idx = 0; idx < _commands.length; idx++)
		{
			// Only the array is copied; the ContextCommand objects are shared with the caller.
			_commands[idx] = aCommands[idx];
		}		
		
		// Sort the context menu items
		sortCommandsByPriority();
	}

	/**
	 * Constructor of the object. It is useful when ContextMenu is to be manually constructed.<br>
	 * The context menu items are guaranteed to be sorted, based on its priority.
	 * @param aViewId View ID that supports context menu.
	 * @param aCommands The pre-constructed commands for manual construction mode
	 * @see ContextCommand
	 */
	public MisContextMenu(int aViewId, Vector<ContextCommand> aCommands)
	{
		this(aViewId, aCommands, null);
	}
	
	/**
	 * Constructor of the object. It is useful when ContextMenu is to be manually constructed.<br>
	 * The context menu items are guaranteed to be sorted, based on its priority.
	 * @param aViewId View ID that supports context menu.
	 * @param aCommands The pre-constructed commands for manual construction mode
	 * @param aListener The listener to perform method callbacks for context menu items
	 * @see ContextCommand
	 */
	public MisContextMenu(int aViewId, Vector<ContextCommand> aCommands, IContextCommandListener aListener)
	{
		this(aViewId, aCommands, aListener, null);
	}

	/**
	 * Constructor of the object. It is useful when ContextMenu is to be manually constructed.<br>
	 * The context menu items are guaranteed to be sorted, based on its priority.
	 * @param aViewId View ID that supports context menu.
	 * @param aCommands The pre-constructed commands for manual construction mode
	 * @param aListener The listener to perform method callbacks for context menu items
	 * @param aParameters The pre-constructed parameters for manual construction mode
	 * @see ContextCommand
	 */
	public MisContextMenu(int aViewId, Vector<ContextCommand> aCommands, IContextCommandListener aListener, Object [] aParameters)
	{
		_view_id = aViewId;
		_commands = new ContextCommand[(aCommands == null ? 0 : aCommands.size())];
		_listener = aListener;
		_parameters = aParameters;
		
		// Copy, do not alias the given vector
		for (int idx = 0; idx < _commands.length; idx++)
		{
			// Only the Vector's elements are copied into a new array; the ContextCommand objects
			// are shared with the caller.
			_commands[idx] = aCommands.elementAt(idx);
		}		
		
		// Sort the context menu items
		sortCommandsByPriority();
	}
	
	/**
	 * getViewId<br>
	 * Get the ID of the View which will be bound with current ContextMenu object.
	 * @return The view Id that supports this menu
	 */
	public int getViewId()
	{
		return _view_id;
	}
	
	/**
	 * getContextCommandCount<br>
	 * Get the count of ContextCommand for current ContextMenu object. 
	 * @return The count of ContextCommand for current ContextMenu object.
	 */
	public int getContextCommandCount()
	{
		return (_commands == null ? 0 : _commands.length);
	}
	
	/**
	 * getContextCommand<br>
	 * Get the ContextCommand of the menu by the specified index. The result is guaranteed to be in sorted order, based on
	 * priority.
	 * @param aIndex The index of the command to be get. If the index is out of bound, null returns.
	 * @return The ContextCommand of the menu by the specified index. If the index is out of bound, null returns.
	 */
	public ContextCommand getContextCommand(int aIndex)
	{
		// An index outside the command range returns null instead of throwing.
		return (aIndex < 0 || aIndex >= getContextCommandCount()) ? null : _commands[aIndex];
	}
	
	/**
	 * isContextCommandAvailableForView<br>
	 * Check if the specified context command is available for the View object in the right click position. By default,
	 * the command is available when its ID equals the ID of the View.
	 * @param aCommand The context command to be checked.
	 * @param aView The View object in the right click position.
	 * @return True if the specified context command is available for the View object in the right click position. Otherwise, false
	 * returns.
	 * @see ContextCommand
	 */
	public boolean isContextCommandAvailableForView(ContextCommand aCommand, View aView)
	{
		// aView must not be null. By default, a command matches when its ID equals the view's ID.
		return (aView.getId() == aCommand.getId());
	}
	
	/**
	 * getContextCommandListener<br>
	 * Get the event listener of ContextCommand object if the command has been constructed manually.
	 * @return The event listener of ContextCommand object if the command has been constructed manually.
	 */
	public IContextCommandListener getContextCommandListener()
	{
		return _listener;
	}
	
	/**
	 * getParameter<br>
	 * Get the extra parameter of ContextCommand object if the command has been constructed manually
	 * @param aIndex Index of the parameter to be get
	 * @return The extra parameter of ContextCommand object if the command has been constructed manually
	 */
	public Object getParameter(int aIndex)
	{
		// An index outside _parameters throws ArrayIndexOutOfBoundsException. Null comes back only
		// when no parameters were given.
		return (_parameters == null ? null : _parameters[aIndex]);
	}
	
	/**
	 * onCommandClicked<br>
	 * The method override for custom context menu. 
	 * @param aCommand The command clicked
	 * @param aView The view where the command clicked
	 * @param aViewId The view ID where the command clicked
	 */
	protected void onCommandClicked(ContextCommand aCommand, View aView, int aViewId)
	{
	}
	
	/**
	 * hashCode<br>
	 * Returns the hash code of current object, based on the view ID.
	 * @return The hash code of current object.
	 */	
	public int hashCode()
	{
		// The hash is built from the view ID alone to stay consistent with equals. For example,
		// view ID 5 hashes the string "(5)".
		String strHash = "(" + _view_id + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return strHash.hashCode();
	}
	
	/**
	 * equals<br>
	 * Check whether the specified object is equal to this object.<br>
	 * Two MisContextMenu objects are equal when they have the same view ID.
	 * @param aObj The specified object to be compared with.
	 * @return True if the specified object is equal to this object. Otherwise, false returns.
	 * @see MisContextMenu
	 */	
	public boolean equals(Object aObj)
	{
		boolean bRet = false;
		if (aObj instanceof MisContextMenu)
		{
			MisContextMenu menu = (MisContextMenu)aObj;
			// Commands, listener and parameters are ignored, so two menus for the same view count
			// as one registration in MisAndroidPage.
			if (_view_id == menu.getViewId())
			{
				bRet = true;
			}
		}
		return bRet;
	}	

	/**
	 * Sort the commands by its priority configured, in ascending order.
	 */
	private void sortCommandsByPriority()
	{
		if (_commands == null)
		{
			return;
		}
		
		// Exchange sort
		for (int idx = 0; idx < _commands.length-1; idx++)
		{
			for (int jdx = idx+1; jdx < _commands.length; jdx++)
			{
				// Swapping only on strictly greater priority sorts in ascending order, but equal
				// priorities may not keep their given order. For example, priorities 2a, 2b, 1 end
				// as 1, 2b, 2a.
				if (_commands[idx].getPriority() > _commands[jdx].getPriority())
				{
					ContextCommand cmdTmp = _commands[idx];
					_commands[idx] = _commands[jdx];
					_commands[jdx] = cmdTmp;
				}
			}
		}
	}
}
