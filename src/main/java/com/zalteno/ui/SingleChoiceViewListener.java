package com.zalteno.ui;

/**
 * Implemented by the host activity of a GridSingleChoiceView.
 */
public interface SingleChoiceViewListener {

	void onSingleChoiceViewItemSelected(int aDialogId, int aPosition, String aValue, String aArg);

	void onSingleChoiceViewCanceled(int aDialogId);

}
