/*
 * Login page for mobile check-in with two tabs: one logs in by booking id plus last and first
 * name, the other by card id and password. On the first opening it restores remembered names and
 * card id from a file at the path SystemConfig gives, then binds views and click handlers;
 * onRefreshPage copies those values into the fields. Submitting makes the server call inside an
 * AsyncWaittingIndicator, stores the returned user, flight or booking-list data in UserStatus,
 * rewrites the file and switches page. Each branch calls submitUiTaskCommand so that doUiTask
 * hides the loading view.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAPnrListInfo;
import com.zalteno.airlines.checkinobjs.CAUserInfo;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.service.MobileCheckinServer;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.cone.AsyncWaittingIndicator;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PageMobileCheckInLogin extends MisAndroidPage implements View.OnClickListener
{
	/**
	 * Each tab has a focused and an unfocused button; onClick shows one of each pair, and the
	 * visible focused button tells submit which tab is active.
	 */
	private Button _tab1_focussed = null;
	private Button _tab1_unfocussed = null;
	private Button _tab2_unfocussed = null;
	private Button _tab2_focussed = null;
	private Button _submit = null;
	
	private LinearLayout _tab1 = null;
	private LinearLayout _tab2 = null;
	private LinearLayout _loading = null;
	private EditText _tab1_id = null;
	private EditText _tab1_lastname = null;
	private EditText _tab1_firstname = null;
	private EditText _tab2_id = null;
	private EditText _tab2_password = null;
	
	/**
	 * Remembered login values, loaded from the data file on the first opening and rewritten by
	 * saveLoginData after a successful login.
	 */
	private String _first_name = null;
	private String _last_name = null;
	private String _card_id = null;
	
	public PageMobileCheckInLogin( int aViewId , int aPageType )
	{
		super( aViewId , aPageType );
	}

	@Override
	public void onInitPage() 
	{
	}

	@Override
	public void onPageOpened() 
	{
		// Load the login data
		if ( _first_name == null || _last_name == null || _card_id == null )
		{
			// Runs only while some remembered value is null, so later openings keep the values in
			// memory. Each is set to an empty string before loading, so a read that stops early
			// leaves empty text, not null, for onRefreshPage.
			try
			{
				File data = new File( SystemConfig.getMobileCheckInLogInDataPath());
				if ( data.exists())
				{
					_first_name = "";
					_last_name = "";
					_card_id = "";
					loadLoginData();
				}
				else
				{
					_first_name = "";
					_last_name = "";
					_card_id = "";
				}
			}
			catch ( Throwable t )
			{
				t.printStackTrace();
			}
		}
		
		// Hidden on opening; made visible during a submission and hidden again by doUiTask.
		_loading = (LinearLayout)( getActivity().findViewById( R.id.loading ));
		_loading.setVisibility( View.GONE );

		_tab1 = (LinearLayout)( getActivity().findViewById( R.id.tab1 ));
		_tab2 = (LinearLayout)( getActivity().findViewById( R.id.tab2 ));
		_tab1_id = (EditText)( getActivity().findViewById( R.id.tab1_id ));
		_tab1_lastname = (EditText)( getActivity().findViewById( R.id.tab1_lastname ));
		_tab1_firstname = (EditText)( getActivity().findViewById( R.id.tab1_firstname ));
		_tab2_id = (EditText)( getActivity().findViewById( R.id.tab2_id ));
		_tab2_password = (EditText)( getActivity().findViewById( R.id.tab2_password ));

		_tab1_focussed = (Button)( getActivity().findViewById( R.id.tab1_focussed ));
		_tab1_unfocussed = (Button)( getActivity().findViewById( R.id.tab1_unfocussed ));
		_tab2_unfocussed = (Button)( getActivity().findViewById( R.id.tab2_unfocussed ));
		_tab2_focussed = (Button)( getActivity().findViewById( R.id.tab2_focussed ));

		TextView title_label = (TextView)( getActivity().findViewById( com.zalteno.lib.R.id.title ));
		if ( title_label != null )
			title_label.setText( getI18nResourceString( R.string.page_login_title ));
		
		// The shared confirm button acts as submit here and gets its label set on every opening.
		_submit = (Button)( getActivity().findViewById( R.id.comfirm ));
		_submit.setOnClickListener( this );
		_submit.setText( getI18nResourceString( R.string.command_ok ));

		// Only the unfocused buttons get listeners, since pressing the tab already shown needs no
		// action.
		_tab1_unfocussed.setOnClickListener( this );
		_tab2_unfocussed.setOnClickListener( this );
	}

	@Override
	public void onRefreshPage() 
	{
		// The booking id is not remembered, so tab 1's id field is left as it is.
		_tab1_lastname.setText( _last_name );
		_tab1_firstname.setText( _first_name );
		_tab2_id.setText( _card_id );
	}

	@Override
	public void onRestorePage() 
	{
	}

	@Override
	public void onClick( View aView )
	{
		// Switching tabs swaps which button of each pair is shown and which input panel is
		// visible.
		if ( aView == _tab1_unfocussed )
		{
			_tab1_unfocussed.setVisibility( View.GONE );
			_tab1_focussed.setVisibility( View.VISIBLE );
			_tab2_unfocussed.setVisibility( View.VISIBLE );
			_tab2_focussed.setVisibility( View.GONE );
			_tab1_focussed.setTextColor( Color.WHITE );
			_tab2_unfocussed.setTextColor( Color.BLACK );
			_tab1.setVisibility( View.VISIBLE );
			_tab2.setVisibility( View.GONE );
		}
		else if ( aView == _tab2_unfocussed )
		{
			_tab1_unfocussed.setVisibility( View.VISIBLE );
			_tab1_focussed.setVisibility( View.GONE );
			_tab2_unfocussed.setVisibility( View.GONE );
			_tab2_focussed.setVisibility( View.VISIBLE );
			_tab2_focussed.setTextColor( Color.WHITE );
			_tab1_unfocussed.setTextColor( Color.BLACK );
			_tab2.setVisibility( View.VISIBLE );
			_tab1.setVisibility( View.GONE );
		}
		else if ( aView == _submit )
		{
			// The visible focused button decides which login is sent; all required fields must be
			// non-blank after trimming, otherwise a prompt to enter login data is shown.
			if ( _tab1_focussed.getVisibility() == View.VISIBLE )
			{
				if (( _tab1_id.getText().toString().trim().length() > 0 ) &&
					( _tab1_lastname.getText().toString().trim().length() > 0 ) &&
					( _tab1_firstname.getText().toString().trim().length() > 0 ))
				{
					_loading.setVisibility( View.VISIBLE );
					// The server call is made in doAsyncCommand; every outcome calls
					// submitUiTaskCommand so that doUiTask hides _loading.
					new AsyncWaittingIndicator( getActivity() , 
												getI18nResourceString( R.string.alert_message_loging ) ,
												new Object[]{ _loading })
					{
						@Override
						protected void doAsyncCommand() 
						{
							CAUserInfo user_info = new CAUserInfo();
							CAFlightInfo flight_info = new CAFlightInfo();

							StringBuffer err_msg = new StringBuffer();
							ErrorPack err_pack = new ErrorPack();
							// user_info, flight_info, err_msg and err_pack are filled in by the
							// call.
							boolean result = MobileCheckinServer.doLoginByPNR( _tab1_lastname.getText().toString().trim() , 
																			   _tab1_firstname.getText().toString().trim() ,
																			   _tab1_id.getText().toString().trim() ,
																			   UserStatus.getLanguage() ,
																			   user_info , 
																			   flight_info , 
																			   err_msg ,
																			   err_pack );
							// Error text precedence: err_msg if non-empty, else err_pack's
							// message, else the generic retry text; e.g. an empty err_msg with an
							// empty pack message shows the generic text.
							String errorMessage;
							if (err_msg.length() > 0) {
								errorMessage = err_msg.toString();
							} else {
								errorMessage = err_pack.getErrorMessage();
							}

							if (errorMessage.length() == 0) {
								errorMessage = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);
							}
							// Success needs both a true result and an empty err_msg; a true result
							// with text in err_msg is handled as a failure.
							if ( result && err_msg.length() == 0 )
							{
								_last_name = _tab1_lastname.getText().toString().trim();
								_first_name = _tab1_firstname.getText().toString().trim();
								// _card_id keeps its earlier value here, so the file still holds
								// any remembered card id.
								saveLoginData();
								
								UserStatus.setCAUserInfo( user_info );
								UserStatus.setCAFlightInfo( flight_info );
								
								MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM , true );
								submitUiTaskCommand( 0 , null );
								if ( UserStatus.getCAFlightInfo() != null )
								{
									try 
									{
										// Removes the last entry of the page history; a failure is
										// printed and the login is still reported as successful.
										MisPageContainer.instance().removePageInHistory( MisPageContainer.instance().getHistorySize() - 1 );
									}
									catch ( Throwable t )
									{
										t.printStackTrace();
									}
								}
								new DialogNotification( getI18nResourceString( R.string.page_login_succeed ),
														MisDialog.INFO ,
														0 ,
														Integer.MAX_VALUE );
							}
							else
							{
								// The empty bundle carries nothing; doUiTask only hides the
								// loading view.
								Bundle taskParameters = new Bundle();
								submitUiTaskCommand( 0 , taskParameters );
								
								new DialogNotification( errorMessage ,
														MisDialogType.ERROR , 
														0 , 
														Integer.MIN_VALUE , 
														false );
							}
						};
						
						@Override
						protected void doUiTask( int aTaskId , Bundle aTaskParameters ) 
						{
							_loading.setVisibility( View.GONE );
						};
					};
				}
				else
				{
					new DialogNotification( getI18nResourceString( R.string.page_login_alert_plz_input_login_info ) ,
											MisDialogType.INFO , 
											0 );
				}
			}
			else if ( _tab2_focussed.getVisibility() == View.VISIBLE )
			{
				if (( _tab2_id.getText().toString().trim().length() > 0 ) &&
					( _tab2_password.getText().toString().trim().length() > 0 ))
				{
					_loading.setVisibility( View.VISIBLE );
					new AsyncWaittingIndicator( getActivity() , 
												getI18nResourceString( R.string.alert_message_loging ) ,
												new Object[]{ _loading })
					{
						@Override
						protected void doAsyncCommand() 
						{
							CAUserInfo user_info = new CAUserInfo();
							CAPnrListInfo pnr_list_info = new CAPnrListInfo();
							
							StringBuffer err_msg = new StringBuffer();
							ErrorPack err_pack = new ErrorPack();
							// The password is passed without trimming, while the card id is
							// trimmed.
							boolean result = MobileCheckinServer.doLoginByCardId( _tab2_id.getText().toString().trim() ,  
																			      _tab2_password.getText().toString() , 
																			      UserStatus.getLanguage() , 
							                                                      user_info ,
							                                                      pnr_list_info ,
							                                                      err_msg ,
							                                                      err_pack );
							
							String errorMessage;
							if (err_msg.length() > 0) {
								errorMessage = err_msg.toString();
							} else {
								errorMessage = err_pack.getErrorMessage();
							}

							if (errorMessage.length() == 0) {
								errorMessage = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);
							}
	
							// Same success rule as the booking-id login: true result and empty
							// err_msg.
							if ( result && err_msg.length() == 0 )
							{
								// Only the card id is remembered for this tab; the password is
								// never written to the file.
								_card_id = _tab2_id.getText().toString().trim();
								saveLoginData();
								
								UserStatus.setCAUserInfo( user_info );
								UserStatus.setCAPnrListInfo( pnr_list_info );
								
								// The number of bookings picks the next step: more than one opens
								// the booking list, exactly one is selected automatically, and
								// none shows errorMessage.
								if ( pnr_list_info.getAllPnrDataSize() > 1 )
								{
									submitUiTaskCommand( 0 , null );
									
									// Go to PNR Lists
									MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_MOBILE_CHECK_IN_SELECT_PNR , true );
									MisPageContainer.instance().removePageInHistory( MisPageContainer.instance().getHistorySize() - 1 );
									
									new DialogNotification( getI18nResourceString( R.string.page_login_succeed ),
															MisDialog.INFO ,
															0 ,
															Integer.MAX_VALUE );
								}
								else if ( pnr_list_info.getAllPnrDataSize() == 1 )
								{
									// Separate holders keep the selection's messages apart from
									// the login's.
									StringBuffer err_msg_new = new StringBuffer();
									ErrorPack err_pack_new = new ErrorPack();
									
									CAFlightInfo flight_info = new CAFlightInfo();
									// Uses the user info stored in UserStatus just above, so that
									// store must come first.
									result = MobileCheckinServer.selectPNR( UserStatus.getCAUserInfo().getSessionId() , 
																  			UserStatus.getCAUserInfo().getCardId() ,
																  			pnr_list_info.getPnrData( 0 ).getPnrId() , 
																  			UserStatus.getLanguage() , 
																  			UserStatus.getCAUserInfo() , 
														                      	flight_info , 
														                      	err_msg_new , 
														                      	err_pack_new );
									// The selection follows the same rule: true result and empty
									// err_msg.
									if ( result && err_msg_new.length() == 0 )
									{
										UserStatus.setCAFlightInfo( flight_info );

										// Go to CAFlightInfo
										MisPageContainer.instance().switchToPage( MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM , true );
										submitUiTaskCommand( 0 , null );
										try 
										{
											MisPageContainer.instance().removePageInHistory( MisPageContainer.instance().getHistorySize() - 1 );
										}
										catch ( Throwable t )
										{
											t.printStackTrace();
										}
										
										new DialogNotification( getI18nResourceString( R.string.page_login_succeed ),
																MisDialog.INFO ,
																0 ,
																Integer.MAX_VALUE );
									}
									else
									{
										Bundle taskParameters = new Bundle();
										
										// Shows the message from the PNR selection call, with the
										// same precedence and generic retry text as the login call.
										String selectMessage = ( err_msg_new.length() > 0 ) ? err_msg_new.toString() : err_pack_new.getErrorMessage();
										if ( selectMessage.length() == 0 )
											selectMessage = getI18nResourceString( R.string.alert_failed_to_submit_the_request_please_try_again_later );
										new DialogNotification( selectMessage ,
																MisDialogType.ERROR , 
																0 , 
																Integer.MIN_VALUE , 
																false );
										submitUiTaskCommand( 0 , taskParameters );
									}
								}
								else
								{
									// With no bookings, errorMessage holds any server text or else
									// the generic retry text, and it is shown as information
									// rather than as an error.
									submitUiTaskCommand( 0 , null );
									new DialogNotification( errorMessage ,
															MisDialog.INFO ,
															0 ,
															Integer.MAX_VALUE );
								}
							}
							else
							{
								// Failed card login: hide the loading view and show the chosen
								// error text.
								submitUiTaskCommand( 0 , null );
								new DialogNotification( errorMessage ,
														MisDialogType.ERROR , 
														0 );
							}
						};
						
						@Override
						protected void doUiTask( int aTaskId , Bundle aTaskParameters ) 
						{
							DebugLogger.println( "doUiTask" );
							_loading.setVisibility( View.GONE );
						};
					};
				}
				else
				{
					new DialogNotification( getI18nResourceString( R.string.page_login_alert_plz_input_login_info ) ,
								MisDialogType.INFO , 
								0 );
				}
			}
		}
	}

	@Override
	public void onPageBack() 
	{
		super.onPageBack();
	}
	
	/**
	 * Writes a leading empty line, then last name, first name and card id, each followed by a
	 * newline; loadLoginData skips the first line to match. Any failure is ignored.
	 */
	private void saveLoginData()
	{
		try
		{
			File data = new File( SystemConfig.getMobileCheckInLogInDataPath());
			if ( !data.exists())
			{
				if ( !data.createNewFile())
				{
					throw new IOException( "Failed to create mobile check-in data ." );
				}
			}
			FileWriter fw = new FileWriter( data );
			// E.g. last name "Doe", first name "Jo" and card id "123" give "\nDoe\nJo\n123\n".
			String str = "\n" + _last_name + "\n" + 
								_first_name + "\n" + 
								_card_id + "\n";
			fw.write( str );
			fw.flush();
			fw.close();
		}
		catch ( Throwable t )
		{
		}
	}
	
	/**
	 * Reads the layout saveLoginData writes. If a read fails partway, e.g. a shorter file, the
	 * exception is caught, the fields read so far keep their new values and the others keep the
	 * values they had before.
	 */
	private void loadLoginData()
	{
		try
		{
			File data= new File( SystemConfig.getMobileCheckInLogInDataPath());
			if ( data.exists())
			{
				FileReader fr = new FileReader( data );
				BufferedReader br = new BufferedReader( fr );
				String line ;
				
				// Skips the empty first line that saveLoginData writes.
				br.readLine().trim();
				line = br.readLine().trim();
				_last_name = line;
				line = br.readLine().trim();
				_first_name = line;
				line = br.readLine().trim();
				_card_id = line;
				// The saved data ends after the card id, so this read may return null
				line = br.readLine();

				br.close();
				fr.close();
			}
		}
		catch ( Throwable t )
		{
		}
	}
}
