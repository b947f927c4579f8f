/*
 * Forwards screen orientation changes from configuration updates to one registered listener,
 * ignoring updates whose orientation matches the last one seen.
 */
package com.zalteno.airlines.model;

import android.content.res.Configuration;

public class ConfigurationListener {
	private static ConfigurationListener _instance = null;
	/**
	 * Starts at -1 so the first update always notifies; setPreOrientation can seed it to suppress
	 * a notice for the current orientation.
	 */
	private int _pre_orientation = -1;
	private IOrientationListener _listener = null;

	public static ConfigurationListener instance() {
		if (_instance == null)
			_instance = new ConfigurationListener();
		return _instance;
	}

	private ConfigurationListener() {
	}

	public void setOrientationListener(IOrientationListener aListener) {
		_listener = aListener;
	}

	public void onConfigureChanged(Configuration aConfiguration) {
		if (_pre_orientation != aConfiguration.orientation) {
			_pre_orientation = aConfiguration.orientation;
			if (_listener != null)
				_listener.onOrientationChanged(aConfiguration.orientation);
		}
	}

	public void setPreOrientation(int aOrientation) {
		_pre_orientation = aOrientation;
	}
}
