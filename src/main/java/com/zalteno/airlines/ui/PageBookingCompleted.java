/*
 * Fills the confirmation page shown after a booking is paid, working only through the activity's
 * views and the booking data from getDataInstance(). onPageOpened runs a fixed chain: it sets the
 * title and step bar, shows an optional promotional banner, and then calls loadPayInfo.
 * loadPayInfo fills the passenger summary, the PNR, the ticket list, the flights and the contact
 * details. For non-domestic bookings it also adds a per-passenger price breakdown and a second
 * contact. The ticket list and the price breakdown both write the booking's total amount, and the
 * later one wins. Any exception stops the chain where it happens, and the catch in onPageOpened
 * prints it.
 */
package com.zalteno.airlines.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.AirportTable;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.component.ImageLoader;

import java.io.File;
import java.util.Iterator;

public class PageBookingCompleted extends PageBooking{
	
	private static final String TAG = "PageBookingCompleted";

	public PageBookingCompleted(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
		
	}

	/**
	 * Returns to the portal and then resets the CRN in MobileBookingDataInstance, so a later
	 * booking flow does not start with this booking's CRN.
	 */
	@Override
	public void onPageBack() {
		popToPortal();
		MobileBookingDataInstance.setCrn("");
	}

	@Override
	public void onPageOpened() {
		DebugLogger.println(TAG, "onPageOpened");
		// Each step runs only if the steps before it succeeded. If a parse error or a missing
		// contact node throws, the later sections stay unfilled and the handler reset on the last
		// line is skipped.
		try{
			super.onPageOpened();
			setTitle(getI18nResourceString(R.string.pay_successufully));
			setTitleBarRightButtonHidden(true);
			setStepBar(6);
			loadLotteryInfo();
			loadPayInfo();
			MobileBookingDataInstance.setHandler(null, 0);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Shows a banner only when the booking's emsNode has both IMG_URL and LINK_URL. The image is
	 * scaled to the screen width, and tapping the image or the lottery button opens the link.
	 */
	private void loadLotteryInfo(){
		DebugLogger.println(TAG, "loadLotteryInfo: "+getDataInstance().emsNode.toString());
		//====Banner====//
		String img_url = getDataInstance().emsNode.getChildValue("IMG_URL", "");
		String link_url = getDataInstance().emsNode.getChildValue("LINK_URL", "");
		ImageButton lottery_button = (ImageButton) getActivity().findViewById(R.id.lottery_button);
		ImageView promotion_image = (ImageView) getActivity().findViewById(R.id.promotion_image);
		// Both values must be non-blank after trimming. If either is blank or absent, the else
		// branch hides the lottery button and the promotion image instead.
		if (img_url.trim().length() !=0 && link_url.trim().length() !=0) {
			ImageLoader.setStoragePath(SystemConfig.getAppStoragePath());
			//=== display image ===//
			int require_width = 480;
			int require_height = 100;
			ImageLoader mLoader;
			
			if (require_width != 0 && require_height != 0) {
			    Display display = getActivity().getWindowManager().getDefaultDisplay();			
		    	int width = display.getWidth();
				// Keeps the 480:100 ratio at the full display width. For example, a width of 1080
				// gives 1080 / 480 * 100 = 225, so the image view is laid out at 1080 x 225.
				float height = (width/(float)require_width)*require_height;
				mLoader = new ImageLoader(getActivity(),"booking"+File.separator+"temp", width, (int)height, true);
	        	promotion_image.setLayoutParams(new LinearLayout.LayoutParams(width, (int)height));
			} else {
	        	mLoader = new ImageLoader(getActivity(),"booking"+File.separator+"temp", 0, 0, true);				
			}
	        mLoader.debug = true;
	        promotion_image.setTag(img_url);
			mLoader.DisplayImage(img_url, getActivity(), promotion_image, R.drawable.white);
			
	        // One listener is shared by the button and the image, and both fire an ACTION_VIEW
	        // intent for link_url. Which app handles that intent is up to the system.
	        View.OnClickListener onClickListener = new View.OnClickListener()
	        {

				@Override
				public void onClick(View aView) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
					getActivity().startActivity(intent);
				}
            	
            };
            lottery_button.setOnClickListener(onClickListener);
            promotion_image.setOnClickListener(onClickListener);
		} else {
			lottery_button.setVisibility(View.GONE);
        	promotion_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each section is looked up by its id in the activity. Ticket info must run before the price
	 * info, because loadPriceInfo overwrites the total amount that loadTicketInfo stores. Contact
	 * info runs before the non-domestic branch, which still holds its layout in content_layout.
	 */
	@Override
	protected void loadPayInfo() throws Exception{
		
		TextView text_view;
        ViewGroup content_layout;
        text_view = (TextView) getActivity().findViewById(R.id.title1);
        text_view.setText(getPassengerCountString());
        text_view = (TextView) getActivity().findViewById(R.id.title2);
        text_view.setText(getPnrWithLabel());
        
        content_layout = (ViewGroup) getActivity().findViewById(R.id.ticket_info);
        loadTicketInfo(content_layout);
        
        content_layout = (ViewGroup) getActivity().findViewById(R.id.flight_info);
        loadFlightInfo(content_layout);
        
        content_layout = (ViewGroup) getActivity().findViewById(R.id.contact_info);
        loadContactInfo(content_layout);
        
        // The price section starts hidden and is made visible only by loadPriceInfo, so domestic
        // bookings never show it.
        getActivity().findViewById(R.id.price_info).setVisibility(View.GONE);
        if (!getDataInstance().isDomestic()) {
        	loadPriceInfo();
        	// At this point content_layout still points at contact_info, so the first contact's
        	// title gets "1" appended. A title of "Contact" becomes "Contact1", and the second
        	// contact's title becomes "Contact2(" plus the member-info label plus ")".
        	text_view = (TextView) content_layout.findViewById(com.zalteno.lib.R.id.title);
        	text_view.setText(text_view.getText()+"1");
        	content_layout = (ViewGroup) getActivity().findViewById(R.id.contact_info2);
        	text_view = (TextView) content_layout.findViewById(com.zalteno.lib.R.id.title);
        	text_view.setText(text_view.getText()+"2("+getI18nResourceString(R.string.mobile_booking_member_info_label_15)+")");
        	// The second contact's email row is hidden, so the EMAIL_1 value that loadContactInfo2
        	// writes is not visible.
        	content_layout.findViewById(R.id.layout_email).setVisibility(View.GONE);
	        loadContactInfo2(content_layout);
        } else {
        	// Domestic bookings have a single contact. The second contact block is hidden, and the
        	// first view in the activity that matches the title id is made visible.
        	getActivity().findViewById(com.zalteno.lib.R.id.title).setVisibility(View.VISIBLE);
        	getActivity().findViewById(R.id.contact_info2).setVisibility(View.GONE);
        }
        
	}
	
	/**
	 * Lists the tickets and stores their summed SALEAMT as the booking total. Domestic bookings
	 * get one light row per ticket with its ENBOX value. Non-domestic bookings get one row per
	 * passenger with alternating backgrounds and up to two ticket numbers and amounts.
	 */
	private void loadTicketInfo(ViewGroup aRoot) {
		TextView price;
		ViewGroup ticket_content;
		EmsNode ticket_list;
		int size;
		// A null root returns before any views change and before the total amount is set.
		if (aRoot == null) return;
		// For non-domestic bookings the total row and label_3 are hidden here, because the price
		// section shows its own total. Domestic bookings instead hide the price section's title.
		if (!getDataInstance().isDomestic()) {
			getActivity().findViewById(R.id.layout_total_price).setVisibility(View.GONE);
			getActivity().findViewById(R.id.label_3).setVisibility(View.GONE);
		} else {
			getActivity().findViewById(R.id.price_info_title).setVisibility(View.GONE);
		}
		ticket_content = (ViewGroup) aRoot.findViewById(R.id.list);
        // Clearing first keeps rows from piling up if the page is filled again.
        ticket_content.removeAllViews();
        ticket_list = getDataInstance().getTicketList();
        ticket_list.optimizationAll();
        // The loop below treats each child of the list as one passenger group. It reads the
        // passenger name from the group's PAXNAME attribute and the tickets from the group's
        // children.
        ticket_list.groupChildByAttribute("PAXNAME");
        size = ticket_list.getChildSize();
        float sum_price = 0;
        for (int i=0;i<size;i++){
        	EmsNode info = ticket_list.getChild(i);
        	DebugLogger.println(info.toString());
        	if (getDataInstance().isDomestic()) {
        		Iterator<EmsNode> itor = info.iterator();
        		while (itor.hasNext()) {
        			EmsNode ticket = itor.next();
        			LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_booking_ticket_info_item, null);
        			item.setBackgroundColor(Color.parseColor("#F0F0F0"));
        			TextView pax_name = (TextView) item.findViewById(R.id.pax_name);
        			pax_name.setText(info.getAttribute("PAXNAME"));
        			
        			TextView ticket_number = (TextView) item.findViewById(R.id.ticket_number);
        			ticket_number.setText(ticket.getAttribute("TICKETNUMBER", ""));
        			// A missing SALEAMT falls back to "", which makes parseFloat throw
        			// NumberFormatException. The exception passes through loadPayInfo to the catch
        			// in onPageOpened.
        			float sale_amt = Float.parseFloat(ticket.getAttribute("SALEAMT", ""));
        			price = (TextView) item.findViewById(R.id.sale_amt);
        			price.setText(formatPrice(String.valueOf(sale_amt)));
        			sum_price = sum_price+sale_amt;
        	        item.findViewById(R.id.enbox_layout).setVisibility(View.VISIBLE);
        			TextView enbox = (TextView) item.findViewById(R.id.enbox);
        			enbox.setText(formatEnbox(ticket.getAttribute("ENBOX", "")));
        			ticket_content.addView(item);
        		}
        	} else {
        		LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_booking_ticket_info_item, null);
           		item.findViewById(R.id.layout_sale_amt).setVisibility(View.GONE);
        		if (i%2==0) {
         			item.setBackgroundColor(Color.parseColor("#F0F0F0"));
        		} else {
        			item.setBackgroundColor(Color.parseColor("#C8C8C8"));
        		}
        		TextView pax_name = (TextView) item.findViewById(R.id.pax_name);
        		pax_name.setText(info.getAttribute("PAXNAME"));
        		
        		TextView ticket_number = (TextView) item.findViewById(R.id.ticket_number);
        		// This branch reads child 0 without checking, so each group needs at least one
        		// ticket. A second child adds a line to the ticket number and its amount to the
        		// row. Children after the second are ignored.
        		ticket_number.setText(info.getChild(0).getAttribute("TICKETNUMBER", ""));
        		if(1<info.getChildSize())
        			ticket_number.setText(ticket_number.getText().toString()+"\n"+info.getChild(1).getAttribute("TICKETNUMBER", ""));
        		float sale_amt = Float.parseFloat(info.getChild(0).getAttribute("SALEAMT", ""));
        		if(1<info.getChildSize())
        			sale_amt = sale_amt + Float.parseFloat(info.getChild(1).getAttribute("SALEAMT", ""));
        		price = (TextView) item.findViewById(R.id.sale_amt);
        		price.setText(formatPrice(String.valueOf(sale_amt)));
        		sum_price = sum_price+sale_amt;
        		item.findViewById(R.id.enbox_layout).setVisibility(View.GONE);
        		ticket_content.addView(item);
        	}
        }
        price = (TextView) aRoot.findViewById(R.id.total_price);
        // The total is stored as the float's string form, for example "2500.0", and then read back
        // for display with the currency as a prefix and no space.
        getDataInstance().setTotalAmount(String.valueOf(sum_price));
        price.setText(getDataInstance().getCurrency()+formatPrice(getDataInstance().getTotalAmount()));	
	}
	
	/**
	 * Builds the non-domestic fare breakdown with one row per passenger group. The columns are the
	 * fare without tax, the tax, and the total. The sum of the totals replaces the booking total
	 * written by loadTicketInfo.
	 */
	private void loadPriceInfo() throws Exception{
		TextView text_view;
		ImageView price_view;
		getActivity().findViewById(R.id.title_layout).setVisibility(View.GONE);
		ViewGroup content_layout = (ViewGroup) getActivity().findViewById(R.id.price_info);
		content_layout.setVisibility(View.VISIBLE);
		price_view = (ImageView)content_layout.findViewById(R.id.trip_type);
		// A booking that contains a return leg gets one arrow image and a one-way booking gets the
		// other.
		if (getDataInstance().getContainsReturn()) {
			price_view.setImageResource(R.drawable.arrow_2x2);
		} else {
			price_view.setImageResource(R.drawable.arrow_2x1);
		}
		text_view = (TextView)content_layout.findViewById(R.id.departure);
		text_view.setText(getDeparture());
		text_view = (TextView)content_layout.findViewById(R.id.arrival);
		text_view.setText(getArrival());
		text_view = (TextView)content_layout.findViewById(R.id.price1_label);
		// Each column label puts the currency in parentheses on a second line under the localized
		// label text.
		text_view.setText(getI18nResourceString(R.string.mobile_booking_price_info_label_4)+"\n"+"("+getDataInstance().getCurrency()+")");
		text_view = (TextView)content_layout.findViewById(R.id.price2_label);
		text_view.setText(getI18nResourceString(R.string.mobile_booking_price_info_label_7)+"\n"+"("+getDataInstance().getCurrency()+")");
		text_view = (TextView)content_layout.findViewById(R.id.price3_label);
		text_view.setText(getI18nResourceString(R.string.mobile_booking_price_info_label_6)+"\n"+"("+getDataInstance().getCurrency()+")");
		ViewGroup ticket_detail_content = (ViewGroup)content_layout.findViewById(R.id.list);
        ticket_detail_content.removeAllViews();
        EmsNode ticket_list = getDataInstance().getTicketList();
        int group_count = ticket_list.getChildSize();
        float total_amount = 0;
        for (int group_index=0; group_index<group_count; group_index++) {
        	LinearLayout ticket_detail_item;
        	EmsNode pax_node;
        	float sale_amt_value;
        	float tax_amt_value;
        	float price;
        	float total_price = 0;
        	
        	pax_node = ticket_list.getChild(group_index);
        	ticket_detail_item = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.app_booking_price_info_item, null);
        	// Rows alternate between two greys, starting with the lighter one for the first
        	// passenger.
        	if (group_index%2==0) {
        		ticket_detail_item.setBackgroundColor(Color.parseColor("#F0F0F0"));
        	} else {
        		ticket_detail_item.setBackgroundColor(Color.parseColor("#C8C8C8"));
        	}
        	text_view = (TextView)ticket_detail_item.findViewById(com.zalteno.lib.R.id.title);
        	text_view.setText(pax_node.getAttribute("PAXNAME", ""));
        	// The second child, when present, is taken as the return ticket. Any children after
        	// that are not read.
        	EmsNode return_ticket = 1<pax_node.getChildSize() ? pax_node.getChild(1) : null;
        	pax_node = pax_node.getChild("TICKET"); // the first ticket's sale and tax amounts come from the TICKET element
        	// Unlike loadTicketInfo, missing amounts default to "0" here, so an absent SALEAMT or
        	// TAXAMT counts as zero instead of throwing.
        	sale_amt_value = Float.parseFloat(pax_node.getAttribute("SALEAMT", "0"));
        	tax_amt_value = Float.parseFloat(pax_node.getAttribute("TAXAMT", "0"));
        	if (return_ticket != null) {
        		sale_amt_value = sale_amt_value + Float.parseFloat(return_ticket.getAttribute("SALEAMT", "0"));
        		tax_amt_value = tax_amt_value + Float.parseFloat(return_ticket.getAttribute("TAXAMT", "0"));
        	}
			text_view = (TextView) ticket_detail_item.findViewById(R.id.price1);
        	// The first column subtracts tax from the sale amount. For example, sales of 3000 and
        	// 2800 with taxes of 500 and 450 give 5800 - 950 = 4850 in price1, 950 in price2, and
        	// 5800 in price3.
        	price = sale_amt_value - tax_amt_value;
        	text_view.setText(formatPrice(String.valueOf(price)));
        	// total_price starts at zero for each passenger, so the third column always equals
        	// that passenger's combined sale amount.
        	total_price = total_price + sale_amt_value;
        	text_view = (TextView) ticket_detail_item.findViewById(R.id.price2);
        	text_view.setText(formatPrice(String.valueOf(tax_amt_value)));
        	text_view = (TextView) ticket_detail_item.findViewById(R.id.price3);
        	text_view.setText(formatPrice(String.valueOf(total_price)));
        	ticket_detail_content.addView(ticket_detail_item);
        	total_amount = total_amount + total_price;
        }
        text_view = (TextView) content_layout.findViewById(R.id.total_price);
        // This stored total replaces the one from loadTicketInfo and is shown with a space between
        // the currency and the amount.
        getDataInstance().setTotalAmount(String.valueOf(total_amount));
        text_view.setText(getDataInstance().getCurrency()+" "+formatPrice(getDataInstance().getTotalAmount()));	
	}
	
	/**
	 * Fills the outbound block from flight 0 and the second block from flight 1. Both blocks show
	 * the route, the departure and arrival date-times, the flight number, the cabin and the
	 * status.
	 */
	@Override
	protected void loadFlightInfo(ViewGroup aRoot){
		View outbound;
		EmsNode flight_info;
        TextView text_view;
        
        outbound = aRoot.findViewById(R.id.view1);
        flight_info = getDataInstance().getFlight(0);
        // If there is no flight 0, neither block is touched, and the second block keeps its layout
        // visibility.
        if (flight_info != null) {
			text_view = (TextView) outbound.findViewById(com.zalteno.lib.R.id.title);
			// Both city codes go through AirportTable.formatStringFromAirportCode and are joined
			// by " - ".
			text_view.setText(AirportTable.formatStringFromAirportCode(flight_info.getChildValue("DEPARTURECITY","")) + " - " + AirportTable.formatStringFromAirportCode(flight_info.getChildValue("ARRIVALCITY","")));
			
			text_view = (TextView) outbound.findViewById(R.id.departure_datetime);
			text_view.setText(flight_info.getChildValue("DEPFLIGHTDATE","")+" "+flight_info.getChildValue("DEPARTURETIME",""));
			
			text_view = (TextView) outbound.findViewById(R.id.arrival_datetime);
			text_view.setText(flight_info.getChildValue("ARVFLIGHTDATE","")+" "+flight_info.getChildValue("ARRIVALTIME",""));
			
			text_view = (TextView) outbound.findViewById(R.id.flight_number);
			text_view.setText(flight_info.getChildValue("FLIGHTNUMBER",""));
	
			text_view = (TextView) outbound.findViewById(R.id.rbd);
			text_view.setText(flight_info.getChildValue("CABIN",""));
			
			text_view = (TextView) outbound.findViewById(R.id.fly_time);
			// The fly_time field shows the flight's STATUS, and its label is replaced with a
			// localized string to match.
			text_view.setText(flight_info.getChildValue("STATUS",""));
			
			text_view = (TextView) outbound.findViewById(R.id.fly_time_label);
			text_view.setText(getI18nResourceString(R.string.mobile_booking_ticket_info_label_4));
			
			// From here on, outbound refers to the second flight block.
			outbound = aRoot.findViewById(R.id.view2);
			
			flight_info = getDataInstance().getFlight(1);
        	if (flight_info != null) {
				text_view = (TextView) outbound.findViewById(com.zalteno.lib.R.id.title);
				text_view.setText(AirportTable.formatStringFromAirportCode(flight_info.getChildValue("DEPARTURECITY","")) + " - " + AirportTable.formatStringFromAirportCode(flight_info.getChildValue("ARRIVALCITY","")));
				
				text_view = (TextView) outbound.findViewById(R.id.departure_datetime);
				text_view.setText(flight_info.getChildValue("DEPFLIGHTDATE","")+" "+flight_info.getChildValue("DEPARTURETIME",""));
				
				text_view = (TextView) outbound.findViewById(R.id.arrival_datetime);
				text_view.setText(flight_info.getChildValue("ARVFLIGHTDATE","")+" "+flight_info.getChildValue("ARRIVALTIME",""));
				
				text_view = (TextView) outbound.findViewById(R.id.flight_number);
				text_view.setText(flight_info.getChildValue("FLIGHTNUMBER",""));
		
				text_view = (TextView) outbound.findViewById(R.id.rbd);
				text_view.setText(flight_info.getChildValue("CABIN",""));
				
				text_view = (TextView) outbound.findViewById(R.id.fly_time);
				text_view.setText(flight_info.getChildValue("STATUS",""));
				
				text_view = (TextView) outbound.findViewById(R.id.fly_time_label);
				text_view.setText(getI18nResourceString(R.string.mobile_booking_ticket_info_label_4));			
        	} else {
        		// With no second flight, the block is hidden, as on a one-way booking.
        		outbound.setVisibility(View.GONE);
        	}
        }
	}
	
	/**
	 * Fills the first contact from the unsuffixed keys. It throws when there is no contact node,
	 * which ends the rest of loadPayInfo.
	 */
	private void loadContactInfo(ViewGroup aRoot) throws Exception {
		TextView text_view;
		EmsNode contact_info = getDataInstance().getContactInfoEmsNode();
		if (contact_info == null) throw new Exception("ContactInfoEmsNode is null");
		
        text_view = (TextView)aRoot.findViewById(R.id.contact);
        text_view.setText(contact_info.getChildValue("CONTACT",""));
        text_view = (TextView)aRoot.findViewById(R.id.mobilephone);
        text_view.setText(contact_info.getChildValue("MOBILPHONE",""));
        text_view = (TextView)aRoot.findViewById(R.id.phone);
        text_view.setText(contact_info.getChildValue("PHONE",""));

        text_view = (TextView)aRoot.findViewById(R.id.email);
        String email = contact_info.getChildValue("EMAIL","");
        // A blank email leaves the view's existing text in place instead of clearing it.
        if (email.trim().length() != 0) {
        	text_view.setText(email);
        }
	}
	
	/**
	 * Same as loadContactInfo, but reads the keys with the "_1" suffix for the second contact.
	 */
	private void loadContactInfo2(ViewGroup aRoot) throws Exception {
		TextView text_view;
		EmsNode contact_info = getDataInstance().getContactInfoEmsNode();
		if (contact_info == null) throw new Exception("ContactInfoEmsNode is null");
		
        text_view = (TextView)aRoot.findViewById(R.id.contact);
        text_view.setText(contact_info.getChildValue("CONTACT_1",""));
        text_view = (TextView)aRoot.findViewById(R.id.mobilephone);
        text_view.setText(contact_info.getChildValue("MOBILPHONE_1",""));
        text_view = (TextView)aRoot.findViewById(R.id.phone);
        text_view.setText(contact_info.getChildValue("PHONE_1",""));

        text_view = (TextView)aRoot.findViewById(R.id.email);
        String email = contact_info.getChildValue("EMAIL_1","");
        if (email.trim().length() != 0) {
        	text_view.setText(email);
        }
	}
	
	/**
	 * Builds a multi-line passenger summary. There is a line for adults and one for children, then
	 * one line for each nonzero special passenger count, in the fixed order below.
	 */
	@Override
	protected String getPassengerCountString(){
		String text = "";
        // Adult and child lines are joined by a newline. Every later category always starts with
        // "\n"; a leading newline is dropped before the text is returned.
        if (getDataInstance().getAdultCount() != 0)
            text = text + MisPageDisplay.instance().getI18nResourceString(R.string.adult_count, getDataInstance().getAdultCount());
        if (getDataInstance().getChildCount() != 0) {
        	if (getDataInstance().getAdultCount() !=0) text = text + "\n";
            text = text + MisPageDisplay.instance().getI18nResourceString(R.string.child_count, getDataInstance().getChildCount());
        }
        // Each special category is built as its localized label, then the count, then a shared
        // suffix string. For example, with 0 adults, 2 children and 1 SRC, the text is the child
        // line, then a newline, then the SRC label with 1 and the suffix.
        if (getDataInstance().getSRCCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_src)+getDataInstance().getSRCCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getDISCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_dis)+getDataInstance().getDISCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getANNCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_ann)+getDataInstance().getANNCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getADRCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_adr)+getDataInstance().getADRCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getCHRCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_chr)+getDataInstance().getCHRCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getSRRCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_srr)+getDataInstance().getSRRCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getMDRCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_mdr)+getDataInstance().getMDRCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getCMSCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_cms)+getDataInstance().getCMSCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        if (getDataInstance().getMILCount()!=0) {
        	text = text +"\n";
        	text = text + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_mil)+getDataInstance().getMILCount()+getI18nResourceString(R.string.payinfo_title_item_2);
        }
        
        return text.startsWith("\n") ? text.substring(1) : text;
	}

	
}
