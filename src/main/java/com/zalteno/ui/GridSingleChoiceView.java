/*
 * Dialog that shows labels in a grid and reports the tapped one to the hosting activity.
 * showChoiceView packs the dialog id, title resource, cancel option, labels, optional values and
 * an extra string into arguments; onCreate reads them back and onCreateView wires up the grid and
 * the cancel button. A tap passes the dialog id, position, matching value and extra string to a
 * SingleChoiceViewListener activity and closes the dialog. Cancel reports
 * onSingleChoiceViewCanceled instead.
 */
package com.zalteno.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalteno.tna.apps.R;

public class GridSingleChoiceView extends DialogFragment {

	int	_dialogId			= 0;
	int _titleStringId		= 0;
	/**
	 * Controls only whether the cancel button is shown; setCancelable(false) always disables back
	 * and outside taps.
	 */
	boolean _cancelable		= true;
	String[] _choiceItems	= null;
	/**
	 * Parallel to _choiceItems: the value at the tapped position is sent with the result.
	 */
	String[] _choiceValues	= null;
	/**
	 * Handed back unchanged to the listener with the result.
	 */
	String _arg				= null;
	
	public static void showChoiceView(Activity aActivity,
			int aDialogId, int aTitleStringId, boolean isCancelable, String[] aChoiceItemArray,
			String[] aChoiceValueArray) {
		
		showChoiceView(aActivity, aDialogId, aTitleStringId, isCancelable, aChoiceItemArray,
				aChoiceValueArray, null);
	}
	
	public static void showChoiceView(Activity aActivity,
			int aDialogId, int aTitleStringId, boolean isCancelable, String[] aChoiceItemArray,
			String[] aChoiceValueArray, String arg) {
		
		GridSingleChoiceView choice_view = new GridSingleChoiceView();
		
		Bundle args = new Bundle();
		args.putInt("dialog_id", aDialogId);
		args.putInt("title_string_id", aTitleStringId);
		args.putBoolean("cancelable", isCancelable);
		args.putString("arg", arg);
		args.putStringArray("choice_items", aChoiceItemArray);
		
		// Values are stored only when given, so otherwise choice_values reads back as null.
		if (aChoiceValueArray!=null) {
			args.putStringArray("choice_values", aChoiceValueArray);			
		}
		
		choice_view.setArguments(args);
		choice_view.show(aActivity.getFragmentManager(), "loading_view");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_dialogId = getArguments().getInt("dialog_id");
		_titleStringId = getArguments().getInt("title_string_id");
		_cancelable = getArguments().getBoolean("cancelable");
		
		_choiceItems = getArguments().getStringArray("choice_items");
		_choiceValues = getArguments().getStringArray("choice_values");
		_arg = getArguments().getString("arg");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The dialog itself is never cancellable, so closing goes through dismiss in the click
		// handlers.
		setCancelable(false);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme);
		View view = inflater.inflate(R.layout.grid_single_choice_view, container);
		
		
		TextView title_label = (TextView)view.findViewById(R.id.title_label);
		Button cancel_button = (Button)view.findViewById(R.id.cancel_button);
		
		GridView grid_view = (GridView)view.findViewById(R.id.grid_view);
		
		cancel_button.setOnClickListener(_on_click_listener);

		if (_cancelable) {			
			cancel_button.setVisibility(View.VISIBLE);
		} else {
			cancel_button.setVisibility(View.GONE);
		}
		
		// _titleStringId is used as a string resource id.
		title_label.setText(_titleStringId);
		
		grid_view.setAdapter(_grid_adapter);
		grid_view.setOnItemClickListener(_grid_listener);
		return view;
	}
	
	AdapterView.OnItemClickListener _grid_listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The value is looked up at the same position as the label, so the two arrays must
			// line up.
			String value = _choiceValues[position];
			
			Activity activity = getActivity();
			// Only an activity implementing SingleChoiceViewListener is told; the dialog closes
			// either way.
			if (activity instanceof SingleChoiceViewListener) {
				SingleChoiceViewListener listener = (SingleChoiceViewListener)activity;
				listener.onSingleChoiceViewItemSelected(_dialogId, position, value, _arg);
			}

			dismiss();
		}
	};

	BaseAdapter _grid_adapter = new BaseAdapter() {
		
		@Override
		public String getItem(int position) {
			return _choiceItems[position];
			
		}
		
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public int getCount() {
			
			// A missing item array gives an empty grid.
			return (_choiceItems == null) ? 0 : _choiceItems.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled cells are reused, and only their text is replaced.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.grid_choice_item_view, parent, false);
			}
			
			String name = getItem(position);
			TextView text_label = (TextView)convertView.findViewById(R.id.text_label);
			text_label.setText(name);
			
			return convertView;
		}
	};

	
	View.OnClickListener _on_click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Reports cancellation for the cancel button, then dismisses.
			if (v.getId() == R.id.cancel_button) {
				onCancelClicked(v);
			}
			
			dismiss();
		}
	};

	
	/**
	 * Tells a listening activity that the dialog was closed without a choice.
	 */
	public void onCancelClicked(View aView) {
		
		
		Activity activity = getActivity();
		if (activity instanceof SingleChoiceViewListener) {
			SingleChoiceViewListener listener = (SingleChoiceViewListener)activity;
			listener.onSingleChoiceViewCanceled(_dialogId);
		}
	}


}
