/*
 * Runs as an AppService life task that first turns exception files in the app's exception folder
 * into service log entries and then uploads every stored service log entry. execute calls
 * saveException before sendServiceLog, so entries handed to ServiceLog.serviceLog in the first
 * step come before the upload pass that reads ServiceLog.loadAllServiceLog. Local records are
 * removed only after they are handled. Exception files are deleted once they are recorded, and log
 * entries are deleted once the upload reports success.
 */
package com.zalteno.lib.tasks;

import android.content.Context;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;
import com.zalteno.lib.service.ServiceLog;
import com.zalteno.lib.service.ServiceLogService;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.lib.utils.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class ServiceLogLifeTask extends AppServiceLifeTask {

    @Override
    public void execute(AppService aService, ValueObject aParams) {
        saveException(aService);
        sendServiceLog(aService);
    }

    /**
     * Uploads each stored entry through ServiceLogService.serviceLog, one at a time. An empty or
     * missing list ends the pass without any call.
     */
    void sendServiceLog(Context aContext) {
        ValueObject[] service_log_list = ServiceLog.loadAllServiceLog();
        if(service_log_list == null || service_log_list.length == 0)
            return;
        String log_uuid, service_name, service_url, request_datetime, response_datetime, service_response;
        Integer response_level;
        for(ValueObject service_log : service_log_list) {
            log_uuid = service_log.getString("log_uuid");
            service_name = service_log.getString("service_name");
            service_url = service_log.getString("service_url");
            response_level = service_log.getInt("response_level");
            request_datetime = service_log.getString("request_datetime");
            response_datetime = service_log.getString("response_datetime");
            service_response = service_log.getString("service_response");
            ValueObject result = ServiceLogService.serviceLog(aContext, service_name, service_url, request_datetime, response_datetime, response_level, service_response);
            // Only a true result deletes the entry, so a failed upload stays stored and is sent
            // again on a later run.
            if(result.getBoolean("result"))
                ServiceLog.deleteServiceLog(log_uuid);
        }
    }

    void saveException(Context aContext) {
        File folder = AppStorage.getExceptionFolder(aContext);
        if(!folder.exists())
            return;
        File[] file_list = folder.listFiles();
        if(file_list == null || file_list.length == 0)
            return;
        for(File exception_log : file_list) {
            String file_name = exception_log.getName();
            file_name = StringUtils.removePathExtension(file_name);
            // Falls back to the bare file name when it does not parse with the file name format,
            // so the entry still gets a time.
            String request_datetime = file_name;
            try {
                Date exception_date = AppConfig.filenameFormatter().parse(file_name);
                if(exception_date != null) {
                    request_datetime = AppConfig.datetimeFormatter().format(exception_date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String exception_content = StringUtils.readStringFromFile(exception_log);
            // The request and response times are both the file's time, with an empty URL and the
            // app exception response level.
            ServiceLog.serviceLog("Exception", "", StreamsService.RESPONSE_APP_EXCEPTION, request_datetime, request_datetime, exception_content);
            exception_log.delete();
        }
    }
}
