package com.zalteno.cone;

import android.content.Intent;

import com.zalteno.lcdui.KeyCode;
import com.zalteno.lcdui.KeyResult;
import com.zalteno.lcdui.KeyState;
import com.zalteno.lcdui.StylusEvent;
import com.zalteno.lcdui.UiGraphics;

/**
 * Page object in misui.
 */
public interface IMisPage
{
    int getPageType();

    String getTitle();
    
    void setTitle(String aTitle);
    
    int getWidth();
    
    int getHeight();
    
    /**
     * The activity uses each command's array index as its menu item id, so the order must not
     * change while a menu is open.
     */
    SoftCommand[] getCommands();
    
    void addCommand(SoftCommand aCommand);
    
    void removeCommand(SoftCommand aCommand);
    
    void setSoftCommandListener(ISoftCommandListener aListener);
    
    ISoftCommandListener getSoftCommandListener();
    
    /**
     * Called each page is initializing.
     */
    void onInitPage();
    
    /**
     * Called each page is re-initializing.
     */
    void onRefreshPage();
    
    /**
     * Called each page is showing (page will be shown in foreground).
     */
    void onPageOpened();
    
    /**
     * Called each page is showing from background.
     */
    void onRestorePage();

    /**
     * Called each page is leaving (page will be hide to background).
     */
    void onPageClosed();

    /**
     * The back key is pressed.
     */
    void onPageBack();
    
    /**
     * Called each page will be released.
     */
    void onPageReleased();
    
    void repaint();
    
    void repaint(int x, int y, int width, int height);
    
    /**
     * The activity forwards every activity result here, to the current page.
     */
    void handleActivityResult(int aRequestCode, int aResultCode, Intent aData);
    
    void handleSizeChanged(int aWidth, int aHeight);
    
    void handlePaint(UiGraphics aGraphics);
    
    /**
     * Only KEY_RESULT_CONSUMED marks a key as handled; a null result counts as not consumed.
     */
    KeyResult handleKeyEvent(KeyCode aKey, KeyState aState);
    
    void handleStylusEvent(StylusEvent aEvent);
}
