/*
 * Colors parts of a TextView's text through a chain of calls. create copies the view's current
 * text into a SpannableString, and each draw method adds color spans over the first match of a
 * substring. commit then writes the styled text back into the view. Spans build up on the one
 * shared Spannable, so draws must come before commit, and text set on the view after create is not
 * seen.
 */
package com.zalteno.uiutils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextViewDrawer {
	String 					_text;
	TextView 				_text_view;
	Spannable 				_text_spannable;

	private TextViewDrawer () {
		;
	}
	
	public static TextViewDrawer create (TextView aTextView) {
		TextViewDrawer util = new TextViewDrawer ();
		util._text_view = aTextView;
		util._text = aTextView.getText().toString();
		util._text_spannable = new SpannableString(util._text);
		
		return util;
	}
	
	public void commit () {
		_text_view.setText(_text_spannable);
	}
	
	private boolean available () {
		return true;
	}
	
	/**
	 * Only the first occurrence is colored: for text "fare 120 USD" and "120", indexOf gives 5 and
	 * the span covers 5 to 8. A missing or empty substring leaves the text unchanged and still
	 * returns this, so the chain continues.
	 */
	public TextViewDrawer drawTextForground (String aString, int forgroundColor) {
		if (aString == null || aString.length() == 0
			|| !available ()) {
			return this;
		}
		
		int start = _text.indexOf(aString);
		
		if (start >= 0) {
        	int end = start + aString.length();
	        
        	_text_spannable.setSpan(
        		new ForegroundColorSpan (forgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return this;
	}

	public TextViewDrawer drawTextBackground (String aString, int backgroundColor) {
		if (aString == null || aString.length() == 0
			|| !available ()) {
			return this;
		}
		
		int start = _text.indexOf(aString);
		
		if (start >= 0) {
        	int end = start + aString.length();
	        
        	_text_spannable.setSpan(
        		new BackgroundColorSpan (backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return this;
	}

	public TextViewDrawer drawTextForgroundAndBackground (String aString, int forgroundColor, int backgroundColor) {
		if (aString == null || aString.length() == 0
			|| !available ()) {
			return this;
		}
		
		int start = _text.indexOf(aString);
		
		if (start >= 0) {
        	int end = start + aString.length();
	        
        	_text_spannable.setSpan(
        		new ForegroundColorSpan (forgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	_text_spannable.setSpan(
            		new BackgroundColorSpan (backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return this;
	}

}
