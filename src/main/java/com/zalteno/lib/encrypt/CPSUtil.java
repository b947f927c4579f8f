/*
 * Reads an encrypted licence from a raw resource and keeps this app's server IP, app name ID and
 * package ID in static fields. It also wraps CPSEncrypt for each of the three modes. construct
 * must run first: it stores the app name and package type, decrypts the resource with the database
 * key, and analyzeLicence picks the matching entries and fills the fields. getCPSlicenceInfo reads
 * those fields, which are null before a successful construct and after release.
 */
package com.zalteno.lib.encrypt;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPSUtil {

    private final static String TAG = "CPSservice";

    /**
     * These three are written only by storeMemory after a licence passes every check, and are
     * cleared by release.
     */
    private static String _app_name_id = null;
    private static String _app_package_id = null;
    private static String _server_ip = null;
    /**
     * These two are set by construct and then matched, ignoring case, against the licence entries.
     */
    private static String _device_app_name = null;
    private static String _app_package_type = null;



    /*read and verify the licence resource*/
    public static boolean construct(Context aContext, String aDeviceAppName, String aPackageType, int ResourceID){
        // Stored before the licence is read, so they stay set even if loading then fails.
        _device_app_name = aDeviceAppName;
        _app_package_type = aPackageType;

        InputStream fis = null;
        try{
            fis = aContext.getResources().openRawResource(ResourceID);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[2048];
            // Reads in 2048-byte chunks until read returns -1 at the end of the stream.
            int read_length = fis.read(data);
            while(read_length>0){
                buffer.write(data,0,read_length);
                read_length = fis.read(data);
            }

            // The resource must hold Base64 text of AES data under the database key; null means it
            // could not be decrypted.
            String decrypt_json = CPSEncrypt.decrypt(buffer.toByteArray(), CPSServiceMode.DATABASE_MODE);
            if(decrypt_json != null){
                return analyzeLicence(decrypt_json);
            }else{
                return false;
            }

        }catch(IOException e){
            e.printStackTrace();
            return false;
        }finally{
            // The stream is closed on every path, including the early returns above.
            if(fis != null){
                try{
                    fis.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }

    }

    private static boolean analyzeLicence(String aLicence_json){

        try {
            JSONObject licence_object = new JSONObject(aLicence_json);
            String server_ip = licence_object.getString("server_ip");
            // getString followed by parsing accepts app_info whether it is stored as a JSON array
            // or as a string that holds one.
            JSONArray arr_app_info = new JSONArray(licence_object.getString("app_info"));
            boolean is_app_name_id = false;
            boolean is_app_package_id = false;
            String app_name_id = null;
            String app_package_id = null;
            // The first app entry whose device_app_name matches is used, and within it the first
            // platform whose app_package_type matches.
            for (int i = 0; i < arr_app_info.length(); i++) {
                JSONObject obj_app_info = arr_app_info.getJSONObject(i);
                if (obj_app_info.getString("device_app_name").equalsIgnoreCase(_device_app_name)) {
                    app_name_id = obj_app_info.getString("app_name_id");
                    JSONArray arr_app_platform = obj_app_info.getJSONArray("app_platform");
                    for (int j = 0; j < arr_app_platform.length(); j++) {
                        JSONObject obj_app_platform = arr_app_platform.getJSONObject(j);
                        if (obj_app_platform.getString("app_package_type").equalsIgnoreCase(_app_package_type)) {
                            app_package_id = obj_app_platform.getString("app_package_id");
                            is_app_package_id = true;
                            break;
                        }
                    }
                    // Set for a matching app even when none of its platforms matched, so the two
                    // failures below are logged separately.
                    is_app_name_id = true;
                    break;
                }
            }

            if(is_app_name_id == false){
                Log.e(TAG,"Device App ID is false");
                return false;
            }

            if(is_app_package_id == false){
                Log.e(TAG,"App Package Type is false");
                return false;
            }

            if(server_ip == null || app_name_id == null || app_package_id == null){
                Log.e(TAG,"Please check Streams.cps");
                return false;
            }
            // Fields change only after all checks pass, so a failed construct keeps any values
            // from an earlier success.
            storeMemory(server_ip,app_name_id,app_package_id);
            return is_app_name_id && is_app_package_id;

        } catch (JSONException e) {
            // A missing key or malformed JSON anywhere in the licence ends up here and returns
            // false.
            Log.e(TAG,"Please check Streams.cps");
            return false;
        }
    }


    private static void storeMemory(String serverIp,String app_nameId,String app_packageId){
        _app_name_id = app_nameId;
        _app_package_id = app_packageId;
        _server_ip = serverIp;
    }

    /**
     * Builds a new map on each call, with null values until construct has succeeded.
     */
    public static HashMap<String,String> getCPSlicenceInfo(){
        HashMap<String,String> map_licence = new HashMap<>();
        map_licence.put(CPSLicenceKey.KEY_SERVICE_IP,_server_ip);
        map_licence.put(CPSLicenceKey.KEY_APP_PACKAGE_ID,_app_package_id);
        map_licence.put(CPSLicenceKey.KEY_APP_NAME_ID,_app_name_id);
        return map_licence;
    }


    /**
     * Clears all five fields, including the app name and package type passed to construct.
     */
    public static void release(){
        _app_package_type = null;
        _device_app_name = null;
        _app_name_id = null;
        _app_package_id = null;
        _server_ip = null;
    }

    /**
     * Each encrypt wrapper returns Base64 that uses - and _ in place of + and /, and each wrapper
     * returns null on failure.
     */
    public static String encryptConsole(String encry_string){
        return CPSEncrypt.encrypt(encry_string,CPSServiceMode.CONSOLE_MODE);
    }

    public static String decryptConsole(String decry_string){
        return CPSEncrypt.decrypt(decry_string,CPSServiceMode.CONSOLE_MODE);
    }

    public static String encryptData(String encry_string){
        return CPSEncrypt.encrypt(encry_string,CPSServiceMode.DATA_MODE);
    }

    public static String decryptData(String decry_string){
        return CPSEncrypt.decrypt(decry_string,CPSServiceMode.DATA_MODE);
    }

    /**
     * Uses the same key that construct uses to read the licence resource.
     */
    public static String encryptDataBase(String encry_string){
        return CPSEncrypt.encrypt(encry_string,CPSServiceMode.DATABASE_MODE);
    }

    public static String decryptDataBase(String decry_string){
        return CPSEncrypt.decrypt(decry_string,CPSServiceMode.DATABASE_MODE);
    }

}
