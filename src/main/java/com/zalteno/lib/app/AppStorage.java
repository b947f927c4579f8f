/*
 * Builds the app's file layout under the internal files folder and sets it up on first run. Most
 * methods only compose File paths without touching disk. These cover a root folder named after the
 * app, a lower-cased folder per table, and a folder per record named from its key values.
 * createAppRoot unpacks a bundled zip into storage and moves its database into place, or falls
 * back to copying a raw database resource. The cache folder holds temp files and thumbnails, and
 * an exception folder holds crash logs.
 */
package com.zalteno.lib.app;

import android.content.Context;

import com.zalteno.lib.model.ArrayObject;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.FileUtil;
import com.zalteno.lib.utils.HashUtils;
import com.zalteno.lib.utils.StringUtils;
import com.zalteno.lib.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppStorage {
    public static File getAppStoragePath() {
        Context context = StreamsApplication.getAppContext();

        if (context != null) {
            return context.getFilesDir();
        }

        return null;
    }

    /**
     * Same table folder the getDataPath methods use; lower-casing makes table names that differ
     * only in case share one folder.
     */
    public static File getAppDataPath(String aTableName) {
        File app_root = getAppRootPath();
        File path = new File(app_root, aTableName.toLowerCase());
        return path;
    }

    public static File getAppRootPath() {
        File storage = getAppStoragePath();
        File root = new File(storage, AppConfig.APP_NAME);
        return root;
    }

    public static File getLicensePath() {
        File root = getAppStoragePath();
        File path = new File(root, "streams.cps");
        return path;
    }

    public static File getDatabasePath() {
        File root = getAppStoragePath();
        File path = new File(root, AppConfig.DATABASE_FILE);
        return path;
    }

    public static File getDataPath(String aTableName, String aPk) {
        return getDataPath(aTableName, aPk, null);
    }

    public static File getDataPath(String aTableName, String[] aPkList) {
        return getDataPath(aTableName, aPkList, null);
    }

    public static File getDataPath(String aTableName, String aPk, String aFileUrlOrName) {
        return getDataPath(aTableName, new String[] {aPk}, aFileUrlOrName);
    }

    /**
     * Keys are joined with underscores. An empty key adds no text but later keys still get their
     * separator, so {"a", "", "c"} gives "a__c" while {"", "b"} gives "b". If every key is empty
     * the record folder is "temp". Only the name StringUtils.getFileName takes from aFileUrlOrName
     * is appended.
     */
    public static File getDataPath(String aTableName, String[] aPkList, String aFileUrlOrName) {
        File app_root = getAppRootPath();
        File data_path = new File(app_root, aTableName.toLowerCase());

        String pk_str = "";

        for (String pk : aPkList) {
            if (pk_str.length() > 0) {
                pk_str = pk_str + "_";
            }

            if (pk.length() > 0) {
                pk_str = pk_str + pk;
            }
        }

        if (pk_str.length() == 0) {
            pk_str = "temp";
        }

        data_path = new File(data_path, pk_str);

        if (aFileUrlOrName != null) {
            String file_name = StringUtils.getFileName(aFileUrlOrName);
            data_path = new File(data_path, file_name);
        }

        return data_path;
    }

    /**
     * Builds the same key folder as the array overload. The key column names come from the table's
     * sync config, and their values from aObj. It then appends the file name found in the column
     * aColumnName.
     */
    public static File getDataPath(String aTableName, ValueObject aObj, String aColumnName) {
        ArrayObject pk_name = AppConfig.getAppDataSyncConfig(aTableName).getArray("pk_name");
        String value = aObj.getString(aColumnName);
        String file_name = StringUtils.getFileName(value);

        File app_root = getAppRootPath();
        File data_path = new File(app_root, aTableName.toLowerCase());

        String pk_str = "";

        for (Object pk : pk_name) {
            if (pk_str.length() > 0) {
                pk_str = pk_str + "_";
            }

            String pk_value = aObj.getString((String) pk);
            pk_str = pk_str + pk_value;
        }

        if (pk_str.length() == 0) {
            pk_str = "temp";
        }

        data_path = new File(data_path, pk_str);
        data_path = new File(data_path, file_name);

        return data_path;
    }

    /**
     * Deletes any leftover unpacked database.db and calls delete on the app root. It then unzips
     * the raw resource named by AppConfig.PACKAGE_FILE into storage. Only if both parts then exist
     * is the database renamed to the configured database path.
     */
    public static void createAppRoot() {
        Context context = StreamsApplication.getAppContext();
        File storage_path = getAppStoragePath();
        File app_root = getAppRootPath();
        File database_path = getDatabasePath();
        File package_database_file = new File(storage_path, "database.db");

        if (package_database_file.exists()) {
            package_database_file.delete();
        }

        if (app_root.exists()) {
            app_root.delete();
        }

        InputStream package_is = null;
        String package_file = AppConfig.PACKAGE_FILE;

        if (package_file != null && package_file.length() > 0) {
            package_is = AppResources.getRawFile(package_file);
        }

        if (package_is != null) {
            boolean result;

            try {
                ZipUtils.unzip(package_is, storage_path);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }

            if (result) {
                // The zip is unpacked straight into storage, so database.db and the app root
                // folder must both sit at its top level.
                if (package_database_file.exists() && app_root.exists()) {
                    result = package_database_file.renameTo(database_path);
                } else {
                    result = false;
                }
            }

            // A failed unzip or rename removes both unpacked parts, so no partial package is left
            // behind.
            if (result == false) {
                package_database_file.delete();
                FileUtil.deleteFolder(app_root);
            }
        }

        if (!app_root.exists()) {
            app_root.mkdirs();
        }

        // Runs when there was no package or the rename failed. An existing database is never
        // overwritten here.
        if (!database_path.exists()) {
            database_path.getParentFile().mkdirs();

            try {
                InputStream database_source = context.getResources().openRawResource(
                        context.getResources().getIdentifier(AppConfig.DATABASE_SOURCE,
                                "raw", context.getPackageName()));
                FileUtil.saveFile(database_source, database_path);
                database_source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null or empty name returns the cache folder itself.
     */
    public static File getTempPath(String aFileName) {
        Context context = StreamsApplication.getAppContext();
        File file = context.getCacheDir();

        if (aFileName != null && aFileName.length() > 0) {
            file = new File(file, aFileName);
        }

        return file;
    }

    /**
     * The file name is the SHA-256 of the source path, so the same path maps to the same cached
     * thumbnail name on every call.
     */
    public static File getThumbPath(File aFile) {
        String path = aFile.getPath();
        String thumb_file_name = HashUtils.SHA256(path) + ".jpg";

        return getTempPath(thumb_file_name);
    }

    public static File getExceptionFolder() {
        Context context = StreamsApplication.getAppContext();

        File internal_storage = context.getFilesDir();
        File service_log_root = new File(internal_storage, "exception");

        if (!service_log_root.exists())
            service_log_root.mkdirs();

        return service_log_root;
    }

    /**
     * Same as the version above but uses the given context rather than the stored application one;
     * StreamsExceptionHandler calls this form.
     */
    public static File getExceptionFolder(Context aContext) {
        Context context = aContext;

        File internal_storage = context.getFilesDir();
        File service_log_root = new File(internal_storage, "exception");

        if (!service_log_root.exists())
            service_log_root.mkdirs();

        return service_log_root;
    }
}
