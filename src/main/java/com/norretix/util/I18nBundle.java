/*
 * Process-wide table of localized strings, held as one instance that constructInstance creates and
 * instance() returns. Strings are loaded from an Android raw resource of key=value lines into a
 * hash table, on whichever lookup first finds the table empty. changeLocale clears the table and
 * notifies the registered monitors, so the next lookup reloads from the new resource. When no
 * string is found, a lookup returns the key itself, and getString can fill in {0}, {1}, ...
 * placeholders.
 */
package com.norretix.util;

import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class I18nBundle {

///////////////////////////////// Static Properties ///////////////////////////////////////////////////////
    private static I18nBundle _instance = null;

////////////////////////////////// Properties ////////////////////////////////////////////////////////////
    private Hashtable _hash_strs = null;
    /**
     * Integer.MAX_VALUE means no resource: loading is skipped, the table stays empty and each
     * lookup returns its key.
     */
    private int _resource_id = Integer.MAX_VALUE;
    private String _current_locale = "";
    private Vector _monitors = null;

//////////////////////////////////////  Constructors ////////////////////////////////////////////////////////////////////
    protected I18nBundle(String aLocale, int aResourceId) {
        this._current_locale = aLocale;
        this._resource_id = aResourceId;
        this._hash_strs = new Hashtable();
        this._monitors = new Vector();
    }

///////////////////////////////// External Static Methods //////////////////////////////////////////////////
    public static void constructInstance(String aLocale, int aResourceId) {
        if (I18nBundle._instance == null) {
            I18nBundle._instance = new I18nBundle(aLocale, aResourceId);
        }
    }

    public static I18nBundle instance() {
        return I18nBundle._instance == null ? null : I18nBundle._instance;
    }

    public static void releaseInstance() {
        I18nBundle._instance = null;
    }

////////////////////////////////// External Methods ////////////////////////////////////////////////////////////////
    public void addMonitor(I18nBundleMonitor aMonitor) {
        if (aMonitor != null && !this._monitors.contains(aMonitor)) {
            this._monitors.addElement(aMonitor);
        }
    }

    public void removeMonitor(I18nBundleMonitor aMonitor) {
        if (aMonitor != null && this._monitors.contains(aMonitor)) {
            this._monitors.removeElement(aMonitor);
        }
    }

    /**
     * Does nothing when locale and resource id are both unchanged. Otherwise it clears the cache
     * rather than reloading it, so loading waits for the next lookup. Exceptions from each monitor
     * are swallowed, so one failing monitor does not stop the rest from being notified.
     */
    public void changeLocale(String aLocale, int aResourceId) {
        if (!this._current_locale.equals(aLocale) || this._resource_id != aResourceId) {
            this._current_locale = aLocale;
            this._resource_id = aResourceId;
            this._hash_strs.clear();
            Enumeration iter = this._monitors.elements();
            while (iter.hasMoreElements()) {
                I18nBundleMonitor monitor = (I18nBundleMonitor) iter.nextElement();
                try {
                    monitor.onI18nResourceChanged(this._current_locale, this._resource_id);
                }catch (Throwable t) {
                    // DO NOTHING.
                }
            }
        }
    }

    /**
     * Clears the caller's vector and refills it with every loaded key, loading first if the table
     * is empty; the order is whatever the Hashtable enumeration gives, unsorted.
     */
    public void loadKeys(Vector aKey) {
        aKey.removeAllElements();
        if (this._hash_strs.isEmpty()) {
            this.loadI18nStrsFromResource(this.getCurrentResourceId());
        }
        int idx = 0;
        Enumeration iter = this._hash_strs.keys();
        while(iter.hasMoreElements()) {
            aKey.addElement((String) iter.nextElement());
            idx++;
        }
    }

    public String getCurrentLocale() {
        return this._current_locale;
    }

    public int getCurrentResourceId() {
        return this._resource_id;
    }

    /**
     * A missing key returns the key itself, so a non-null key always yields non-null text.
     */
    public String getString(String aKey) {
        if (this._hash_strs.isEmpty()) {
            this.loadI18nStrsFromResource(this.getCurrentResourceId());
        }
        String str_node = (String) this._hash_strs.get(aKey);
        return str_node != null ? str_node : aKey;
    }

    public String getString(String aKey, String aParam) {
        return this.getString(aKey, new String[]{aParam});
    }

    /**
     * Each {idx} tag in the found value is replaced by aParams[idx]: the value "Page {0} of {1}"
     * with {"2","5"} gives "Page 2 of 5". A missing key is returned as is, with no substitution.
     */
    public String getString(String aKey, String[] aParams) {
        if (this._hash_strs.isEmpty()) {
            this.loadI18nStrsFromResource(this.getCurrentResourceId());
        }
        String value = (String) this._hash_strs.get(aKey);
        if (value != null) {
            for (int idx = 0; idx < aParams.length; idx++) {
                String param = aParams[idx];
                String tag = "{" + idx + "}";
                value = this.replaceAll(value, tag, param);
            }
            aKey = value;
        }
        return aKey;
    }

////////////////////////////// Unexternal Methods //////////////////////////////////////////
    private void loadI18nStrsFromResource(int aResourceId) {
        // A failed load is only logged and leaves the table empty, so the next lookup tries the
        // resource again.
        if (aResourceId != Integer.MAX_VALUE) {
            InputStream in = null;
            try {
                in = JCoreConfig.ANDROID_CONTEXT.getResources().openRawResource(aResourceId);
                this.loadI18nStrsFromInputStream(in);
            } catch (Throwable t) {
                Logger.instance().logOut("Failed to load I18n strs. (" + t.getMessage() + ")");
            } finally {
                try {
                    QcHelp.safeCloseInputStream(in);
                } catch (Throwable t) {
                    Logger.instance().logOut("Failed to safe Close InputStream. (" + t.getMessage() + ")");
                }
            }
        }
    }

    /**
     * Reads the whole stream into memory, decodes it with the platform default charset and cuts it
     * at each CRLF; lines that end in a bare LF are not split. Each trimmed line has its literal
     * backslash-n pairs turned into real newlines before it is parsed as a property.
     */
    private void loadI18nStrsFromInputStream(InputStream in) {
        String loaded_str_buffer = "";
        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream();
            DataExchange.sendRawDataStream(in, bout, 0);
            bout.flush();
            bout.close();
            byte[] data_buffer = bout.toByteArray();
            loaded_str_buffer += new String(data_buffer);
            while(true) {
                int line_feed_idx = loaded_str_buffer.indexOf("\r\n");
                if (line_feed_idx < 0){
                    break;
                }
                String prop = loaded_str_buffer.substring(0, line_feed_idx);
                loaded_str_buffer = loaded_str_buffer.substring(line_feed_idx + "\r\n".length());
                prop = prop.trim();
                if (prop != "") {
                    prop = this.replaceAll(prop, "\\n", "\n");
                    this.addPropertyToCache(prop);
                }
            }
        }catch(Throwable t) {
            Logger.instance().logOut("Failed to load I18n strs. (" + t.getMessage() + ")");
        } finally {
            try {
                QcHelp.safeCloseOutputStream(bout);
            } catch (Throwable t) {
                Logger.instance().logOut("Failed to safe Close Byte Array OutputStream. (" + t.getMessage() + ")");

            }
        }
        // Text after the last CRLF, such as a final line without a line ending, is parsed here so
        // that it is not lost.
        loaded_str_buffer = loaded_str_buffer.trim();
        if (loaded_str_buffer != "") {
            loaded_str_buffer = this.replaceAll(loaded_str_buffer, "\\n", "\n");
            this.addPropertyToCache(loaded_str_buffer);
        }
        byte[] data_buffer = null;
    }

    private void addPropertyToCache(String aProp) {
        // Splits at the first '=', so a value may itself contain '='. Lines without '=' or with an
        // empty key are skipped, and a repeated key keeps the value from the later line.
        int prop_split_idx = aProp.indexOf("=");
        if (prop_split_idx >= 0) {
            String prop_key = aProp.substring(0, prop_split_idx).trim();
            String prop_value = aProp.substring(prop_split_idx + 1).trim();
            if (!prop_key.equals("")) {
                String uni_prop_key = this.convertToUniString(prop_key, false).trim();
                String uni_prop_value = this.convertToUniString(prop_value, true).trim();
                if (!uni_prop_key.equals("")) {
                    this._hash_strs.put(uni_prop_key, uni_prop_value);
                }
            }
        }
    }

    private String convertToUniString(String aStr, boolean aCharSetControled) {
        char[] mb_buf = new char[1];
        StringBuffer un_result = new StringBuffer();
        char[] str_byte_arr = aStr.toCharArray();
        for(int idx = 0; idx < str_byte_arr.length; idx++) {
            mb_buf[0] = (byte) 0;
            if (str_byte_arr[idx] == (byte)'\\' && (idx + 1) < str_byte_arr.length) {
                if (str_byte_arr[idx + 1] == (byte) 'u' && (idx + 1 + 4) < str_byte_arr.length) {
                    boolean available = true;
                    char un_char = 0;
                    for (int j = 1; j <= 4; j++) {
                        long num = 0;
                        if (str_byte_arr[idx + 1 + j] >= (byte) '0' && str_byte_arr[idx + 1 + j] <= (byte) '9') {
                            num = str_byte_arr[idx + 1 + j] - (byte) '0';
                        } else if (str_byte_arr[idx + 1 + j] >= (byte) 'a' && str_byte_arr[idx + 1 + j] <= (byte) 'f') {
                            num = str_byte_arr[idx + 1 + j] - (byte) 'a' + 10;
                        } else if (str_byte_arr[idx + 1 + j] >= (byte) 'A' && str_byte_arr[idx + 1 + j] <= (byte) 'F') {
                            num = str_byte_arr[idx + 1 + j] - (byte) 'A' + 10;
                        } else {
                            available = false;
                            break;
                        }
                        un_char += (char) (((char) num) << ((4 - j) * 4));
                    }
                    if (available) {
                        if (aCharSetControled) {
                            un_result.append(un_char);
                        }
                        idx += 1 + 4;
                    } else {
                        mb_buf[0] = str_byte_arr[idx];
                        un_result.append(new String(mb_buf));
                    }
                } else {
                    mb_buf[0] = str_byte_arr[idx];
                    un_result.append(new String(mb_buf));
                }
            } else {
                mb_buf[0] = str_byte_arr[idx];
                un_result.append(new String(mb_buf));
            }
        }
        return un_result.toString();
    }

    /**
     * Scanning resumes after each inserted text, so the inserted aNew is not scanned again.
     */
    private String replaceAll(String aStr, String aOld, String aNew) {
        String str = aStr;
        int from = 0;
        // For example, replacing "{0}" with "x" in "a{0}b{0}" yields "axbx".
        while(str.indexOf(aOld, from) >= 0){
            int idx = str.indexOf(aOld, from);
            String buffer_1 = str.substring(0, idx);
            String buffer_2 = str.substring(idx + aOld.length());
            str = buffer_1 + aNew + buffer_2;
            from = idx + aNew.length();
        }
        return str;
    }
}
