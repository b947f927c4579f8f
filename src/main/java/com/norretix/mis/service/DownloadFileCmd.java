/*
 * Downloads a file from the MIS server into local storage, resuming after any bytes already saved,
 * and then marks the download as done in the data-received status store. isExecutable checks that
 * the UUID, receiver, download path and file name are all non-empty. execute runs on a
 * caller-supplied connection: it sends the request and the path, reads the server's answer under
 * the acknowledgement timeout, and reports the local length already stored. It then reads back how
 * many bytes to fetch, appends them to the local file, and records completion. The file name and
 * download path are also written and read by the serialization hooks, after the superclass fields.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.lang.Priority;
import com.norretix.mis.except.ReceiveDataFailedException;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.svr.defs.ProtocolTable;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.util.datastore.DAOIntr;

import imu.java.io.File;
import imu.java.io.FileOutputStream;
import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.net.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import platform.depended.ProjectPathResolver;

/**
 * The downloadfile command sent by the client which wants to download a file
 * from MIS server.
 */
public class DownloadFileCmd extends MisReceiveCommand {

    private static final long serialVersionUID = 1L;

    private String _fileName = null;

    private String _downloadPath = null;

    public DownloadFileCmd() {

        // Both strings start empty so that isExecutable rejects the command until the setters fill
        // them.
        super();

        this._fileName = "";
        this._downloadPath = "";
    }

    public DownloadFileCmd(String uuid, String receiver, long totalLength, int priority) {

        super(uuid, receiver, totalLength, priority);

        this._fileName = "";
        this._downloadPath = "";
    }

    @Override
    public int getType() {

        return MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE;
    }

    public void setFileName(String fileName) {

        this._fileName = fileName;
    }

    public String getFileName() {

        return this._fileName;
    }

    public void setDownloadPath(String downloadPath) {

        this._downloadPath = downloadPath;
    }

    public String getDownloadPath() {

        return this._downloadPath;
    }

    @Override
    public boolean isExecutable() {

        // Each field is checked without short-circuiting, so every empty field gets its own
        // warning before the combined result is returned.
        boolean uuid_valid = false;
        boolean receiver_valid = false;
        boolean download_path_valid = false;
        boolean file_valid = false;

        if (this.getUUID().equals("")) {
            Logger.instance().logWarning(this.getClass(), "Detected a incomplete command since the UUID is empty");
        } else {
            uuid_valid = true;
        }

        if (this.getReceiver().equals("")) {
            Logger.instance().logWarning(this.getClass(), "Detected a incomplete command since the Receiver is empty");
        } else {
            receiver_valid = true;
        }

        if (this.getDownloadPath().equals("")) {
            Logger.instance().logWarning(this.getClass(), "Detected a incomplete command since the Download Path is empty");
        } else {
            download_path_valid = true;
        }

        if (this.getFileName().equals("")) {
            Logger.instance().logWarning(this.getClass(), "Detected a incomplete command since the File Name is empty");
        } else {
            file_valid = true;
        }

        return uuid_valid && receiver_valid && download_path_valid && file_valid;
    }

    @Override
    public boolean execute(MisConnection aConnection) throws CheckedExceptionBox, ServerOverloadedException {

        Socket socket = aConnection.getSocket();
        OutputStream out = null;

        CheckedExceptionBox except = null;

        try {
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();

            DataExchange.sendProtocol(out, ProtocolTable.REQUEST_TO_DOWNLOAD_FILE, true);
            DataExchange.sendProperty(out, this.getDownloadPath(), "UTF8", true);

            // The socket's own timeout is saved so that only the first reply read uses the
            // acknowledgement timeout.
            long timeout = socket.getSoTimeout();
            socket.setSoTimeout(JCoreConfig.instance().getAcknowledgementTimeout());

            int cmd = DataExchange.readProtocol(in, true);

            socket.setSoTimeout((int) timeout);

            // A missing path or a canceled transaction returns false without throwing. An
            // overloaded server throws ServerOverloadedException, and any other reply is treated
            // as acceptance and the download continues.
            if (cmd == ProtocolTable.DOWNLOAD_PATH_NOT_EXIST) {
                String warning = "Failed to download file from server (No Such a File Exist)";
                Logger.instance().logWarning(this.getClass(), warning);

                return false;
            } else if (cmd == ProtocolTable.SERVER_IS_OVERLOADED) {
                String warning = "Failed to download file to server (Server is overloaded)";
                Logger.instance().logWarning(this.getClass(), warning);

                throw new ServerOverloadedException(warning);
            } else if (cmd == ProtocolTable.TRANSACTION_CANCELED) {
                String warning = "Failed to download file from server (TRANSACTION_CANCELED)";
                Logger.instance().logWarning(this.getClass(), warning);

                return false;
            }

            // This creates the local file if it is absent and returns its current length, which is
            // the resume offset sent to the server below.
            long downloadedLength = this.checkDownloadedLength();

            DataExchange.sendProtocol(out, ProtocolTable.SUCCEED_TO_PREPARE_STORAGE, true);
            DataExchange.sendLong(out, downloadedLength, true);

            // The long read back is taken as the number of bytes still to fetch. For example, if
            // 4096 bytes are already stored, 4096 is sent, and a reply of 0 skips the transfer and
            // only marks completion.
            long remainedLength = DataExchange.readLong(in, true);
            if (remainedLength == 0) {

                this.fileDownloadedDone();

                DataExchange.sendProtocol(out, ProtocolTable.COMMAND_DONE, true);

                return true;
            }

            DataExchange.sendProtocol(out, ProtocolTable.COMMAND_IN_PROCSS, true);

            this.downloadFileFromServer(in, remainedLength);

            this.fileDownloadedDone();

            DataExchange.sendProtocol(out, ProtocolTable.COMMAND_DONE, true);
        } catch (ServerOverloadedException soe) {
            throw soe;
        } catch (ReceiveDataFailedException rdfe) {

            // The failure's protocol code is sent back to the server on a best-effort basis;
            // errors from that send are ignored because the original failure is still logged and
            // thrown.
            try {
                DataExchange.sendProtocol(out, rdfe.getErrorType(), true);
            } catch (Exception e) {
                // To do nothing
            }

            Logger.instance().logWarning(this.getClass(),
                    "Failed to finish the download file process (" + rdfe.getMessage() + ")");

            except = new CheckedExceptionBox(rdfe);
        } catch (Exception e) {
            Logger.instance().logWarning(this.getClass(),
                    "Failed to finish the download file process (" + e.getMessage() + ")");

            except = new CheckedExceptionBox(e);
        }

        // Reaching this line means the try block finished normally or a non-overload exception was
        // caught; a caught failure is thrown here.
        if (except != null) {
            throw except;
        }

        return true;
    }

    /**
     * Records that the download finished: the status row for this UUID is marked checked ("T") and
     * not yet noticed by the client ("F", count 0), and it carries the file name, path, total
     * length and priority text.
     */
    private void fileDownloadedDone() throws ReceiveDataFailedException {
        DAOIntr dao = DAOFactory.getDataReceivedStatusDAO();

        DataReceivedStatusDTO dto = new DataReceivedStatusDTO();
        dto.setUUID(this.getUUID());
        dto.setMsgType(MessageTypeDefs.FILE_DOWNLOAD_MSG);
        dto.setReceiver(this.getReceiver());
        dto.setFileName(this.getFileName());
        dto.setChecked("T");
        dto.setClientNoticed("F");
        dto.setClientNoticedCount(0);
        dto.setDownloadPath(this.getDownloadPath());
        dto.setAttachedFileLength(this.getTotalLength());
        dto.setPriority((new Priority(this.getPriority())).toString());

        try {
            dao.updateEntity(dto);
        } catch (Exception e) {
            // The DAO failure becomes FAILED_TO_MARK_COMMAND, which execute's handler sends back
            // to the server.
            throw new ReceiveDataFailedException(ProtocolTable.FAILED_TO_MARK_COMMAND,
                    "Failed to update the status of a file downloaded command to indicate that it has been downloaded done.");
        }
    }

    private long checkDownloadedLength() throws ReceiveDataFailedException {
        File file = null;
        boolean allowCreate = true;

        // With file-based storage, the file lives under the storage path in
        // receiving_files/<receiver>/<UUID>. With RDS storage, it is named by the UUID under
        // File.RDS_FILE_ROOT, and allowCreate is false there.
        if (JCoreConfig.instance().getStorageType() == JCoreConfig.FILE_BASE) {
            file = new File(ProjectPathResolver.getStoragePath() + File.separatorChar + "receiving_files"
                    + File.separatorChar + this.getReceiver() + File.separatorChar + this.getUUID());
        } else if (JCoreConfig.instance().getStorageType() == JCoreConfig.RDS_BASE) {
            file = new File(File.RDS_FILE_ROOT, this.getUUID());

            allowCreate = false;
        }

        if (!file.exists()) {
            // If the storage cannot be created, the error carries FAILED_TO_PREPARE_STORAGE, which
            // execute reports back to the server.
            if (!FileAccess.createFile(file.getPath(), allowCreate)) {
                throw new ReceiveDataFailedException(ProtocolTable.FAILED_TO_PREPARE_STORAGE,
                        "Failed to create storage to download file for receiver [" + this.getReceiver() + "]");
            }
        }

        return file.length();
    }

    private void downloadFileFromServer(InputStream in, long remainedLength) throws CheckedExceptionBox,
            ReceiveDataFailedException {

        Exception except = null;

        OutputStream fout = null;

        File file = null;

        // The path is built the same way as in checkDownloadedLength, so the bytes go to the file
        // whose length was reported to the server.
        if (JCoreConfig.instance().getStorageType() == JCoreConfig.FILE_BASE) {
            file = new File(ProjectPathResolver.getStoragePath() + File.separatorChar + "receiving_files"
                    + File.separatorChar + this.getReceiver() + File.separatorChar + this.getUUID());
        } else if (JCoreConfig.instance().getStorageType() == JCoreConfig.RDS_BASE) {
            file = new File(File.RDS_FILE_ROOT, this.getUUID());
        }

        try {
            // The true argument asks for appending, so the new bytes follow the ones counted as
            // already stored.
            fout = new FileOutputStream(file, true);
            DataExchange.sendRawDataStream(in, fout, 0, remainedLength);
        } catch (IOException ioe) {

            // I/O failures carry FAILED_TO_STORE_DATA and are logged by execute; other failures
            // are logged here and become a plain CheckedExceptionBox.
            String warning = "Failed to download file content from server (" + ioe.getMessage() + ")";
            except = new ReceiveDataFailedException(ProtocolTable.FAILED_TO_STORE_DATA, warning);
        } catch (Exception e) {
            String warning = "Failed to download file content to server (" + e.getMessage() + ")";

            Logger.instance().logWarning(this.getClass(), warning);

            except = new CheckedExceptionBox(warning);
        } finally {
            try {
                // The file stream is closed whether or not the copy succeeded, and any close error
                // is ignored.
                QcHelp.safeCloseOutputStream(fout);
            } catch (Exception e) {
                // To do nothing
            }
        }

        // The held exception is declared as Exception, so it is cast back to one of the two types
        // this method declares before being thrown.
        if (except != null) {

            if (except instanceof ReceiveDataFailedException) {
                throw (ReceiveDataFailedException) except;
            }

            throw (CheckedExceptionBox) except;
        }
    }

    @Override
    public void writeObject(ObjectOutputStream out) throws IOException {

        super.writeObject(out);

        // After the superclass fields, each string is UTF8-encoded, passed through
        // DataCodec.encode, turned into a String and written with writeUTF; readObject must undo
        // these steps in the same order.
        out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(this.getFileName()))));

        out.writeUTF(new String(DataCodec.encode(UTF8StrCodec.encode(this.getDownloadPath()))));
    }

    @Override
    public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        super.readObject(in);

        // The file name is read before the download path, matching the order used by writeObject.
        this._fileName = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));

        this._downloadPath = UTF8StrCodec.decode(DataCodec.decode(in.readUTF().getBytes()));
    }

}
