/*
 * Keeps an in-memory queue of MisCommand objects, ordered by creation time, with per-type counts,
 * and persists commands in the "inbox_mis_commands" record store. The single instance fills the
 * queue from storage on construction and in loadStoredCommands, adding each command through
 * pushInBuffer. Every push, load and construction also calls MisConnectionAccess's async service,
 * and popFromBuffer hands out the oldest queued command. storeCommand and deleteCommand write or
 * remove the persisted copy by UUID and never touch the queue. The queue and the counts are
 * guarded by locking the _storedCommands Vector.
 */
package com.norretix.mis.model;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.service.MisCommand;
import com.norretix.mis.service.MisConnectionAccess;
import com.norretix.mis.service.MisReceiveCommand;
import com.norretix.mis.service.MisSendCommand;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;
import com.norretix.util.basic.ReflectionAccess;

import imu.java.io.ObjectOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Resurrect stored MisCommand<br><br>
 * <b>Pattern</b>: Singleton<br>
 * <b>Usage</b>: To resurrect stored MisCommand.<br>
 *               Cooperation for MIS Service.
 */
public class InboxCommandStore
{
    private static InboxCommandStore _instance = null;
    /**
     * Ordered newest-first by creation time, so the tail is the oldest command and is what
     * popFromBuffer returns; also serves as the lock for the queue and the counts.
     */
    private Vector _storedCommands = null;
    /**
     * Number of queued commands per type, indexed directly by getType(), so every queued type must
     * lie in 0..8; push, pop and clear keep it in step with the queue.
     */
    private int[] _commandCounts = null;

    /**
     * Synchronized so that concurrent first calls build only one instance; building it reads the
     * record store and calls the async service.
     */
    public static synchronized InboxCommandStore instance()
    {
        if(_instance == null)
        {
            _instance = new InboxCommandStore();
        }
        return _instance;
    }

    /* Construct stored MIS commands */
    protected InboxCommandStore()
    {
        _storedCommands = new Vector();
        _commandCounts = new int[9];

        // New int arrays are already zero-filled in Java; this loop only makes the starting counts
        // explicit.
        for(int idx=0; idx < _commandCounts.length; idx++)
        {
            _commandCounts[idx] = 0;
        }
        // Runs before the async service is called below, so recovered commands are already queued
        // by then; which records an empty account selects is decided by RdsCmdFilter.
        recoverStoredCommands("");

        try
        {
            // Failures here are swallowed, so construction always completes.
            MisConnectionAccess.instance().doAysncService();
        }catch(Exception e){}
    }

    /* Load stored MIS commands with specific session */
    public void loadStoredCommands(String aSessionAccount)
    {
        // Holding the queue lock keeps the whole recovery batch from interleaving with pops or
        // clears; pushInBuffer takes the same lock again, which Java monitors allow.
        synchronized(_storedCommands)
        {
           recoverStoredCommands(aSessionAccount);
        }

        try
        {
            MisConnectionAccess.instance().doAysncService();
        }catch(Exception e){}
    }

    public void clearLoadedCommands(String aSessionAccount)
    {
        synchronized(_storedCommands)
        {
            // Commands whose type is neither a receive type nor a send type never match and stay
            // queued.
            for(int idx=0; idx < _storedCommands.size(); idx++)
            {
                boolean is_match = false;
                MisCommand command = (MisCommand)_storedCommands.elementAt(idx);

                // Types 1, 3, 5, 7 are receive commands; types 0, 2 are send commands
                if( (command.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT) || 
                    (command.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_FILE) ||
                    (command.getType() == MisCommand.MIS_COMMAND_TO_DOWNLOAD_TEXT) ||
                    (command.getType() == MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE))
                {
                    is_match = ((MisReceiveCommand)command).getReceiver().equals(aSessionAccount);
                }
                else if( (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT) ||
                         (command.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE))
                {
                    is_match = ((MisSendCommand)command).getSender().equals(aSessionAccount);
                }

                if( is_match )
                {
                    _storedCommands.removeElementAt(idx);
                    // Steps back because removeElementAt shifts the next element into idx. With
                    // matches at 2 and 3, removing 2 moves the old 3 to index 2, which is examined
                    // next; without this it would be skipped.
                    idx--;
                    _commandCounts[command.getType()] -= 1;
                }
            }
        }
    }

    /* Add into stored MIS commands */
    public void pushInBuffer(MisCommand cmd)
    {
        synchronized(_storedCommands)
        {
            int idx = 0;
            boolean inserted = false;
            MisCommand comparee = null;
            
            // Scans from the head and inserts before the first command created at or before cmd.
            // For times [30,20,10] plus a new 20, 30 fails and the old 20 matches at index 1,
            // giving [30,20(new),20,10]; on equal times the earlier-pushed command stays nearer
            // the tail and is popped first.
            for(Enumeration iter=_storedCommands.elements(); iter.hasMoreElements();)
            {
                comparee = (MisCommand)iter.nextElement();
                if(comparee.getCreatedTime() <= cmd.getCreatedTime())
                {
                    _storedCommands.insertElementAt(cmd, idx);
                    inserted = true;
                    break;
                }
                idx++;
            }

            // No queued command is as old as cmd, or the queue is empty, so cmd becomes the tail.
            if( !inserted )
            {
                _storedCommands.addElement(cmd);
            }
            _commandCounts[cmd.getType()] += 1;
        }

        try
        {
            // Each push signals the async service; any failure is ignored and the command stays
            // queued.
            MisConnectionAccess.instance().doAysncService();
        }catch(Exception e){}
    }

    /* Pop from stored MIS commands */
    public MisCommand popFromBuffer()
    {
        MisCommand cmd = null;

        synchronized(_storedCommands)
        {
            int size = _storedCommands.size();

            if( size > 0 )
            {
                // Takes the tail, which under pushInBuffer's ordering is the oldest command;
                // returns null when the queue is empty.
                cmd = (MisCommand)_storedCommands.elementAt(size - 1);
                _storedCommands.removeElementAt(size - 1);
                _commandCounts[cmd.getType()] -= 1;
            }
            return cmd;
        }
    }

    /* Is any MIS to be pop-ed */
    public boolean hasAnyUnconsumedCommands()
    {
        synchronized(_storedCommands)
        {
            return (_storedCommands.size() > 0);
        }
    }

    /* Get number of stored MIS */
    public int getInboxCommandCount(Vector aTypes)
    {
        int count = 0;

        synchronized(_storedCommands)
        {
            // Each element must be an Integer; ids outside 0..8 are ignored. For counts of 3 at
            // type 0 and 1 at type 2, [0,2] gives 4 and [0,42] gives 3.
            for(Enumeration iter=aTypes.elements(); iter.hasMoreElements(); )
            {
                int type_id = ((Integer)iter.nextElement()).intValue();

                if(type_id >= 0 && type_id < _commandCounts.length)
                {
                    count += _commandCounts[type_id];
                }
            }
            return count;
        }
    }

    /* A MisCommand is to be stored */
    public void storeCommand(MisCommand cmd)throws CheckedExceptionBox
    {
        // Exceptions are caught into except and rethrown only after the finally block has closed
        // the enumeration, the streams and the store.
        ByteArrayOutputStream byteOut = null;
        ObjectOutputStream objOut = null;
        RecordStore rs = null;
        RecordEnumeration iter = null;
        CheckedExceptionBox except = null;

        try
        {
            String rds_name = "inbox_mis_commands";

            byteOut = new ByteArrayOutputStream();
            objOut = new ObjectOutputStream(byteOut);
            rs = RdsAccess.openRecordStore(rds_name);
            iter = RdsAccess.enumerateRecords(rs, new RdsCmdFilter(cmd.getUUID(), RdsCmdFilter.ID_SEARCH_TYPE), null);

            // Meta info holds the UUID, the type and an account: the receiver for receive types,
            // the sender for send types, and an empty string for any other type.
            Buffer meta_info = new Buffer();
            meta_info.writeUniString(cmd.getUUID());
            meta_info.writeInteger(cmd.getType());
            if( (cmd.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_TEXT) || 
                (cmd.getType() == MisCommand.MIS_COMMAND_TO_RECEIVE_FILE) ||
                (cmd.getType() == MisCommand.MIS_COMMAND_TO_DOWNLOAD_TEXT) ||
                (cmd.getType() == MisCommand.MIS_COMMAND_TO_DOWNLOAD_FILE))
            {
                meta_info.writeUniString(((MisReceiveCommand)cmd).getReceiver());
            }
            else if( (cmd.getType() == MisCommand.MIS_COMMAND_TO_SEND_TEXT) ||
                     (cmd.getType() == MisCommand.MIS_COMMAND_TO_SEND_FILE))
            {
                meta_info.writeUniString(((MisSendCommand)cmd).getSender());
            }
            else
            {
                meta_info.writeUniString("");
            }
            meta_info.seekToHead();    // prepare for reading

            objOut.writeObject(cmd);
            objOut.flush();

            int record_id = -1;
            byte[] data = byteOut.toByteArray();

            // A record already matching cmd's UUID is updated, using only the first match, so
            // storing the same command again replaces it instead of adding a second record.
            if( iter.hasNextElement() ) // Update
            {
                record_id = RdsAccess.nextRecordId(iter);
                RdsAccess.updateRecord(rs, record_id, meta_info, data, 0, data.length);
            }
            else
            {
                record_id = RdsAccess.addRecord(rs, meta_info, data, 0, data.length);
            }
            
            // Check if the stored message is okay
            byte[] tmp_to_check = RdsAccess.getRecord(rs, record_id);
            // The decoded object is discarded; this read-back only checks that the stored bytes
            // deserialize, and a ClassNotFoundException gets its own warning.
            ReflectionAccess.loadObjectFromBinary(tmp_to_check);
        }catch(ClassNotFoundException e){
            except = new CheckedExceptionBox(e);
            Logger.instance().logWarning(getClass(), 
                "Failed to store an inbox command correctly. (Can't recover to Java Object)");
        }catch(Exception e){
            except = new CheckedExceptionBox(e);
            Logger.instance().logWarning(getClass(), 
                "Failed to store an inbox command.");
        }finally{
            if(iter != null){ iter.destroy(); }
            try{ QcHelp.safeCloseOutputStream(objOut); }catch(Exception e){}
            try{ QcHelp.safeCloseOutputStream(byteOut); }catch(Exception e){}
            try{ RdsAccess.safeCloseRecordStore(rs); }catch(Exception e){}
        }

        if( except != null )
        {
            throw except;
        }
    }

    /* A MisCommand is to be deleted */
    public void deleteCommand(String aUUID)throws CheckedExceptionBox
    {
        RecordStore rs = null;
        RecordEnumeration iter = null;
        CheckedExceptionBox except = null;

        try
        {
            String rds_name = "inbox_mis_commands";

            rs = RdsAccess.openRecordStore(rds_name);
            iter = RdsAccess.enumerateRecords(rs, new RdsCmdFilter(aUUID, RdsCmdFilter.ID_SEARCH_TYPE), null);

            // Only the first record matching the UUID is deleted; with no match nothing happens
            // and no exception is raised.
            if( iter.hasNextElement() ) // Delete
            {
                int record_id = -1;

                record_id = RdsAccess.nextRecordId(iter);
                RdsAccess.deleteRecord(rs, record_id);
            }
        }catch(Exception e){
            except = new CheckedExceptionBox(e);
            Logger.instance().logWarning(getClass(), 
                "Failed to delete an inbox command.");
        }finally{
            if(iter != null){ iter.destroy(); }
            try{ RdsAccess.safeCloseRecordStore(rs); }catch(Exception e){}
        }

        if( except != null )
        {
            throw except;
        }
    }

    private void recoverStoredCommands(String aSessionAccount)
    {
        RecordStore rs = null;
        RecordEnumeration iter = null;

        try
        {
            rs = RdsAccess.openRecordStore("inbox_mis_commands");
            // Each record is decoded inside its own try, so a corrupt one is logged and skipped
            // without stopping the rest, and null results are dropped. Every command goes through
            // pushInBuffer, which updates the counts and signals the async service once per
            // command.
            iter = RdsAccess.enumerateRecords(rs, new RdsCmdFilter(aSessionAccount, RdsCmdFilter.NAME_SEARCH_TYPE), null);

            while(iter.hasNextElement())
            {
                try
                {
                    MisCommand cmd = (MisCommand)ReflectionAccess.loadObjectFromBinary(RdsAccess.nextRecord(iter));

                    if( cmd != null )
                    {
                        pushInBuffer(cmd);
                    }
                }catch(Exception e){
                    Logger.instance().logWarning(getClass(), 
                        "Failed to load a stored inbox command. (" + e.getMessage() + ")");
                }
            }
        }catch(Exception e){
            // Failures to open or enumerate the store are logged, not thrown, so construction and
            // loadStoredCommands carry on with whatever was recovered.
            Logger.instance().logWarning(getClass(), 
                "Failed to recover inbox command for session \"" + aSessionAccount + "\"");
        }finally{
            if(iter != null){ iter.destroy(); }
            try{ RdsAccess.safeCloseRecordStore(rs); }catch(Exception e){}
        }
    }
}
