/*
 * Loads MemberService data from the storage folder and caches one instance per language name. A
 * single shared instance is created on the first instance() call. updateMemberServices replaces
 * the folder's contents by unpacking a pack file and, on success, empties the cache so later loads
 * reread the files. loadMemberService chooses a file from the current language id, falls back to
 * member_service.dat, and caches only a successful read.
 */
package com.zalteno.airlines.model;

import com.norretix.util.LanguageTable;
import com.norretix.util.basic.FileAccess;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.defs.SystemStatus;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class MemberServiceAccess {

    private static MemberServiceAccess          _instance = null;
    public static MemberServiceAccess instance() {
        if (_instance == null)
            _instance = new MemberServiceAccess();
        return _instance;
    }

    /**
     * Keyed by LanguageTable.getLanguageName of the language id that was current when the service
     * was loaded.
     */
    private Hashtable<String, MemberService>    _loaded_services = new Hashtable<>();

    protected MemberServiceAccess() {}

    /**
     * Returns false without touching the folder when the pack is null or missing. The old folder
     * is deleted before unpacking, so if the unpack fails the old files are gone while the cache
     * keeps its entries.
     */
    public boolean updateMemberServices(File aMfpPack) {

        boolean result = false;

        if ((aMfpPack != null) && aMfpPack.exists()) {

            // first, delete the storage folder if it exists
            File delete_folder = new File(SystemConfig.getMemberServiceStoragePath());
            if (delete_folder.exists() && delete_folder.isDirectory())
                FileAccess.deleteFolder(SystemConfig.getMemberServiceStoragePath());

            // then, recreate the storage folder and unpack the pack into it
            FileAccess.createFolder(SystemConfig.getMemberServiceStoragePath(), true);
            result = FileAccess.unpackMfpToFolder(aMfpPack.getPath(), SystemConfig.getMemberServiceStoragePath());

            if (result)
                _loaded_services.clear();
        }
        return result;
    }

    public MemberService loadMemberService() {

        int lang_id = SystemStatus.getCurrentLanguage();
        // An unknown language is only logged. Loading continues with the default file and caches
        // it under that language's name.
        if (lang_id == -1)
            DebugLogger.println("Language UNKNOW");

        MemberService service = _loaded_services.get(LanguageTable.getLanguageName(lang_id));
        if (service != null)
            return service;

        // then, pick the file for the current language, falling back to the default one
        String service_name;
        // Id 134 selects member_service_en.dat, id 33 selects member_service_zh_tw.dat, and any
        // other id selects member_service.dat.
        if (lang_id == 134)
            service_name = "member_service_en.dat";
        else if (lang_id == 33)
            service_name = "member_service_zh_tw.dat";
        else
            service_name = "member_service.dat";
        // The file name is appended directly, so this relies on the storage path ending with a
        // separator.
        String service_path = SystemConfig.getMemberServiceStoragePath() + service_name;
        // If the language-specific file is missing, the default file is tried once. If the default
        // is also missing, or was the first choice, the result is null.
        if (!(new File(service_path)).exists()) {
            if (service_name.equals("member_service.dat"))
                return null;
            service_name = "member_service.dat";
            service_path = SystemConfig.getMemberServiceStoragePath() + service_name;
            if (!(new File(service_path)).exists())
                return null;
        }

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(service_path);
            service = new MemberService();
            service.importFromBinary(fin);
            fin.close();
        } catch (Throwable e) {
            if (fin != null) { try { fin.close(); } catch (Exception e1) {} }
            return null;
        }

        _loaded_services.put(LanguageTable.getLanguageName(lang_id), service);
        return service;
    }
}
