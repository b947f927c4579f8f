/*
 * Typed constants for the five dialog kinds, each holding an integer code. Equality and hashing
 * use only that code, so MisDialog's equals checks match a type whatever the instance.
 */
package com.zalteno.cone;

public class MisDialogType
{
	public static MisDialogType INFO = new MisDialogType(0);
	
	public static MisDialogType CONFIRMATION = new MisDialogType(1);
	
	public static MisDialogType QUESTION = new MisDialogType(2);
	
	public static MisDialogType WARNING = new MisDialogType(3);
	
	public static MisDialogType ERROR = new MisDialogType(4);

	private int                 _type = 0;
	
	protected MisDialogType(int aType)
	{
		_type = aType;
	}
	
	protected int getDialogType()
	{
		return _type;
	}
	
	/**
	 * For QUESTION, with code 2, the hash is that of the string "(2)".
	 */
	public int hashCode()
	{
		String t_hash_code = "(" + _type + ")";
		
		return t_hash_code.hashCode();
	}

	/**
	 * True only for another MisDialogType with the same code; null or any other class gives false.
	 */
	public boolean equals(Object obj)
	{
		boolean t_ret_val = false;
		if (obj instanceof MisDialogType)
		{
			MisDialogType t_dialog_type = (MisDialogType)obj;
			if (t_dialog_type.getDialogType() == getDialogType())
			{
				t_ret_val = true;
			}
		}

		return t_ret_val;
	}
}
