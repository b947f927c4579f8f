/*
 * Handles uncaught exceptions by writing the stack trace to a .log file in a given folder. The
 * file is named by the crash time, to the second, in yyyyMMddHHmmss form. It then prints the trace
 * to standard error and ends the process. The folder is created if missing.
 */
package com.zalteno.lib.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    String _serviceLogPage;

    public MyExceptionHandler(String aServiceLogPath) {
        _serviceLogPage = aServiceLogPath;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // With a null path no file is written, but the trace is still printed and the process
        // still exits.
        if (_serviceLogPage != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String file_name = df.format(new Date()) + ".log";
            File service_log_folder = new File(_serviceLogPage);
            if (!service_log_folder.exists())
                service_log_folder.mkdirs();

            File file_path = new File(service_log_folder, file_name);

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
        // Ends the process with status 0 instead of passing the error to any earlier default
        // handler.
        System.exit(0);
    }
}
