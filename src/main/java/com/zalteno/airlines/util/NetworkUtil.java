package com.zalteno.airlines.util;

/**
 * The app's name for com.zalteno.util.NetworkUtil, whose checkInternetConnection it inherits.
 */
public class NetworkUtil extends com.zalteno.util.NetworkUtil
{   
}
