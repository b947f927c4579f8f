/*
 * Typed constants for the two dialog layouts, compared by their integer code rather than by
 * identity.
 */
package com.zalteno.cone;

public class MisDialogMode
{
	public static MisDialogMode DIALOG_WITH_BUTTONS = new MisDialogMode(0);
	
	public static MisDialogMode DIALOG_WITH_MULTI_CHOICES = new MisDialogMode(1);
	
	private int                 _mode = 0;
	
	protected MisDialogMode(int aMode)
	{
		_mode = aMode;
	}
	
	protected int getMode()
	{
		return _mode;
	}
	
	/**
	 * The hash comes from the string "(n)" of the code, so equal modes hash alike.
	 */
	public int hashCode()
	{
		String t_hash_code = "(" + _mode + ")";
		
		return t_hash_code.hashCode();
	}

	/**
	 * Any MisDialogMode with the same code is equal, including new instances made by subclasses.
	 */
	public boolean equals(Object obj)
	{
		boolean t_ret_val = false;
		if (obj instanceof MisDialogMode)
		{
			MisDialogMode t_dialog_mode = (MisDialogMode)obj;
			if (t_dialog_mode.getMode() == getMode())
			{
				t_ret_val = true;
			}
		}

		return t_ret_val;
	}
}
