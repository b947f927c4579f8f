/*
 * Runs a per-user polling task that delivers received messages and files to a MsgReceivedObserver.
 * Every two seconds it pops one MsgReceivedRecord for its receiver from MisConnectionAccess. It
 * then loads the text content from ReceivedMessageStore or locates the stored file by UUID, and
 * calls the observer method that matches the record's type. A successful delivery deletes the
 * record's status row and its stored content. A failure increments and saves the record's notice
 * count and pushes the record back for a later try, and an empty queue makes the task wait up to
 * two minutes for a wake-up.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.MisTask;
import com.norretix.lang.Priority;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.ReceivedMessageStore;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.model.dtos.DataReceivedStatusPK;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.datastore.DAOIntr;

import imu.java.io.File;

import platform.depended.ProjectPathResolver;

public class MsgReceivedMonitor extends MisTask {

  /**
   * May be null; records are then used up without any callback.
   */
  private MsgReceivedObserver _listener = null;
  /**
   * User name whose records this monitor pops; it also names the per-user folder under
   * receiving_files.
   */
  private String _receiver = null;

  public MsgReceivedMonitor(String userName,
                            MsgReceivedObserver listener) {
    super("MsgReceivedMonitor_" + userName);
    _listener = listener;
    _receiver = userName;
    setPriority(1);
  }

  public String getReceiver() {
    return _receiver;
  }

  public void runTask() {
    while (!isTerminated()) {
      //***sleep for a period***//
      try {
        Thread.sleep(2000);
      } catch (Exception ex) {
      }

      MsgReceivedRecord record = MisConnectionAccess.instance().
                                 popOneMsgReceivedRecord(getReceiver());
      if (record != null) {
        // A record whose notice count exceeds 5, for example 6 after repeated failures, is deleted
        // along with its content instead of being delivered again.
        if (record.getClientNoticedCount() > 5) {
          Logger.instance().logErr(getClass(),
                                   "Failed to process this message with 5retries, so that this message will be ignored for performance stability.");
          messageNoticedDone(record);
          continue;
        }

        /**------NOTICE THE CONCERNED APPLICATION LAYER TO HANDLE RECEIVED MESSAGE-------**/
        try {
          // Throwing here sends the record back to the queue with an increased count instead of
          // dropping it on shutdown.
          if (isTerminated()) {
            throw new CheckedExceptionBox("Session Closed");
          }

          // Content for these types is loaded from ReceivedMessageStore by UUID and passed through
          // DataCodec.decode; the decoded byte length becomes the length argument.
          if ( (record.getMessageType() == MessageTypeDefs.TEXT_MSG) ||
              (record.getMessageType() == MessageTypeDefs.TEXT_BROADCAST_MSG) ||
              (record.getMessageType() == MessageTypeDefs.FILE_BROADCAST_MSG)) {
            byte[] content = DataCodec.decode(ReceivedMessageStore.instance().
                                              loadMessage(record.getUUID()));

            if ( (record.getMessageType() == MessageTypeDefs.TEXT_MSG) &&
                (_listener != null) && (!isTerminated()) ) {
              _listener.onMessageReceived(record.getName(),
                                          content,
                                          content.length,
                                          record.getDownloadPath(),
                                          record.getAttachedFileLength(),
                                          record.getPriority());
            } else if ( (record.getMessageType() == MessageTypeDefs.TEXT_BROADCAST_MSG) &&
                       (_listener != null) && (!isTerminated())) {
              _listener.onMessageBroadcasted(record.getName(),
                                             content,
                                             content.length,
                                             record.getPriority());
            } else if ((record.getMessageType() == MessageTypeDefs.FILE_BROADCAST_MSG) &&
                       (_listener != null) && (!isTerminated())) {
              _listener.onFileBroadcasted(content,
                                          content.length,
                                          record.getName(),
                                          record.getDownloadPath(),
                                          record.getAttachedFileLength(),
                                          record.getPriority());
            }
          } else if ( (record.getMessageType() == MessageTypeDefs.FILE_MSG) ||
                     (record.getMessageType() == MessageTypeDefs.FILE_DOWNLOAD_MSG) ) {
            File file = null;
            // File types are stored at storage path/receiving_files/receiver/UUID under file
            // storage, or under the RDS file root, named by UUID.
            if (JCoreConfig.instance().getStorageType() == JCoreConfig.FILE_BASE) {
              file = new File(ProjectPathResolver.getStoragePath() +
                              File.separator + "receiving_files" +
                              File.separator + getReceiver() +
                              File.separator + record.getUUID());
            } else if (JCoreConfig.instance().getStorageType() == JCoreConfig.RDS_BASE) {
              //***File should be stored at designated DIR of the RDS***//
              file = new File(File.RDS_FILE_ROOT, record.getUUID());
            }

            // A missing file, or a directory, is a delivery failure and goes through the retry
            // path below.
            if ( (!file.exists()) || (file.isDirectory())) {
              throw new CheckedExceptionBox("\"" + file.getPath() +
                                            "\" is not a valid message file (Not Exist || Is Folder)");
            } else {
              if ( (record.getMessageType() == MessageTypeDefs.FILE_MSG) &&
                  (_listener != null) && (!isTerminated())) {
                _listener.onFileReceived(record.getName(),
                                         file.getPath(),
                                         record.getPriority());
              } else if ( (record.getMessageType() == MessageTypeDefs.FILE_DOWNLOAD_MSG) &&
                         (_listener != null) && (!isTerminated())) {
                _listener.onFileDownloaded(record.getUUID(),
                                           record.getName(),
                                           file.getPath(),
                                           record.getPriority(),
                                           record.getResult());
              }
            }
          }

          // This is also reached when no callback ran (a null listener, or termination after the
          // first check), so the record is still removed.
          messageNoticedDone(record);
        } catch (Exception ex) {
          // Any exception, including a TransactionRolledbackException from the observer, counts as
          // one failed notice and requeues the record.
          Logger.instance().logWarning(getClass(),
              "Failed to notice application layer to handle a received message or file (" +
              ex.getMessage() + ")");
          addClientNoticeCount(record);
          MisConnectionAccess.instance().pushOneMsgReceivedRecord(getReceiver(),
                                                                  record);
        }
      } else {
        try {
          // With no record, the task waits up to 120000 ms to be woken, then stops if terminated.
          waitForAsyncCall(120000L);
        } catch (Exception ex) {
        }

        if (isTerminated()) {
          break;
        }
      }
    } //** end of while block **//
  }

  /**
   * Increments the record's notice count and rewrites its whole status row so the stored count
   * matches the record. Text types store the name as the message name; file types store it as the
   * file name. A failed update is only logged, and the count in memory stays increased.
   */
  private void addClientNoticeCount(MsgReceivedRecord record) {
    record.addClientNoticedCount();

    //***save the current status of the record***//
    DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
    DataReceivedStatusDTO dto = new DataReceivedStatusDTO();
    dto.setUUID(record.getUUID());
    dto.setMsgType(record.getMessageType());
    dto.setReceiver(record.getReceiver());
    if ( (record.getMessageType() == MessageTypeDefs.TEXT_MSG) ||
        (record.getMessageType() == MessageTypeDefs.TEXT_BROADCAST_MSG)) {
      dto.setMsgName(record.getName());
      dto.setFileName("");
    } else if ( (record.getMessageType() == MessageTypeDefs.FILE_MSG) ||
               (record.getMessageType() == MessageTypeDefs.FILE_BROADCAST_MSG) ||
               (record.getMessageType() == MessageTypeDefs.FILE_DOWNLOAD_MSG) ) {
      dto.setMsgName("");
      dto.setFileName(record.getName());
    }
    // Marks the row as checked but not yet noticed by the client.
    dto.setChecked("T");
    dto.setClientNoticed("F");
    dto.setClientNoticedCount(record.getClientNoticedCount());
    // Priority is stored in its Priority string form.
    dto.setPriority((new Priority(record.getPriority())).toString());
    dto.setDownloadPath(record.getDownloadPath());
    dto.setAttachedFileLength(record.getAttachedFileLength());

    try {
      dao.updateEntity(dto);
    } catch (Exception ex) {
      Logger.instance().logWarning(getClass(),
                                   "Failed to add client noticed count for record [" +
                                   record.getUUID() + "]");
    }
  }

  /**
   * Removes the status row first, then the content: the stored message for text and broadcast
   * types, or the stored file for file types. Each step logs its own failure, so the content is
   * still removed when the row delete fails.
   */
  private void messageNoticedDone(MsgReceivedRecord record) {
    DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();
    try {
      dao.deleteEntity(new DataReceivedStatusPK(record.getUUID()));
    } catch (Exception ex) {
      Logger.instance().logWarning(getClass(),
                                   "Failed to delete client noticed record [" +
                                   record.getUUID() + "]");
    }

    //***Delete the received content of the record***//
    try {
      if ( (record.getMessageType() == MessageTypeDefs.TEXT_MSG) ||
          (record.getMessageType() == MessageTypeDefs.TEXT_BROADCAST_MSG) ||
          (record.getMessageType() == MessageTypeDefs.FILE_BROADCAST_MSG)) {
        ReceivedMessageStore.instance().deleteMessage(record.getUUID());
      } else if ( (record.getMessageType() == MessageTypeDefs.FILE_MSG) ||
                 (record.getMessageType() == MessageTypeDefs.FILE_DOWNLOAD_MSG)) {
        String path = "";
        if (JCoreConfig.instance().getStorageType() == JCoreConfig.FILE_BASE) {
          path = ProjectPathResolver.getStoragePath() +
              File.separator + "receiving_files" +
              File.separator + getReceiver() +
              File.separator + record.getUUID();
        } else if (JCoreConfig.instance().getStorageType() == JCoreConfig.RDS_BASE) {
          path = File.RDS_FILE_ROOT + record.getUUID();
        }

        FileAccess.deleteFile(path);
      }
    } catch (Exception ex) {
      Logger.instance().logWarning(getClass(), "Failed to delete received content of [" +
                                   record.getUUID() + "]");
    }
  }
}
