package com.norretix.mis.service;

/**
 * The state of one received message or file as it is reported. After construction, only the
 * noticed count can change.
 */
public class MsgReceivedRecord
{
    public MsgReceivedRecord(
        String uuid, String name, String receiver, int clientNoticedCount,
        int msgType, String downloadPath, long attachedFileLength, 
        int priority, boolean result)
    {
        _uuid = uuid;
        _name = name;
        _receiver = receiver;
        _clientNoticedCount = clientNoticedCount;
        _msgType = msgType;
        _downloadPath = downloadPath;
        _attachedFileLength = attachedFileLength;
        _priority = priority;
        _result = result;
    }
    
    // Get the uuid of the message.
    public String getUUID()
    { return _uuid; }
    
    // Get the name of the message.
    public String getName()
    { return _name; }
    
    // Get the receiver to receive this message.
    public String getReceiver()
    { return _receiver; }
    
    // Add the count of the client noticed. 
    public void addClientNoticedCount()
    { _clientNoticedCount++; }
    
    // Get the count of the client noticed. 
    public int getClientNoticedCount()
    { return _clientNoticedCount; }
    
    // Get the type of the message.
    public int getMessageType()
    { return _msgType; }
    
    // Get the path of the location that attached file was downloaded to.
    public String getDownloadPath()
    { return _downloadPath; }
    
    // Get the length of the attached file if exist.
    public long getAttachedFileLength()
    { return _attachedFileLength; }
    
    // Get the priority of the message.
    public int getPriority()
    { return _priority; }
    
    // Get the result of the message.
    public boolean getResult()
    { return _result; }
    
    /**
     * The hash depends on the UUID alone, so records with the same UUID hash alike whatever their
     * other fields hold. The UUID must be non-null here.
     */
    @Override
    public int hashCode()
    {
        return getUUID().hashCode();
    }
    
    @Override
    public String toString()
    {
        String r = "";
        
        r += "Message Received Record:\n[\n";
        // Null string fields print as (null) instead of failing, so the output can be logged for
        // partly filled records.
        r += "uuid = \"" + (getUUID() == null ? "(null)" : getUUID()) + "\"\n";
        r += "name = \"" + (getName() == null ? "(null)" : getName()) + "\"\n";
        r += "receiver = \"" + (getReceiver() == null ? "(null)" : getReceiver()) + "\"\n";
        
        r += "noticed_count = " + getClientNoticedCount() + "\n";
        r += "type = " + getMessageType() + "\n";
        r += "download_path = \"" + (getDownloadPath() == null ? "(null)" : getDownloadPath()) + "\"\n";
        r += "attached_length = " + getAttachedFileLength() + "\n";
        r += "priority = " + getPriority() + "\n";
        r += "result = " + getResult() + "\n";
        
        r += "]\n";
        return r;
    }
    
    /**
     * The only constructor assigns every field, so these initial values are always overwritten.
     */
    private String _uuid = ""; 
    private String _name = "";
    private String _receiver = ""; 
    
    private int _clientNoticedCount = 0;
    private int _msgType = MessageTypeDefs.UNKNOWN_MSG;
    
    private String _downloadPath = "";
    private long _attachedFileLength = 0;
    private int _priority = 0;
    private boolean _result = false;
}
