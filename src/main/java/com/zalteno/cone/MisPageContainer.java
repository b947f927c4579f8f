/*
 * Keeps one app-wide container that holds registered pages keyed by page type, a back-stack of
 * page types whose last entry is the current page, and a shared queue of dialogs and waitting
 * items where only the head is shown. Public calls may come from any thread: each compares the
 * current thread with the handler's looper thread and either works directly or posts a Message
 * whose "[CALL_ID]" picks the action (0 switch, 1 close, 2 show dialog, 3 show waitting). Dismiss
 * and terminate callbacks pop the queue and show the next head. Pages get onInitPage lazily, the
 * first time getSpecificPage is asked for their type. construct must run before instance() returns
 * non-null, and release closes all pages and drops the singleton.
 */
package com.zalteno.cone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norretix.util.basic.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class MisPageContainer implements IMisDialogMonitor, IMisWaittingMonitor {

    /**
     * Static, so it outlives release(); all compound reads and writes lock on the Vector itself,
     * and index 0 is the item that should be on screen while later items wait.
     */
    private static Vector _waittings_or_dialogs = new Vector();
    private static MisPageContainer _instance = null;

    /**
     * MisPageDisplay.construct runs on every call, but the container is built only the first time;
     * later calls ignore aProcessor and aPages until release() clears _instance.
     */
    public static void construct(Activity aActivity, IApplicationProcessor aProcessor, IMisPage[] aPages) {
        MisPageDisplay.construct(aActivity, aActivity);
        if (_instance == null) {
            _instance = new MisPageContainer(aProcessor, aPages);
        }
    }

    public static MisPageContainer instance() {
        return _instance;
    }

    /**
     * Pages get onPageReleased before MisPageDisplay.release, so they can still reach the display
     * while releasing; the dialog and waitting queue is left as it is.
     */
    public static void release() {
        if (_instance != null) {
            _instance.closeAllPages();
        }
        MisPageDisplay.release();
        _instance = null;
    }
    
    ///IApplicationProcessor
    private IApplicationProcessor _processor = null;

    public IApplicationProcessor getApplicationProcessor() {
        return _processor;
    }
    
    ///IMisDialogMonitor
    @Override
    public void onDialogDismissed(MisDialog aDialog) {
        // The dismissed dialog is removed first, then the new head is read, so the next queued
        // item moves up. Example: queue [D1, W1], D1 dismissed, queue becomes [W1], W1 is shown
        // through call id 3.
        synchronized(_waittings_or_dialogs) {
            _waittings_or_dialogs.removeElement(aDialog);
        } //sync
        MisWaitting next_waitting = null;
        MisDialog next_dialog = null;
        synchronized(_waittings_or_dialogs) {
            if (_waittings_or_dialogs.size() == 0) {
                next_dialog = null;
            } else {
                // Only the head is inspected; items behind it stay hidden until everything ahead
                // of them is removed.
                Object next = _waittings_or_dialogs.elementAt(0);
                if (next instanceof MisWaitting) {
                    next_waitting = (MisWaitting) next;
                } else if (next instanceof MisDialog) {
                    next_dialog = (MisDialog) next;
                }
            }
        }//sync
        // isShown guards against showing a head that is already visible, such as when the removed
        // item was not the head.
        if (next_waitting != null && next_waitting.isShown() == false) {
            // A null handler falls back to a direct call; otherwise show() runs directly only on
            // the handler's looper thread, and other threads hand it over by message.
            if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                //UI thread
                next_waitting.show();
            } else {
                //Not UI thread
                Message msg = Message.obtain();
                msg.obj = next_waitting;
                Bundle parameters = new Bundle();
                // Call id 3 makes handleMessage cast msg.obj to MisWaitting and show it.
                parameters.putInt("[CALL_ID]", 3);
                msg.setData(parameters);
                _ui_handler.sendMessage(msg);
            }
        } else if (next_dialog != null && next_dialog.isShown() == false) {
            if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                //UI thread
                next_dialog.show();
            } else {
                //Not UI thread
                Message msg = Message.obtain();
                msg.obj = next_dialog;
                Bundle parameters = new Bundle();
                // Call id 2 makes handleMessage cast msg.obj to MisDialog and show it.
                parameters.putInt("[CALL_ID]", 2);
                msg.setData(parameters);
                _ui_handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDialogShown(MisDialog aDialog) {
    }

    ///IMisWaittingMonitor
    @Override
    public void onWaittingStarted(MisWaitting aWaitting) {
    }
    
    @Override
    public void onWaittingTerminated(MisWaitting aWaitting) {
        // Same queue advance as onDialogDismissed, started by a waitting item ending instead of a
        // dialog.
        synchronized(_waittings_or_dialogs) {
            _waittings_or_dialogs.removeElement(aWaitting);
        } //sync
        MisWaitting next_waitting = null;
        MisDialog next_dialog = null;
        synchronized(_waittings_or_dialogs) {
            if (_waittings_or_dialogs.size() == 0) {
                next_waitting = null;
            } else {
                Object next = _waittings_or_dialogs.elementAt(0);
                if (next instanceof MisWaitting) {
                    next_waitting = (MisWaitting) next;
                } else if (next instanceof MisDialog) {
                    next_dialog = (MisDialog) next;
                }
            }
        }//sync
        if (next_waitting != null && next_waitting.isShown() == false) {
            if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                //UI thread
                next_waitting.show();
            } else {
                //Not UI thread
                Message msg = Message.obtain();
                msg.obj = next_waitting;
                Bundle parameters = new Bundle();
                parameters.putInt("[CALL_ID]", 3);
                msg.setData(parameters);
                _ui_handler.sendMessage(msg);
            }
        } else if (next_dialog != null && next_dialog.isShown() == false) {
            if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                //UI thread
                next_dialog.show();
            } else {
                //Not UI thread
                Message msg = Message.obtain();
                msg.obj = next_dialog;
                Bundle parameters = new Bundle();
                parameters.putInt("[CALL_ID]", 2);
                msg.setData(parameters);
                _ui_handler.sendMessage(msg);
            }
        }
    }
    
    ///MisPageContainer
    protected MisPageContainer(IApplicationProcessor aProcessor, IMisPage[] aPages) {
        // Pages are keyed by the decimal string of getPageType(); a later page with the same type
        // replaces the earlier one, and each type starts with an initialized flag of FALSE.
        _processor = aProcessor;
        _pages = new Hashtable();
        _history = new Vector();
        _initialized_records = new Hashtable();
        if (aPages != null) {
            for (int idx=0; idx<aPages.length; idx++) {
                IMisPage page = aPages[idx];
                _pages.put(Integer.toString(page.getPageType()), page);
                _initialized_records.put(Integer.toString(page.getPageType()), Boolean.FALSE);
            }
        }
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // that thread becomes the one every later page and dialog call is sent to; it must have a
        // Looper or Handler() throws.
        _ui_handler = new Handler() {
            @Override
            public void handleMessage(Message aMessage) {
                // Dispatches the messages built by switchToPage, closeCurrentPage, showDialog,
                // showWaitting and the two monitor callbacks; these posted calls are not wrapped
                // in the try/catch used on the direct path.
                int call = aMessage.getData().getInt("[CALL_ID]");
                if (call == 0) {    //doSwitchToPageInUiThread
                    IMisPage page = (IMisPage) aMessage.obj;
                    // Bundle.getBoolean returns false when the key is absent.
                    boolean refresh_flag = aMessage.getData().getBoolean("REFRESH_FLAG");
                    doSwitchToPageInUiThread(page, refresh_flag);
                } else if (call == 1) { //doCloseCurrentPageInUiThread
                    boolean restore_flag = aMessage.getData().getBoolean("RESTORE_FLAG");
                    doCloseCurrentPageInUiThread(restore_flag);
                } else if (call == 2) { //show dialog
                    MisDialog dialog = (MisDialog) aMessage.obj;
                    dialog.show();
                } else if (call == 3) { //show waitting
                    MisWaitting waitting = (MisWaitting) aMessage.obj;
                    waitting.show();
                }
            }
        };
    }

    public void showDialog(MisDialog aDialog) {
        // Registering as monitor is what brings onDialogDismissed back here, so the queue can
        // advance when this dialog goes away.
        aDialog.addMonitor(this);
        synchronized(_waittings_or_dialogs) {
            // Appended at the tail; it is shown now only if it became the head, which means the
            // queue was empty before. Example: queue [W1] plus D1 gives [W1, D1], so D1 waits
            // until W1 terminates.
            _waittings_or_dialogs.addElement(aDialog);
        } //sync
        MisWaitting current_waitting = null;
        MisDialog current_dialog = null;
        synchronized(_waittings_or_dialogs) {
            if (_waittings_or_dialogs.size() == 0) {
                current_dialog = null;
            } else {
                Object next = _waittings_or_dialogs.elementAt(0);
                if (next instanceof MisWaitting) {
                    current_waitting = (MisWaitting) next;
                } else if (next instanceof MisDialog) {
                    current_dialog = (MisDialog) next;
                }
            }
        }//sync
        if (current_dialog != null && aDialog.equals(current_dialog) && aDialog.isShown() == false) {
            if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                aDialog.show();
            } else {
                Message msg = Message.obtain();
                msg.obj = aDialog;
                Bundle parameters = new Bundle();
                parameters.putInt("[CALL_ID]", 2);
                msg.setData(parameters);
                _ui_handler.sendMessage(msg);
            }
        }
    }

    public void showWaitting(MisWaitting aWaitting) {
        // Same queueing as showDialog; the waitting item is shown at once only if it is now at
        // index 0.
        aWaitting.addMonitor(this);
        synchronized(_waittings_or_dialogs) {
            _waittings_or_dialogs.add(aWaitting);
        } //sync
        MisWaitting current_waitting = null;
        MisDialog current_dialog = null;
        synchronized(_waittings_or_dialogs) {
            if (_waittings_or_dialogs.size() == 0) {
                current_waitting = null;
            } else {
                Object next = _waittings_or_dialogs.elementAt(0);
                if (next instanceof MisWaitting) {
                    current_waitting = (MisWaitting) next;
                } else if (next instanceof MisDialog) {
                    current_dialog = (MisDialog) next;
                }
            }
        }//sync
        if (current_waitting != null && aWaitting.equals(current_waitting) && aWaitting.isShown() == false) {
            if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
                //UI thread
                aWaitting.show();
            } else {
                //Not UI thread
                Message msg = Message.obtain();
                msg.obj = aWaitting;
                Bundle parameters = new Bundle();
                parameters.putInt("[CALL_ID]", 3);
                msg.setData(parameters);
                _ui_handler.sendMessage(msg);
            }
        }
    }

    public void switchToPage(int aPageType, boolean aRefreshFlag) {
        // getSpecificPage may call onInitPage first; a type never registered in the constructor
        // throws NullPointerException there, because its initialized flag is missing.
        switchToPage(getSpecificPage(aPageType), aRefreshFlag);
    }
    
    public void switchToPage(IMisPage aPage, boolean aRefreshFlag) {
        // On the direct path any Throwable from the switch is logged as a warning and swallowed,
        // so the caller sees no failure.
        if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            //UI thread
            try {
                doSwitchToPageInUiThread(aPage, aRefreshFlag);
            } catch(Throwable t) {
                Logger.instance().logWarning(getClass(), "Failed to doSwitchToPageInUiThread! (" + t.getMessage() + ")");
            }
        } else {
            //Not UI thread
            Message msg = Message.obtain();
            // Call id 0 carries the page in msg.obj and the refresh flag under "REFRESH_FLAG".
            msg.obj = aPage;
            Bundle parameters = new Bundle();
            parameters.putInt("[CALL_ID]", 0);
            parameters.putBoolean("REFRESH_FLAG", aRefreshFlag);
            msg.setData(parameters);
            _ui_handler.sendMessage(msg);
        }
    }

    private void doSwitchToPageInUiThread(IMisPage aPage, boolean aRefreshFlag) {
        // A page whose type is not registered is ignored completely, and history stays unchanged.
        if (_pages.get(Integer.toString(aPage.getPageType())) != null) {
            //Notice old page
            IMisPage last_page = getCurrentPage();
            //Add to history
            IMisPage cur_page = aPage; //new current page
            // Earlier entries of the same type are removed so the page moves to the top instead of
            // appearing twice, and idx-- re-checks the element that shifted into the removed slot.
            // Example: history [1,2,1], switch to 1: removes idx 0 giving [2,1], then idx 1 giving
            // [2], then appends to give [2,1].
            for (int idx=0; idx<_history.size(); idx++) {
                // getSpecificPage here can run onInitPage for pages that are only in history.
                IMisPage history = getSpecificPage(((Integer) _history.elementAt(idx)).intValue());
                if (cur_page.getPageType() == history.getPageType()) {
                    //Has already been in the history, remove the record
                    _history.removeElementAt(idx);
                    idx--;
                }
            }
            _history.addElement(new Integer(cur_page.getPageType()));
            //Notice old page closed
            if (last_page != null && last_page instanceof MisAndroidPage) {
                last_page.onPageClosed();
                //Clear the old contrextmenu listeners
                Iterator iter = ((MisAndroidPage) last_page).getRegisteredContexMenus();
                while (iter.hasNext()) {
                    MisContextMenu menu = (MisContextMenu) iter.next();
                    View view = (View) MisPageDisplay.instance().getNativeActivity().findViewById(menu.getViewId());
                    if (view != null) {
                        //Remove the old listener
                        MisPageDisplay.instance().getNativeActivity().unregisterForContextMenu(view);
                    }
                }
            }
            // A MisConePage is told the display size, while a MisAndroidPage sets its layout
            // resource as content and registers for context menus each view found by id; views not
            // found are skipped.
            if (cur_page instanceof MisConePage) {
                cur_page.handleSizeChanged(MisPageDisplay.instance().getWidth(), MisPageDisplay.instance().getHeight());
            } else if (cur_page instanceof MisAndroidPage) {
                MisPageDisplay.instance().getNativeActivity().setContentView(((MisAndroidPage) cur_page).getViewId());
                Iterator iter = ((MisAndroidPage) cur_page).getRegisteredContexMenus();
                while (iter.hasNext()) {
                    MisContextMenu menu = (MisContextMenu) iter.next();
                    View view = (View) MisPageDisplay.instance().getNativeActivity().findViewById(menu.getViewId());
                    if (view != null) {
                        MisPageDisplay.instance().getNativeActivity().registerForContextMenu(view);
                    }
                }
            }
            // onPageOpened always runs; onRefreshPage runs only when the caller asked for a
            // refresh.
            cur_page.onPageOpened();
            if (aRefreshFlag) {
                cur_page.onRefreshPage();
            }
            if (cur_page instanceof MisConePage) {
                // Title, commands, text boxes and listener are reset first so nothing from the
                // previous cone page remains; in full screen they stay empty.
                MisPageDisplay.instance().setTitle("");
                MisPageDisplay.instance().clearAllCommands();
                MisPageDisplay.instance().hideAllTextBoxes();
                MisPageDisplay.instance().setSoftCommandListener(null);
                if (MisPageDisplay.instance().isFullScreen() == false) {
                    MisPageDisplay.instance().setTitle(cur_page.getTitle());
                    MisPageDisplay.instance().setSoftCommandListener(cur_page.getSoftCommandListener());
                    // getCommands must return a non-null array; its commands are added in array
                    // order.
                    SoftCommand[] commands = cur_page.getCommands();
                    for (int idx=0; idx<commands.length; idx++) {
                        MisPageDisplay.instance().addCommand(commands[idx]);
                    }
                }
                // The display's view group is set as content again only when coming from no page,
                // a View page or an Android page; going from one cone page to another keeps the
                // same view group and only repaints.
                if (last_page == null || (last_page instanceof View/*customized page*/) || (last_page instanceof MisAndroidPage)) {
                    MisPageDisplay.instance().getNativeActivity().setContentView(MisPageDisplay.instance().getViewGroup());
                    MisPageDisplay.instance().setVisibility(View.VISIBLE);
                }
                MisPageDisplay.instance().repaint();
            } else if (cur_page instanceof View) {
                // A page that is itself a View becomes the activity's content and is made visible.
                MisPageDisplay.instance().getNativeActivity().setContentView((View) cur_page);
                ((View) cur_page).setVisibility(View.VISIBLE);
            }
            //Change focus
            View current_view = MisPageDisplay.instance().getNativeActivity().getWindow().peekDecorView();
            // peekDecorView returns null if the window has no decor view yet, and then focus is
            // left alone.
            if (current_view != null) {
                current_view.requestFocus();
            }
            //Notice old page closed
            if (last_page != null && (last_page instanceof MisAndroidPage) == false) {
                // Outgoing pages other than MisAndroidPage are closed last, after the new page is
                // on screen.
                last_page.onPageClosed();
            }
        }
    }
    
    /**
     * Same thread routing as switchToPage; call id 1 carries no object, only "RESTORE_FLAG".
     */
    public void closeCurrentPage(boolean aRestoreFlag) {
        if (_ui_handler == null || _ui_handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            //UI thread
            try {
                doCloseCurrentPageInUiThread(aRestoreFlag);
            } catch(Throwable t) {
                Logger.instance().logWarning(getClass(), "Failed to doCloseCurrentPageInUiThread! (" + t.getMessage() + ")");
            }
        } else {
            //Not UI thread
            Message msg = Message.obtain();
            Bundle parameters = new Bundle();
            parameters.putInt("[CALL_ID]", 1);
            parameters.putBoolean("RESTORE_FLAG", aRestoreFlag);
            msg.setData(parameters);
            _ui_handler.sendMessage(msg);
        }
    }
    
    private void doCloseCurrentPageInUiThread(boolean aRestoreFlag) {
        // Needs at least two entries; with one or zero entries nothing happens, so the first page
        // cannot be closed this way. Example: history [3,5,7] becomes [3,5], and page 5 is shown
        // again.
        if (_history.size() > 1) {
            IMisPage last_page = getCurrentPage(); //current page
            _history.removeElementAt(_history.size()-1);
            // The previous page is read straight from _pages, not through getSpecificPage, so it
            // is not initialized here; Integer.toString gives the same key form as the
            // constructor. If that type is not registered, history is still popped but the screen
            // is left unchanged.
            IMisPage cur_page = (IMisPage) _pages.get(((Integer) _history.elementAt(_history.size()-1)).toString()); //last page
            if (cur_page != null) {
                //Notice old page closed
                if (last_page != null && last_page instanceof MisAndroidPage) {
                    last_page.onPageClosed();
                    //Clear the old contrextmenu listeners
                    Iterator iter = ((MisAndroidPage) last_page).getRegisteredContexMenus();
                    while (iter.hasNext()) {
                        MisContextMenu menu = (MisContextMenu) iter.next();
                        View view = (View) MisPageDisplay.instance().getNativeActivity().findViewById(menu.getViewId());
                        if (view != null) {
                            //Remove the old listener
                            MisPageDisplay.instance().getNativeActivity().unregisterForContextMenu(view);
                        }
                    }
                }
                if (cur_page instanceof MisConePage) {
                    cur_page.handleSizeChanged(MisPageDisplay.instance().getWidth(), MisPageDisplay.instance().getHeight());
                } else if (cur_page instanceof MisAndroidPage) {
                    MisPageDisplay.instance().getNativeActivity().setContentView(((MisAndroidPage) cur_page).getViewId());
                    Iterator iter = ((MisAndroidPage) cur_page).getRegisteredContexMenus();
                    while (iter.hasNext()) {
                        MisContextMenu menu = (MisContextMenu) iter.next();
                        View view = (View) MisPageDisplay.instance().getNativeActivity().findViewById(menu.getViewId());
                        if (view != null) {
                            MisPageDisplay.instance().getNativeActivity().registerForContextMenu(view);
                        }
                    }
                }
                cur_page.onPageOpened();
                // onRestorePage takes the place of switchToPage's onRefreshPage on this back path.
                if (aRestoreFlag) {
                    cur_page.onRestorePage();
                }
                if (cur_page instanceof MisConePage) {
                    MisPageDisplay.instance().setTitle("");
                    MisPageDisplay.instance().clearAllCommands();
                    MisPageDisplay.instance().hideAllTextBoxes();
                    MisPageDisplay.instance().setSoftCommandListener(null);
                    if (MisPageDisplay.instance().isFullScreen() == false) {
                        MisPageDisplay.instance().setTitle(cur_page.getTitle());
                        MisPageDisplay.instance().setSoftCommandListener(cur_page.getSoftCommandListener());
                        SoftCommand[] commands = cur_page.getCommands();
                        for (int idx=0; idx<commands.length; idx++) {
                            MisPageDisplay.instance().addCommand(commands[idx]);
                        }
                    }
                    // Same content view rule as in doSwitchToPageInUiThread: the view group is set
                    // again only when leaving a non-cone page.
                    if (last_page == null || (last_page instanceof View/*customized page*/) || (last_page instanceof MisAndroidPage)) {
                        MisPageDisplay.instance().getNativeActivity().setContentView(MisPageDisplay.instance().getViewGroup());
                        MisPageDisplay.instance().setVisibility(View.VISIBLE);
                    }
                    MisPageDisplay.instance().repaint();
                } else if (cur_page instanceof View) {
                    MisPageDisplay.instance().getNativeActivity().setContentView((View) cur_page);
                    ((View) cur_page).setVisibility(View.VISIBLE);
                }
                //Change focus
                View current_view = MisPageDisplay.instance().getNativeActivity().getWindow().peekDecorView();
                if (current_view != null) {
                    current_view.requestFocus();
                }
                //Notice old page closed
                if (last_page != null && (last_page instanceof MisAndroidPage) == false) {
                    last_page.onPageClosed();
                }
            }
        }
    }

    public int getHistorySize() {
        return _history.size();
    }

    public Enumeration getAllPagesInHistory() {
        // Enumerates the live history Vector of Integer page types, oldest first and current page
        // last.
        return _history.elements();
    }
    
    public boolean isPageInHistory(int aPageType) {
        return _history.contains(new Integer(aPageType));
    }

    public void addPageInHistory(int aInsertAt, int aPageType) {
        // An out-of-range index appends instead. Example: with size 3, aInsertAt 3 or -1 appends,
        // while 1 inserts before the current second entry. The type is not checked against
        // registered pages.
        if (aInsertAt < 0 || aInsertAt >= _history.size()) {
            _history.addElement(new Integer(aPageType));
        } else {
            _history.insertElementAt(new Integer(aPageType), aInsertAt);
        }
    }

    public void removePageInHistory(int aPageAt) {
        // An out-of-range index is ignored rather than thrown.
        if (aPageAt >= 0 && aPageAt < _history.size()) {
            _history.removeElementAt(aPageAt);
        }
    }
    
    public boolean isPageInitialized(int aPageType) {
        // Reads the flag without initializing; an unregistered type gives a null record and a
        // NullPointerException.
        return _initialized_records.get(Integer.toString(aPageType)).equals(Boolean.TRUE);
    }

    public IMisPage getCurrentPage() {
        // The current page is the last history entry; reading it can run that page's onInitPage.
        return ((_history.size() == 0) ? null : getSpecificPage(((Integer) _history.elementAt(_history.size()-1)).intValue()));
    }

    public IMisPage getSpecificPage(int aPageType) {
        IMisPage page = (IMisPage) _pages.get(Integer.toString(aPageType));
        // onInitPage runs once per type; the flag flips to TRUE only after it returns, so if it
        // throws, the next call tries again.
        if (_initialized_records.get(Integer.toString(aPageType)).equals(Boolean.FALSE)) {
            page.onInitPage();
            _initialized_records.put(Integer.toString(aPageType), Boolean.TRUE);
        }
        return page;
    }
    
    /**
     * Matches by page type, not by object identity.
     */
    public boolean isCurrentPage(IMisPage page) {
        boolean ret_code = false;
        // An empty history means no current page, so the result stays false.
        if (_history.size() != 0) { //history size != 0
            IMisPage cur_page = getSpecificPage(((Integer) _history.elementAt(_history.size()-1)).intValue()); //Current page using history
            if (cur_page == null) {
                ret_code = false;
            } else {
                ret_code = (cur_page.getPageType() == page.getPageType());
            }
        }
        return ret_code;
    }

    public void closeAllPages() {
        // Every registered page gets onPageReleased, including pages never initialized; afterwards
        // no type is registered and every page lookup throws until a new container is constructed.
        Enumeration iter = _pages.elements();
        while (iter.hasMoreElements()) {
            IMisPage page = (IMisPage) iter.nextElement();
            page.onPageReleased();
        }
        _pages.clear();
        _initialized_records.clear();
        _history.removeAllElements();
    }
    
    ///MisPageContainer private
    private Hashtable _pages = null;
    /**
     * Stack of Integer page types; the last element is the current page.
     */
    private Vector _history = null;
    /**
     * Maps the same string keys as _pages to Boolean.TRUE once onInitPage has run.
     */
    private Hashtable _initialized_records = null;
    
    /**
     * Set in the constructor; its looper thread is the thread treated as the UI thread by every
     * routing check.
     */
    private Handler _ui_handler = null;
    
}
