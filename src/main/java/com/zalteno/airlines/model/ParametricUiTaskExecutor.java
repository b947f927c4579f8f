/*
 * Base for UI tasks that get extra arguments at construction; subclasses fetch those arguments by
 * index and implement doUiTask.
 */
package com.zalteno.airlines.model;

import android.os.Bundle;

import com.zalteno.airlines.logic.IUiTaskExecutor;

public abstract class ParametricUiTaskExecutor implements IUiTaskExecutor{
	private Object[] _extra_parameters=null;
	public ParametricUiTaskExecutor( Object[] aExtraParameters )
	{
		_extra_parameters=aExtraParameters;
	}
	/**
	 * Returns null for a null array or an out-of-range index, such as index 2 of a two-element
	 * array.
	 */
	protected Object getExtraParameter( int aIdx )
	{
		if( _extra_parameters==null )
			return null;
		else
			if( aIdx<0 || aIdx>=_extra_parameters.length )
				return null;
			else
				return _extra_parameters[aIdx];
	}
	public abstract void doUiTask(Bundle aData);

}
