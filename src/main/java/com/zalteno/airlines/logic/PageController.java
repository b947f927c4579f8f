/*
 * Base for screen controllers bound to an Activity: the constructor casts the context to Activity
 * and looks up the title view and confirm button, so the activity's layout must already be set;
 * subclasses supply switchToPage and click handling.
 */
package com.zalteno.airlines.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalteno.lib.R;

public abstract class PageController implements View.OnClickListener {

	private Context _context = null;
	private TextView _title = null;

	protected Button action_button = null;

	protected PageController(Context aContext) {

		_context = aContext;

		_title = (TextView) ((Activity)_context).findViewById(R.id.title);

		action_button = (Button)getActivity().findViewById( com.zalteno.tna.apps.R.id.comfirm );		
	}

	protected Context getContext() { return _context; } 

	protected Activity getActivity() { return (Activity) _context; }

	public abstract void switchToPage();

	protected void setTitle(String aTitle) {
		_title.setText(aTitle);
	}

	@Override
	public abstract void onClick(View view);
}
