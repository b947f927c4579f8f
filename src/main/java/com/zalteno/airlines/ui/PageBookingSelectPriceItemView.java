/*
 * Shows one price option row: it inflates the item layout and fills the adult and child price, tax
 * and amount cells from a price info table multiplied by the passenger counts. It also fills the
 * grand total and appends the currency to the column labels. A description button opens a dialog
 * with the option's description text. The owning page fills rbd and return_rbd and switches
 * radio_button between its on and off images.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

import java.util.Hashtable;

public class PageBookingSelectPriceItemView extends LinearLayout {
	
	/**
	 * Public so the owning page can set the RBD text after construction; return_rbd is written
	 * only for round trips.
	 */
	public TextView rbd, return_rbd;
	
	private TextView _adult_price, _child_price;
	private TextView _adult_tax, _child_tax;
	private TextView _adult_amount, _child_amount;
	private TextView _total_price;
	private Button _description_button;
	
	/**
	 * The row keeps no selection state itself; the page sets this image.
	 */
	public ImageButton radio_button;
	
	public PageBookingSelectPriceItemView(final Context aContext, MobileBookingDataInstance aData, Hashtable<String,Object> aHashtable) 
			throws Exception {
		super(aContext);
        LayoutInflater inflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_booking_select_price_item, this);
 
        // Child values stay zero when there are no children, so they add nothing to the total.
        float adult_amount = 0.0f;
        float child_amount = 0.0f;
        float adult_tax_amount = 0.0f;
        float child_tax_amount = 0.0f;
        rbd = (TextView) this.findViewById(R.id.rbd);
        return_rbd = (TextView) this.findViewById(R.id.return_rbd);
        
        // adult
        adult_amount = Float.parseFloat(aHashtable.get("adt_base").toString()) * aData.getAdultCount();
        // adult_amount first holds base fare times adult count, for example 1200 times 2 is 2400.
        _adult_price = (TextView) this.findViewById(R.id.adult_price);
        _adult_price.setText(PageBooking.formatPrice(String.valueOf(adult_amount)));
        
        // child
        if(aData.getChildCount() > 0) {
        	child_amount = Float.parseFloat(aHashtable.get("cht_base").toString()) * aData.getChildCount();
	        _child_price = (TextView) this.findViewById(R.id.child_price);
	        _child_price.setText(PageBooking.formatPrice(String.valueOf(child_amount)));
        }
        
        // adult tax
        adult_tax_amount = Float.parseFloat(aHashtable.get("adt_taxes_value").toString()) * aData.getAdultCount();
        // Turns the adult figure into base plus tax, for example 2400 plus 2 times 150 gives 2700.
        adult_amount += adult_tax_amount;
        _adult_tax = (TextView) this.findViewById(R.id.adult_tax);
        _adult_tax.setText(PageBooking.formatPrice(String.valueOf(adult_tax_amount)));
        
        // child tax
        if(aData.getChildCount() > 0) {
        	child_tax_amount = Float.parseFloat(aHashtable.get("cht_taxes_value").toString()) * aData.getChildCount();
        	// Same as for adults: the child figure becomes base plus tax.
        	child_amount += child_tax_amount;
	        _child_tax = (TextView) this.findViewById(R.id.child_tax);
	        _child_tax.setText(PageBooking.formatPrice(String.valueOf(child_tax_amount)));
        }
        
        // adult amount
        _adult_amount = (TextView) this.findViewById(R.id.adult_amount);
        _adult_amount.setText(PageBooking.formatPrice(String.valueOf(adult_amount)));
        
        // child amount
        if(aData.getChildCount() > 0) {
	        _child_amount = (TextView) this.findViewById(R.id.child_amount);
	        _child_amount.setText(PageBooking.formatPrice(String.valueOf(child_amount)));
        }
        
        _total_price = (TextView) this.findViewById(R.id.total_price);
        // Both figures already include tax, so 2700 plus a child amount of 0 gives a total of
        // 2700.
        _total_price.setText(PageBooking.formatPrice(String.valueOf(adult_amount + child_amount)));
        
        radio_button = (ImageButton) this.findViewById(R.id.radio_button);
        
        // Read once here; a missing key throws from the constructor.
        final String description= aHashtable.get("enbox_c").toString();
        _description_button = (Button) this.findViewById(R.id.description_button);
        _description_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is titled with the button's own text.
				AlertDialog dialog = new AlertDialog.Builder(aContext)
				.setTitle(_description_button.getText())
				.setMessage(description)
				.show();
			}
		});
        
        TextView text_view = null;
        
    	text_view = (TextView) this.findViewById(R.id.adult_label);
    	// Shows the localized adult word followed by the count and the payinfo_title_item_2 string
    	// in parentheses.
    	text_view.setText(
        		MisPageDisplay.instance().getI18nResourceString(R.string.adult) + 
        		"(" + 
        		aData.getAdultCount() + 
        		MisPageDisplay.instance().getI18nResourceString(R.string.payinfo_title_item_2) +
        		")");
    	
        if(aData.getChildCount() > 0) {
        	text_view = (TextView) this.findViewById(R.id.child_label);
        	text_view.setText(
            		MisPageDisplay.instance().getI18nResourceString(R.string.child) +
            		"(" + 
            		aData.getChildCount() +
            		MisPageDisplay.instance().getI18nResourceString(R.string.payinfo_title_item_2) +
            		")");
        }
        
        text_view = (TextView) this.findViewById(R.id.price_label);
        String currency = aHashtable.get("currency").toString();
        // Each row inflates its own layout, so the currency is appended once per label on a new
        // line in parentheses.
        text_view.setText(text_view.getText() + "\n(" + currency + ")");
        text_view = (TextView) this.findViewById(R.id.tax_label);
        text_view.setText(text_view.getText() + "\n(" + currency + ")");
        text_view = (TextView) this.findViewById(R.id.amount_label);
        text_view.setText(text_view.getText() + "\n(" + currency + ")");
        text_view = (TextView) this.findViewById(R.id.total_price_label);
        text_view.setText(text_view.getText()  + "\n(" + currency + ")");
	}

}
