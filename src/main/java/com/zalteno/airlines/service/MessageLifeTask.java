/*
 * Runs one message cycle for a background AppService, but only when a member profile exists. The
 * steps run in a fixed order: acknowledge, poll, download, acknowledge basic messages, then flush
 * buffered notifications.
 */
package com.zalteno.airlines.service;

import com.zalteno.grouper.MessageAckService;
import com.zalteno.grouper.MessagePollingService;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;

public class MessageLifeTask extends AppServiceLifeTask {

    public MessageLifeTask() {
    }

    @Override
    public void execute(AppService aService, ValueObject aAttributes) {
        // With no member profile nothing runs and the service is not stopped.
        ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
        if (member_profile != null) {
            try {
                //Acknowledging Grouper queued messages
                MessageAckService.messageAckGrouper();
                //Polling Grouper queued messages
                MessagePollingService.messagePolling();
                //Downloading Grouper queued messages
                int download_count = MessageDownloadService.messageDownload(aService);
                //Acknowledging Basic queued messages
                MessageAckService.messageAckBasic();
                //Sending all buffered notifications
                AppNotificationCenter.getInstance().sendBufferedNotifications();
                //Stop self when download all done
                if (download_count == 0) {
                    // Zero means no messages were loaded; file downloads queued earlier keep
                    // running on their own executor.
                    aService.stopSelf();
                }
            } catch (Exception e) {
                // Any exception ends the cycle early, skipping the later steps and stopSelf.
                e.printStackTrace();
            }
        }
    }
}
