/*
 * Declares one constant debug flag, fixed at false.
 */
package com.zalteno.utils.xmlparser;

public interface Debug {

    public static final boolean ENABLE = false;
}
