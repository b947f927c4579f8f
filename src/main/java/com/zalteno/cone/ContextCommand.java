package com.zalteno.cone;

//
//=========================================================
//	c l a s s   :      ContextCommand
//---------------------------------------------------------
//
//=========================================================
public class ContextCommand
{
	/*=============================================
	 	p u b l i c 	i t e r f a c e
	 *=============================================*/
	public ContextCommand( String aLabel, int aPriority )
	{
		// Each instance takes the next value of the shared static counter. hashCode and equals
		// rest only on this id.
		_id = _id_count ++;
        _label = aLabel;
        // Integer.MIN_VALUE marks a command built without an icon resource.
        _icon_id = Integer.MIN_VALUE;
        _bound_data = null;
        _priority = aPriority;
	}
	public ContextCommand( String aLabel, Object aBoundData, int aPriority )
	{
		_id = _id_count ++;
        _label = aLabel;
        _icon_id = Integer.MIN_VALUE;
        _bound_data = aBoundData;
        _priority = aPriority;
	}
	public ContextCommand( String aLabel, int aIconResourceId, int aPriority )
	{
		_id = _id_count ++;
        _label = aLabel;
        _icon_id = aIconResourceId;
        _bound_data = null;
        _priority = aPriority;
	}
	public ContextCommand( String aLabel, int aIconResourceId, Object aBoundData, int aPriority )
	{
        _id = _id_count ++;
		_label = aLabel;
		_icon_id = aIconResourceId;
		_bound_data = aBoundData;
		_priority = aPriority;
	}

    protected int getId()
    {
    	return _id;
    }
    public String getLabel()
    {
    	return _label;
    }
    public int getIconResourceId()
    {
    	return _icon_id;
    }
    public Object getBoundData()
    {
    	return _bound_data;
    }
    public int getPriority()
    {
    	return _priority;
    }

    /**
     * Gives a negative result when this priority is lower. For example, priority 2 against 5 gives
     * -3, and equal priorities give 0.
     */
    public int compare( ContextCommand aCommand )
    {
    	return getPriority() - aCommand.getPriority();
    }

	/*=============================================
	 	u t i l i t i e s   :   o v e r r i d e s
	 *=============================================*/
    @Override
    public int hashCode() {
    	// The hash comes from the id in parentheses, so id 7 hashes "(7)".
    	String text = "(" + _id + ")";
    	return text.hashCode();
    }
    /**
     * Label, icon, data and priority are ignored. Two commands with identical labels are still
     * distinct unless they share an id.
     */
    @Override
    public boolean equals( Object aObj )
    {
    	boolean result = false;

    	if ( aObj instanceof ContextCommand )
    	{
        	ContextCommand cmd = ( ContextCommand ) aObj;
        	if ( _id == cmd.getId() )
        	{
        		result = true;
        	}
    	}

    	return result;
    }

	/*=============================================
	 	p r i v a t e 	m e m b e r s 	&    h e l p e r s
	 *=============================================*/
    private static int _id_count = 0;

    private int			_id = 0;
    private String  	_label = "";
    private int			_icon_id = Integer.MIN_VALUE;
    private Object	 	_bound_data = null;
    private int			_priority = 0;
}
