/*
 * Background step that runs the receive cycle in a fixed order when a member profile loads:
 * acknowledgements first, then polling, then acknowledgement, then download, then a final
 * acknowledgement. Without a profile it does nothing.
 */
package com.zalteno.grouper;

import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;

public class GrouperMessageLifeTask extends AppServiceLifeTask
{
	@Override
	public void execute(AppService aService, ValueObject params) 
	{
		ValueObject member_profile = AppService.getMemberProfileAdapter().loadMemberProfile();
		if(member_profile != null) {
			// 发送确认
			MessageAckService.messageAckGrouper();
			MessageAckService.messageAckBasic();

			// 消息获取
			MessagePollingService.messagePolling();

			// 收消息确认
			MessageAckService.messageAckBasic();

			// 消息下载
			MessageDownloadService.messageDownload();

			// 收消息再确认
			MessageAckService.messageAckBasic();
		}
	}
}
