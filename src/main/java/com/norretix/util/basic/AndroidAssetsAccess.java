package com.norretix.util.basic;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class AndroidAssetsAccess {
    public static boolean copyAssetsFileToFile(Context aContext, String aAssetsFileName, String aDestinationFilePath) {
        String file_name = null;
        String file_type = null;
        int idx = 0;
        Vector<String> file_vec = new Vector<String>();
        String[] file_subs = null;
        String asset_file_name = null;
        InputStream bin = null;
        FileOutputStream fout = null;

        // To delete target file and create it again
        FileAccess.deleteFile(aDestinationFilePath);
        FileAccess.createFile(aDestinationFilePath, true);

        // To get file name and its file extend
        file_name = aAssetsFileName.lastIndexOf(".") < 0 ? aAssetsFileName : aAssetsFileName.substring(0, aAssetsFileName.lastIndexOf("."));
        file_type = aAssetsFileName.lastIndexOf(".") < 0 ? "" : aAssetsFileName.substring(aAssetsFileName.lastIndexOf("."));

        // To list the files stored in assets
        try {
            file_subs = aContext.getAssets().list("");
        } catch (Throwable e) {
            return false;
        }
        if (file_subs != null) {
            for (idx = 0; idx < file_subs.length; idx++) {
                file_vec.add(file_subs[idx]);
            }
        }

        // To check whether assets store single file or multiple files
        if (file_vec.contains(aAssetsFileName)) {
            // To process with single file
            bin  = null;
            fout = null;
            try {
                // To try to read file and write out to destination file
                bin  = aContext.getAssets().open(aAssetsFileName);
                fout = new FileOutputStream(aDestinationFilePath, true);

                DataExchange.sendRawDataStream(bin, fout, 0);
                fout.flush();

                bin.close();
                bin  = null;
                fout.close();
            } catch (Throwable e) {
                try {
                    QcHelp.safeCloseInputStream(bin);
                } catch (Exception ex) {
                    // Ignore
                }
                try {
                    QcHelp.safeCloseOutputStream(fout);
                } catch (Exception ex) {
                    // Ignore
                }
                FileAccess.deleteFile(aDestinationFilePath);
                return false;
            }
        } else {
            // To process with multiple files
            for (idx = 0; idx < 100; idx++) {
                asset_file_name = file_name + "_" + idx + file_type;
                if (file_vec.contains(asset_file_name)) {
                    bin  = null;
                    fout = null;
                    try {
                        // To try to read file and append it to destination file
                        bin  = aContext.getAssets().open(asset_file_name);
                        fout = new FileOutputStream(aDestinationFilePath, true);

                        DataExchange.sendRawDataStream(bin, fout, 0);
                        fout.flush();

                        bin.close();
                        bin  = null;
                        fout.close();
                    } catch (Throwable e) {
                        try {
                            QcHelp.safeCloseInputStream(bin);
                        } catch (Exception ex) {
                            // Ignore
                        }
                        try {
                            QcHelp.safeCloseOutputStream(fout);
                        } catch (Exception ex) {
                            // Ignore
                        }
                        FileAccess.deleteFile(aDestinationFilePath);
                        return false;
                    }
                }
            }
        }

        // If reach here, this means process successfully
        return true;
    }

}
