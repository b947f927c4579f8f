/*
 * Mode codes that select which key CPSEncrypt uses.
 */
package com.zalteno.lib.encrypt;

class CPSServiceMode {

    protected final static int DATABASE_MODE = 0;
    protected final static int CONSOLE_MODE = 1;
    protected final static int DATA_MODE = 2;
}
