/*
 * Activity base that forwards Android lifecycle, menu, touch, key and result callbacks to the
 * current page held by the MisPageContainer singleton. Start and stop open, restore and close that
 * page. The options menu is rebuilt from the page's soft commands and its clicks go to the page's
 * soft command listener; context menus come from the MisContextMenu the page registered for the
 * view. Touch and key events become StylusEvent and KeyCode/KeyState values for the page. The back
 * key is handled in two steps: onKeyDown calls onPageBack once per press and sets _back_in_pages,
 * and onKeyUp clears the flag and consumes the release.
 */
package com.zalteno.cone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.zalteno.lang.Point;
import com.zalteno.lcdui.KeyCode;
import com.zalteno.lcdui.KeyResult;
import com.zalteno.lcdui.KeyState;
import com.zalteno.lcdui.StylusEvent;

public class MisAndroidActivity extends Activity
{
    /**
     * True once onRestart has run, until onStart clears it. onCreate also sets it back to false.
     */
    private boolean _start_from_restart = false;
    /**
     * Set by onKeyDown once a back press has been delivered to the page as onPageBack, so that key
     * repeats do not call it again; onKeyUp reads and clears it to consume the matching release,
     * and any other key release also clears it.
     */
    private boolean _back_in_pages = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this._start_from_restart = false;
    }
    
    @Override
    public void onRestart()
    {
        super.onRestart();
        this._start_from_restart = true;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        if (MisPageContainer.instance() != null)
        {
            IMisPage page = MisPageContainer.instance().getCurrentPage();
            if (page != null)
            {
                // onPageOpened and onRestorePage run on every start, since onStop closes the page.
                this._start_from_restart = false;
                page.onPageOpened();
                page.onRestorePage();
            }
        }
    }
    
    @Override
    public void onStop()
    {
        // Closes the current page before the activity's own stop processing.
        if (MisPageContainer.instance() != null)
        {
            IMisPage page = MisPageContainer.instance().getCurrentPage();
            if (page != null)
                page.onPageClosed();
        }
        
        super.onStop();
    }
    
    @Override
    public void onCreateContextMenu(
        ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        IMisPage page = MisPageContainer.instance().getCurrentPage();
        if (page == null)
            return;
        
        if (!(page instanceof MisAndroidPage))
            return;
        
        MisAndroidPage android_page = (MisAndroidPage)page;
        MisContextMenu context_menu = android_page.searchRegisteredContextMenuByViewId(view.getId());
        if (context_menu == null)
            return;
        
        // Items are added only for commands the registered MisContextMenu allows for this view.
        // Each item uses the view id as its group and the command's index as both item id and
        // order, which onContextItemSelected relies on to find the view and command again; for
        // example, if only commands 0 and 2 are available, the items get ids 0 and 2.
        for (int idx=0; idx<context_menu.getContextCommandCount(); idx++)
        {
            ContextCommand command = context_menu.getContextCommand(idx);
            if (context_menu.isContextCommandAvailableForView(command, view))
            {
                MenuItem item = menu.add(view.getId(), idx, idx, command.getLabel());
                // Integer.MIN_VALUE marks a command without an icon.
                if (command.getIconResourceId() != Integer.MIN_VALUE)
                    item.setIcon(command.getIconResourceId());
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        IMisPage page = MisPageContainer.instance().getCurrentPage();
        if (page == null)
            return super.onContextItemSelected(item);
        
        if (!(page instanceof MisAndroidPage))
            return super.onContextItemSelected(item);
        
        // The group id stored when the menu was created is the view id, used to find the view
        // again in this activity; a view that findViewById cannot locate falls back to super.
        int view_id = item.getGroupId();
        View view = this.findViewById(view_id);
        if (view == null)
            return super.onContextItemSelected(item);
        
        MisAndroidPage android_page = (MisAndroidPage)page;
        MisContextMenu context_menu = android_page.searchRegisteredContextMenuByViewId(view.getId());
        if (context_menu == null)
            return super.onContextItemSelected(item);
        
        // The item id is the command's index in the MisContextMenu, so the command is looked up
        // directly by it.
        ContextCommand clicked_command = context_menu.getContextCommand(item.getItemId());
        if (clicked_command == null)
            return super.onContextItemSelected(item);
        
        // The menu's own onCommandClicked runs first, then its separate listener if one is set;
        // both receive the view and its id.
        context_menu.onCommandClicked(clicked_command, view, view_id);
        if (context_menu.getContextCommandListener() != null)
            context_menu.getContextCommandListener().onCommandClicked(clicked_command, view, view_id);
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (MisPageContainer.instance() == null)
            return super.onCreateOptionsMenu(menu);
        
        if (MisPageContainer.instance().getCurrentPage() != null)
        {
            // Each soft command becomes an item in group 0 whose id and order equal its array
            // index, so the third command gets id 2; onOptionsItemSelected maps the id back to the
            // same index.
            SoftCommand[] commands = MisPageContainer.instance().getCurrentPage().getCommands();
            for (int idx=0; idx<commands.length; idx++)
            {
                MenuItem item = menu.add(0, idx, idx, commands[idx].getLabel());
                if (commands[idx].getIconResourceId() != Integer.MIN_VALUE)
                    item.setIcon(commands[idx].getIconResourceId());
            }
            return true;
        }
        else
        {
            return super.onCreateOptionsMenu(menu);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (MisPageContainer.instance() == null)
            return super.onPrepareOptionsMenu(menu);
        
        if (MisPageContainer.instance().getCurrentPage() != null)
        {
            // The menu is cleared and rebuilt every time it is prepared, so commands added to or
            // removed from the page since the last time are reflected.
            menu.clear();
            
            SoftCommand[] commands = MisPageContainer.instance().getCurrentPage().getCommands();
            for (int idx=0; idx<commands.length; idx++)
            {
                MenuItem item = menu.add(0, idx, idx, commands[idx].getLabel());
                if (commands[idx].getIconResourceId() != Integer.MIN_VALUE)
                    item.setIcon(commands[idx].getIconResourceId());
            }
            return true;
        }
        else
        {
            return super.onPrepareOptionsMenu(menu);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item == null)
            return super.onOptionsItemSelected(item);
        
        if (MisPageContainer.instance() == null)
            return super.onOptionsItemSelected(item);
        
        if (MisPageContainer.instance().getCurrentPage() == null)
            return super.onOptionsItemSelected(item);
        
        // Without a soft command listener on the page, clicks fall back to the activity default.
        if (MisPageContainer.instance().getCurrentPage().getSoftCommandListener() == null)
            return super.onOptionsItemSelected(item);
        
        SoftCommand[] commands = MisPageContainer.instance().getCurrentPage().getCommands();
        // Only ids within 0..length-1 of the current commands array are dispatched; any other id,
        // such as one from an item not added here, falls back to super.
        if (item.getItemId() >= 0 && item.getItemId() < commands.length)
        {
            // Passes the command at that index together with the current page as the clicked page.
            MisPageContainer.instance().getCurrentPage().getSoftCommandListener().
                onCommandClicked(MisPageContainer.instance().getCurrentPage().getCommands()[item.getItemId()], 
                MisPageContainer.instance().getCurrentPage());
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
    {
        // Every result goes to the current page when there is one, and super is not called.
        if (MisPageContainer.instance() != null && MisPageContainer.instance().getCurrentPage() != null)
            MisPageContainer.instance().getCurrentPage().handleActivityResult(aRequestCode, aResultCode, aData);
    }
    
    /**
     * Posts notification aNotificationId, or replaces an earlier one with the same id; tapping it
     * starts this activity's class with the given intent flags added. All failures, including a
     * missing NotificationManager, are ignored silently.
     */
    public void showAppNotification(int aNotificationId, int aIconResourceId, String aTitle, 
        String aMessage, int[] aFlags)
    {
        try
        {
            NotificationManager notification_manager = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
            if (notification_manager == null)
                return;
            
            // This first Notification only supplies the timestamp that setWhen reuses below; the
            // builder's result replaces it.
            Notification notification = new Notification(aIconResourceId, aMessage, System.currentTimeMillis());
            Intent intent = new Intent(this, this.getClass());
            if (aFlags != null)
            {
                for (int idx=0; idx<aFlags.length; idx++)
                    intent.addFlags(aFlags[idx]);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, which is updated in place; Android 12+ requires it to say it is immutable.
            PendingIntent penging_intent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification = new Notification.Builder(this)
                .setSmallIcon(aIconResourceId)
                .setTicker(aMessage)
                .setWhen(notification.when)
                .setContentTitle(aTitle)
                .setContentText(aMessage)
                .setContentIntent(penging_intent)
                .build();
            notification_manager.notify(aNotificationId, notification);
        }
        catch (Throwable t)
        {
            // Ignore the exception.
        }
    }
    
    /**
     * Cancels the notification posted with the same id; errors are ignored.
     */
    public void hideAppNotification(int aNotificationId)
    {
        try
        {
            NotificationManager notification_manager = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
            if (notification_manager == null)
                return;
            
            notification_manager.cancel(aNotificationId);
        }
        catch (Throwable t)
        {
            // Ignore the exception.
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (MisPageContainer.instance() == null)
            return super.onTouchEvent(event);
        
        IMisPage page = MisPageContainer.instance().getCurrentPage();
        if (page == null)
            return super.onTouchEvent(event);
        
        if (!(page instanceof MisAndroidPage))
            return super.onTouchEvent(event);
        
        // Masking with ACTION_MASK strips the pointer index bits, and coordinates are truncated to
        // whole pixels. Only down, up and move become stylus events; any other action, such as
        // cancel or a second pointer going down, returns false without reaching the page.
        int action_mask = event.getAction() & MotionEvent.ACTION_MASK;
        int x_axis = (int)event.getX();
        int y_axis = (int)event.getY();
        // Stylus event types: 0 pressed, 1 released, 2 dragged.
        if (action_mask == MotionEvent.ACTION_DOWN)
            page.handleStylusEvent(new StylusEvent(new Point(x_axis, y_axis), StylusEvent.STYLUS_PRESSED));
        else if (action_mask == MotionEvent.ACTION_UP)
            page.handleStylusEvent(new StylusEvent(new Point(x_axis, y_axis), StylusEvent.STYLUS_RELEASED));
        else if (action_mask == MotionEvent.ACTION_MOVE)
            page.handleStylusEvent(new StylusEvent(new Point(x_axis, y_axis), StylusEvent.STYLUS_DRAGED));
        else
            return false;
        
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // A page of either type sees the release only when the key maps to a known KeyCode;
        // handled_by_page then keeps the key from also going to super, whatever the page returned.
        boolean handled_result = false;
        boolean handled_by_page = false;
        
        if (MisPageContainer.instance() != null)
        {
            IMisPage page = MisPageContainer.instance().getCurrentPage();
            if (page != null)
            {
                if (page instanceof MisAndroidPage || page instanceof MisConePage)
                {
                    KeyCode key_code = KeyCode.resolveAndroidKeyCode(keyCode);
                    if (key_code != KeyCode.KEY_UNKNOWN)
                    {
                        KeyResult result = page.handleKeyEvent(key_code, KeyState.KEY_RELEASED);
                        if (result != null && result.equals(KeyResult.KEY_RESULT_CONSUMED))
                            handled_result = true;
                        else
                            handled_result = false;
                        handled_by_page = true;
                    }
                }
            }
        }
        
        // This is the low level behaviour for response the BACK key clicking.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // This is the release of a back press that onKeyDown already delivered to the page:
            // the flag is cleared and the release is consumed, overriding the page's result.
            if (this._back_in_pages)
            {
                this._back_in_pages = false;
                handled_result = true;
            }
            else
            {
                this._back_in_pages = false;
                if (!handled_by_page)
                    handled_result = super.onKeyUp(keyCode, event);
            }
        }
        else
        {
            this._back_in_pages = false;
            if (!handled_by_page)
                handled_result = super.onKeyUp(keyCode, event);
        }
        
        return handled_result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled_result = false;
        boolean handled_by_page = false;
        
        if (MisPageContainer.instance() != null)
        {
            IMisPage page = MisPageContainer.instance().getCurrentPage();
            if (page != null)
            {
                if (page instanceof MisAndroidPage || page instanceof MisConePage)
                {
                    KeyCode key_code = KeyCode.resolveAndroidKeyCode(keyCode);
                    if (key_code != KeyCode.KEY_UNKNOWN)
                    {
                        KeyResult result;
                        // A repeat count above zero means the key is being held, so it is reported
                        // to the page as KEY_REPEATED instead of KEY_PRESSED.
                        if (event.getRepeatCount() <= 0)
                            result = page.handleKeyEvent(key_code, KeyState.KEY_PRESSED);
                        else
                            result = page.handleKeyEvent(key_code, KeyState.KEY_REPEATED);
                        if (result != null && result.equals(KeyResult.KEY_RESULT_CONSUMED))
                            handled_result = true;
                        else
                            handled_result = false;
                        handled_by_page = true;
                    }
                }
            }
        }
        
        // This is the low level behaviour for response the BACK key clicking.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Only the first event of a press resets the flag, so a held back key (repeat count 1,
            // 2, ...) keeps it true and onPageBack runs once per press.
            if (event.getRepeatCount() == 0)
                this._back_in_pages = false;
            
            // With at least one page in history, the back press is consumed and goes to the page
            // as onPageBack even if the page's own key handler did not consume it; both branches
            // do the same thing.
            if (MisPageContainer.instance().getHistorySize() > 1)
            {
                if (!this._back_in_pages)
                {
                    this._back_in_pages = true;
                    IMisPage current_page = MisPageContainer.instance().getCurrentPage();
                    if (current_page != null)
                        current_page.onPageBack();
                }
                handled_result = true;
            }
            else if (MisPageContainer.instance().getHistorySize() == 1)
            {
                if (!this._back_in_pages)
                {
                    this._back_in_pages = true;
                    IMisPage current_page = MisPageContainer.instance().getCurrentPage();
                    if (current_page != null)
                        current_page.onPageBack();
                }
                handled_result = true;
            }
            else
            {
                // Only with an empty history does back reach the default Activity behaviour, and
                // then only if no page handled the key.
                if (!handled_by_page)
                    handled_result = super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            if (!handled_by_page)
                handled_result = super.onKeyDown(keyCode, event);
        }
        
        return handled_result;
    }
}
