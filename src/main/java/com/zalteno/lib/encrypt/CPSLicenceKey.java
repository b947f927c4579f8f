/*
 * Key strings matching CPSEncrypt's, and the map keys that getCPSlicenceInfo uses for server IP,
 * package ID and app name ID.
 */
package com.zalteno.lib.encrypt;

public class CPSLicenceKey {

    protected final static String DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER";
    protected final static String CONSOLE_KEY = "CONSOLE_KEY_PLACEHOLDER";
    protected final static String DATA_KEY = "DATA_KEY_PLACEHOLDER";

    public final static String KEY_SERVICE_IP = "key_server_ip";
    public final static String KEY_APP_PACKAGE_ID = "key_app_package_id";
    public final static String KEY_APP_NAME_ID = "key_app_name_id";
}
