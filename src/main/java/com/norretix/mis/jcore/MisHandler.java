package com.norretix.mis.jcore;

import android.content.Context;

import com.norretix.mis.model.MisContactStorePack;
import com.norretix.mis.model.MisServerProfile;
import com.norretix.mis.model.MisServerStorePack;
import com.norretix.mis.model.MisSubscriptionStorePack;
import com.norretix.mis.model.dtos.DataReceivedStatusDTO;
import com.norretix.mis.model.dtos.DataReceivedStatusPK;
import com.norretix.mis.model.dtos.DataSentStatusDTO;
import com.norretix.mis.model.dtos.DataSentStatusPK;
import com.norretix.mis.service.BroadcastFileCmd;
import com.norretix.mis.service.BroadcastMessageCmd;
import com.norretix.mis.service.CallRemoteServiceCmd;
import com.norretix.mis.service.DownloadFileCmd;
import com.norretix.mis.service.MisBroadcastCommand;
import com.norretix.mis.service.MisCommand;
import com.norretix.mis.service.MisConnectionAccess;
import com.norretix.mis.service.MisReceiveCommand;
import com.norretix.mis.service.MisSendCommand;
import com.norretix.mis.service.ReceiveFileCmd;
import com.norretix.mis.service.ReceiveMessageCmd;
import com.norretix.mis.service.SendFileCmd;
import com.norretix.mis.service.SendMessageCmd;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;

import imu.java.io.File;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * This class takes charge of all operations that MIS JCore supported. It is kept as a
 * singleton and is the only entrance for MIS JCore operations. It lazily creates the
 * access handlers for accounts, sessions, messages, contacts, remote services, LBS,
 * channels and mail, and releases the connection resources when released.
 */
public class MisHandler
{
    /**
     * Single instance of MisHandler that support a centralized management of all kinds of
     * resources.
     */
    private static MisHandler _instance = null;

    /**
     * Handler of MIS account.
     */
    private MisAccountAccess _accountAccess = null;

    /**
     * Handler of MIS session.
     */
    private MisSessionAccess _sessionAccess = null;

    /**
     * Handler of MIS message.
     */
    private MisMessageAccess _messageAccess = null;

    /**
     * Handler of MIS contact.
     */
    private MisContactAccess _contactAccess = null;

    /**
     * Handler of MIS remote access.
     */
    private MisRemoteAccess _remoteAccess = null;

    /**
     * Handler of MIS Lbs.
     */
    private MisLbsAccess _lbsAccess = null;

    /**
     * Handler of MIS channel.
     */
    private MisChannelAccess _channelAccess = null;

    /**
     * Handler of MIS mail.
     */
    private MisMailAccess _mailAccess = null;

    /**
     * Load a default MIS server domain. This method will load a specified raw resource
     * with resource id "aDomainResourceId", decode it and append it to "aBuffer".
     *
     * @param aAndroidContext The Android context.
     * @param aDomainResourceId Raw resource id of MIS domain.
     * @param aBuffer A StringBuffer hold loaded MIS domain string.
     * @return TRUE if load operation succeeded, FALSE for otherwise.
     */
    public static boolean loadDefaultDomain(Context aAndroidContext, int aDomainResourceId, StringBuffer aBuffer)
    {
        // _in is cleared after its explicit close so the failure path does not close it a second
        // time; both streams start null so the failure path can tell which of them were opened.
        InputStream _in = null;
        ByteArrayOutputStream _bout = null;
        boolean aResult = true;

        try
        {
            _in = aAndroidContext.getResources().openRawResource(aDomainResourceId);
            _bout = new ByteArrayOutputStream();
            // The whole resource is collected in memory, and decoding starts only after both
            // streams are closed.
            DataExchange.sendRawDataStream(_in, _bout, 0L);
            _bout.flush();
            // Closing a ByteArrayOutputStream leaves its contents in place, so toByteArray below
            // still returns the full data.
            _bout.close();
            _in.close();
            _in = null;
            // The append is the last step, so any failure before it leaves aBuffer unchanged. The
            // decoded bytes are turned into text with the platform default charset.
            aBuffer.append(new String(DataCodec.decode(_bout.toByteArray())));
        }
        catch (Throwable e)
        {
            // Any Throwable, including Errors, turns into a false result. Close failures are
            // swallowed so that the result is still returned.
            try
            {
                QcHelp.safeCloseInputStream(_in);
            }
            catch (Exception e1)
            {
            }
            try
            {
                QcHelp.safeCloseOutputStream(_bout);
            }
            catch (Exception e1)
            {
            }
            aResult = false;
        }

        return aResult;
    }

    /**
     * Initialize the MIS environment.
     *
     * @param aAndroidContext The Android context.
     * @param aAppPath The application root path.
     * @param aStoragePath The persistent storage path.
     * @param aProjectName The project name for tagging persisted files.
     * @param aLicenseResourceId The license resource id.
     */
    public static void initMisEnvironment(Context aAndroidContext,
                                          String  aAppPath,
                                          String  aStoragePath,
                                          String  aProjectName,
                                          int     aLicenseResourceId)
    {
        // The context is stored before any validation, so it stays set even when this method
        // throws below.
        JCoreConfig.ANDROID_CONTEXT = aAndroidContext;

        // The tags are literals while the class names come from the classes themselves, so a moved
        // or renamed class keeps its tag. All mappings are registered before the project name and
        // paths are checked.
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_jcore_UserInfo", UserInfo.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_dtos_DataReceivedStatusDTO", DataReceivedStatusDTO.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_dtos_DataReceivedStatusPK", DataReceivedStatusPK.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_dtos_DataSentStatusDTO", DataSentStatusDTO.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_dtos_DataSentStatusPK", DataSentStatusPK.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_MisContactStorePack", MisContactStorePack.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_MisServerProfile", MisServerProfile.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_MisServerStorePack", MisServerStorePack.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_model_MisSubscriptionStorePack", MisSubscriptionStorePack.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_BroadcastFileCmd", BroadcastFileCmd.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_BroadcastMessageCmd", BroadcastMessageCmd.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_CallRemoteServiceCmd", CallRemoteServiceCmd.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_DownloadFileCmd", DownloadFileCmd.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_MisBroadcastCommand", MisBroadcastCommand.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_MisCommand", MisCommand.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_MisReceiveCommand", MisReceiveCommand.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_MisSendCommand", MisSendCommand.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_ReceiveFileCmd", ReceiveFileCmd.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_ReceiveMessageCmd", ReceiveMessageCmd.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_SendFileCmd", SendFileCmd.class.getName());
        SerializableRegistry.instance().addTagMapping(
               "com_norretix_mis_service_SendMessageCmd", SendMessageCmd.class.getName());

        JCoreConfig config = JCoreConfig.instance();

        // A null project name is treated as empty and rejected below. Surrounding blanks are
        // dropped, e.g. "  demo " becomes "demo".
        if (aProjectName == null)
        {
            aProjectName = "";
        }
        aProjectName = aProjectName.trim();

        if (aProjectName.equals(""))
        {
            Logger.instance().logErr(
                MisHandler.class,
                "Every project must declare a project name for using MIS JCore.");
            // The exception carries no message; the reason is only in the log.
            throw new RuntimeException();
        }

        // Storage type 0 is the file based storage.
        if (config.getStorageType() == JCoreConfig.FILE_BASE)
        {
            // Only the file based storage checks the paths; a null path throws
            // NullPointerException here instead of being logged.
            if (aAppPath.equals("") || aStoragePath.equals(""))
            {
                Logger.instance().logErr(
                    MisHandler.class,
                    "The MIS JCore was setting to be used in a file based storage. You must specify the application path and storage path to init the working environment.");
                throw new RuntimeException();
            }

            // Both paths are made to end with the separator, e.g. with "/" as separator
            // "/data/app" becomes "/data/app/".
            if (!aAppPath.endsWith(File.separator))
            {
                aAppPath += File.separator;
            }

            if (!aStoragePath.endsWith(File.separator))
            {
                aStoragePath += File.separator;
            }

            if (!FileAccess.createFolder(aAppPath, true))
            {
                Logger.instance().logErr(
                    MisHandler.class,
                    "MIS JCore get failed to create the application path \"" + aAppPath + "\".");
                throw new RuntimeException();
            }

            if (!FileAccess.createFolder(aStoragePath, true))
            {
                Logger.instance().logErr(
                    MisHandler.class,
                    "MIS JCore get failed to create the storage path \"" + aStoragePath + "\".");
                throw new RuntimeException();
            }
        }

        // For other storage types the paths are stored exactly as given: not trimmed, no separator
        // appended, possibly null.
        config.setAppPath(aAppPath);
        config.setStoragePath(aStoragePath);
        config.setProjectName(aProjectName);
        config.setLicenseResourceId(aLicenseResourceId);
    }

    /**
     * Construct the single instance of MIS Handler.
     *
     * @param aServerDomain Remote MIS server domain.
     * @param aServerPort MIS server connection port.
     * @param aListener MIS system listener. (note: This parameter should never be null!!)
     * @param aFileSendSupport Whether enable file send support.
     */
    public static void construct(String aServerDomain, int aServerPort,
                                 MisSystemListener aListener, boolean aFileSendSupport)
    {
        // Once an instance exists this call does nothing, and a different domain, port or listener
        // is ignored until release is called.
        if (_instance == null)
        {
            JCoreConfig config = JCoreConfig.instance();
            // An empty project name shows that initMisEnvironment has not completed.
            if (config.getProjectName().trim().equals(""))
            {
                Logger.instance().logErr(
                    MisHandler.class,
                    "You have to call MisHandler.initMisEnvironment correctly beofore construct MisHandler. " +
                    "(Project Name can't be null or empty string)");
                throw new RuntimeException();
            }

            // This is set before the instance is built, so it stays set even if the constructor
            // throws. A null aServerDomain throws NullPointerException at the trim call.
            config.setFileSendSupported(aFileSendSupport);
            _instance = new MisHandler(aServerDomain.trim(), aServerPort, aListener);
        }
    }

    /**
     * Get the single instance of MisHandler.
     *
     * @return Single instance of MisHandler.
     */
    public static MisHandler instance()
    {
        // This is null before construct and after release.
        return _instance;
    }

    /**
     * Release all resources held by the single instance and drop the instance.
     */
    public static void release()
    {
        if (_instance != null)
        {
            // _instance is cleared only after releaseAllResources returns; an exception there
            // leaves the old instance in place.
            _instance.releaseAllResources();
        }
        _instance = null;
    }

    /*
     * Constructor of MisHandler. Constructs the MIS connection and registers the system
     * listener on it.
     */
    protected MisHandler(String aServerDomain, int aServerPort, MisSystemListener aListener)
    {
        // An Error is thrown rather than an Exception, so callers catching Exception do not
        // intercept it.
        if (aListener == null)
        {
            throw new Error("You must specify a valid system listener to construct MisHandler.");
        }

        // The connection must be constructed before instance() can be given the listener.
        MisConnectionAccess.construct(aServerDomain, aServerPort);
        MisConnectionAccess.instance().setMisSystemListener(aListener);
    }

    /*
     * Close all open sessions and release the MIS connection.
     */
    private void releaseAllResources()
    {
        // Sessions are closed first because closeSession goes through
        // MisConnectionAccess.instance(), which must still be available. Only a session handler
        // that was created through getMisSessionAccess is seen here.
        if (_sessionAccess != null)
        {
            _sessionAccess.releaseAllSessions();
        }
        MisConnectionAccess.release();
    }

    /**
     * Get the single instance of MisAccountAccess. MisAccountAccess controls operation of
     * server account configurations.
     *
     * @return The single instance of MisAccountAccess, see above function description.
     */
    public MisAccountAccess getMisAccountAccess()
    {
        // Each handler is created on first use and kept for the life of this MisHandler; an
        // instance built after release starts with new handlers.
        if (_accountAccess == null)
        {
            _accountAccess = new MisAccountAccessImpl();
        }
        return _accountAccess;
    }

    /**
     * Get the single instance of MisSessionAccess. MisSessionAccess control basic session
     * operation, including open a session, close a session.
     *
     * @return The single instance of MisSessionAccess.
     */
    public MisSessionAccess getMisSessionAccess()
    {
        if (_sessionAccess == null)
        {
            _sessionAccess = new MisSessionAccessImpl();
        }
        return _sessionAccess;
    }

    /**
     * Get the single instance of MisMessageAccess. MisMessageAccess controls basic
     * instant messaging service, like message send, message receive and file control.
     *
     * @return The single instance of MisMessageAccess.
     */
    public MisMessageAccess getMisMessageAccess()
    {
        if (_messageAccess == null)
        {
            _messageAccess = new MisMessageAccessImpl();
        }
        return _messageAccess;
    }

    /**
     * Get the single instance of MisContactAccess. MisContactAccess controls all MIS
     * user's relationship.
     *
     * @return The single instance of MisContactAccess.
     */
    public MisContactAccess getMisContactAccess()
    {
        if (_contactAccess == null)
        {
            _contactAccess = new MisContactAccessImpl();
        }
        return _contactAccess;
    }

    /**
     * Get the single instance of MisRemoteAccess. MisRemoteAccess provides method to call
     * MIS server's services remotely.
     *
     * @return The single instance of MisRemoteAccess.
     */
    public MisRemoteAccess getMisRemoteAccess()
    {
        if (_remoteAccess == null)
        {
            _remoteAccess = new MisRemoteAccessImpl();
        }
        return _remoteAccess;
    }

    /**
     * Get the single instance of MisLbsAccess. MisLbsAccess provides method to update
     * mobile device current position information.
     *
     * @return The single instance of MisLbsAccess.
     */
    public MisLbsAccess getMisLbsAccess()
    {
        if (_lbsAccess == null)
        {
            _lbsAccess = new MisLbsAccessImpl();
        }
        return _lbsAccess;
    }

    /**
     * Get the single instance of MisChannelAccess. MisChannelAccess provides method to
     * support interaction with channel.
     *
     * @return The single instance of MisChannelAccess.
     */
    public MisChannelAccess getMisChannelAccess()
    {
        if (_channelAccess == null)
        {
            _channelAccess = new MisChannelAccessImpl();
        }
        return _channelAccess;
    }

    /**
     * Get the single instance of MisMailAccess. MisMailAccess provides method to
     * support mail service.
     *
     * @return The single instance of MisMailAccess.
     */
    public MisMailAccess getMisMailAccess()
    {
        if (_mailAccess == null)
        {
            _mailAccess = new MisMailAccessImpl();
        }
        return _mailAccess;
    }
}
