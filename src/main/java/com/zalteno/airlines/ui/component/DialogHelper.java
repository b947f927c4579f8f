/*
 * Shows a modal alert with one positive button, built on the activity from
 * MisPageDisplay.instance().getNativeActivity(). aTitle is shown as the dialog's message. Because
 * the dialog is not cancelable, only the button closes it. The first overload gives the button an
 * empty handler, so tapping it just dismisses the dialog. The second passes the caller's listener
 * through.
 */
package com.zalteno.airlines.ui.component;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalteno.cone.MisPageDisplay;

public class DialogHelper {

	public static void DialogNotification(String aTitle,String aConfirmString){
		AlertDialog.Builder builder = new AlertDialog.Builder(MisPageDisplay.instance().getNativeActivity());
	    builder.setMessage(aTitle);
	    builder.setCancelable(false);
	    builder.setPositiveButton(aConfirmString, new DialogInterface.OnClickListener()
	    	{
				@Override
				public void onClick(DialogInterface aDialog, int aID)
				{
					
				}
	    	});
	    
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public static void DialogNotification(String aTitle,String aConfirmString,DialogInterface.OnClickListener aListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(MisPageDisplay.instance().getNativeActivity());
	    builder.setMessage(aTitle);
	    builder.setCancelable(false);
	    builder.setPositiveButton(aConfirmString, aListener );
	    
		AlertDialog alert = builder.create();
	    alert.show();
	}
}
