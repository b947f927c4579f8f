/*
 * Buffers incoming mails, messages, location records and forms in per-kind lists on one shared
 * instance, and after each add decides which prompt to show. Each add method locks the matching
 * list, puts a clone in place of any entry with the same id (or at the front when new), then calls
 * updateBullitin. When only messages are pending, the first message's title chooses between a
 * flight status prompt that can open the travel portal page and an update prompt whose confirm
 * action starts downloadFromUrl. Downloads run on an inner thread that writes each file through a
 * temporary copy, records its version file afterwards and posts progress to the UI thread.
 */
package com.zalteno.airlines.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norretix.mobjs.ams.AmigoContentMessage;
import com.norretix.mobjs.ams.AmigoEmmsMessage;
import com.norretix.mobjs.ams.AmigoMailMessage;
import com.norretix.mobjs.ams.AmigoMessage;
import com.norretix.mobjs.eform.EmsForm;
import com.norretix.mobjs.lbs.LbsData;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.logic.ApplicationController;
import com.zalteno.airlines.logic.IUiTaskExecutor;
import com.zalteno.airlines.logic.LoginThread;
import com.zalteno.airlines.model.AmsMessageStore;
import com.zalteno.airlines.model.MyFlightAccess;
import com.zalteno.airlines.model.MyFlightFlightStatus;
import com.zalteno.airlines.model.MyFlightNotification;
import com.zalteno.cone.DialogMultiChoices;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.DialogYesOrNo;
import com.zalteno.cone.MisAndroidActivity;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class DataReceivedBullitin
{
  /**
   * Created on the first call to instance() and returned by every later call.
   */
  private static DataReceivedBullitin _instance = null;

  private ProgressDialog _progress_dialog = null;
  private MisDialog      _dialog          = null;
  /**
   * Set by the update prompt's confirm handler just before downloadFromUrl; DownloadProgressThread
   * copies both references in its constructor, and entry i pairs with destination i.
   */
  private String[]       _pending_version           = null;
  private String[]       _pending_version_file_path = null;

  /**
   * Each list is used as its own lock by the add methods; a newly seen entry goes to index 0, so
   * index 0 holds the most recently added distinct entry.
   */
  private Vector _incoming_mails         = new Vector();
  private Vector _incoming_messages      = new Vector();
  private Vector _incoming_broadcasts    = new Vector();
  private Vector _incoming_local_infos   = new Vector();
  private Vector _incoming_shared_infos  = new Vector();
  private Vector _incoming_eforms        = new Vector();

  public static DataReceivedBullitin instance()
  {
    if (_instance == null)
    {
      _instance = new DataReceivedBullitin();
    }
    return _instance;
  }

  protected DataReceivedBullitin()
  {
  }

  public void addNewReceivedMail(AmigoMailMessage aMail)
  {
    synchronized (_incoming_mails)
    {
      insertMailToBuffer(aMail);
    }

    updateBullitin();
  }

  /**
   * Elements of any other type are skipped without notice; the list lock is held for the whole
   * batch, and the prompt is refreshed once, after the batch.
   */
  public void addNewReceivedMails(Vector aMails)
  {
    synchronized (_incoming_mails)
    {
      for (int idx = 0; idx < aMails.size(); idx ++)
      {
        if (aMails.elementAt(idx) instanceof AmigoMailMessage)
        {
          insertMailToBuffer((AmigoMailMessage)aMails.elementAt(idx));
        }
      }
    }

    updateBullitin();
  }

  /**
   * Caller must hold the _incoming_mails lock. A linear search by getId keeps the position of a
   * known mail: with [B, A], adding a new A gives [B, A'], while adding C gives [C, B, A].
   */
  private void insertMailToBuffer(AmigoMailMessage aMail)
  {
    int found_idx = -1;
    for (int idx = 0; idx < _incoming_mails.size(); idx ++)
    {
      AmigoMailMessage mail = (AmigoMailMessage)_incoming_mails.elementAt(idx);
      if (mail.getId().equals(aMail.getId()))
      {
        found_idx = idx;
        break;
      }
    }

    if (found_idx >= 0)
    {
      _incoming_mails.removeElementAt(found_idx);
      _incoming_mails.insertElementAt(aMail.clone(), found_idx);
    }
    else
    {
      _incoming_mails.insertElementAt(aMail.clone(), 0);
    }
  }

  public void addNewReceivedMessage(AmigoEmmsMessage aMessage)
  {
    synchronized (_incoming_messages)
    {
      insertMessageToBuffer(aMessage);
    }

    updateBullitin();
  }

  /**
   * Same batch rule as addNewReceivedMails: only AmigoEmmsMessage elements are inserted, then one
   * refresh.
   */
  public void addNewReceivedMessages(Vector aMessages)
  {
    synchronized (_incoming_messages)
    {
      for (int idx = 0; idx < aMessages.size(); idx ++)
      {
        if (aMessages.elementAt(idx) instanceof AmigoEmmsMessage)
        {
          insertMessageToBuffer((AmigoEmmsMessage)aMessages.elementAt(idx));
        }
      }
    }

    updateBullitin();
  }

  /**
   * Caller must hold the _incoming_messages lock; matching by getId replaces in place, otherwise
   * the clone goes to index 0.
   */
  private void insertMessageToBuffer(AmigoEmmsMessage aMessage)
  {
    int found_idx = -1;
    for (int idx = 0; idx < _incoming_messages.size(); idx ++)
    {
      AmigoEmmsMessage message = (AmigoEmmsMessage)_incoming_messages.elementAt(idx);
      if (message.getId().equals(aMessage.getId()))
      {
        found_idx = idx;
        break;
      }
    }

    if (found_idx >= 0)
    {
      _incoming_messages.removeElementAt(found_idx);
      _incoming_messages.insertElementAt(aMessage.clone(), found_idx);
    }
    else
    {
      _incoming_messages.insertElementAt(aMessage.clone(), 0);
    }
  }

  public void addNewReceivedBroadcast(AmigoContentMessage aBroadcast)
  {
  }

  public void addNewReceivedBroadcasts(Vector aBroadcasts)
  {
  }

  /**
   * Same replace-or-prepend rule as the other buffers, keyed on getId.
   */
  private void insertBroadcastToBuffer(AmigoContentMessage aBroadcast)
  {
    int found_idx = -1;
    for (int idx = 0; idx < _incoming_broadcasts.size(); idx ++)
    {
      AmigoContentMessage broadcast = (AmigoContentMessage)_incoming_broadcasts.elementAt(idx);
      if (broadcast.getId().equals(aBroadcast.getId()))
      {
        found_idx = idx;
        break;
      }
    }

    if (found_idx >= 0)
    {
      _incoming_broadcasts.removeElementAt(found_idx);
      _incoming_broadcasts.insertElementAt(aBroadcast.clone(), found_idx);
    }
    else
    {
      _incoming_broadcasts.insertElementAt(aBroadcast.clone(), 0);
    }
  }

  public void addNewReceivedLocalInfo(LbsData aLocalInfo)
  {
    synchronized (_incoming_local_infos)
    {
      insertLocalInfoToBuffer(aLocalInfo);
    }

    updateBullitin();
  }

  /**
   * Only LbsData elements are inserted; one refresh after the whole batch.
   */
  public void addNewReceivedLocalInfos(Vector aLocalInfos)
  {
    synchronized (_incoming_local_infos)
    {
      for (int idx = 0; idx < aLocalInfos.size(); idx ++)
      {
        if (aLocalInfos.elementAt(idx) instanceof LbsData)
        {
          insertLocalInfoToBuffer((LbsData)aLocalInfos.elementAt(idx));
        }
      }
    }

    updateBullitin();
  }


  /**
   * Matches on getID rather than getId; replace in place, else prepend.
   */
  private void insertLocalInfoToBuffer(LbsData aLocalInfo)
  {
    int found_idx = -1;
    for (int idx = 0; idx < _incoming_local_infos.size(); idx ++)
    {
      LbsData local_info = (LbsData)_incoming_local_infos.elementAt(idx);
      if (local_info.getID().equals(aLocalInfo.getID()))
      {
        found_idx = idx;
        break;
      }
    }

    if (found_idx >= 0)
    {
      _incoming_local_infos.removeElementAt(found_idx);
      _incoming_local_infos.insertElementAt(aLocalInfo.clone(), found_idx);
    }
    else
    {
      _incoming_local_infos.insertElementAt(aLocalInfo.clone(), 0);
    }
  }

  public void addNewReceivedSharedInfo(LbsData aSharedInfo)
  {
    synchronized (_incoming_shared_infos)
    {
      insertSharedInfoToBuffer(aSharedInfo);
    }

    updateBullitin();
  }

  /**
   * Shares the LbsData type with local infos but fills a separate list, so one record can sit in
   * both.
   */
  public void addNewReceivedSharedInfos(Vector aSharedInfos)
  {
    synchronized (_incoming_shared_infos)
    {
      for (int idx = 0; idx < aSharedInfos.size(); idx ++)
      {
        if (aSharedInfos.elementAt(idx) instanceof LbsData)
        {
          insertSharedInfoToBuffer((LbsData)aSharedInfos.elementAt(idx));
        }
      }
    }

    updateBullitin();
  }


  /**
   * Caller must hold the _incoming_shared_infos lock; keyed on getID.
   */
  private void insertSharedInfoToBuffer(LbsData aSharedInfo)
  {
    int found_idx = -1;
    for (int idx = 0; idx < _incoming_shared_infos.size(); idx ++)
    {
      LbsData shared_info = (LbsData)_incoming_shared_infos.elementAt(idx);
      if (shared_info.getID().equals(aSharedInfo.getID()))
      {
        found_idx = idx;
        break;
      }
    }

    if (found_idx >= 0)
    {
      _incoming_shared_infos.removeElementAt(found_idx);
      _incoming_shared_infos.insertElementAt(aSharedInfo.clone(), found_idx);
    }
    else
    {
      _incoming_shared_infos.insertElementAt(aSharedInfo.clone(), 0);
    }
  }

  public void addNewReceivedEForm(EmsForm aEForm)
  {
    synchronized (_incoming_eforms)
    {
      insertEFormToBuffer(aEForm);
    }

    updateBullitin();
  }

  /**
   * Forms are keyed on getUuid; a form with a known uuid keeps its position.
   */
  private void insertEFormToBuffer(EmsForm aEForm)
  {
    int found_idx = -1;
    for (int idx = 0; idx < _incoming_eforms.size(); idx ++)
    {
      EmsForm form = (EmsForm)_incoming_eforms.elementAt(idx);
      if (form.getUuid().equals(aEForm.getUuid()))
      {
        found_idx = idx;
        break;
      }
    }

    if (found_idx >= 0)
    {
      _incoming_eforms.removeElementAt(found_idx);
      _incoming_eforms.insertElementAt(aEForm.clone(), found_idx);
    }
    else
    {
      _incoming_eforms.insertElementAt(aEForm.clone(), 0);
    }
  }

  /**
   * Dismissing any earlier dialog first keeps at most one prompt from this class on screen; the
   * choice made here depends on which lists are non-empty at the time of the call.
   */
  private synchronized void updateBullitin()
  {
    if (_dialog != null)
    {
      _dialog.dismiss();
    }

    // This branch runs only when messages are the sole non-empty kind other than mails, which are
    // not checked.
    if (_incoming_messages.size() > 0 && _incoming_broadcasts.size()   == 0 && _incoming_local_infos.size()   == 0 &&
        _incoming_shared_infos.size() == 0 && _incoming_eforms.size()  == 0) {
        // Index 0 is the newest distinct message, or one replaced in place. A title other than "0"
        // or "1" shows nothing and leaves the lists as they are.
        AmigoEmmsMessage message = (AmigoEmmsMessage)_incoming_messages.get(0);
        if(message.getTitle().equals("0")){//title為0代表是mfp機票通知
        	final MisAndroidActivity activity = (MisAndroidActivity)MisPageDisplay.instance().getNativeActivity();
        	String title = MisPageDisplay.instance().getI18nResourceString(R.string.flight_status_updated);
		DebugLogger.println(title);  
		// Notification id 0 is the one both dialog handlers clear with hideAppNotification(0).
		activity.showAppNotification(0, R.drawable.i45x45, title, "", new int[]{Intent.FLAG_FROM_BACKGROUND, Intent.FLAG_ACTIVITY_SINGLE_TOP});
		// The system notification is still posted when the activity is finishing; only the dialog
		// is skipped.
		if(!activity.isFinishing()){
		// The dialog text is built from the stored flight status data, not from the message body.
		_dialog = new DialogYesOrNo(generateNotificationMessage(), null,
								  MisPageDisplay.instance().getI18nResourceString(R.string.read),
								  MisPageDisplay.instance().getI18nResourceString(R.string.command_cancel),
								  R.raw.dialog_info)
		{
		    // Confirming clears the notification and switches to the travel portal page; the
		    // message lists are not cleared here.
		    protected void doYesCommand()
		    {
		    	activity.hideAppNotification(0);
		    	PageMyTravelPortal page = (PageMyTravelPortal)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MY_TRAVEL_PORTAL);
				MisPageContainer.instance().switchToPage(page, true);
		    }
		
		    protected void doNoCommand()
		    {
		    	activity.hideAppNotification(0);
		    }
		}.getDialogHandle();
			}
        }else if(message.getTitle().equals("1")){//title為1代表是有新版本的promotion_package或是member_service
        	final MisAndroidActivity activity = (MisAndroidActivity)MisPageDisplay.instance().getNativeActivity();
        	String app_name = MisPageDisplay.instance().getI18nResourceString(com.zalteno.lib.R.string.app_name);
        	String title = MisPageDisplay.instance().getI18nResourceString(R.string.mfp_update_notification_title);
    		// Here the app name is the notification title and the update text its body, the
    		// reverse of the flight status case.
    		activity.showAppNotification(0, R.drawable.i45x45, app_name, title, new int[]{Intent.FLAG_FROM_BACKGROUND, Intent.FLAG_ACTIVITY_SINGLE_TOP});
    		if(!activity.isFinishing()){
    		_dialog = new DialogYesOrNo(title, null,
    								  MisPageDisplay.instance().getI18nResourceString(R.string.download),
    								  MisPageDisplay.instance().getI18nResourceString(R.string.command_cancel),
    								  R.raw.dialog_info)
    		{
    		    // Builds four parallel arrays from LoginThread._vector. With two forms of type "1"
    		    // and "2", destination becomes storage path + "promotion_package.mfp" and storage
    		    // path + "member_service.mfp", and version_file_path the matching version file
    		    // paths.
    		    protected void doYesCommand()
    		    {
    		    	activity.hideAppNotification(0);
    		    	// The size is read once, and every element is cast to EmsForm.
    		    	int vector_size=LoginThread._vector.size();
    		    	String[] version = new String[vector_size];
    		    	String[] data_url = new String[vector_size];
    		    	String[] destination= new String[vector_size];
    		    	String[] version_file_path= new String[vector_size];
    		    	for(int i = 0; i<vector_size; i++){
    		    		EmsForm emsForm = (EmsForm)LoginThread._vector.get(i);
    		    		version[i] = emsForm.getRow("version").getRow();
    		    		String type;
    		    		// Any type value other than "1", including an empty one, maps to
    		    		// member_service.
    		    		if (emsForm.getRow("type").getRow().equals("1")) {//1 is promotion_package
    		    	    	type="promotion_package";
    		    	    } else {//otherwise member_service
    		    	    	type="member_service";
    		    	    }
    		    		data_url[i] = emsForm.getRow("data_url").getRow();
    		    		destination[i] = SystemConfig.getAppStoragePath() + type + ".mfp";//把下載後的server側的mfp檔存正存置client端的檔名存下來
    		    		version_file_path[i] = type.equals("promotion_package") ? SystemConfig.getPromotionPackageVersionFilePath() : SystemConfig.getMemberServiceVersionFilePath();//把新下載的mfp檔的版本存在client端的手機裡
    		    	}
    		    	// These must be set before downloadFromUrl, because the DownloadProgressThread
    		    	// constructor reads them; the boolean result of downloadFromUrl is not used.
    		    	DataReceivedBullitin.this._pending_version = version;//當下載完成後，才去覆寫原本的版本檔
    		    	DataReceivedBullitin.this._pending_version_file_path = version_file_path;
    		    	DataReceivedBullitin.this.downloadFromUrl(data_url, destination);
    		    }
    		
    		    protected void doNoCommand()
    		    {
    		    	activity.hideAppNotification(0);
    		    }
    		}.getDialogHandle();
    		}
        }
    }
    else if(!(_incoming_messages.size() == 0 && _incoming_broadcasts.size()   > 0 && _incoming_local_infos.size()   == 0 &&
              _incoming_shared_infos.size() == 0 && _incoming_eforms.size()   == 0)    &&
            !(_incoming_messages.size() == 0 && _incoming_broadcasts.size()   == 0 && _incoming_local_infos.size()   > 0 &&
              _incoming_shared_infos.size() == 0 && _incoming_eforms.size()   == 0)    &&
            !(_incoming_messages.size() == 0 && _incoming_broadcasts.size()   == 0 && _incoming_local_infos.size()   == 0 &&
              _incoming_shared_infos.size() > 0 && _incoming_eforms.size()   == 0))
    {
      /*
       ** Not a single kind of Broadcast, Local Info or Shared Info
       */
      if (_incoming_messages.size() == 0 && _incoming_broadcasts.size() == 0 && _incoming_local_infos.size() == 0 &&
          _incoming_shared_infos.size() == 0 && _incoming_eforms.size() > 0)
      {
        // When forms are the only pending kind they are dropped and no prompt appears.
        _incoming_eforms.clear();
      }
      else
      {
        Vector cmd_vec = new Vector();
        // With no choice commands to offer, every buffer is emptied and no dialog is shown.
        if (cmd_vec.isEmpty())
        {
          clearAllIncomings();
          return;
        }

        SoftCommand[] commands = new SoftCommand[cmd_vec.size()];
        cmd_vec.toArray(commands);

        // The bound data of the chosen command picks the handler; "1" to "4" map to messages,
        // broadcasts, local infos and shared infos.
        _dialog = new DialogMultiChoices("", null, commands, R.raw.dialog_info)
        {
          protected void doChoiceCommand(SoftCommand aChoice)
          {
            if (aChoice.getBoundData().equals("1"))
            {
              showAllIncomingMessages();
            }
            else if (aChoice.getBoundData().equals("2"))
            {
              showAllIncomingBroadcasts();
            }
            else if (aChoice.getBoundData().equals("3"))
            {
              showAllIncomingLocalInfos();
            }
            else if (aChoice.getBoundData().equals("4"))
            {
              showAllIncomingSharedInfos();
            }
            else if (aChoice.getBoundData().equals("5"))
            {
            }

            ((MisAndroidActivity)MisPageDisplay.instance().getNativeActivity()).hideAppNotification(0);
            // Whatever was chosen, the notification is hidden and all buffers are emptied
            // afterwards.
            clearAllIncomings();
          }
        }.getDialogHandle();
      }
    }
  }

  /**
   * Starts from the flight status text and appends one line per valid, unread notification: the
   * first 10 characters of departure_datetime, the flight number and a fixed resource string. With
   * no such notifications only the first text is returned; substring throws if departure_datetime
   * has fewer than 10 characters.
   */
  private String generateNotificationMessage(){
	  Vector arr = MyFlightAccess.instance().getDatas("flight_status");
	  String message = MisPageDisplay.instance().getI18nResourceString(R.string.flight_status_updated);
	  for(int x=0;x<arr.size();x++){
		  MyFlightFlightStatus obj = (MyFlightFlightStatus)arr.get(x);
		  MyFlightNotification notification = obj._notification;
		  if(notification.isVaild() && !notification.isRead()){
			  message += "\n"+notification.getRow("departure_datetime").getRow().substring(0, 10)+" "+notification.getRow("flight_number").getRow()+" "+MisPageDisplay.instance().getI18nResourceString(R.string.tim);
		  }
	  }
	  return message;
  }
  

  /**
   * Takes each list's lock in turn, never two at once, so it cannot deadlock against the add
   * methods, which each hold a single list lock.
   */
  private void clearAllIncomings()
  {
    synchronized (_incoming_mails)
    {
      _incoming_mails.removeAllElements();
    }

    synchronized (_incoming_messages)
    {
      _incoming_messages.removeAllElements();
    }

    synchronized (_incoming_broadcasts)
    {
      _incoming_broadcasts.removeAllElements();
    }

    synchronized (_incoming_local_infos)
    {
      _incoming_local_infos.removeAllElements();
    }

    synchronized (_incoming_shared_infos)
    {
      _incoming_shared_infos.removeAllElements();
    }

    synchronized (_incoming_eforms)
    {
      _incoming_eforms.removeAllElements();
    }
  }

  /**
   * Only a single pending message is marked as read and stored; with more than one, the call just
   * logs.
   */
  private void showAllIncomingMessages()
  {
    synchronized (_incoming_messages)
    {
      if (_incoming_messages.size() == 1)
      {
        AmigoEmmsMessage message = (AmigoEmmsMessage)_incoming_messages.elementAt(0);
        if (message.isUserRead() == false)
        {
          try
          {
            message.setUserRead(true);
            // A storage failure is logged as a warning and not rethrown, so the choice handler
            // still goes on to clear the buffers.
            AmsMessageStore.instance().storeMessage(message);
          }
          catch (Throwable t)
          {
            Logger.instance().logWarning("DataReceivedBullitin", "Failed to update USER_READ to AMS Message! (" + t.getMessage() + ")");
          }
        }

        DebugLogger.println("showAllIncomingMessages _incoming_messages.size() == 1");
      }
      else
      {
        DebugLogger.println("showAllIncomingMessages ");
      }
    }
  }

  private void showAllIncomingLocalInfos()
  {
  }

  private void showAllIncomingSharedInfos()
  {
  }

  /**
   * As with messages, only a single pending broadcast is handled: it is marked read, stored, then
   * opened.
   */
  private void showAllIncomingBroadcasts()
  {
    synchronized (_incoming_broadcasts)
    {
      if (_incoming_broadcasts.size() == 1)
      {
        AmigoContentMessage message = (AmigoContentMessage)_incoming_broadcasts.elementAt(0);
        if (message.isUserRead() == false)
        {
          try
          {
            message.setUserRead(true);
            AmsMessageStore.instance().storeMessage(message);
          }
          catch (Throwable t)
          {
            Logger.instance().logWarning("DataReceivedBullitin", "Failed to update USER_READ to AMS Broadcast! (" + t.getMessage() + ")");
          }
        }

        openBroadcastMessage(message);
      }
    }
  }

  private void openBroadcastMessage(AmigoMessage aMessage)
  {
  }

  /**
   * Opens every connection on the calling thread before the download thread starts. The progress
   * maximum is the sum of content lengths of the 200 responses: 300000 and 120000 bytes give
   * 420000. getContentLength returns -1 when the length is unknown, which lowers the sum.
   */
  private boolean downloadFromUrl(String[] aUrl, String[] aDestination)
  {
	    boolean result = true;
	    try
	    {
	      HttpURLConnection[] array_connection = new HttpURLConnection[aUrl.length];
	      int max = 0;
	      for(int i = 0;i<aUrl.length;i++){
	        URL url = new URL(aUrl[i]);
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

	        // A new dialog is created on each pass, so the one configured and shown below is the
	        // one from the last URL.
	        _progress_dialog = new ProgressDialog(MisPageDisplay.instance().getNativeActivity());
	        connection.setRequestProperty("accept-language", "zh-tw");
	        connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; Media Center PC 4.0; .NET CLR 2.0.50727)");
	        connection.setRequestMethod("GET");
	        connection.setDoInput(true);
	        connection.setDoOutput(false);
	        // getResponseCode sends the request; a connection with any other status is still
	        // stored and handed to the thread.
	        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	          max = max + connection.getContentLength();
	        }
	        array_connection[i] = connection;
	      }
	      
	      // Built before the dialog setup so both listeners can reference it; its constructor
	      // captures the pending version arrays at this point.
	      final DownloadProgressThread thread = new DownloadProgressThread(array_connection, aDestination);
	      _progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	      _progress_dialog.setMax(max);
	      _progress_dialog.setProgress(0);
	      _progress_dialog.setTitle(MisPageDisplay.instance().getI18nResourceString(R.string.downloading));

	      _progress_dialog.setButton(MisPageDisplay.instance().getI18nResourceString(R.string.command_cancel), new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface dialog, int which)
	        {
	          thread.terminate();
	        }
	      });

	      _progress_dialog.show();
	      // Dismissal by any route, including the thread's own final dismiss, sets the terminate
	      // flag.
	      _progress_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	      {
	        public void onDismiss(DialogInterface dialog)
	        {
	          DebugLogger.println("onDismiss");
	          thread.terminate();
	        }
	      });
	      thread.start();
	    }
	    catch (Throwable t)
	    {
	      t.printStackTrace();
	      // Any failure before the thread starts is only printed, and false is returned.
	      result = false;
	    }
	    return result;
  }

/**
 * Downloads the already opened connections one after another, sharing the outer instance's
 * _progress_dialog.
 */
private class DownloadProgressThread extends Thread
{
  /**
   * Volatile because the UI listeners write it while the download loop reads it.
   */
  private volatile boolean _terminate      = false;
  private HttpURLConnection[] _connection = null;
  private String[] _destination;
  private String[] _version;
  private String[] _version_file_path;

  /**
   * Keeps its own references to the pending arrays, so a later confirm that replaces the outer
   * fields does not affect this download.
   */
  DownloadProgressThread(HttpURLConnection[] aConnection, String[] aDestination)
  {
    _connection = aConnection;
    _destination = aDestination;
    _version = _pending_version;
    _version_file_path = _pending_version_file_path;
  }

  public void run()
  {
	// Counts files that were fully copied to their destination.
	int sussed_count = 0;
    FileOutputStream fileOutputStream = null;
    InputStream in = null;
    try
    {
      DebugLogger.println("start download");
      // Cumulative over all files, matching the summed maximum set on the dialog.
      int download = 0;
      for(int i = 0;i<_connection.length;i++){
        byte[]  buffer = new byte[1024];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        
        // Data goes to destination + ".tmp" first, so the real destination is only replaced once a
        // file has been read completely.
        fileOutputStream = new FileOutputStream(_destination[i] + ".tmp");
        in = _connection[i].getInputStream();
        FileAccess.createFile(_destination[i] + ".tmp", true);
        for (int IO_ret = in.read(buffer); IO_ret != -1; IO_ret = in.read(buffer))
        {
          // On termination the streams are closed and the temp file deleted; when deletion
          // succeeds, the dialog is dismissed and the read loop left. Each later file hits this
          // check on its first chunk, so its temp file is removed as well.
          if (_terminate)
          {
            DebugLogger.println("Download thread terminate...");

            in.close();
            in = null;

            bout.close();
            fileOutputStream.close();

            DebugLogger.println("Delete file://" + _destination[i] + ".tmp ");
            if (FileAccess.deleteFile(_destination[i] + ".tmp"))
            {
              _progress_dialog.dismiss();
              break;
            }
          }

          bout.write(buffer, 0, IO_ret);
          download = download + IO_ret;
          // Flushes to disk and reports progress once the buffer passes 50 KB: with 1024-byte
          // reads, the 51st read makes 52224 bytes, which is more than 51200.
          if (bout.size() > 50 * 1024)
          {
            Bundle param = new Bundle();
            param.putInt("progress", download);
            
            // The dialog is updated through a UI task, and the value travels in a Bundle because
            // the task runs later, on the UI thread.
            ApplicationController.instance().submitUiTaskCommand(new IUiTaskExecutor()
            {
              public void doUiTask(Bundle aTaskParameters)
              {
                _progress_dialog.setProgress(aTaskParameters.getInt("progress"));
              }
            }, param);
            DebugLogger.println("bout > 50K");

            fileOutputStream.write(bout.toByteArray());

            bout = new ByteArrayOutputStream();
          }
        }
        if(!_terminate){//使終止的點送進來時不會往下執行原本程式
		        fileOutputStream.write(bout.toByteArray());
		        in.close();
		        bout.close();
		        fileOutputStream.close();
		
		        DebugLogger.println("Copy file://" + _destination[i] + ".tmp To file://" + _destination[i]);
		        // The temp file is deleted only after a successful copy, and the result of the
		        // delete is ignored.
		        if (FileAccess.copyFile(_destination[i] + ".tmp", _destination[i]))
		        {            
		          DebugLogger.println("Delete file://" + _destination[i] + ".tmp ");
		          if (FileAccess.deleteFile(_destination[i] + ".tmp"))   
		          {}
		          sussed_count++;
		          // The version file is written only after the copy succeeds, so it never names a
		          // version whose file was not installed.
		          FileAccess.createFile(_version_file_path[i], true);
		          try
		          {
		            FileAccess.writeDataToFile(_version_file_path[i], _version[i].getBytes());
		          }
		          catch (IOException e)
		          {
		            e.printStackTrace();
		          }
				  DebugLogger.println(_destination[i]+" "+"download completed");
		        }
				else{
					// Shown once for each file whose copy fails.
					new DialogNotification(MisPageDisplay.instance().getI18nResourceString(R.string.alert_message_video_loading_failed), MisDialog.WARNING, 0);
				}
        }
      }
      // One completion notice if at least one file succeeded, then the dialog is closed.
      if(sussed_count > 0){
	      new DialogNotification(MisPageDisplay.instance().getI18nResourceString(R.string.download_completed), MisDialog.WARNING, 0);
      }
      _progress_dialog.dismiss();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    finally
    {
      // Closes only the streams of the last file; earlier files' streams are closed inside the
      // loop.
      try { if (in != null) in.close(); } catch (IOException e) {}
      try { if (fileOutputStream != null) fileOutputStream.close(); } catch (IOException e) {}
    }
  }

  public void terminate()
  {
    _terminate = true;
  }
}
}
