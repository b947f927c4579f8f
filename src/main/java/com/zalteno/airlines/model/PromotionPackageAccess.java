/*
 * Gives one shared access point to promotion packages stored in a local folder:
 * updatePromotionPackages unpacks an archive there, and the load methods read packages and images
 * back from that folder. Parsed packages are kept in a table keyed by target plus the current
 * language id, so repeat loads skip the file read. A successful update empties that table, so
 * later loads read the newly unpacked files.
 */
package com.zalteno.airlines.model;

import android.graphics.Bitmap;

import com.norretix.util.basic.FileAccess;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.defs.SystemStatus;
import com.zalteno.util.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

/**
 * Singleton over the promotion packages unpacked into the storage folder. Parsed packages are
 * cached by target name and language until the next successful update.
 */
public class PromotionPackageAccess {

    /**
     * Created on first call to instance() and reused afterwards; the constructor is protected, so
     * other code normally goes through instance().
     */
    private static PromotionPackageAccess _instance = null;

    public static PromotionPackageAccess instance() {
        if (_instance == null)
            _instance = new PromotionPackageAccess();

        return _instance;
    }

    protected PromotionPackageAccess() {

    }

    public static boolean isExistPromotionPackDataFile(String aValue) {
        // Unlike loadPromotionPackage, this adds a "/" between the storage path and the name, and
        // it looks only for the plain "<name>.dat" file, never a language file.
        File f = new File(SystemConfig.getPromotionPackageStoragePath() + "/" + aValue + ".dat");
        return f.exists();
    }

    /**
     * Holds only packages that parsed without error, because a failed load returns before put().
     * Those targets are therefore read from disk again on every call.
     */
    private Hashtable<String, PromotionPackage> _loaded_packages = new Hashtable<String, PromotionPackage>();

    public boolean updatePromotionPackages(File aMfpPack) {
        if (aMfpPack == null || !aMfpPack.exists())
            return false;

        // Makes sure the storage folder exists before unpacking into it.
        FileAccess.createFolder(SystemConfig.getPromotionPackageStoragePath(), true);
        boolean ret = FileAccess.unpackMfpToFolder(aMfpPack.getPath(), SystemConfig.getPromotionPackageStoragePath());

        // The table is emptied only when unpacking reports success. On failure the old parsed
        // packages stay in use.
        if (ret == true)
            _loaded_packages.clear();

        return ret;
    }

    public PromotionPackage loadPromotionPackage(String aTarget) {

        DebugLogger.println("Load " + aTarget);

        int lang_id = SystemStatus.getCurrentLanguage();

        // The cache key combines aTarget and the language, so a language switch loads the
        // package for the new language.
        String cache_key = aTarget + "_" + lang_id;
        PromotionPackage pack = _loaded_packages.get(cache_key);
        if (pack != null)
            return pack;

        // Picks the file name from the language id: 134 gives "<target>_en.dat", 33 gives
        // "<target>_package_zh_tw.dat", and any other id gives "<target>.dat". For example, target
        // "promo" with id 134 tries "promo_en.dat". If that file is missing it tries "promo.dat",
        // and a result is stored under key "promo_134".
        String promotion_pack_name = null;
        String promotion_pack_path;

        if (lang_id == 134) {
            promotion_pack_name = aTarget + "_en.dat";
            DebugLogger.println("EN");
        } else if (lang_id == 33) {
            promotion_pack_name = aTarget + "_package_zh_tw.dat";
            DebugLogger.println("CHT");
        } else
            promotion_pack_name = aTarget + ".dat";
        // The name is added straight onto the storage path with no separator here.
        promotion_pack_path = SystemConfig.getPromotionPackageStoragePath() + promotion_pack_name;
        // Check File Exist
        if (new File(promotion_pack_path).exists() == false) {
            // If the name already is the plain file, there is nothing to fall back to, so the
            // method returns null without logging.
            if (promotion_pack_name.equals(aTarget + ".dat") == true) {
                return null;
            } else {
                // Fall back to the default package
                promotion_pack_name = aTarget + ".dat";
                promotion_pack_path = SystemConfig.getPromotionPackageStoragePath() + promotion_pack_name;
                if (new File(promotion_pack_path).exists() == false) {
                    DebugLogger.println(promotion_pack_name + " file not found");
                    return null;
                }
            }

        }

        // Loading the Data
        FileInputStream fin = null;
        // Any Throwable from opening or parsing, including errors, closes the stream if it was
        // opened and returns null. A half-filled package is never returned or cached.
        try {

            fin = new FileInputStream(promotion_pack_path);
            pack = new PromotionPackage();
            pack.importFromBinary(fin);
            fin.close();

        } catch (Throwable th) {

            try {
                if (fin != null)
                    fin.close();
            } catch (Exception ex) {
            }

            return null;
        }

        _loaded_packages.put(cache_key, pack);

        return pack;
    }

    public Bitmap loadImage(String aImageName, int aWidth, int aHeight) {

        // Checks only that the path exists, so a directory is still passed on to the loader,
        // unlike in the one-argument overload.
        String image_path = SystemConfig.getPromotionPackageStoragePath() + aImageName;

        if (new File(image_path).exists() == false) {
            return null;
        }

        return ImageLoader.instance().loadImage(image_path, aWidth, aHeight);
    }

    public Bitmap loadImage(String aImageName) {

        String image_path = SystemConfig.getPromotionPackageStoragePath() + aImageName;

        File file = new File(image_path);
        // Returns null for a missing path or a directory, and hands only existing non-directory
        // paths to the loader.
        if (file.exists() != true || file.isDirectory() == true) {
            return null;
        }

        return ImageLoader.instance().loadImage(image_path);
    }
}
