/*
 * Holds one form's header fields, its rows, its operations, an optional response and an optional
 * style, and converts them to XML text and to and from a binary stream. exportToBinary writes a
 * fixed field order. The two importFromBinary overloads, one reading a Buffer and one an
 * InputStream, read that same order. The readers skip some fields when the stream's version string
 * is older, and then relabel the form and all its children with CURRENT_VERSION. Command and
 * priority are stored as strings but are read and written as int codes through
 * setCommand/getCommand and setPriority/getPriority. clone rebuilds a copy through the same
 * setters and clones each child.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 通用表單物件
 */
public class EmsForm implements MappingObject
{

  ////////////////////////////////////////////////////////////////
  // 公用成員
  ////////////////////////////////////////////////////////////////
  
  /**
   * 現行通用表單物件的版本:1.5
   */
  public static String CURRENT_VERSION = "1.5";

  //表單讀取指令的定義
  public static final int NEW_CMD = 0;
  /**
   * The int command codes are the values written to the binary stream. setCommand maps them to the
   * STR_ forms below, and any other int becomes NEW.
   */
  public static final int ALTER_CMD = 1;
  public static final int DEL_CMD = 2;
  public static final int REPLY_CMD = 3;
    
  //表單讀取指令的對應字串
  public static final String STR_NEW_CMD = "NEW";
  public static final String STR_ALTER_CMD = "ALTER";
  public static final String STR_DEL_CMD = "DEL";
  public static final String STR_REPLY_CMD = "REPLY";
    
  //表單優先等級的定義
  public static final int EMERGENCY_PRI = 0;
  /**
   * The int priority codes are the values written to the binary stream. setPriority maps any value
   * outside 0..2 to NOTIFICATION.
   */
  public static final int REQUEST_PRI = 1;
  public static final int NOTIFICATION_PRI = 2;
    
  //表單優先等級的對應字串
  public static final String STR_EMERGENCY_PRI = "EMERGENCY";
  public static final String STR_REQUEST_PRI = "REQUEST";
  public static final String STR_NOTIFICATION_PRI = "NOTIFICATION";
    
  //表單位置索引的定義
  public static final String INBOX = "inbox";
  /**
   * setBox accepts only these four names; anything else is stored as UNKNOWNBOX.
   */
  public static final String OUTBOX = "outbox";
  public static final String SENTBOX = "sentbox";
  public static final String DRAFTBOX = "draftbox";
  public static final String UNKNOWNBOX = "unknownbox";


  ////////////////////////////////////////////////////////////////
  // 私用成員
  ////////////////////////////////////////////////////////////////
  
  //表單過濾資訊的暫存成員
  private String _category;
  /**
   * The category, channel and box fields appear in the binary stream only from version "1.2" on.
   * Older streams get "" here, or values derived from the legacy box code.
   */
  private String _channel;
  private String _box;
  private String _uuid;
  private String _owner;

  //表單共用資訊的暫存成員
  private String _title;
  private String _created_date;
  private String _created_time;
  private String _replied_date;
  private String _replied_time;
  private String _altered_date;
  private String _altered_time;
  /**
   * Kept as text; the constructor's default is the epoch instant, which is kept when a stream
   * older than "1.3" is imported.
   */
  private String _expired_time_in_utc;
  private String _sender;
  private String _replier;
  private String _proxy;
  /**
   * Holds one of the STR_ command strings. validateMessage and clone go through getCommand, which
   * reads any other content as NEW_CMD.
   */
  private String _command;
  /**
   * validateMessage sets this to "" for DEL. getPriority then reports NOTIFICATION_PRI, while
   * toString still writes the empty string.
   */
  private String _priority;
  private String _version;
  /**
   * Holds "T" or "F"; isAbleToShowSender also accepts "True" in any case.
   */
  private String _showSender;
  /**
   * Three characters of '1' or '0', for the created, altered and replied dates in that order. For
   * example, "101" hides only the altered date.
   */
  private String _showDate;
  private String _emsform;

  //表單文件設定的暫存成員
  private boolean _is_comment_required;
  private boolean _is_signature_required;
    
  //表單樣式資訊的暫存成員
  private Style _style;
  
  //表單資料與表單操作的暫存清單
  private Vector _rows;
  private Vector _operations;
  private Response _response;    


  ////////////////////////////////////////////////////////////////
  // 介面方法
  ////////////////////////////////////////////////////////////////

  /**
   * 無參數的構造子
   */
  public EmsForm() {
    _rows = new Vector();
    _operations = new Vector();
    _response = null;
    _category = "";
    _channel = "";
    _box = UNKNOWNBOX;
    _uuid = "";
    _owner = "";
    _title = "";
    _created_date = "";
    _created_time = "";
    _replied_date = "";
    _replied_time = "";
    _altered_date = "";
    _altered_time = "";
    // Every header string starts non-null, so equals calls and XML output on a fresh form do not
    // meet null from these fields.
    _expired_time_in_utc = "1970-01-01T00:00:00Z";
    _sender = "";
    _replier = "";
    _proxy = "";
    _command = STR_NEW_CMD;
    _priority = STR_NOTIFICATION_PRI;
    _version = CURRENT_VERSION;
    _showSender = "T";
    _showDate = "111";
    _emsform = "";
    _is_comment_required = false;
    _is_signature_required = false;
    _style = null;
  }

  /**
   * 依讀取指令清除表單中不適用的資訊
   * @see EmsForm#setCommand
   */
  public void validateMessage() {
    // The stored command string decides which fields are blanked; an unrecognised string is
    // treated as NEW. uuid, title, owner, category, channel, box, the expiry time and the form
    // design id are never cleared here.
    int cmd = getCommand();
    switch(cmd) {
      case NEW_CMD:
        _altered_date = "";
        _altered_time = "";
        _replied_date = "";
        _replied_time = "";
        _replier = "";
        _response = null;
        break;
      case ALTER_CMD:
        _created_date = "";
        _created_time = "";
        _replied_date = "";
        _replied_time = "";
        _replier = "";
        _response = null;
        break;
      // A reply keeps every field, including the creation, alteration and reply stamps and the
      // response.
      case REPLY_CMD:
        break;
      case DEL_CMD:
        _created_date = "";
        _created_time = "";
        _altered_date = "";
        _altered_time = "";
        _replied_date = "";
        _replied_time = "";
        _sender = "";
        _replier = "";
        _proxy = "";
        _priority = "";
        // DEL keeps only identity and routing data. Rows and operations are emptied, so a later
        // export writes counts of 0.
        _rows.removeAllElements();
        _operations.removeAllElements();
        _response = null;
        break;
    }
  }

  /**
   * 檢測緩衝區的描述文字(第一行)
   * @param aBuffer                 要檢測的緩衝區
   */
  public static boolean isValidBuffer(byte[] aBuffer) {
    // Any exception, including a null or too-short buffer, makes the method return false. The
    // inner close is wrapped because bin may still be null when the constructor throws.
    String tmp;
    InputStream bin = null;
    try {
      bin = new ByteArrayInputStream(aBuffer);
      tmp = BinaryUtil.readUniString(bin);
      bin.close();
    } catch (Exception e) {
      try {bin.close();} catch (Exception ee) {}
      return false;
    }
    // exportToBinary always writes "[eform]" as the first string, so this checks only that leading
    // tag and nothing after it.
    return tmp.equals("[eform]");
  }

  /**
   * 設定表單的類別代碼(1.2版本)
   * @param aCategory               存取的類別代碼
   */
  public void setCategory(String aCategory) {
    _category = aCategory;
  }

  /**
   * 取得表單的類別代碼(1.2版本)
   */
  public String getCategory() {
    return _category;
  }

  /**
   * 設定表單的頻道代碼(1.2版本)
   * @param aChannel                存取的頻道代碼
   */
  public void setChannel(String aChannel) {
    _channel = aChannel;
  }

  /**
   * 取得表單的頻道代碼(1.2版本)
   */
  public String getChannel() {
    return _channel;
  }

  /**
   * 設定表單所在收件匣位置(1.2版本)
   * @param aBox                    存取的收件匣位置
   */
  public void setBox(String aBox) {
    // The comparison is case-sensitive, so "Inbox" or "trash" is stored as "unknownbox". A null
    // argument throws before anything is assigned.
    if  ((! aBox.equals(INBOX)) && (! aBox.equals(OUTBOX)) && (! aBox.equals(SENTBOX)) && (! aBox.equals(DRAFTBOX))) {
      _box = UNKNOWNBOX;
    } else {
      _box = aBox;
    }
  }

  /**
   * 取得表單所在收件匣位置(1.2版本)
   */
  public String getBox() {
    return _box;
  }

  /**
   * 設定表單的流水編號
   * @param aUuid                   指定的流水編號
   */
  public void setUuid(String aUuid) {
    _uuid = aUuid;
  }

  /**
   * 取得表單的流水編號
   */
  public String getUuid() {
    return _uuid;
  }

  /**
   * 設定表單的所有者(1.1版本)
   * @param aOwner                  指定表單的所有者
   */
  public void setOwner(String aOwner) {
    _owner = aOwner;
  }

  /**
   * 取得表單的所有者(1.1版本)
   */
  public String getOwner() {
    return _owner;
  }

  /**
   * 設定表單的標題
   * @param aTitle                  指定的標題
   */
  public void setTitle(String aTitle) {
    _title = aTitle;
  }

  /**
   * 取得表單的標題
   */
  public String getTitle() {
    return _title;
  }

  /**
   * 設定表單的建立日期
   * @param aDate                   指定的建立日期
   */
  public void setCreatedDate(String aDate) {
    _created_date = aDate;
  }

  /**
   * 取得表單的建立日期
   */
  public String getCreatedDate() {
    return _created_date;
  }

  /**
   * 設定表單的建立時間
   * @param aTime                   指定的建立時間
   */
  public void setCreatedTime(String aTime) {
    _created_time = aTime;
  }

  /**
   * 取得表單的建立時間
   */
  public String getCreatedTime() {
    return _created_time;
  }

  /**
   * 設定表單的回覆日期
   * @param aDate                   指定的回覆日期
   */
  public void setRepliedDate(String aDate) {
    _replied_date = aDate;
  }

  /**
   * 取得表單的回覆日期
   */
  public String getRepliedDate() {
    return _replied_date;
  }

  /**
   * 設定表單的回覆時間
   * @param aTime                   指定的回覆時間
   */
  public void setRepliedTime(String aTime) {
    _replied_time = aTime;
  }

  /**
   * 取得表單的回覆時間
   */
  public String getRepliedTime() {
    return _replied_time;
  }

  /**
   * 設定表單的修改日期
   * @param aDate                   指定的修改日期
   */
  public void setAlteredDate(String aDate) {
    _altered_date = aDate;
  }

  /**
   * 取得表單的修改日期
   */
  public String getAlteredDate() {
    return _altered_date;
  }

  /**
   * 設定表單的修改時間
   * @param aTime                   指定的修改時間
   */
  public void setAlteredTime(String aTime) {
    _altered_time = aTime;
  }

  /**
   * 取得表單的修改時間
   */
  public String getAlteredTime() {
    return _altered_time;
  }

  /**
   * 設定表單的到期日(UTC格式)
   * @param aTime                   指定的到期日(UTC格式)
   */
  public void setExpiredTimeInUTC(String aTime) {
    _expired_time_in_utc = aTime;
  }

  /**
   * 取得表單的到期日(UTC格式)
   */
  public String getExpiredTimeInUTC() {
    return _expired_time_in_utc;
  }

  /**
   * 設定表單的寄送者帳號
   * @param aSender                 指定的寄送者帳號
   */
  public void setSender(String aSender) {
    _sender = aSender;
  }

  /**
   * 取得表單的寄送者帳號
   */
  public String getSender() {
    return _sender;
  }

  /**
   * 設定表單的回覆者帳號
   * @param aReplier                指定的回覆者帳號
   */
  public void setReplier(String aReplier) {
    _replier = aReplier;
  }

  /**
   * 取得表單的回覆者帳號
   */
  public String getReplier() {
    return _replier;
  }

  /**
   * 設定表單轉寄者帳號
   * @param aProxy                 指定的轉寄者帳號
   */
  public void setProxy(String aProxy) {
    _proxy = aProxy;
  }

  /**
   * 取得表單轉寄者帳號
   */
  public String getProxy() {
    return _proxy;
  }

  /**
   * 設定表單的版本資訊
   */
  protected final void setVersion(String aVersion) {
    _version = aVersion;
  }

  /**
   * 取得表單的版本資訊
   */
  public String getVersion() {
    return _version;
  }

  /**
   * 在通用表單物件的最後新增表單資料項目
   * @param aRow                    指定的表單資料
   */
  public void addRow(Row aRow) {
    if(aRow != null)
      _rows.addElement(aRow);
  }

  /**
   * 從通用表單物件中取出指定名稱的表單資料項目
   * @param aName                   指定的表單資料名稱
   */
  public Row getRow(String aName) {
    // Linear scan in insertion order that returns the first row whose name equals aName, or null
    // when none does. With duplicate names, later rows cannot be reached this way.
    Row info = null;
    Enumeration iter = _rows.elements();
    while(iter.hasMoreElements()) {
      info = (Row)iter.nextElement();
      if(info.getName().equals(aName))
        return info;
    }
    return null;
  }

  /**
   * 從通用表單物件中取出全部表單資料的列舉類別
   */
  public Enumeration getRows() {
    return _rows.elements();
  }

  /**
   * 在通用表單物件的最後新增表單操作項目
   * @param aOperation              指定的表單操作資料
   */
  public void addOperation(Operation aOperation) {
    if(aOperation != null)
      _operations.addElement(aOperation);
  }

  /**
   * 從通用表單物件中取出指定名稱的表單操作項目
   * @param aName                   指定的表單操作資料名稱
   */
  public Operation getOperation(String aName) {
    // Scans like getRow, but through getOperations, and returns the first operation with a
    // matching name or null.
    Operation action = null;
    Enumeration iter = getOperations();
    while(iter.hasMoreElements()) {
      action = (Operation)iter.nextElement();
      if(action.getName().equals(aName))
        return action;
    }
    return null;
  }

  /**
   * 從通用表單物件中取出全部表單操作資料的列舉類別
   */
  public Enumeration getOperations() {
    return _operations.elements();
  }

  /**
   * 重設表單操作資料
   */
  public void resetOperations() {
    // Clears only the operations; rows, response and style stay.
    _operations.removeAllElements();
  }

  /**
   * 設定表單的回應資訊
   */
  public void setResponse(Response response) {
    _response = response;
  }

  /**
   * 取得表單的回應資訊
   */
  public Response getResponse() {
    return _response;
  }

  /**
   * 設定表單的讀取指令
   * @param cmd            表單操作指令
   */
  public void setCommand(int cmd) {
    // Example: setCommand(7) stores "NEW", so out-of-range codes read from a stream silently
    // become new-form commands.
    switch(cmd) {
      case NEW_CMD:
        _command = STR_NEW_CMD;
        break;
      case ALTER_CMD:
        _command = STR_ALTER_CMD;
        break;
      case DEL_CMD:
        _command = STR_DEL_CMD;
        break;
      case REPLY_CMD:
        _command = STR_REPLY_CMD;
        break;
      default:
        _command = STR_NEW_CMD;
    }
  }

  /**
   * 取得表單的讀取指令
   */
  public int getCommand() {
    int command = NEW_CMD;
    // The else-if chain binds to the inner if, so a null or unrecognised string leaves the default
    // NEW_CMD. Example: "ALTER" gives 1.
    if(_command != null)
      if(_command.equals(STR_NEW_CMD))
        command = NEW_CMD;
      else if(_command.equals(STR_ALTER_CMD))
        command = ALTER_CMD;
      else if(_command.equals(STR_DEL_CMD))
        command = DEL_CMD;
      else if(_command.equals(STR_REPLY_CMD))
        command = REPLY_CMD;
    return command;
  }

  /**
   * 設定表單的優先等級
   * @param pri            表單優先等級
   */
  public void setPriority(int pri) {
    switch(pri) {
      case EMERGENCY_PRI:
        _priority = STR_EMERGENCY_PRI;
        break;
      case REQUEST_PRI:
        _priority = STR_REQUEST_PRI;
        break;
      case NOTIFICATION_PRI:
        _priority = STR_NOTIFICATION_PRI;
        break;
      default:
        _priority = STR_NOTIFICATION_PRI;
    }
  }

  /**
   * 取得表單的優先等級
   */
  public int getPriority() {
    // The default NOTIFICATION_PRI covers both null and the "" that validateMessage sets for DEL.
    int priority = NOTIFICATION_PRI;
    if(_priority != null)
      if(_priority.equals(STR_EMERGENCY_PRI))
        priority = EMERGENCY_PRI;
      else if(_priority.equals(STR_REQUEST_PRI))
        priority = REQUEST_PRI;
      else if(_priority.equals(STR_NOTIFICATION_PRI))
        priority = NOTIFICATION_PRI;
    return priority;
  }

  /**
   * 設定是否允許設計表單的使用者顯示表單的寄送者
   * @param ability        是否允許
   */
  public void setAbleToShowSender(boolean ability) {
    // Writes "T" or "F", which toString emits verbatim as show_sender.
    _showSender = (ability)? "T" : "F";
  }

  /**
   * 是否允許設計表單的使用者顯示表單的寄送者
   */
  public boolean isAbleToShowSender() {
    // Case-insensitive: "t", "TRUE" and "True" count as true, and any other text counts as false.
    if((_showSender.equalsIgnoreCase("T")) || (_showSender.equalsIgnoreCase("True")))
      return true;
    else
      return false;
  }

  /**
   * 設定是否允許設計表單的使用者顯示表單的建立、修改與回覆日期
   * @param able_created_date   是否允許表單設計者顯示表單建立日期
   * @param able_altered_date   是否允許表單設計者顯示表單修改日期
   * @param able_replied_date   是否允許表單設計者顯示表單回覆日期
   */
  public void setAbleToShowDate(boolean able_created_date, boolean able_altered_date, boolean able_replied_date) {
    // Builds the three flags in order. For example, (true, false, true) gives "101".
    _showDate = (able_created_date)? "1" : "0";
    _showDate += (able_altered_date)? "1" : "0";
    _showDate += (able_replied_date)? "1" : "0";
  }

  /**
   * 是否允許設計表單的使用者顯示表單的建立日期
   */
  public boolean isAbleToShowCreatedDate() {
    // The getter repairs state: a string of any length other than 3 is overwritten with "111"
    // before the check. That also changes what toString writes afterwards.
    if(_showDate.length() != 3)
      _showDate = "111";

    if(_showDate.charAt(0) == '1')
      return true;
    else
      return false;
  }

  /**
   * 是否允許設計表單的使用者顯示表單的修改日期
   */
  public boolean isAbleToShowAlteredDate() {
    // The same repair as isAbleToShowCreatedDate, so whichever flag getter runs first normalises
    // _showDate for the others.
    if(_showDate.length() != 3)
      _showDate = "111";

    if(_showDate.charAt(1) == '1')
      return true;
    else
      return false;
  }

  /**
   * 是否允許設計表單的使用者顯示表單的回覆日期
   */
  public boolean isAbleToShowRepliedDate() {
    // Reads the third character, the replied-date flag, after the same length repair.
    if(_showDate.length() != 3)
      _showDate = "111";

    if(_showDate.charAt(2) == '1')
      return true;
    else
      return false;
  }

  /**
   * 設定表單的表單設計Id
   * @param aEmsForm          表單設計Id
   */
  public void setEmsForm(String aEmsForm)  {
    _emsform = aEmsForm;
  }

  /**
   * 取得表單的表單設計Id
   */
  public String getEmsForm() {
    return _emsform;
  }

  /**
   * 設定此表單是否要求填寫意見的功能
   * @param aCommentRequired          是否要求填寫意見
   */
  public void setCommentRequired(boolean aCommentRequired)  {
    _is_comment_required = aCommentRequired;
  }

  /**
   * 是否允許使用者在表單回覆時填寫意見
   */
  public boolean isCommentRequired() {
    return _is_comment_required;
  }

  /**
   * 設定此表單是否要求電子簽章的簽署
   * @param aSignatureRequired          是否要求電子簽章
   */
  public void setSignatureRequired(boolean aSignatureRequired)  {
    _is_signature_required = aSignatureRequired;
  }

  /**
   * 此表單是否要求電子簽章的簽署
   */
  public boolean isSignatureRequired() {
    return _is_signature_required;
  }

  /**
   * 設定表單的外觀資訊
   * @param aStyle          指定的外觀設定
   */
  public void setStyle(Style aStyle)  {
    _style = aStyle;
  }

  /**
   * 取得表單的外觀設定
   * @return 目前的外觀設定
   */
  public Style getStyle() {
    return _style;
  }

  /**
   * 將字串轉為可置於XML屬性值中的形式
   */
  private static String escapeXml(String s) {
    // Null stays null, and the caller's string concatenation then writes the text "null" into the
    // attribute. Example: a title of Q&A "x" becomes Q&amp;A &quot;x&quot;.
    if(s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch(c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * 取得通用表單物件的XML表示法
   */
  public String toString() {
    // Header fields are escaped, but command, priority, show_sender and show_date are written raw;
    // this class sets them only from its own constants or from "T", "F", "0" and "1" characters.
    String r = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    r += "<ems_form uuid=\"" + escapeXml(_uuid) + 
        "\" title=\"" + escapeXml(_title) +
        "\" owner=\"" + escapeXml(getOwner()) +
        "\" category=\"" + escapeXml(_category) + 
        "\" channel=\"" + escapeXml(_channel) + 
        "\" box=\"" + escapeXml(_box) + 
        "\" created_date=\"" + escapeXml(_created_date) + 
        "\" created_time=\"" + escapeXml(_created_time) +
        "\" replied_date=\"" + escapeXml(_replied_date) + 
        "\" replied_time=\"" + escapeXml(_replied_time) + 
        "\" altered_date=\"" + escapeXml(_altered_date) + 
        "\" altered_time=\"" + escapeXml(_altered_time) +
        "\" expired_time=\"" + escapeXml(_expired_time_in_utc) +
        "\" comment_required=\"" + ((_is_comment_required)? "T" : "F") +
        "\" signature_required=\"" + ((_is_signature_required)? "T" : "F") +
        "\" sender=\"" + escapeXml(_sender) + 
        "\" replier=\"" + escapeXml(_replier) +
        "\" proxy=\"" + escapeXml(_proxy) +
        "\" command=\"" + _command + 
        "\" priority=\"" + _priority + 
        "\" version=\"" + escapeXml(_version) +
        "\" show_sender=\"" + _showSender +
        "\" show_date=\"" + _showDate + "\">\n";
    // Child elements follow in a fixed order: rows, then operations, then the response if present.
    // The style is not written to the XML.
    Enumeration iter = getRows();
    while(iter.hasMoreElements())
      r += iter.nextElement().toString() + "\n";
    iter = getOperations();
    while(iter.hasMoreElements())
      r += iter.nextElement().toString() + "\n";
    if(getResponse() != null)
      r += getResponse().toString() + "\n";
    r += "</ems_form>";
    return r;
  }

  /**
   * 產生通用表單物件的複本
   */
  public Object clone() {
    // The copy starts from the constructor defaults and is not given this form's _version, so it
    // carries CURRENT_VERSION. setBox normalises the box again on the way.
    EmsForm msg = new EmsForm();
    msg.setUuid(getUuid());
    msg.setOwner(getOwner());
    msg.setCategory(getCategory());
    msg.setChannel(getChannel());
    msg.setBox(getBox());
    msg.setTitle(getTitle());
    msg.setCreatedDate(getCreatedDate());
    msg.setCreatedTime(getCreatedTime());
    msg.setRepliedDate(getRepliedDate());
    msg.setRepliedTime(getRepliedTime());
    msg.setAlteredDate(getAlteredDate());
    msg.setAlteredTime(getAlteredTime());
    msg.setExpiredTimeInUTC(getExpiredTimeInUTC());
    msg.setSender(getSender());
    msg.setReplier(getReplier());
    msg.setProxy(getProxy());
    // Command and priority pass through their int codes. An unrecognised stored string, or the
    // empty priority left by a DEL, therefore becomes NEW or NOTIFICATION in the copy.
    msg.setCommand(getCommand());
    msg.setPriority(getPriority());
    msg.setAbleToShowSender(isAbleToShowSender());
    // Each flag getter applies the length repair first, so a malformed _showDate in the source
    // becomes "111" in the copy.
    msg.setAbleToShowDate(isAbleToShowCreatedDate(), isAbleToShowAlteredDate(),isAbleToShowRepliedDate());
    msg.setEmsForm(getEmsForm());
    msg.setCommentRequired(isCommentRequired());
    msg.setSignatureRequired(isSignatureRequired());

    // Children are copied through their own clone methods, so later edits to the copy's
    // operations, rows, response or style do not reach this form's objects.
    Enumeration iter = getOperations();
    while(iter.hasMoreElements()) {
      Operation action = (Operation)iter.nextElement();
      msg.addOperation((Operation)action.clone());
    }

    iter = getRows();
    while(iter.hasMoreElements()) {
      Row info = (Row)iter.nextElement();
      msg.addRow((Row)info.clone());
    }

    if(getResponse() != null) {
      msg.setResponse((Response)getResponse().clone());
    }
    if(getStyle() != null) {
      msg.setStyle((Style)getStyle().clone());
    }
    
    return msg;
  }

  /**
   * 從指定的緩衝區讀取通用表單物件的序列化資料
   * @param buf                     指定的緩衝區
   * @exception                     序列化過程的錯誤訊息
   * @see #exportToBinary
   */
  public void importFromBinary(Buffer buf) throws IOException {
    // The leading "[eform]" tag is read and discarded without checking; isValidBuffer is the place
    // that checks it.
    buf.readUniString();
    // Versions are compared with String.compareTo, which compares lexicographically. For example,
    // "1.3".compareTo("1.2") is positive, so a 1.3 stream reads all three of the following
    // strings.
    _version = buf.readUniString();
    _category = (_version.compareTo("1.2") >= 0)? buf.readUniString() : "";
    _channel = (_version.compareTo("1.2") >= 0)? buf.readUniString() : "";
    _box = (_version.compareTo("1.2") >= 0)? buf.readUniString() : "";
    // owner exists from "1.1" on; for "1.0" it becomes "" and no bytes are consumed.
    _owner = (_version.compareTo("1.1") >= 0)? buf.readUniString() : "";
    setEmsForm(buf.readUniString());
    _uuid = buf.readUniString();
    _title = buf.readUniString();
    _created_date = buf.readUniString();
    _created_time = buf.readUniString();
    _replied_date = buf.readUniString();
    _replied_time = buf.readUniString();
    _altered_date = buf.readUniString();
    _altered_time = buf.readUniString();
    _sender = buf.readUniString();
    _replier = buf.readUniString();
    _proxy = buf.readUniString();
    // The codes go through setCommand and setPriority, so unknown values read from the stream
    // become NEW and NOTIFICATION.
    int command = buf.readShort();
    setCommand(command);
    int priority = buf.readShort();
    setPriority(priority);
    int showSender = buf.readShort();
    // Any non-zero short counts as true, and _showDate is rebuilt as exactly three characters.
    _showSender = (showSender == 0)? "F" : "T";
    int showCreatedDate = buf.readShort();
    int showAlteredDate = buf.readShort();
    int showRepliedDate = buf.readShort();
    _showDate = "";
    _showDate += (showCreatedDate == 0)? "0" : "1";
    _showDate += (showAlteredDate == 0)? "0" : "1";
    _showDate += (showRepliedDate == 0)? "0" : "1";
    // Rows are appended to whatever the form already holds, so importing into a non-empty form
    // adds to its rows instead of replacing them. Each row gets the stream's version before it
    // reads its own data.
    int row_count = buf.readInteger();
    for(int i = 0; i < row_count; i++) {
      Row row = new Row();
      row.setFormVersion(getVersion());
      row.importFromBinary(buf);
      addRow(row);
    }
    // Operations are likewise appended after any existing ones, and each one sees the stream
    // version before importing.
    int operation_count = buf.readInteger();
    for(int i = 0; i < operation_count; i++) {
      Operation operation = new Operation();
      operation.setFormVersion(getVersion());
      operation.importFromBinary(buf);
      addOperation(operation);
    }
    // A single short flags the response: 0 clears it, and any other value reads one Response.
    boolean has_response = (buf.readShort() != 0)? true : false;
    if(has_response) {
      Response response = new Response();
      response.setFormVersion(getVersion());
      response.importFromBinary(buf);
      setResponse(response);
    } else 
      setResponse(null);

    // Streams at "1.1" or older carry a numeric box code after the response. Codes 0 to 3 map to
    // the four named boxes and anything else maps to "unknownbox". Category is fixed and channel
    // copies the box.
    if(_version.compareTo("1.1") <= 0) {
      int box_id = buf.readShort();
      if(box_id == 0)
        _box = "inbox";
      else if(box_id == 1) 
        _box = "outbox";
      else if(box_id == 2) 
        _box = "sentbox";
      else if(box_id == 3) 
        _box = "draftbox";
      else
        _box = "unknownbox";
      _category = "EMS_FORM";
      _channel = _box;
    }
    // Only "1.3" and later store an expiry string. Older streams keep the current value, which is
    // the epoch default on a new form.
    if(_version.compareTo("1.3") >= 0) {
      setExpiredTimeInUTC(buf.readUniString());
    }

    // "1.5" streams carry the comment and signature flags and a style flag. When that style flag
    // is 0, the existing _style is left as it is rather than cleared.
    if(_version.compareTo("1.5") >= 0) {
      setCommentRequired((buf.readShort() != 0)? true : false);
      setSignatureRequired((buf.readShort() != 0)? true : false);
      boolean has_style = (buf.readShort() != 0)? true : false;
      if(has_style) {
        _style = new Style();
        _style.setFormVersion(getVersion());
        _style.importFromBinary(buf);
      }
    } else {
      setCommentRequired(false);
      setSignatureRequired(false);
      _style = null;
    }
    
    // After reading, the form and every child are relabelled with CURRENT_VERSION. A later
    // exportToBinary, which writes the full current layout, then states a version that matches
    // that layout.
    _version = CURRENT_VERSION;
    Enumeration iter = getOperations();
    while(iter.hasMoreElements()) {
      Operation action = (Operation)iter.nextElement();
      action.setFormVersion(getVersion());
    }
    iter = getRows();
    while(iter.hasMoreElements()) {
      Row info = (Row)iter.nextElement();
      info.setFormVersion(getVersion());
    }
    if(getResponse() != null) {
      getResponse().setFormVersion(getVersion());
    }
    if(getStyle() != null) {
      getStyle().setFormVersion(getVersion());
    }
  }

  /**
   * Mirrors importFromBinary(Buffer) field for field, reading through BinaryUtil. A change to the
   * layout must be made in both readers and in exportToBinary, or the streams fall out of step.
   */
  public void importFromBinary(InputStream bin) throws IOException {
    BinaryUtil.readUniString(bin);    
    _version = BinaryUtil.readUniString(bin);
    _category = (_version.compareTo("1.2") >= 0)? BinaryUtil.readUniString(bin) : "";
    _channel = (_version.compareTo("1.2") >= 0)? BinaryUtil.readUniString(bin) : "";
    _box = (_version.compareTo("1.2") >= 0)? BinaryUtil.readUniString(bin) : "";
    _owner = (_version.compareTo("1.1") >= 0)? BinaryUtil.readUniString(bin) : "";
    setEmsForm(BinaryUtil.readUniString(bin));
    _uuid = BinaryUtil.readUniString(bin);
    _title = BinaryUtil.readUniString(bin);
    _created_date = BinaryUtil.readUniString(bin);
    _created_time = BinaryUtil.readUniString(bin);
    _replied_date = BinaryUtil.readUniString(bin);
    _replied_time = BinaryUtil.readUniString(bin);
    _altered_date = BinaryUtil.readUniString(bin);
    _altered_time = BinaryUtil.readUniString(bin);
    _sender = BinaryUtil.readUniString(bin);
    _replier = BinaryUtil.readUniString(bin);
    _proxy = BinaryUtil.readUniString(bin);
    int command = BinaryUtil.readShort(bin);
    setCommand(command);
    int priority = BinaryUtil.readShort(bin);
    setPriority(priority);
    int showSender = BinaryUtil.readShort(bin);
    _showSender = (showSender == 0)? "F" : "T";
    int showCreatedDate = BinaryUtil.readShort(bin);
    int showAlteredDate = BinaryUtil.readShort(bin);
    int showRepliedDate = BinaryUtil.readShort(bin);
    _showDate = "";
    _showDate += (showCreatedDate == 0)? "0" : "1";
    _showDate += (showAlteredDate == 0)? "0" : "1";
    _showDate += (showRepliedDate == 0)? "0" : "1";
    int row_count = BinaryUtil.readInteger(bin);
    for(int i = 0; i < row_count; i++) {
      Row row = new Row();
      row.setFormVersion(getVersion());
      row.importFromBinary(bin);
      addRow(row);
    }
    int operation_count = BinaryUtil.readInteger(bin);
    for(int i = 0; i < operation_count; i++) {
      Operation operation = new Operation();
      operation.setFormVersion(getVersion());
      operation.importFromBinary(bin);
      addOperation(operation);
    }
    boolean has_response = (BinaryUtil.readShort(bin) != 0)? true : false;
    if(has_response) {
      Response response = new Response();
      response.setFormVersion(getVersion());
      response.importFromBinary(bin);
      setResponse(response);
    } else 
      setResponse(null);

    // Reads the legacy box code at the same point as the Buffer reader, after the response and
    // before any expiry string.
    if(_version.compareTo("1.1") <= 0) {
      int box_id = BinaryUtil.readShort(bin);
      if(box_id == 0)
        _box = "inbox";
      else if(box_id == 1) 
        _box = "outbox";
      else if(box_id == 2) 
        _box = "sentbox";
      else if(box_id == 3) 
        _box = "draftbox";
      else
        _box = "unknownbox";
      _category = "EMS_FORM";
      _channel = _box;
    }

    if(_version.compareTo("1.3") >= 0) {
      setExpiredTimeInUTC(BinaryUtil.readUniString(bin));
    }

    // Same rule as the Buffer reader: below "1.5" the three required and style settings are reset,
    // and at "1.5" or later a style flag of 0 keeps the existing style.
    if(_version.compareTo("1.5") >= 0) {
      setCommentRequired((BinaryUtil.readShort(bin) != 0)? true : false);
      setSignatureRequired((BinaryUtil.readShort(bin) != 0)? true : false);
      boolean has_style = (BinaryUtil.readShort(bin) != 0)? true : false;
      if(has_style) {
        _style = new Style();
        _style.setFormVersion(getVersion());
        _style.importFromBinary(bin);
      }
    } else {
      setCommentRequired(false);
      setSignatureRequired(false);
      _style = null;
    }
    
    // Upgrades the version label here too and pushes it to every child, matching the Buffer
    // reader.
    _version = CURRENT_VERSION;
    Enumeration iter = getOperations();
    while(iter.hasMoreElements()) {
      Operation action = (Operation)iter.nextElement();
      action.setFormVersion(getVersion());
    }
    iter = getRows();
    while(iter.hasMoreElements()) {
      Row info = (Row)iter.nextElement();
      info.setFormVersion(getVersion());
    }
    if(getResponse() != null) {
      getResponse().setFormVersion(getVersion());
    }
    if(getStyle() != null) {
      getStyle().setFormVersion(getVersion());
    }
  }
  
  /**
   * 取得通用表單物件的二進位序列化資料
   * @param bout                    指定的輸出串流
   * @exception                     序列化過程的錯誤訊息
   * @see #importFromBinary
   */
  public void exportToBinary(java.io.OutputStream bout) throws IOException {
    // Writes every version-gated field unconditionally, in the order the readers expect for a
    // "1.5" stream. The version string written is whatever _version holds at this point.
    BinaryUtil.writeUniString(bout, "[eform]");
    BinaryUtil.writeUniString(bout, _version);
    BinaryUtil.writeUniString(bout, _category);
    BinaryUtil.writeUniString(bout, _channel);
    BinaryUtil.writeUniString(bout, _box);
    BinaryUtil.writeUniString(bout, _owner);
    BinaryUtil.writeUniString(bout, getEmsForm());
    BinaryUtil.writeUniString(bout, _uuid);
    BinaryUtil.writeUniString(bout, _title);
    BinaryUtil.writeUniString(bout, _created_date);
    BinaryUtil.writeUniString(bout, _created_time);
    BinaryUtil.writeUniString(bout, _replied_date);
    BinaryUtil.writeUniString(bout, _replied_time);
    BinaryUtil.writeUniString(bout, _altered_date);
    BinaryUtil.writeUniString(bout, _altered_time);
    BinaryUtil.writeUniString(bout, _sender);
    BinaryUtil.writeUniString(bout, _replier);
    BinaryUtil.writeUniString(bout, _proxy);
    // Int codes are written rather than the strings, so an empty priority left by a DEL is written
    // as 2.
    BinaryUtil.writeShort(bout, getCommand());
    BinaryUtil.writeShort(bout, getPriority());
    // Each display flag goes through its getter, so a malformed _showDate is repaired to "111" and
    // exported as three 1s.
    if(isAbleToShowSender())
       BinaryUtil.writeShort(bout, 1);
    else
       BinaryUtil.writeShort(bout, 0);
    if(isAbleToShowCreatedDate())
       BinaryUtil.writeShort(bout, 1);
    else
       BinaryUtil.writeShort(bout, 0);
    if(isAbleToShowAlteredDate())
       BinaryUtil.writeShort(bout, 1);
    else
       BinaryUtil.writeShort(bout, 0);
    if(isAbleToShowRepliedDate())
       BinaryUtil.writeShort(bout, 1);
    else
       BinaryUtil.writeShort(bout, 0);
    // Each count is written before its elements, and the readers loop exactly that many times, so
    // size and contents must come from the same Vector.
    BinaryUtil.writeInteger(bout,_rows.size());

    Enumeration iter = getRows();
    while(iter.hasMoreElements()) {
      Row row = (Row)iter.nextElement();
      row.exportToBinary(bout);
    }
    BinaryUtil.writeInteger(bout, _operations.size());
    iter = getOperations();
    while(iter.hasMoreElements()) {
      Operation operation = (Operation)iter.nextElement();
      operation.exportToBinary(bout);
    }
    // A presence short of 1 or 0 precedes the optional response, matching the has_response check
    // in the readers.
    if(getResponse() != null) {
      BinaryUtil.writeShort(bout, 1);
      getResponse().exportToBinary(bout);
    } else 
      BinaryUtil.writeShort(bout, 0);
    // These trailing fields are read back only when the stream's version is at least "1.3"
    // (expiry) or "1.5" (the flags and the style).
    BinaryUtil.writeUniString(bout, getExpiredTimeInUTC());
    BinaryUtil.writeShort(bout, (isCommentRequired())? 1 : 0);
    BinaryUtil.writeShort(bout, (isSignatureRequired())? 1 : 0);
    // The style flag is written even when no style exists, so a reader at "1.5" always finds three
    // shorts after the expiry string.
    BinaryUtil.writeShort(bout, (_style == null)? 0 : 1);
    if(_style != null) {
      _style.exportToBinary(bout);
    }
  }
}
