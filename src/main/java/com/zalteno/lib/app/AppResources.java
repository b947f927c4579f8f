/*
 * Looks up Android resources by name at run time instead of by generated id. Raw files are looked
 * up with their extension dropped. Either method returns null when there is no context or
 * getIdentifier finds no match (id 0). The caller owns and must close any stream returned.
 */
package com.zalteno.lib.app;

import android.content.Context;

import com.zalteno.lib.utils.StringUtils;

import java.io.InputStream;

public class AppResources {
    public static String getString(String aStringKey) {
        String str = null;

        Context context = StreamsApplication.getAppContext();

        if (context != null) {
            int string_id = context.getResources().getIdentifier(aStringKey, "string", context.getPackageName());

            if (string_id != 0) {
                str = context.getString(string_id);
            }
        }

        return str;
    }

    public static InputStream getRawFile(String aFileName) {
        String file_name = StringUtils.removePathExtension(aFileName);
        InputStream file = null;

        Context context = StreamsApplication.getAppContext();

        if (context != null) {
            int raw_id = context.getResources().getIdentifier(file_name, "raw", context.getPackageName());

            if (raw_id != 0) {
                file = context.getResources().openRawResource(raw_id);
            }
        }

        return file;
    }
}
