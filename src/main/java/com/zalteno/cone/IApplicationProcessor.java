/*
 * Receives application events with a message code and two untyped parameters.
 */
package com.zalteno.cone;

/**
 * Application event processor.
 */
public interface IApplicationProcessor 
{
    void handleEvent(ApplicationEvent aEvent, int aMssage, Object aParamA, Object aParamB);
}
