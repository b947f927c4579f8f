/*
 * Holds fourteen string fields describing a check-in user and moves them between a tagged text
 * form and a binary form through the MappingObject methods. exportToBinary writes a fixed header
 * string and then every field in declaration order. Both importFromBinary overloads read that
 * header, discard it, and read the same fields in the same order. These three methods must change
 * together whenever a field is added, removed or reordered. Every field starts as an empty string,
 * so a new instance exports the header followed by fourteen empty strings.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CAUserInfo implements MappingObject
{
   /**
    * Every field defaults to "" rather than null, so a new instance's getters and toString never
    * show null until a setter stores one.
    */
   private String		_uname         = "";
   private String		_card_id       = "";
   private String		_pnr_id        = "";
   private String		_ucity         = "";
   private String       _ucity_name    = "";
   private String       _transfer_city = "";
   private String       _full_local_date = "";
   private String       _local_date    = "";
   private String       _local_time    = "";
   private String       _session_id    = "";
   private String       _user_mode     = "";
   private	String      _app_language   = "";
   private	String      _current_service   = "";
   private String       _next_gui				= "";

   public CAUserInfo()
   {

   }

   /**
    * Copies each field through the source's getters; the fields are Strings, so later setter calls
    * on either object do not affect the other. A null aUserInfo throws NullPointerException on the
    * first getter call.
    */
   public CAUserInfo(CAUserInfo aUserInfo)
   {
      _uname = aUserInfo.getUname();
      _card_id = aUserInfo.getCardId();
      _pnr_id = aUserInfo.getPnrId();
      _ucity = aUserInfo.getUcity();
      _ucity_name = aUserInfo.getUcityName();
      _transfer_city = aUserInfo.getTransferCity();
      _full_local_date = aUserInfo.getFullLocalDate();
      _local_date = aUserInfo.getLocalDate();
      _local_time = aUserInfo.getLocalTime();
      _session_id = aUserInfo.getSessionId();
      _user_mode = aUserInfo.getUserMode();
      _app_language = aUserInfo.getAppLanguage();
      _current_service = aUserInfo.getCurrentService();
      _next_gui = aUserInfo.getNextGui();
   }

   public String getUname()
   {
      return _uname;
   }

   public void setUname(String uname)
   {
      this._uname = uname;
   }

   public String getCardId()
   {
      return _card_id;
   }

   public void setCardId(String cardId)
   {
      this._card_id = cardId;
   }

   public String getPnrId()
   {
      return _pnr_id;
   }

   public void setPnrId(String pnrId)
   {
      this._pnr_id = pnrId;
   }

   public String getUcity()
   {
      return _ucity;
   }

   public void setUcity(String ucity)
   {
      this._ucity = ucity;
   }

   public String getUcityName()
   {
      return _ucity_name;
   }

   public void setUcityName(String ucityName)
   {
      this._ucity_name = ucityName;
   }

   public String getTransferCity()
   {
      return _transfer_city;
   }

   public void setTransferCity(String transferCity)
   {
      this._transfer_city = transferCity;
   }

   public String getFullLocalDate()
   {
      return _full_local_date;
   }

   public void setFullLocalDate(String fullLocalDate)
   {
      this._full_local_date = fullLocalDate;
   }

   public String getLocalDate()
   {
      return _local_date;
   }

   public void setLocalDate(String localDate)
   {
      this._local_date = localDate;
   }

   public String getLocalTime()
   {
      return _local_time;
   }

   public void setLocalTime(String localTime)
   {
      this._local_time = localTime;
   }

   public String getSessionId()
   {
      return _session_id;
   }

   public void setSessionId(String sessionId)
   {
      this._session_id = sessionId;
   }

   public String getUserMode()
   {
      return _user_mode;
   }

   public void setUserMode(String userMode)
   {
      this._user_mode = userMode;
   }

	public void setAppLanguage(String aAppLanguage)
	{
		_app_language = aAppLanguage;
	}

	public String getAppLanguage()
	{
		return _app_language;
	}

	public void setCurrentService(String aCurrentService)
	{
		_current_service = aCurrentService;
	}

	public String getCurrentService()
	{
		return _current_service;
	}

	public void setNextGui(String aNextGui)
	{
		_next_gui = aNextGui;
	}

	public String getNextGui()
	{
		return _next_gui;
	}

   /**
    * Builds a UserInfo block with the wrapper tags indented two tabs and each field three tabs,
    * one line per field in export order. Values are inserted as they stand.
    */
   public String toString()
   {
      String str = "";

      str += "\t\t<UserInfo>\n";
      str += "\t\t\t<Uname>" + getUname() + "</Uname>\n";
      str += "\t\t\t<CardId>" + getCardId() + "</CardId>\n";
      str += "\t\t\t<PnrId>" + getPnrId() + "</PnrId>\n";
      str += "\t\t\t<Ucity>" + getUcity() + "</Ucity>\n";
      str += "\t\t\t<UcityName>" + getUcityName() + "</UcityName>\n";
      str += "\t\t\t<TransferCity>" + getTransferCity() + "</TransferCity>\n";
      str += "\t\t\t<FullLocalDate>" + getFullLocalDate() + "</FullLocalDate>\n";
      str += "\t\t\t<LocalDate>" + getLocalDate() + "</LocalDate>\n";
      str += "\t\t\t<LocalTime>" + getLocalTime() + "</LocalTime>\n";
      str += "\t\t\t<SessionId>" + getSessionId() + "</SessionId>\n";
      str += "\t\t\t<UserMode>" + getUserMode() + "</UserMode>\n";
      str += "\t\t\t<AppLanguage>" + getAppLanguage() + "</AppLanguage>\n";
      str += "\t\t\t<CurrentService>" + getCurrentService() + "</CurrentService>\n";
		str += "\t\t\t<NextGui>" + getNextGui() + "</NextGui>\n";
      str += "\t\t</UserInfo>\n";

      return str;
   }


	/**
	 * The write order here is the wire format, and the readers below depend on it, so the header
	 * and field order must not change without changing both importFromBinary methods.
	 */
	public void exportToBinary(OutputStream aOutputStream) throws IOException
	{
		// The header is written first; neither reader checks its text, they only skip over it.
		BinaryUtil.writeUniString(aOutputStream, "[check_in_objs]");

		BinaryUtil.writeUniString(aOutputStream, _uname);
		BinaryUtil.writeUniString(aOutputStream, _card_id);
		BinaryUtil.writeUniString(aOutputStream, _pnr_id);
		BinaryUtil.writeUniString(aOutputStream, _ucity);
		BinaryUtil.writeUniString(aOutputStream, _ucity_name);
		BinaryUtil.writeUniString(aOutputStream, _transfer_city);
		BinaryUtil.writeUniString(aOutputStream, _full_local_date);
		BinaryUtil.writeUniString(aOutputStream, _local_date);
		BinaryUtil.writeUniString(aOutputStream, _local_time);
		BinaryUtil.writeUniString(aOutputStream, _session_id);
		BinaryUtil.writeUniString(aOutputStream, _user_mode);

		// These three fields follow user_mode, and both readers take them from the same position
		// after user_mode.
		BinaryUtil.writeUniString(aOutputStream, _app_language);
		BinaryUtil.writeUniString(aOutputStream, _current_service);
		BinaryUtil.writeUniString(aOutputStream, _next_gui);
	}

	/**
	 * Reads from the buffer's current position and consumes exactly the fifteen strings that
	 * exportToBinary writes, overwriting every field.
	 */
	public void importFromBinary(Buffer aBuffer) throws IOException
	{
		// The header string is read and discarded without comparison, so any first string is
		// accepted and parsing continues with uname.
		aBuffer.readUniString();

		_uname = aBuffer.readUniString();
		_card_id = aBuffer.readUniString();
		_pnr_id = aBuffer.readUniString();
		_ucity = aBuffer.readUniString();
		_ucity_name = aBuffer.readUniString();
		_transfer_city = aBuffer.readUniString();
		_full_local_date = aBuffer.readUniString();
		_local_date = aBuffer.readUniString();
		_local_time = aBuffer.readUniString();
		_session_id = aBuffer.readUniString();
		_user_mode = aBuffer.readUniString();

		_app_language = aBuffer.readUniString();
		_current_service = aBuffer.readUniString();

		_next_gui = aBuffer.readUniString();
	}

	/**
	 * Mirrors the Buffer overload for a raw stream: it skips one header string, then assigns the
	 * fields in export order, leaving the stream just past the last field.
	 */
	public void importFromBinary(InputStream aInputStream) throws IOException
	{
		BinaryUtil.readUniString(aInputStream);

		_uname = BinaryUtil.readUniString(aInputStream);
		_card_id = BinaryUtil.readUniString(aInputStream);
		_pnr_id = BinaryUtil.readUniString(aInputStream);
		_ucity = BinaryUtil.readUniString(aInputStream);
		_ucity_name = BinaryUtil.readUniString(aInputStream);
		_transfer_city = BinaryUtil.readUniString(aInputStream);
		_full_local_date = BinaryUtil.readUniString(aInputStream);
		_local_date = BinaryUtil.readUniString(aInputStream);
		_local_time = BinaryUtil.readUniString(aInputStream);
		_session_id = BinaryUtil.readUniString(aInputStream);
		_user_mode = BinaryUtil.readUniString(aInputStream);

		_app_language = BinaryUtil.readUniString(aInputStream);
		_current_service = BinaryUtil.readUniString(aInputStream);

		_next_gui = BinaryUtil.readUniString(aInputStream);
	}
}
