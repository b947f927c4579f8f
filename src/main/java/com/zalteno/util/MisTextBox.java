/*
 * An EditText serving as the Android side of IEditHandler, hidden until setEditorVisible shows it.
 * The setters map the abstract edit settings onto input type, transformation, filters, font and
 * focus. Position and size are only stored, with a layout request, and the getters return copies
 * of them. Every text change, whether typed or set through setEditorString, is reported to the
 * listener along with the current title.
 */
package com.zalteno.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.zalteno.lang.Point;
import com.zalteno.lang.Size;
import com.zalteno.lcdui.EditConstraint;
import com.zalteno.lcdui.FontInfo;
import com.zalteno.lcdui.IEditHandler;
import com.zalteno.lcdui.IEditListener;
import com.zalteno.lcdui.UiGraphics;

public class MisTextBox extends EditText implements IEditHandler {
	private View						_parent = null;
	private Point						_position = new Point (0, 0);
	private Size						_size = new Size (0, 0);
	private	String						_title = "";
	private IEditListener				_listener = null;

	public MisTextBox (View aParent, Context aContext) {
		super (aContext);

		_parent = aParent;
		_title = "";
		_listener = null;

		// Starts hidden with a white background and black text, and is focusable in touch mode so
		// a tap can place the caret.
		super.setPadding(5, 5, 5, 5);
		super.setFocusable(true);
		super.setFocusableInTouchMode(true);
		super.setVisibility(View.INVISIBLE);
		super.setBackgroundColor(Color.WHITE);
		super.setTextColor(Color.BLACK);

		super.addTextChangedListener(new TextWatcher (){

			@Override
			public void afterTextChanged(Editable editable) {
				// Fires after each edit, not only on confirmation, so the listener receives every
				// intermediate string; with no listener set, changes are ignored.
				if (_listener != null) {
					_listener.onTextConfirmed(_title, editable.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	@Override
	public boolean isVisible () {
		return (super.getVisibility() == View.VISIBLE);
	}

	@Override
	public void setEditorConstraint(EditConstraint aConstraint) {
		// Each constraint picks an input type for the soft keyboard. Only PASSWORD masks
		// characters; the rest show plain text through HideReturnsTransformationMethod. A
		// constraint matching no branch leaves the previous settings in place.
		if (aConstraint.equals(EditConstraint.ANY)) {
			super.setInputType(InputType.TYPE_CLASS_TEXT);
			super.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else if (aConstraint.equals(EditConstraint.EMAILADDR)) {
			super.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			super.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else if (aConstraint.equals(EditConstraint.NUMERIC)) {
			super.setInputType(InputType.TYPE_CLASS_NUMBER);
			super.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else if (aConstraint.equals(EditConstraint.PHONENUMBER)) {
			super.setInputType(InputType.TYPE_CLASS_PHONE);
			super.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else if (aConstraint.equals(EditConstraint.URL)) {
			super.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			super.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else if (aConstraint.equals(EditConstraint.DECIMAL)) {
			super.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			super.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		else if (aConstraint.equals(EditConstraint.PASSWORD)) {
			super.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			super.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

	}

	@Override
	public void setEditorFocus(boolean aFocus) {
		if (aFocus) {
			super.requestFocus();
		}
		else {
			// Losing focus works by moving it to the parent view given at construction.
			_parent.requestFocus();
		}
	}

	@Override
	public void setEditorFont(FontInfo aFont) {
		super.setTypeface(UiGraphics.resolveFontTypeface(aFont));
		super.setTextSize(UiGraphics.resolveFontSize(aFont));
	}

	@Override
	public void setEditorListener(IEditListener aListener) {
		_listener = aListener;
	}

	@Override
	public void setEditorMaxSize(int aMaxSize) {
		// Replaces any earlier input filters with a single length filter, so input beyond aMaxSize
		// characters is cut off.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(aMaxSize);
		super.setFilters(FilterArray);

	}

	@Override
	public void setEditorMultiLine(boolean aMultiLine) {
		// Multi-line is the inverse of single-line mode.
		super.setSingleLine(!aMultiLine);
	}

	@Override
	public void setEditorPosition(Point aPosition) {
		// Copies the coordinates rather than keeping the caller's Point, so later changes to that
		// Point have no effect here.
		_position.setXAxis(aPosition.getXAxis());
		_position.setYAxis(aPosition.getYAxis());
		requestLayout();
	}

	public Point getEditorPosition() {
		return new Point (_position.getXAxis(), _position.getYAxis());
	}

	@Override
	public void setEditorSize(Size aSize) {
		_size.setWidth (aSize.getWidth());
		_size.setHeight (aSize.getHeight());
		requestLayout();
	}

	public Size getEditorSize() {
		return new Size (_size.getWidth (), _size.getHeight());
	}

	@Override
	public void setEditorString(String aString) {
		// Setting text this way also triggers afterTextChanged, so the listener is called.
		super.setText(aString);
	}

	@Override
	public void setEditorTitle(String aTitle) {
		_title = aTitle;
	}

	@Override
	public void setEditorVisible(boolean aVisible) {
		super.setVisibility(aVisible ? View.VISIBLE : View.INVISIBLE);
	}
}
