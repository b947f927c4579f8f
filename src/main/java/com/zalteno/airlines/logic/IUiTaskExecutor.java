/*
 * Unit of UI work run by ApplicationController.submitUiTaskCommand with its Bundle, which may be
 * null.
 */
package com.zalteno.airlines.logic;

import android.os.Bundle;

public interface IUiTaskExecutor {
	void doUiTask(Bundle aTaskParameters);
}
