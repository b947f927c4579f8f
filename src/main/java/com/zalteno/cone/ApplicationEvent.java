package com.zalteno.cone;

/**
 * Closed set of event constants. The constructor is private, so new codes are added here as more
 * static instances.
 */
public class ApplicationEvent
{
    /*********************************************
     * ApplicationEvent
     *
     **********************************************/

    /*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        p u b l i c      c o n s t
      ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    public static final ApplicationEvent UNKNOW_APP_EVENT = new ApplicationEvent( -1 );
    public static final ApplicationEvent DESTROY_APP_EVENT  = new ApplicationEvent( 0 );
    public static final ApplicationEvent USER_DEFINED_APP_EVENT  = new ApplicationEvent( 1 );


	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		p r i v a t e 	m e m b e r s
	  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
 	private int    _event_code = -1;

    /*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        p r i v a t e 	c o n s t r u c t o r
      ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
 	private ApplicationEvent( int aEventCode )
	{
        _event_code = aEventCode;
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		p u b l i c 	i n t e r f a c e
	  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /* h e l p e r */
    protected int getEventCode()
    {
        return _event_code;
    }



    /**
     * Equality rests on the event code alone, so any two instances carrying the same code compare
     * equal.
     */
    @Override
    public boolean equals( Object obj )
    {
        boolean result = false;

        if ( obj instanceof ApplicationEvent )
        {
            ApplicationEvent app_event = (ApplicationEvent) obj;
            if ( app_event.getEventCode() == getEventCode() )
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }
    @Override
    public int hashCode()
    {
        // The hash comes from the code in parentheses, for example code 0 hashes the text "(0)".
        // Equal codes give equal text, which keeps hashCode consistent with equals.
        String text = "(" + _event_code + ")";
        return text.hashCode();
    }



}
