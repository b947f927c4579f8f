/*
 * Stages outgoing service requests on disk and records each one as a row in app_request_log, so
 * they can later be loaded in creation order and deleted together with their files. The first
 * saveRequest creates a folder named by a fresh UUID and copies any given files into its "files"
 * subfolder. It then writes the request JSON and a list of the staged files to content.txt, and
 * finally inserts the row inside a transaction. Any failure along the way deletes the folder and
 * returns false. Every database access runs as an AppDatabaseTask passed to
 * AppDatabase.inDatabase.
 */
package com.zalteno.lib.database.table;

import android.database.Cursor;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.AppDatabaseOperator;
import com.zalteno.lib.database.AppDatabaseTask;
import com.zalteno.lib.model.StreamsFile;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.utils.AppDatabaseUtils;
import com.zalteno.lib.utils.FileUtil;
import com.zalteno.lib.utils.StringUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRequestLogTable
{
    /**
     * Serves both as the SQL table name and as the first segment of each request's storage folder,
     * which is why deleteRequest can find the folder from the id alone.
     */
    static final String TABLE_NAME = "app_request_log";

    public static boolean saveRequest(String aServiceUrl, JSONObject aRequest, Object[] aFiles)
    {
        String now = AppConfig.now();

        // The random UUID is both the row key and the folder name, so a row and its staged files
        // are linked by request_id alone.
        String request_id = UUID.randomUUID().toString();
        // Holds the creation time; loadAllAppRequestLog orders rows by this column.
        String request_to_file = now;
        String request_file_url = "content.txt";
        String send_request = "";
        String service_name = StringUtils.getFileName(aServiceUrl);
        String service_url = aServiceUrl;
        String response_level = "";
        // A new row starts with request_status "0" and with empty send_request and response_level.
        String request_status = "0";
        String last_updated_date = now;

        final ValueObject save_data = new ValueObject();
        save_data.put("request_id", request_id);
        save_data.put("request_to_file", request_to_file);
        save_data.put("request_file_url", request_file_url);
        save_data.put("send_request", send_request);
        save_data.put("service_name", service_name);
        save_data.put("service_url", service_url);
        save_data.put("response_level", response_level);
        save_data.put("request_status", request_status);
        save_data.put("last_updated_date", last_updated_date);

        File save_folder = AppStorage.getDataPath(TABLE_NAME, request_id);
        if (!save_folder.exists()) save_folder.mkdirs();

        // prepare file info

        File file_folder = new File(save_folder, "files");
        // Staged copies go in a "files" subfolder next to content.txt, so the names in file_info
        // are relative to this folder.
        if (!file_folder.exists()) file_folder.mkdirs();

        String key_name;
        String file_name;
        JSONObject content = new JSONObject();
        JSONArray file_info = new JSONArray();
        boolean prepare_file_error = false;

        try
        {
            if (aFiles!=null)
            {
                // Only StreamsFile and File elements are staged; null elements and any other types
                // fail both instanceof checks and are skipped.
                for (Object fobj: aFiles)
                {
                    if (fobj instanceof StreamsFile)
                    {
                        StreamsFile file = (StreamsFile)fobj;

                        JSONObject obj = new JSONObject();
                        // A StreamsFile keeps its own key name, while a plain File below uses its
                        // file name as the key.
                        key_name = file.getKeyName();
                        // If two inputs share a name, the second gets a path of its own instead of
                        // overwriting the first, e.g. a second "a.jpg" becomes "<uuid>/a.jpg".
                        file_name = stagedFileName(file_folder, file.getName());
                        obj.put("key_name", key_name);
                        obj.put("file_name", file_name);
                        file_info.put(obj);

                        File save_path = new File(file_folder, file_name);
                        // The entry is added to file_info before the copy is tried; if the copy
                        // fails, the loop stops and the folder is deleted below, so this partial
                        // list is never written.
                        if (!FileUtil.copyFile(file,save_path))
                        {
                            prepare_file_error = true; break;
                        }
                    }
                    else if (fobj instanceof File)
                    {
                        File file = (File)fobj;

                        JSONObject obj = new JSONObject();
                        key_name = file.getName();
                        file_name = stagedFileName(file_folder, file.getName());
                        obj.put("key_name", key_name);
                        obj.put("file_name", file_name);
                        file_info.put(obj);

                        File save_path = new File(file_folder, file_name);
                        if (!FileUtil.copyFile(file,save_path))
                        {
                            prepare_file_error = true; break;
                        }
                    }
                }
            }

            content.put("request", aRequest);
            content.put("file_info", file_info);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!prepare_file_error)
        {
            // content.txt ends up as {"request": ..., "file_info": [{"key_name", "file_name"},
            // ...]} beside the files folder.
            File content_save_path = new File(save_folder, request_file_url);
            String content_str = content.toString();
            if (!StringUtils.writeStringToFile(content_save_path,content_str))
                prepare_file_error = true;
        }

        boolean save_result;

        if (prepare_file_error)
        {
            // Deleting the folder undoes any copies already made, so a failed save leaves no files
            // without a row.
            if (save_folder.exists()) FileUtil.deleteFolder(save_folder);
            save_result = false;
        }
        else
        {
            // The row is inserted only after every file and content.txt are on disk; the
            // transaction is committed when saveData succeeds and rolled back otherwise.
            save_result = (boolean)AppDatabase
                    .inDatabase(new AppDatabaseTask()
                    {
                        public Object execute(AppDatabaseOperator aDatabase)
                        {
                            Boolean result = false;

                            aDatabase.beginTransation();

                            result = aDatabase.saveData(TABLE_NAME, save_data);

                            if (result)
                                aDatabase.commit();
                            else
                                aDatabase.rollback();

                            return result;
                        }
                    });

            if (!save_result)
            {
                // A failed insert also removes the staged folder, so the folder and the row exist
                // together or not at all.
                if (save_folder.exists()) FileUtil.deleteFolder(save_folder);
            }
        }

        return save_result;
    }

    /**
     * Writes the given values through insertOrReplaceInto, with no staging folder; files on disk
     * are neither created nor changed.
     */
    public static boolean saveRequest(final ValueObject aRequest)
    {
        return (boolean)AppDatabase
                .inDatabase(new AppDatabaseTask()
                {
                    public Object execute(AppDatabaseOperator aDatabase)
                    {
                        return aDatabase.insertOrReplaceInto(TABLE_NAME, aRequest);
                    }
                });
    }

    public static boolean deleteRequest(final String aRequestId)
    {
        boolean result = (boolean)AppDatabase
                .inDatabase(new AppDatabaseTask()
                {
                    public Object execute(AppDatabaseOperator aDatabase)
                    {
                        Boolean result = aDatabase.executeUpdate
                                (
                                        "DELETE FROM " + TABLE_NAME + "  WHERE request_id=?"
                                        ,
                                        aRequestId
                                );

                        return result;
                    }
                });

        // The folder is removed only when the delete reports success, so a failed delete leaves
        // both the row and its files in place.
        if (result)
        {
            File save_folder = AppStorage.getDataPath(TABLE_NAME, aRequestId);
            if (save_folder.exists()) FileUtil.deleteFolder(save_folder);
        }

        return result;
    }

    public static ValueObject loadRequest(final String aRequestId)
    {
        return (ValueObject)AppDatabase
                .inDatabase(new AppDatabaseTask()
                {
                    public Object execute(AppDatabaseOperator aDatabase)
                    {
                        ValueObject object = null;

                        String query = "SELECT * FROM " + TABLE_NAME + " WHERE request_id=?";

                        Cursor cursor = aDatabase.executeQuery(query, aRequestId);

                        // Returns null when no row has this request_id.
                        if (cursor.moveToFirst()) object = AppDatabaseUtils.readCursor(cursor);

                        cursor.close();

                        return object;
                    }
                });
    }

    public static ValueObject[] loadAllAppRequestLog()
    {
        return (ValueObject[]) AppDatabase
                .inDatabase(new AppDatabaseTask()
                {
                    public Object execute(AppDatabaseOperator aDatabase)
                    {
                        // strftime('%s', ...) turns the stored time into epoch seconds, so rows
                        // sort by time, oldest first, rather than as text.
                        String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY strftime( '%s' , request_to_file , 'utc' ) ASC";

                        Cursor cursor = aDatabase.executeQuery(query);

                        ValueObject[] datas = AppDatabaseUtils.readAllCursor(cursor);

                        cursor.close();

                        return datas;
                    }
                });
    }

    /**
     * The name a file is staged under in aFolder: its own name, or, when a file of that name is
     * staged already, the same name in a folder of its own, so the first copy is not overwritten.
     */
    private static String stagedFileName(File aFolder, String aName)
    {
        if (!new File(aFolder, aName).exists()) return aName;
        String file_name = UUID.randomUUID().toString() + "/" + aName;
        // The UUID subfolder has to exist before the copy can write the file into it.
        new File(aFolder, file_name).getParentFile().mkdirs();
        return file_name;
    }
}
