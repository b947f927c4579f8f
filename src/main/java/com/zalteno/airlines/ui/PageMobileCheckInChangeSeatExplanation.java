/*
 * Shows the change-seat explanation page. Opening it sets the localized title and hides the
 * confirm button, and the other lifecycle and click methods do nothing.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalteno.cone.MisAndroidPage;
import com.zalteno.lib.R;

/**
 * +----------------------------------------+
 * | PageMobileCheckInChangeSeatExplanation |
 * +----------------------------------------+
 * | to show change-seat explanation...     |
 * +----------------------------------------+
 */
public class PageMobileCheckInChangeSeatExplanation extends MisAndroidPage implements View.OnClickListener
{
    public PageMobileCheckInChangeSeatExplanation(int aViewResourceId, int aPageType)
    {
        super(aViewResourceId, aPageType);
    }

    @Override
    public void onInitPage()
    {
    }

    @Override
    public void onPageOpened()
    {
        TextView title_label = (TextView) this.getActivity().findViewById(R.id.title);
        // The title is set only when a view with that id is found in the current layout.
        if (title_label != null)
        {
            title_label.setText(this.getI18nResourceString(com.zalteno.tna.apps.R.string.page_check_in_change_seat_explanation_title));
        }
        
        // adjust action buttons.
        Button ok_button = (Button) this.getActivity().findViewById(com.zalteno.tna.apps.R.id.comfirm);
        // The confirm button is hidden on this page. Unlike the title it is not null-checked, so
        // the activity's layout must contain it.
        ok_button.setVisibility(View.GONE);
    }
  
    @Override
    public void onRefreshPage()
    {
        // nop.
    }
    
    public void onRestorePage()
    {
        // nop.
    }
  
    public void onClick(View aView)
    {
    }
}
