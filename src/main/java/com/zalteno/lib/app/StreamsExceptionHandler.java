/*
 * Handles uncaught exceptions by saving the stack trace to a .log file named by
 * AppConfig.filenameFormatter and the current time. It then prints the trace and exits with status
 * 0. The folder is AppStorage's exception folder for a given context, or a folder passed in
 * directly, and it is created on demand.
 */
package com.zalteno.lib.app;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class StreamsExceptionHandler implements Thread.UncaughtExceptionHandler {
    File _service_log_folder = null;

    public StreamsExceptionHandler(Context aContext) {
        File service_log_root = AppStorage.getExceptionFolder(aContext);
        _service_log_folder = service_log_root;
    }

    public StreamsExceptionHandler(File aFolder) {
        _service_log_folder = aFolder;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveException(thread, ex);
        System.exit(0);
    }

    /**
     * Kept apart from uncaughtException so callers can log a caught throwable without ending the
     * process. With a null folder it only prints the trace.
     */
    public void saveException(Thread thread, Throwable ex) {
        if (_service_log_folder != null) {
            String file_name = AppConfig.filenameFormatter().format(new Date()) + ".log";

            if (!_service_log_folder.exists())
                _service_log_folder.mkdirs();

            File file_path = new File(_service_log_folder, file_name);

            if (!file_path.exists()) {
                try {
                    file_path.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                PrintStream ps = new PrintStream(file_path);
                ex.printStackTrace(ps);

                ps.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        ex.printStackTrace();
    }
}
