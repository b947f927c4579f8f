/*
 * Runs the passenger-details step of a booking. It shows a summary of the chosen flight, one
 * editable view per passenger, and one contact view, or two when the booking is not domestic. A
 * passenger can be looked up by membership login through the HMWS39 query. On "next", save()
 * checks the entries and writes them back, and the page then switches to the pay-confirm page.
 * Domestic bookings first run an HMWS43 query on a cloned data instance. The built view tree is
 * cached in _root and reused until clear() drops it, which happens on back and on moving forward.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.model.booking.MobileBookingMemberInfo;
import com.zalteno.airlines.service.MobileBookingService;
import com.zalteno.airlines.service.MobileBookingServiceSetting;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageBookingMemberInfo extends PageBooking {
	private final static String TAG = "PageBookingMemberInfo";

	/**
	 * Item views in passenger order, so position i matches getDataInstance().getMemberInfo(i);
	 * save() and the main-contact picker both rely on this order.
	 */
	private Vector<PageBookingMemberInfoItemView> _items = new Vector<PageBookingMemberInfoItemView>();
	/**
	 * Position in the picker's select_passenger list (not in _items) of the passenger currently
	 * flagged as main contact; the next pick clears that passenger's flag.
	 */
	private int _pre_selected_index=0;
	private PageBookingMemberInfoContactItemView _contact_view = null;
	/**
	 * Set only for non-domestic bookings; save() reads it only in that case too.
	 */
	private PageBookingMemberInfoContactItemView _contact_view2 = null;
	/**
	 * When non-null, onPageOpened reuses this view tree instead of rebuilding, so text already
	 * typed survives a return to the page.
	 */
	private View _root=null;

	private Vector<EditText> _edit_texts=new Vector<EditText>();
	
	public PageBookingMemberInfo(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {}
	
	@Override
	public void onPageBack() {
		super.onPageBack();
		
		// Dropping the cached root forces the next open to rebuild every view from the data
		// instance.
		clear();
	}
	
	@Override
	public void onPageOpened() {
		super.onPageOpened();

		// A cached tree is put back as the content view and nothing is reloaded, so the fields
		// keep their current on-screen values rather than the data instance's values.
		if (_root!=null) {
	   		getActivity().setContentView(_root);
    		_root.requestFocus();
			return;
		} else {
			_root = getActivity().findViewById(R.id.root);
		}

		setTitle(getI18nResourceString(R.string.member_info));

   		// button
		Button forwardButton = (Button) this.getActivity().findViewById(R.id.comfirm);
	   	forwardButton.setText(getI18nResourceString(R.string.next));
	   	forwardButton.setOnClickListener(_forward_listener);
	   	
		// Any failure while filling the page, such as a date shorter than five characters, is only
		// printed, so the page can open partly filled.
		try {
			// step bar UI
			setStepBar(3);
			loadDataFromInstance();
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}
	}

	private void loadDataFromInstance() throws Exception {
		ViewGroup flight_info = (ViewGroup) this.getActivity().findViewById(R.id.flight_info);

		{
			// departure date
			TextView text_view = (TextView) flight_info.findViewById(R.id.departure_date);
			// Shows the date string without its first five characters.
			text_view.setText(getDataInstance().getDepartureDate().subSequence(5, getDataInstance().getDepartureDate().length()));
	
			// airports
			TextView text_view1 = (TextView) flight_info.findViewById(R.id.departure_airport);
			text_view1.setText(getDeparture());
	
			TextView text_view2 = (TextView) flight_info.findViewById(R.id.arrival_airport);
			text_view2.setText(getArrival());
	
			if (getDataInstance().getContainsReturn()) {
				{
					// return date
					TextView text_view3 = (TextView) flight_info.findViewById(R.id.return_date);
					text_view3.setText(getDataInstance().getReturnDate().subSequence(5, getDataInstance().getReturnDate().length()));
					text_view3.setVisibility(View.VISIBLE);
		
					// show return airports
					ViewGroup return_departure_airport_layout=(ViewGroup)this.getActivity().findViewById(R.id.return_departure_airport_layout);
					return_departure_airport_layout.setVisibility(View.VISIBLE);

					// airports
					TextView text_view4 = (TextView) flight_info.findViewById(R.id.return_departure_airport);
					// The return leg runs the other way, so its departure is the outbound arrival
					// and its arrival is the outbound departure.
					text_view4.setText(getArrival());
					text_view4.setVisibility(View.VISIBLE);

					TextView text_view5 = (TextView) flight_info.findViewById(R.id.return_arrival_airport);
					text_view5.setText(getDeparture());
					text_view5.setVisibility(View.VISIBLE);
				}
			}

			// Tapping the flight summary opens the note page in flight-info mode on this same data
			// instance.
			flight_info.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					PageBookingNote page = (PageBookingNote) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);
					page.setType(PageBookingNote.TYPE_FLIGHT_INFO);
					page.setNoteTitle(getI18nResourceString(R.string.flight_data));
					page.setDataInstance(getDataInstance());
					MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, false);
				}});
		}

		buildMemberInfoItemView();
	}

	private void queryMemberInfo(
			final PageBookingMemberInfoItemView aItemView, 
			final String fqcardno, 
			final String password) {
		final MobileBookingMemberInfo data = aItemView.data;
		MobileBookingService service = MobileBookingService.getInstance();
		// Callbacks are stored on the shared service singleton, replacing any set earlier, so they
		// must be assigned before each query. Both callbacks post their work with runOnUiThread so
		// dialogs and views are touched on the UI thread.
		service.failedCallback = service.new FailedCallBack(){

			@Override
			public void run() {
				Runnable runnable = new Runnable(){
					public void run() {
						String error_message=error_pack.error_message;
						LoadingDialog.hideDialog();
						
						DialogNotification dialog = new DialogNotification(
								error_message,
								MisDialogType.ERROR,
								0);
						return;
					}
				};
				getActivity().runOnUiThread(runnable);
			}
			
		};
		service.finishedCallback = new Runnable(){

			@Override
			public void run() {
				Runnable runnable = new Runnable(){

					@Override
					public void run() {
						try {
							// The returned member data is written into the member info only if
							// verifyBirthday accepts it. After that the view reloads and the
							// button takes the same member label buildView uses for members, so a
							// second tap clears the membership.
							MobileBookingMemberInfo info = getDataInstance().getMemberInfo(aItemView.getIndex());
							if (getDataInstance().verifyBirthday(info)) {
								info.read(getDataInstance().emsNode);
								aItemView.reload();
								aItemView.dfpButton.setText(getI18nResourceString(R.string.mobile_booking_member_info_label_16));
							} else {
								new AlertDialog.Builder(getActivity())
								.setMessage(getActivity().getString(R.string.mobile_booking_main_err_31))
								.setPositiveButton(getActivity().getString(R.string.command_ok), new DialogInterface.OnClickListener() {
					
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
							}
						} catch (Throwable aThrowable) {
							// Hiding the loading dialog here and again after the try means it is
							// closed on success, on a rejected birthday and on an exception.
							Util.getStackTrace(aThrowable);
							LoadingDialog.hideDialog();
							return;
						}

						LoadingDialog.hideDialog();
		    		}
		    	};
		    	getActivity().runOnUiThread(runnable);
			}
		};

		// The loading dialog's runnable cancels the running query.
		LoadingDialog.showDialog(getActivity(), new Runnable(){

			@Override
			public void run() {
	    		service.cancel();
			}
    		
    	});
		
    	try {
    		service.doAsyncQuery(getDataInstance(), getDataInstance().getHMWS39RequestXml(fqcardno, password), MobileBookingServiceSetting.BOOKING_HMWS39);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for card number and password. Both are trimmed; if either is empty, an alert lists one
	 * line per missing field and no query is sent.
	 */
	private void queryMemberInfo(final PageBookingMemberInfoItemView aItemView) {
		final View input_account_view = this.getActivity().getLayoutInflater()
				.inflate(R.layout.app_booking_input_member_info_dialog, null);
		AlertDialog login_dialog = new AlertDialog.Builder(this.getActivity())
				.setView(input_account_view)
				.setPositiveButton(R.string.command_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								TextView username_field = (TextView) input_account_view
										.findViewById(R.id.username);
								TextView password_field = (TextView) input_account_view
										.findViewById(R.id.password);
								
								String username = username_field.getText().toString().trim();
								String password = password_field.getText().toString().trim();
								StringBuilder builder = new StringBuilder();
								if (username == null || username.length() == 0)
									builder.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_8));
								if (password == null || password.length() == 0)
									builder.append("\n" + getI18nResourceString(R.string.mobile_booking_main_err_9));
								if (builder.length() > 0) {
									String err_message = builder.toString();
									AlertDialog alert = new AlertDialog.Builder(getActivity())
										.setMessage(err_message).create();
									alert.show();
								} else
									queryMemberInfo(
											aItemView, 
											username, 
											password);
							}
						})
				.setNegativeButton(R.string.command_cancel, null).create();
		login_dialog.show();
	}

	private void buildView(ViewGroup aRoot, MobileBookingMemberInfo aMemberInfo, int index) {
		PageBookingMemberInfoItemView item_view = new PageBookingMemberInfoItemView(
				this.getActivity(), getDataInstance(), index, aMemberInfo);
    	item_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    	// The title uses a 1-based number (index 0 gives passenger 1) and the passenger type
    	// string. It is stored on the member info as well as shown.
    	String title_label=getI18nResourceString(R.string.booking_member_info_title,
    			(index + 1), getPassengerString(aMemberInfo.getType()));
    	aMemberInfo.setTitleLabel(title_label);
    	item_view.titleLabel.setText(title_label);
    	if (aMemberInfo.isMember())
    		item_view.dfpButton.setText(getI18nResourceString(R.string.mobile_booking_member_info_label_16));
    	final PageBookingMemberInfoItemView item_view1 = item_view;
    	item_view.dfpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button toggles: a non-member starts the login lookup, while a member has the
				// member info cleared and the button reset to the login label.
				if (!aMemberInfo.isMember()) {
					queryMemberInfo(item_view1);
				} else {
					aMemberInfo.clear();
					item_view1.reload();
					item_view1.dfpButton.setText(getI18nResourceString(R.string.page_login_tab2_name));
				}
			}});
		
		item_view.reload();
		aRoot.addView(item_view);
		
		// Added in the same order as the member infos, which keeps _items aligned with the data
		// instance indexes.
		_items.add(item_view);
	}

	private void buildMemberInfoItemView() throws Exception {
		final ViewGroup list = (ViewGroup) this.getActivity().findViewById(R.id.list);
		// Clearing the list and both vectors first keeps a rebuild from duplicating views.
		list.removeAllViews();
		_items.clear();
		_edit_texts.clear();
		
		MobileBookingDataInstance data = getDataInstance();
		//
		// build member info view
		//
		for (int i = 0, len = data.getMemberInfosSize(); i < len; ++i) {
			final MobileBookingMemberInfo memberInfo = data.getMemberInfo(i);
			this.buildView(list, memberInfo, i);
		}
		
		// The contact view is added after all passengers, so it sits below them in the list.
		PageBookingMemberInfoContactItemView view = buildContactView(list, data.getContactInfo());
		final Vector<PageBookingMemberInfoItemView> select_passenger = 
				new Vector<PageBookingMemberInfoItemView>();
		// First pass counts the passengers whose type is not 1, to size the picker's label array.
		int items_size=0;
		for (int i=0; i<_items.size(); i++) {
			//exclude for inf
			if (1!=((PageBookingMemberInfoItemView)_items.get(i)).data.getType())
				items_size++;
		}
		// items[k] is the label for select_passenger.get(k). The number in the label comes from
		// the passenger's position in _items, not from k. For example, if the second of three
		// passengers has type 1, the two entries are labelled with the numbers for positions one
		// and three.
		final String[] items = new String[items_size];
		int items_index=0;
		view.button.setText(getActivity().getString(R.string.mobile_booking_member_info_label_25));
		for (int i=0; i<_items.size(); i++) {
			//exclude for inf
			if (1!=((PageBookingMemberInfoItemView)_items.get(i)).data.getType()) {
				select_passenger.add(_items.get(i));
				items[items_index++] = getActivity().getString(
						R.string.mobile_booking_member_info_label_26, 
						getChineseNumber(i));
			}
		}
		//always set the first selectable passenger as the main contact
		{
			// Needs at least one passenger whose type is not 1; otherwise get(0) throws. A flag
			// left by an earlier build of the page is cleared and _pre_selected_index goes back to
			// 0 with it, so exactly one passenger is the main contact.
			for (int i=0; i<select_passenger.size(); i++)
				select_passenger.get(i).setMainContact(false);
			select_passenger.get(0).setMainContact(true);
			_pre_selected_index=0;
		}
		final PageBookingMemberInfoContactItemView view1=view;
		view.button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.mobile_booking_member_info_label_7);
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    // which indexes both items and select_passenger, and so it is also what
				    // _pre_selected_index must hold.
				    public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
				    	// 1. set the info into main contact
						view1.contactField.setText(
								select_passenger.get(which).lastNameField.getText().toString()
								+" "+
								select_passenger.get(which).firstNameField.getText().toString());
						
						//set disabled
						if (getDataInstance().isDomestic())
							view1.contactField.setEnabled(false);
						
						// 2. set the main contact flag
						//   first, clear the old one
						select_passenger.get(_pre_selected_index).setMainContact(false);
						//   then, set and save the new one
						select_passenger.get(which).setMainContact(true);
				    	
						// 3. copy the passenger's contact values
						view1.emailField.setText(select_passenger.get(which).data.getEmail());
						// The same country value fills both the phone and the mobile country
						// fields.
						view1.phone1Field.setText(select_passenger.get(which).data.getTelContury());
						view1.phone2Field.setText(select_passenger.get(which).data.getTelArea());
						view1.phone3Field.setText(select_passenger.get(which).data.getTel());
						view1.phone4Field.setText(select_passenger.get(which).data.getTelExt());
						view1.mobilePhone1Field.setText(select_passenger.get(which).data.getTelContury());
						view1.mobilePhone2Field.setText(select_passenger.get(which).data.getMobilePhone());
						// Remembering this pick lets the next pick clear exactly this passenger's
						// flag.
						_pre_selected_index=which;
				    }
				});
				builder.show();
				}});
		
		_contact_view = view;
		view.reload();
		
		//build contact2 for international
		if (!getDataInstance().isDomestic()) {
			{
				TextView text_view = (TextView) view.findViewById(com.zalteno.lib.R.id.title);
				text_view.setText(text_view.getText()+"1");
			}
			view = buildContactView(list, data.getContactInfo2());
			view.findViewById(R.id.row_email).setVisibility(View.GONE);
			view.reload();

			{
				TextView text_view = (TextView) view.findViewById(com.zalteno.lib.R.id.title);
				text_view.setText(text_view.getText()+"2("+
						getI18nResourceString(R.string.mobile_booking_member_info_label_15)+")");
			}
			view.button.setText(getI18nResourceString(R.string.mobile_booking_member_info_label_18));
			final PageBookingMemberInfoContactItemView view2 = view;
			view.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					view2.contactField.setText(view1.contactField.getText().toString());
					view2.phone1Field.setText(view1.phone1Field.getText().toString());
					view2.phone2Field.setText(view1.phone2Field.getText().toString());
					view2.phone3Field.setText(view1.phone3Field.getText().toString());
					view2.phone3Field.setText(view1.phone3Field.getText().toString());
					view2.phone4Field.setText(view1.phone4Field.getText().toString());
					view2.mobilePhone1Field.setText(view1.mobilePhone1Field.getText().toString());
					view2.mobilePhone2Field.setText(view1.mobilePhone2Field.getText().toString());
					}});
	
			_contact_view2 = view;
		}
		
    	// Links the collected edit texts into a focus chain with ids counting up from 1000. Moving
    	// down from the last one wraps to 1000. For example, three fields get ids 1000, 1001 and
    	// 1002, and 1002's down target is 1000. An empty list leaves everything unchanged.
    	int id=1000;
		for (int i = 0, len = _edit_texts.size(); i < len; ++i) {
			EditText edit_text = _edit_texts.get(i);
			edit_text.setId(id);
			if (i>0)
				edit_text.setNextFocusUpId(id-1);
			if (i<len-1) 
				edit_text.setNextFocusDownId(id+1);
			else
				edit_text.setNextFocusDownId(1000);
			id++;
		}
	}
	
    /**
     * Turns a 0-based index into the string resource for one to five. Index 5 or higher gives an
     * empty string. The result is passed as a format argument.
     */
    private Object getChineseNumber(int aIndex) {
    	String result=null;
    	switch (aIndex+1) {
    	case 1:
    		result=getActivity().getString(R.string.chinese_one);
    		break;
    	case 2:
    		result=getActivity().getString(R.string.chinese_two);
    		break;
    	case 3:
    		result=getActivity().getString(R.string.chinese_three);
    		break;
    	case 4:
    		result=getActivity().getString(R.string.chinese_four);
    		break;
    	case 5:
    		result=getActivity().getString(R.string.chinese_five);
    		break;
    	default:
    		result="";
    		break;
    	}
    	
    	return result;
	}

	private PageBookingMemberInfoContactItemView buildContactView(ViewGroup aRoot, MobileBookingMemberInfo aInfo) throws Exception {
    	PageBookingMemberInfoContactItemView view = 
    		new PageBookingMemberInfoContactItemView(getActivity());
    	view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	// The data is set before the view is added; callers run reload() themselves afterwards.
    	view.setData(aInfo);
    	aRoot.addView(view);
    	
    	return view;
	}
	
	/**
	 * Resets all page state so the next onPageOpened rebuilds from the data instance.
	 */
	public void clear() {
		_items.clear();
		_edit_texts.clear();
		_root=null;
		_contact_view = null;
		_contact_view2 = null;
	}

	private View.OnClickListener _forward_listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//first,check the name should not be the same
			String error_message="";
			try {
				// save() returns all messages joined by newlines; an empty or blank result means
				// every check passed.
				error_message=save();
			} catch (Throwable aThrowable) {
	    		// An exception from save() is shown as a stack-trace dialog, and the page stays
	    		// put.
	    		aThrowable.printStackTrace();
	    		String message = Util.getStackTrace(aThrowable);
	    		AlertDialog alert = new AlertDialog.Builder(getActivity())
	    		.setTitle("PageBookingMemberInfo")
	    		.setMessage(message)
	    		.show();
	    		return;
			}
    		if (error_message.trim().length()!=0) {
    			AlertDialog alert = new AlertDialog.Builder(getActivity())
    			.setMessage(error_message)
    			.setPositiveButton(getActivity().getString(
    					R.string.command_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
    			return;
    		}
    		
    		if (getDataInstance().isDomestic()) {
	    		// show loading dialog
	    		// call hmws43 with a cloned data instance
				final MobileBookingDataInstance new_instance = (MobileBookingDataInstance)getDataInstance().clone();
	    		MobileBookingService service = MobileBookingService.getInstance();
				service.failedCallback = service.new FailedCallBack(){
	
					@Override
					public void run() {
						Runnable runnable = new Runnable(){
							public void run() {
								String error_message=error_pack.error_message;
								DebugLogger.println(TAG, "[_forward_listener] failed:"+error_message);
								
								LoadingDialog.hideDialog();
	
								DialogNotification dialog = new DialogNotification(
										error_message,
										MisDialogType.ERROR,
										0);
								return;
				    		}
					    };
					    getActivity().runOnUiThread(runnable);
					}
	    			
		    	};
				service.finishedCallback = new Runnable() {
					
					public void run() {
						DebugLogger.println(TAG, "succeed");
						Runnable runnable = new Runnable(){
							public void run() {
								// The loading dialog is hidden before the work below, so a failure
								// there is only logged and the user stays on this page.
								LoadingDialog.hideDialog();
								try
								{
									// Clearing before the switch means that coming back to this
									// page rebuilds it.
									clear();
									
									new_instance.readPriceInfo(new_instance.emsNode);
									
									PageBookingPayConfirm page = (PageBookingPayConfirm) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_PAY_CONFIRM);
									new_instance.adjustMemberInfo();
									page.setDataInstance(new_instance);
									MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_PAY_CONFIRM, true);
								} catch (Throwable aThrowable) {
		    						String message = Util.getStackTrace(aThrowable);
		    						DebugLogger.println(TAG, message);
								}
							}
						};
				    	getActivity().runOnUiThread(runnable);
					}
				};

		    	LoadingDialog.showDialog(getActivity(), new Runnable(){

					@Override
					public void run() {
			    		service.cancel();
					}
		    		
		    	});
				
		    	try {
		    		service.doAsyncQuery(new_instance, new_instance.getHMWS43RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS43);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		} else {
				// Non-domestic bookings skip the query. If adjustMemberInfo fails, the failure is
				// only printed and the switch still happens.
				clear();
				
				PageBookingPayConfirm page = (PageBookingPayConfirm) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_PAY_CONFIRM);
				MobileBookingDataInstance instance = (MobileBookingDataInstance)getDataInstance().clone();
				try {
					instance.adjustMemberInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				page.setDataInstance(instance);
				
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_PAY_CONFIRM, true);
    		}
		}
	};
	
	private String save() throws Exception {
		String error_message="";
		int size = _items.size();
		int i;
		// compare the passengers against the first one for duplicated names and id numbers
		for (i=0; i<size; i++) {
			if (1!=size) {
				int j=0;
				for (; i<size; i++) {
					if (i==j) continue;
					PageBookingMemberInfoItemView item_view_i=_items.get(i);
					PageBookingMemberInfoItemView item_view_j=_items.get(j);
					// Names are compared as first name plus last name, ignoring case. For example,
					// "Ann"+"Lee" matches "ANN"+"LEE".
					if (
							item_view_i.firstNameField.getText().toString().trim().length()!=0
							&& 
							item_view_i.lastNameField.getText().toString().trim().length()!=0
							&& 
							item_view_j.lastNameField.getText().toString().trim().length()!=0
							&& 
							item_view_j.lastNameField.getText().toString().trim().length()!=0
							&&
							(
							item_view_i.firstNameField.getText().toString()+
							item_view_i.lastNameField.getText().toString()
							)
							.equalsIgnoreCase(
							(
							item_view_j.firstNameField.getText().toString()+
							item_view_j.lastNameField.getText().toString()
							)
						)
					) {
						error_message=getActivity().getString(R.string.mobile_booking_main_err_41);
						break;
					}
					// Identity numbers are compared only for domestic bookings, and only when both
					// are non-blank.
					if (
							getDataInstance().isDomestic()
							&&
							item_view_i.idNumberField.getText().toString().trim().length()!=0
							&&
							item_view_j.idNumberField.getText().toString().trim().length()!=0
							&&
							item_view_i.idNumberField.getText().toString()
									.equalsIgnoreCase(item_view_j.idNumberField.getText().toString()
							)
					) {
						error_message=getActivity().getString(R.string.mobile_booking_main_err_42);
						break;
					}
				}
			}
		}

		// Per-field saving runs only when no duplicate was found. Each view's message is appended,
		// with a newline added only when text has already gathered.
		if (error_message.trim().length()==0) {
			for (i=0; i<size; i++) {
				DebugLogger.println(TAG, String.format("item_view.save( %d )", i));
				PageBookingMemberInfoItemView item_view = _items.get(i);
				if (error_message.trim().length()!=0)
					error_message+="\n";
				String message = item_view.save(i);
				error_message+=message;
			}
			
			if (error_message.trim().length()!=0)
				error_message+="\n";
			// Contact views are saved with slot 0 for the first contact and slot 1 for the second.
			String message = _contact_view.save(0);
			error_message+=message;
			if (!getDataInstance().isDomestic()){
				if (message.trim().length()!=0)
					error_message+="\n";
				message = _contact_view2.save(1);
				error_message+=message;
			}
		}
		
		return error_message;
	}
}
