/*
 * Runs a password-recovery form. Opening it inflates the form into the activity's body and wires
 * the back button, the confirm button and a radio group that hides the name fields for the
 * corporation-code option. Confirm checks the visible name fields, builds a "Collection" request
 * for the checked radio button and sends it through the shared MemberServiceServer2 instance
 * without blocking, with a loading dialog that can cancel it. The callbacks post UI work back with
 * runOnUiThread to show the server's result or an error, and an OK reply unwinds history toward
 * the member-service portal. onPageOpened must run before onClick, since the three fields are only
 * set there.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.MemberServiceDataInstance;
import com.zalteno.airlines.service.MemberServiceServer2;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

/**
 * PageMemberServiceForgetPassword
 */
public class PageMemberServiceForgetPassword extends PageBase implements View.OnClickListener
{
	/**
	 * Tag passed to DebugLogger for this page's log lines.
	 */
	private static final String TAG = "PageMemberServiceForgetPassword";
	
	/**
	 * Account field; its text goes into FQCARDNO or IDNO depending on which radio button is
	 * checked.
	 */
	private EditText _account = null;

	/**
	 * Name fields are shown or hidden together by the radio group, and checkData validates them
	 * only while the last-name field is visible.
	 */
	private EditText _lastname = null;
	private EditText _firstname = null;
	
	public PageMemberServiceForgetPassword(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() 
	{
		// nop.		
	}

	@Override
	public void onPageOpened()
	{
		super.onPageOpened();
		
		this.setTitle(this.getActivity().getString(R.string.member_service_forget_password));

		// 1. adjust menu item
		Button btnSide = (Button) this.getActivity().findViewById(R.id.left_item);
		
		// The back button leaves through onPageBack.
		btnSide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onPageBack();
			}
		});
		
		btnSide.setText(this.getI18nResourceString(R.string.command_back));
		btnSide.setVisibility(View.VISIBLE);
		
		
		// The form is inflated with no parent, so its layout params are set below before it is
		// added to the body.
		ViewGroup view = (ViewGroup) this.getActivity().getLayoutInflater().inflate(R.layout.app_member_service_forget_password, null);

		_account = (EditText) view.findViewById(R.id.account);
		_lastname = (EditText) view.findViewById(R.id.last_name);
		_firstname = (EditText) view.findViewById(R.id.first_name);
		
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int dip = 50;
		Resources resources = this.getActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// Converts 50 dip to pixels for the top padding; at a display density of 2.0 this gives
		// 100 px, truncated to int when applied.
		float tab_top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);

		view.setPadding(0, (int)tab_top, 0, 0);
		
		ViewGroup _body = (ViewGroup)this.getActivity().findViewById(R.id.body);
		// Clearing the body first keeps a reopened page from stacking a second copy of the form.
		_body.removeAllViews();
		_body.addView(view);
		
		Button action_button = (Button)this.getActivity().findViewById(R.id.comfirm);
		action_button.setVisibility(View.VISIBLE);
		
		action_button.setText(this.getActivity().getString(R.string.member_service_forget_label_3));
		// Clicks on confirm are handled by this page's own onClick.
		action_button.setOnClickListener(this);
		
		RadioGroup radio_group = (RadioGroup) this.getActivity().findViewById(R.id.myRadioGroup);
		
		// The newly checked id is compared with the corporationCode button's id. That option hides
		// both name fields and their labels, and any other option shows them again, which changes
		// what checkData will require.
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
		  @Override
		  public void onCheckedChanged(RadioGroup arg0, int aID)
		  {
			  View label_1 = getActivity().findViewById(R.id.label_1);
			  View label_2 = getActivity().findViewById(R.id.label_2);
			  
			  DebugLogger.println(TAG, "onCheckedChanged");
			  
			  if(getActivity().findViewById(R.id.corporationCode).getId() == aID)
			  {
				  _firstname.setVisibility(View.GONE);
				  _lastname.setVisibility(View.GONE);
				  label_1.setVisibility(View.GONE);
				  label_2.setVisibility(View.GONE);
			  }
			  else
			  {
				  _firstname.setVisibility(View.VISIBLE);
				  _lastname.setVisibility(View.VISIBLE);
				  label_1.setVisibility(View.VISIBLE);
				  label_2.setVisibility(View.VISIBLE);
			  }
		  }
		});
	}
	
	public void onClick(View action_button)
	{
		// checkData returns an empty string when nothing is missing, so a message that is blank
		// after trimming means the check passed.
		String error_message = this.checkData();
		boolean check_ok = (error_message.trim().length() == 0);

		if(check_ok == false)
		{
			new AlertDialog.Builder(this.getActivity()).setMessage(error_message).show();
		}
		else
		{
			// A new instance is made for each submission, and finishedCallback reads its response
			// after the query.
			final MemberServiceDataInstance instance = new MemberServiceDataInstance();
			
			MemberServiceServer2 service = MemberServiceServer2.getInstance();
			// The callbacks are stored on the shared service instance and replace any set by an
			// earlier submission. Each one posts its UI work through runOnUiThread.
			service.failedCallback = service.new FailedCallBack()
			{
				public void run()
				{
					Runnable runnable = new Runnable()
					{
						public void run()
						{
							// The error text comes from the callback's error_pack field.
							String error_message = error_pack.error_message;
							
							LoadingDialog.hideDialog();
							new DialogNotification(error_message, MisDialogType.ERROR, 0);
						}
						
					};
					
					PageMemberServiceForgetPassword.this.getActivity().runOnUiThread(runnable);
				}
			};

			service.finishedCallback = new Runnable()
			{
				public void run()
				{
					Runnable runnable = new Runnable()
					{

						public void run()
						{
							LoadingDialog.hideDialog();
							
				    		// MSG and RMK default to empty strings when the response lacks them.
				    		String msg = instance.response.getChildValue("MSG", "");
				    		String rmk = instance.response.getChildValue("RMK", "");
				    		
				    		// Only an MSG equal to OK, ignoring case, counts as success. For
				    		// example "ok" shows the success alert, while "" or "FAIL" shows the
				    		// RMK text instead.
				    		boolean data_exists = (msg.trim().length() != 0 && msg.equalsIgnoreCase("OK"));
				    		
				    		if(data_exists)
				    		{
				    			new AlertDialog.Builder(PageMemberServiceForgetPassword.this.getActivity())
				    			.setMessage(PageMemberServiceForgetPassword.this.getActivity().getString(
				    					R.string.member_service_web_service_succeed_message_1))
				    				.setPositiveButton(PageMemberServiceForgetPassword.this.getI18nResourceString(R.string.command_ok), 
				    						// listener
				    						new DialogInterface.OnClickListener()
										    {
												@Override
												public void onClick(DialogInterface arg0, int arg1)
												{
													// Pressing OK on the success alert unwinds page
													// history toward the portal.
													PageMemberServiceForgetPassword.this.switchToPortal();
												}
										    }).show();
				    		}
				    		else
				    		{
				    			new AlertDialog.Builder(PageMemberServiceForgetPassword.this.getActivity())
				    			.setMessage(rmk).show();
				    		}
						}
					};

					getActivity().runOnUiThread(runnable);
				}
			};

			// The loading dialog is shown before the query starts, and its cancel action calls
			// service.cancel().
			LoadingDialog.showDialog(this.getActivity(), new Runnable()
			{
				public void run()
				{
					service.cancel();
				}
			});
			
			try 
			{
				// query web-service asynchronously
				service.doAsyncQuery(instance, this.getRequestString(), 1);
			} 
			catch (Exception e) {
				// A failure to start the query is printed, the dialog is hidden and the user is told.
				e.printStackTrace();
				LoadingDialog.hideDialog();
				new DialogNotification(getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later), MisDialogType.ERROR, 0);
			}
		}		
	}

	/**
	 * Closes the current page repeatedly until one page is left in history or the current page is
	 * the member-service portal. For example, history [home, portal, this page] closes this page
	 * and stops at the portal. An exception from the container is printed and ends the unwinding.
	 */
	private void switchToPortal()
	{
		// initialize page container..
		MisPageContainer container = MisPageContainer.instance();
		
		// clear all history into home portal-page..
		try
		{
			while(container.getHistorySize() > 1)
			{
				if(container.getCurrentPage().getPageType() == MisPageDefs.PAGE_MEMBER_SERVICE_POARTL)
				{
					break;
				}
				
				MisPageContainer.instance().closeCurrentPage(true);
			}
		}
		catch (Exception e)
		{			
			e.printStackTrace();
		}
	}

	/**
	 * Joins error messages for empty name fields. When the fields are hidden, as for the
	 * corporation-code option, it returns an empty string and the check passes. If both are empty
	 * it returns message 1, a newline and message 2. If only the first name is empty it returns a
	 * newline followed by message 2, which is still not blank after trimming.
	 */
	private String checkData()
	{
		StringBuilder error_message = new StringBuilder();
		
		boolean check_ok = false;
		
		if(_lastname.getVisibility() == View.VISIBLE)
		{
			check_ok = (_lastname.getText().toString().trim().length() != 0);
			
			if(check_ok == false)
			{
				error_message.append(this.getActivity().getString(R.string.member_service_error_message_1));
			}
			
			check_ok = (_firstname.getText().toString().trim().length() != 0);
			
			if(check_ok == false)
			{
				error_message.append("\n" + this.getActivity().getString(R.string.member_service_error_message_2));
			}
	
		}
		
		return error_message.toString();
	}

	/**
	 * Tests the card-number, PIN-number and corporation-code buttons in that order and builds the
	 * request for the first one that is checked. It returns null when none is checked.
	 */
	public String getRequestString()
	{
		RadioButton radio_button = (RadioButton) this.getActivity().findViewById(R.id.cardno);
		
		if(radio_button.isChecked())
			return this.getRequestStringByCardno();
		else
		{
			radio_button = (RadioButton) this.getActivity().findViewById(R.id.pinno);
			
			if(radio_button.isChecked())
				return this.getRequestStringByPinno();
			else
			{
				radio_button = (RadioButton) this.getActivity().findViewById(R.id.corporationCode);
				
				if(radio_button.isChecked())
					return this.getRequestStringByCorporationCode();
			}
		}
		
		return null;
	}
	
	/**
	 * Card-number request: the account text goes in FQCARDNO, IDNO is left empty, and both names
	 * are added.
	 */
	private String getRequestStringByCardno()
	{
		EmsNode root = new EmsNode("Collection");
		
		root.addChild("CMD", "INQ");
		root.addChild("FQCARDNO", _account.getText().toString());
		root.addChild("IDNO", "");
		root.addChild("LASTNAME", _lastname.getText().toString());
		root.addChild("FIRSTNAME", _firstname.getText().toString());
		
		return root.toString(false);
	}

	/**
	 * PIN request: the account text goes in IDNO and FQCARDNO is left empty.
	 */
	private String getRequestStringByPinno()
	{
		EmsNode root = new EmsNode("Collection");
		
		root.addChild("CMD", "INQ");
		root.addChild("FQCARDNO", "");
		root.addChild("IDNO", _account.getText().toString());
		root.addChild("LASTNAME", _lastname.getText().toString());
		root.addChild("FIRSTNAME", _firstname.getText().toString());
		
		return root.toString(false);
	}

	/**
	 * Corporation-code request with the same fields as the card-number request; the names carry
	 * whatever the hidden fields still hold.
	 */
	private String getRequestStringByCorporationCode()
	{
		EmsNode root = new EmsNode("Collection");
		
		root.addChild("CMD", "INQ");
		root.addChild("FQCARDNO", _account.getText().toString());
		root.addChild("IDNO", "");
		root.addChild("LASTNAME", _lastname.getText().toString());
		root.addChild("FIRSTNAME", _firstname.getText().toString());
		
		return root.toString(false);
	}

	@Override
	public void onRefreshPage()
	{		
	}

	@Override
	public void onRestorePage()
	{
	}

}
