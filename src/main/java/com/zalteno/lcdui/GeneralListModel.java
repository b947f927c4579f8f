package com.zalteno.lcdui;

import java.util.Vector;

/**
 * List data model implementation
 */
public class GeneralListModel implements IListModel
{
    /// attribute

    private Vector _list_items = null;
    /**
     * Listeners are called in the order they were added.
     */
    private Vector _listeners  = null;

    /**
     * Constructor
     */
    public GeneralListModel()
    {
        _list_items = new Vector();
        _listeners  = new Vector();
    }

    /**
     * Clear all items
     */
    public void clearAll()
    {
        // onAllCleared is sent even if the list was already empty.
        _list_items.removeAllElements();

        // notify all listener
        for (int idx = 0; idx < _listeners.size(); idx++) {
            ((IListModelListener)_listeners.elementAt(idx)).onAllCleared();
        }
    }

    /**
     * Add item
     * @param aItem item
     */
    public void addListItem(ListItem aItem)
    {
        _list_items.addElement(aItem);

        // notify all listener
        for (int idx = 0; idx < _listeners.size(); idx++) {
            ((IListModelListener)_listeners.elementAt(idx)).onListItemAdded(aItem);
        }
    }

    /**
     * Insert item at index
     * @param aItem item
     * @param aIndex position
     */
    public void insertListItem(ListItem aItem, int aIndex)
    {
        // check index
        if (aIndex < 0) {
            // A negative index inserts at the front. An index at or past the end appends, so
            // listeners get onListItemAdded, not onListItemInserted. For example, size 3 with
            // index 7 appends.
            aIndex = 0;
        }

        // insert
        if (aIndex >= _list_items.size()) {
            addListItem(aItem);
        }
        else {
            _list_items.insertElementAt(aItem, aIndex);

            // notify all listener
            for (int idx = 0; idx < _listeners.size(); idx++) {
                ((IListModelListener)_listeners.elementAt(idx)).onListItemInserted(aItem, aIndex);
            }
        }
    }

    /**
     * Remove item
     * @param aItem item
     */
    public void removeListItem(ListItem aItem)
    {
        // removeElement drops only the first equal item. Listeners get onListItemRemoved even when
        // the item was not in the list.
        _list_items.removeElement(aItem);

        // notify all listener
        for (int idx = 0; idx < _listeners.size(); idx++) {
            ((IListModelListener)_listeners.elementAt(idx)).onListItemRemoved(aItem);
        }
    }

    /**
     * Get item at index
     * @param aIndex index
     * @return item
     */
    public ListItem getElementAt(int aIndex)
    {
        // An out-of-range index gives null.
        return (aIndex >= 0 && aIndex <= _list_items.size() - 1) ? (ListItem)_list_items.elementAt(aIndex) : null;
    }

    /**
     * Get item count
     * @return item count
     */
    public int getSize()
    {
        return _list_items.size();
    }

    /**
     * On list content changed
     */
    public void doListChangeSubmitted()
    {
        // notify all listener
        for (int idx = 0; idx < _listeners.size(); idx++) {
            ((IListModelListener)_listeners.elementAt(idx)).doListChangeSubmitted();
        }
    }

    /**
     * Add listener
     * @param aListener listener
     */
    public void addListener(IListModelListener aListener)
    {
        // A listener added twice is kept twice and notified twice.
        _listeners.addElement(aListener);
    }

    /**
     * Remove listener
     * @param aListener listener
     */
    public void removeListener(IListModelListener aListener)
    {
        _listeners.removeElement(aListener);
    }
}
