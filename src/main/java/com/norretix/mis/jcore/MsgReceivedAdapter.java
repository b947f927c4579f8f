/*
 * Sits between the connection layer's MsgReceivedObserver callbacks and an application
 * MisMessageListener, passing each event on to the listener given at construction. Login runs a
 * LoginCmd and maps its numeric result either to a server profile update or to
 * onAuthorizationFailed. Message and file callbacks decode the MIME-encoded name before passing it
 * on, and turn any failure into TransactionRolledbackException. Subscription commands update
 * MisSubscriptionStore before being passed on. Broadcast, LBS and volatile message commands are
 * persisted locally as stored content, a received-status row and a pushed record, and are not
 * passed on.
 */
package com.norretix.mis.jcore;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.Priority;
import com.norretix.mis.except.TransactionRolledbackException;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.MisServerProfile;
import com.norretix.mis.model.MisSubscriptionStore;
import com.norretix.mis.model.ReceivedMessageStore;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.service.LoginCmd;
import com.norretix.mis.service.MisConnectionAccess;
import com.norretix.mis.service.MsgReceivedObserver;
import com.norretix.mis.service.MsgReceivedRecord;
import com.norretix.mis.service.MessageTypeDefs;
import com.norretix.mis.svr.cmd.BroadcastedCmd;
import com.norretix.mis.svr.cmd.MisSvrCommand;
import com.norretix.mis.svr.cmd.SendVolatileLbsContentCmd;
import com.norretix.mis.svr.cmd.SendVolatileMessageCmd;
import com.norretix.mis.svr.cmd.SubscriptionActivatedCmd;
import com.norretix.mis.svr.cmd.SubscriptionDeactivatedCmd;
import com.norretix.mis.svr.defs.ClientCommandTable;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.MimeCodec;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.util.datastore.DAOIntr;

/* 消息接收监听器的适配器 */
public class MsgReceivedAdapter implements MsgReceivedObserver{

	/**
	 * Never null once construction succeeds, because the constructor rejects null, so the
	 * callbacks call it without checking.
	 */
	private MisMessageListener _listener = null;

	public MsgReceivedAdapter(MisMessageListener listener){
		
		// A null listener throws Error, which is not an Exception, so it passes through ordinary
		// catch(Exception) blocks.
		if(listener == null){
			throw new Error("You must specify a valid message listener to construct MsgReceivedAdapter.");
		}
		
		_listener = listener;
	}

	/* 认证用户是否通过，在认证失败时，onAuthorizationFailed会被调用
	 */
	public boolean onDoAuthorization(String aUserName, String aPassword, byte[] aExtraInfo,
			MisServerProfile aServerProfile) throws CheckedExceptionBox{

		LoginCmd misLoginCmd = new LoginCmd(
				MisConnectionAccess.instance().getMisSystemListener().getCurrentVersion(),
				aUserName, 
				aPassword, 
				-1, 
				JCoreConfig.instance().getImei(), 
				aExtraInfo);
		
		// execute() must run before getResult and the error getters are read below.
		misLoginCmd.execute();
		
		boolean bReturn = false;
		
		int result = misLoginCmd.getResult();
		
		// Result 0 points the profile at the server the login was dispatched to and returns true.
		// Results 1 to 4 and 6 to 9 report the failure to the listener and return false. Any other
		// value, 5 included, throws CheckedExceptionBox.
		switch(result){
		case 0:
			aServerProfile.update(misLoginCmd.getDispatchedServerName(), misLoginCmd.getDispatchedServerPort(), true);
			bReturn = true;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
			_listener.onAuthorizationFailed(result, misLoginCmd.getErrorCode(), misLoginCmd.getErrorMessage());
			bReturn = false;
			break;
		default:
			throw new CheckedExceptionBox("The responsed authentication result is unrecognized.");
		}
		
		return bReturn;
	}

    /* 
     * 接收到一条短信息
     */
    public void onMessageReceived(String msgName, byte[] msgContent, long msgLength, 
    		String downloadPath, long attachedFileLength, int priority) throws TransactionRolledbackException{
    	// The name arrives MIME-encoded: it is turned into UTF-8 bytes, MIME-decoded, then read
    	// back as UTF-8 text before the listener sees it. Any exception, including one thrown by
    	// the listener, becomes TransactionRolledbackException carrying only its message.
    	try{
        	_listener.onMessageReceived(UTF8StrCodec.decode(MimeCodec.decode(UTF8StrCodec.encode(msgName))), 
        			msgContent, msgLength, downloadPath, attachedFileLength,  priority);
    	}catch(Exception ex){
    		throw new TransactionRolledbackException(ex.getMessage());
    	}
    }

    /*  
     * 接收到一条广播信息
     */
    public void onMessageBroadcasted(String msgName, byte[] msgContent, long msgLength, int priority) 
    		throws TransactionRolledbackException{
    	try{
        	// Same name decoding and failure wrapping as onMessageReceived; content, length and
        	// priority pass through untouched.
        	_listener.onMessageBroadcasted(UTF8StrCodec.decode(MimeCodec.decode(UTF8StrCodec.encode(msgName))), 
        			msgContent, msgLength, priority);
    	}catch(Exception ex){
    		throw new TransactionRolledbackException(ex.getMessage());
    	}
    }

    /* 
     * 接收到一个文件
     */
    public void onFileReceived(String fileName, String filePath, int priority) throws TransactionRolledbackException{
    	try{
    		// Only the file name is decoded; the path and priority are forwarded as given.
    		_listener.onFileReceived(UTF8StrCodec.decode(MimeCodec.decode(UTF8StrCodec.encode(fileName))), filePath, priority);
    	}catch(Exception ex){
    		throw new TransactionRolledbackException(ex.getMessage());
    	}
    }

    /*
     * 接收到一个广播文件
     */
    public void onFileBroadcasted(byte[] msgContent, long msgLength, String fileName, 
    		String downloadPath, long attachedFileLength, int priority) throws TransactionRolledbackException{
    	try{
    		_listener.onFileBroadcasted(msgContent, msgLength, UTF8StrCodec.decode(MimeCodec.decode(UTF8StrCodec.encode(fileName))), 
    				downloadPath, attachedFileLength, priority);
    	}catch(Exception ex){
    		throw new TransactionRolledbackException(ex.getMessage());
    	}
    }

    /*
     * 接收到一个文件下载结果
     */
    public void onFileDownloaded(String uuid, String fileName, String filePath, int priority, boolean result) throws TransactionRolledbackException{
    	try{
        	// The uuid and path pass through unchanged; only the file name goes through the MIME
        	// decode.
        	_listener.onFileDownloaded(uuid, UTF8StrCodec.decode(MimeCodec.decode(UTF8StrCodec.encode(fileName))), 
        			filePath, priority, result);
    	}catch(Exception ex){
    		throw new TransactionRolledbackException(ex.getMessage());
    	}
    }

    /* 
     * 接收到服务器的一个指令
     */
	public void onCommandReceived(MisSvrCommand command) throws TransactionRolledbackException {
		
		// Starts true, so command types that are not listed, and listed types without local
		// handling, all reach the listener.
		boolean has_to_notice = true;
		switch(command.getCommandType()){
		case ClientCommandTable.SUBSCRIPTION_ACTIVATED_COMMAND:
			//从服务器收到一完服详单激活信息
			SubscriptionActivatedCmd aSubscriptionActivated = (SubscriptionActivatedCmd) command;
			// The subscription key is category:channel, with :status appended only when status is
			// non-empty. For category "news", channel "sports" and status "", the key is
			// "news:sports"; with status "A", it is "news:sports:A".
			try{
				//激活一个服务子话题
				MisSubscriptionStore.instance().addSubscription(aSubscriptionActivated.getCategory() + ":" + 
						aSubscriptionActivated.getChannel() + 
						(aSubscriptionActivated.getStatus().equals("")?"":":" + aSubscriptionActivated.getStatus()));
				
				has_to_notice = true;
			}catch(Exception ex){
				Logger.instance().logWarning(getClass(), "Failed to add subscription [" + aSubscriptionActivated.getCategory() +
						":" + aSubscriptionActivated.getChannel() + 
						(aSubscriptionActivated.getStatus().equals("")?"":":" + 
								aSubscriptionActivated.getStatus()) + "] (" + ex.getMessage() + ")");
				// A store failure is logged and rethrown, so the command never reaches the
				// listener.
				throw new TransactionRolledbackException(ex.getMessage());
			}
			break;
		case ClientCommandTable.SUBSCRIPTION_DEACTIVATED_COMMAND:
			//从服务器收到一完服详单关闭信息
			SubscriptionDeactivatedCmd aSubscriptionDeactivated = (SubscriptionDeactivatedCmd) command;
			// Deletion builds the key exactly as activation does, so both formats must change
			// together for a removal to match what was added.
			try{
				//去激活一个服务子话题
				MisSubscriptionStore.instance().delSubscription(aSubscriptionDeactivated.getCategory() + ":" + 
						aSubscriptionDeactivated.getChannel() + 
						(aSubscriptionDeactivated.getStatus().equals("")?"":":" + aSubscriptionDeactivated.getStatus()));
				
				has_to_notice = true;
			}catch(Exception ex){
				Logger.instance().logWarning(getClass(), "Failed to delete subscription [" + aSubscriptionDeactivated.getCategory() +
						":" + aSubscriptionDeactivated.getChannel() + 
						(aSubscriptionDeactivated.getStatus().equals("")?"":":" + 
								aSubscriptionDeactivated.getStatus()) + "] (" + ex.getMessage() + ")");
				throw new TransactionRolledbackException(ex.getMessage());
			}
			break;
		case ClientCommandTable.MESSAGE_DESTROYED_COMMAND:
			has_to_notice = true;
			break;
		case ClientCommandTable.CATEGORY_SYNC_COMMAND:
			has_to_notice = true;
			break;
		case ClientCommandTable.BROADCAST_COMMAND:
			//从服务器收到的是广播消息，在这里处理，不需要通知上层应用程序
			processBroadcastedCommand(command);
			has_to_notice = false;
			break;
		case ClientCommandTable.SEND_VOLATILE_LBS_CONTENT_COMMAND:
			//从服务器收到的是LBS内容，在这里处理，不需要通知上层应用程序
			processSendVolatileLbsContentCommand(command);
			has_to_notice = false;
			break;
		case ClientCommandTable.FORCE_LOGOUT_COMMAND:
			has_to_notice = true;
			break;
		case ClientCommandTable.SEND_VOLATILE_MESSAGE_COMMAND:
			//从服务器收到的是消息，在这里处理，不需要通知上层应用程序
			processSendVolatileMessageCommand(command);
			has_to_notice = false;
			break;
		default:
			break;
		}

		// Reached only if no case threw; a failed subscription update or local handling leaves the
		// method early without notifying the listener.
		if(_listener != null && has_to_notice == true)
			_listener.onCommandReceived(command);
	}

    /* 
     * 接收到会话保持标识，该事件会在会话保持的时间点触发
     */
    public void onSessionKeepAliveNoticed(){
    	// Session events have no failure path: any exception from the listener is discarded and
    	// not reported to the caller.
    	try{
    		_listener.onSessionKeepAliveNoticed();
    	}catch(Exception ex){}
    }

    /*
     * 会话已被占用
     */
    public void onSessionOccupied(){
    	try{
    		_listener.onSessionOccupied();
    	}catch(Exception ex){}
    }
    
    /*
     * 会话已连接
     */
    public void onSessionConnected(){
    	try{
    		_listener.onSessionConnected();
    	}catch(Exception ex){}
    }
    
    /*
     * 会话已断开
     */
    public void onSessionDisconnected(){
    	try{
    		_listener.onSessionDisconnected();
    	}catch(Exception ex){}
    }

	/* 
	 * 处理服务器发过来的广播命令
	 */
	private void processBroadcastedCommand(MisSvrCommand aCommand) throws TransactionRolledbackException{
		// onCommandReceived sends only BROADCAST_COMMAND here, so the cast matches the command
		// type.
		BroadcastedCmd aSvrCmd = (BroadcastedCmd) aCommand;
		long lastBroadcastedTime = JCoreConfig.instance().getLastBroadcastedTime();
		// Deduplicates by time: a command whose broadcast time is not newer than the stored one is
		// ignored without error. With a stored time of 100, a command at 100 is skipped, while one
		// at 150 is processed and raises the stored time to 150.
		if(lastBroadcastedTime < aSvrCmd.getBroadcastedTime()){
			//2: 广播消息, 3: 带附件的广播文件
			int type = MessageTypeDefs.TEXT_BROADCAST_MSG;
			// Counts as a file broadcast only when there is both a non-zero attachment length and
			// a non-empty download path; a length with an empty path stays a text broadcast.
			if(aSvrCmd.getAttachedFileLength() != 0 && aSvrCmd.getDownloadPath().equals("") == false){
				type = MessageTypeDefs.FILE_BROADCAST_MSG;
			}
			
			try{
				// Content is stored first, as UTF-8 bytes keyed by the message id, so the catch
				// below has something to remove if a later step fails.
				ReceivedMessageStore.instance().storeMessage(aSvrCmd.getId(), UTF8StrCodec.encode(aSvrCmd.getContent()));
	
				DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
				DataReceivedStatusDTO dto = new DataReceivedStatusDTO();
				
				dto.setUUID(aSvrCmd.getId());
				dto.setMsgType(type);
				dto.setReceiver(aSvrCmd.getReceiver());
				dto.setMsgName(aSvrCmd.getMessageName());
				dto.setChecked("T");
				dto.setClientNoticed("F");
				dto.setClientNoticedCount(0);
				// The priority arrives as a long and is narrowed to int before being wrapped in
				// Priority and stored as its string form.
				dto.setPriority(new Priority((int)aSvrCmd.getPriority()).toString());
				
				// Only type 3 keeps the download path and attachment length in the row; other
				// types store an empty path and zero length. The in-memory record below gets the
				// command's own values either way.
				if(3 == type){
					dto.setDownloadPath(aSvrCmd.getDownloadPath());
					dto.setAttachedFileLength(aSvrCmd.getAttachedFileLength());
				}else{
					dto.setDownloadPath("");
					dto.setAttachedFileLength(0L);
				}
				dao.createEntity(dto);
				
				MsgReceivedRecord record = new MsgReceivedRecord(aSvrCmd.getId(), aSvrCmd.getMessageName(), aSvrCmd.getReceiver(), 
						0, type, aSvrCmd.getDownloadPath(), aSvrCmd.getAttachedFileLength(), (int)aSvrCmd.getPriority(), true);
				
				//记录消息
				MisConnectionAccess.instance().pushOneMsgReceivedRecord(aSvrCmd.getReceiver(), record);
				
				//更新时间点
				JCoreConfig.instance().updateLastBroadcastedTime(aSvrCmd.getBroadcastedTime());
			}catch(Exception ex){
				// The rollback removes only the stored content; a status row or pushed record
				// already created stays. The broadcast time is advanced only as the try's last
				// step, so after a failure a resend of the same command passes the time check
				// again.
				try{
					ReceivedMessageStore.instance().deleteMessage(aSvrCmd.getId());
				}catch(Exception ex1){}
				throw new TransactionRolledbackException(ex.getMessage());
			}
		}
	}

	/*
	 * 处理服务器发过来的LBS内容命令，失败时删除已储存的消息
	 */
	private void processSendVolatileLbsContentCommand(MisSvrCommand aCommand) throws TransactionRolledbackException{

		// Unlike broadcasts, there is no time check: every LBS command is stored, always as a
		// plain text message with no attachment.
		SendVolatileLbsContentCmd aSvrCmd = (SendVolatileLbsContentCmd) aCommand;
		
		// Follows the same order as broadcasts, storing content, then the status row, then the
		// record. On failure only the stored content is deleted before rethrowing.
		try{
			//储存消息
			ReceivedMessageStore.instance().storeMessage(aSvrCmd.getId(), UTF8StrCodec.encode(aSvrCmd.getContent()));
			
			//需要将消息插入到服务器收到消息的表里面
			DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
			DataReceivedStatusDTO dto = new DataReceivedStatusDTO();
			
			dto.setUUID(aSvrCmd.getId());
			dto.setMsgType(MessageTypeDefs.TEXT_MSG);
			dto.setReceiver(aSvrCmd.getReceiver());
			dto.setMsgName(aSvrCmd.getMessageName());
			dto.setChecked("T");
			dto.setClientNoticed("F");
			dto.setClientNoticedCount(0);
			dto.setPriority(new Priority((int)aSvrCmd.getPriority()).toString());
			dto.setDownloadPath("");
			dto.setAttachedFileLength(0L);
			
			dao.createEntity(dto);
			
			//记录消息
			MsgReceivedRecord record = new MsgReceivedRecord(aSvrCmd.getId(), aSvrCmd.getMessageName(), aSvrCmd.getReceiver(), 
					0, MessageTypeDefs.TEXT_MSG, "" , 0, (int)aSvrCmd.getPriority(), true);
			
			MisConnectionAccess.instance().pushOneMsgReceivedRecord(aSvrCmd.getReceiver(), record);
			
		}catch(Exception ex){
			try{
				ReceivedMessageStore.instance().deleteMessage(aSvrCmd.getId());
			}catch(Exception ex1){}
			throw new TransactionRolledbackException(ex.getMessage());
		}
	}

	/*
	 * 处理服务器发过来的消息命令，失败时删除已储存的消息
	 */
	private void processSendVolatileMessageCommand(MisSvrCommand aCommand) throws TransactionRolledbackException{

		// The message bytes are stored as given, with no UTF-8 step. The row and record carry an
		// empty name and Priority.UNKNOWN because neither is read from this command.
		SendVolatileMessageCmd aSvrCmd = (SendVolatileMessageCmd) aCommand;
		
		try{
			//储存消息
			ReceivedMessageStore.instance().storeMessage(aSvrCmd.getId(), aSvrCmd.getMessage());
			
			//需要将消息插入到服务器收到消息的表里面
			DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
			DataReceivedStatusDTO dto = new DataReceivedStatusDTO();
			
			dto.setUUID(aSvrCmd.getId());
			dto.setMsgType(MessageTypeDefs.TEXT_MSG);
			dto.setReceiver(aSvrCmd.getReceiver());
			dto.setMsgName("");
			dto.setChecked("T");
			dto.setClientNoticed("F");
			dto.setClientNoticedCount(0);
			dto.setPriority(new Priority(Priority.UNKNOWN).toString());
			dto.setDownloadPath("");
			dto.setAttachedFileLength(0L);
			
			dao.createEntity(dto);
			
			//记录消息
			MsgReceivedRecord record = new MsgReceivedRecord(aSvrCmd.getId(), "", aSvrCmd.getReceiver(), 
					0, MessageTypeDefs.TEXT_MSG, "" , 0, Priority.UNKNOWN, true);
			
			MisConnectionAccess.instance().pushOneMsgReceivedRecord(aSvrCmd.getReceiver(), record);
			
		}catch(Exception ex){
			try{
				ReceivedMessageStore.instance().deleteMessage(aSvrCmd.getId());
			}catch(Exception ex1){}
			throw new TransactionRolledbackException(ex.getMessage());
		}
	}
}
