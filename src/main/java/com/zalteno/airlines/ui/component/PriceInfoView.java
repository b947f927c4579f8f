/*
 * Vertical LinearLayout whose children are inflated from the app_booking_price_info_view layout.
 * setData passes a MobileBookingDataInstance to reloadData, which looks up price_info_list inside
 * that content and reads the member count from the data.
 */
package com.zalteno.airlines.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.tna.apps.R;

public class PriceInfoView extends LinearLayout
{
    public PriceInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initial(context);
    }
    
    public PriceInfoView(Context context)
    {
        super(context);
        initial(context);
    }
    
    private void initial(Context aContext)
    {
        LayoutInflater inflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children straight to this layout; both
        // constructors do this.
        inflater.inflate(R.layout.app_booking_price_info_view, this);
        
        setOrientation(LinearLayout.VERTICAL);
    }
    
    private void reloadData(MobileBookingDataInstance aData)
    {
        
        ViewGroup price_info_block = (ViewGroup)findViewById(R.id.price_info_list);
        
        // When the layout has no price_info_list, the data is not read at all; otherwise aData
        // must be non-null for getMemberInfosSize.
        if (price_info_block != null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int len = aData.getMemberInfosSize();
            
            for (int i = 0; i < len; i++ )
            {
                
                
            }
            
        }
        
    }
    
    public void setData(MobileBookingDataInstance aData)
    {
        reloadData(aData);
        
    }

}
