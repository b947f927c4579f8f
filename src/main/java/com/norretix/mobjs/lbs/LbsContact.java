/*
 * Holds one contact's profile on top of the location state kept by LbsPrototype, and moves it to
 * and from a binary record that starts with a marker string. exportToBinary writes the marker,
 * version and owner, then lets the superclass write its fields, then writes the contact fields.
 * Both importFromBinary overloads read in exactly that order, so a new field must go at the same
 * spot in all three methods. Icon paths are read only for records of version 1.1 or later, and a
 * successful import stamps the object with CURRENT_VERSION. getShowName picks a display label from
 * whichever identity field is filled, and toString renders the whole state as XML.
 */
package com.norretix.mobjs.lbs;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LbsContact extends LbsPrototype
{	
	// Constants
	private static final String HEAD = "[lbs_contact]";
	/**
	 * Marker that isMultiValidBuffer accepts; HEAD marks a single contact record.
	 */
	private static final String MULTI_HEAD = "[multi_lbs_contact]";
	/**
	 * Every successful import overwrites _version with this value, so a re-exported record carries
	 * it; importers compare the version they read against "1.1" to decide whether icon paths
	 * follow.
	 */
	public static final String CURRENT_VERSION = "1.1";
	/**
	 * A contact in this group is never labelled by its account in getShowName; the label falls
	 * through to mobile, phone or mail instead.
	 */
	public static final String LOCAL_CONTACT_GROUP = "[LOCAL_CONTACT]";
	/**
	 * Codes held in _status and written to the binary record through writeShort.
	 */
	public static final int CONTACT_ENABLED = 0;
	public static final int CONTACT_BLOCKED = 1;
	public static final int CONTACT_REMOVED = 2;
	
	/**
	 * Returns true only when the first string in the buffer equals HEAD exactly, case included,
	 * whereas the import methods ignore case. Any exception while reading, such as a truncated
	 * buffer, gives false. Only the header is checked, so true does not mean the rest of the
	 * record will parse.
	 */
	public static boolean isValidBuffer(byte[] aBuffer)
	{
		ByteArrayInputStream bin = null;
		String tmp;
		
		try
		{
			bin = new ByteArrayInputStream(aBuffer);
			
			tmp = BinaryUtil.readUniString(bin);
			
			bin.close();
		} 
		catch (Exception e)
		{
			try
			{
				bin.close();
			} 
			catch (Exception e1)
			{
			}
			
			return false;
		}
		
		return tmp.equals(LbsContact.HEAD);
	}
	
	
	/**
	 * Same header check as isValidBuffer, but against MULTI_HEAD.
	 */
	public static boolean isMultiValidBuffer(byte[] aBuffer)
	{
		ByteArrayInputStream bin = null;
		String tmp;
		
		try
		{
			bin = new ByteArrayInputStream(aBuffer);
			
			tmp = BinaryUtil.readUniString(bin);
			
			bin.close();
		} 
		catch (Exception e)
		{
			try
			{
				bin.close();
			} 
			catch (Exception e1)
			{
			}
			
			return false;
		}
		
		return tmp.equals(LbsContact.MULTI_HEAD);
	}
	
	
	// Variables
	private String _version = CURRENT_VERSION;
	private String _owner = "";
	private String _account = "";
	private String _nick_name = "";
	private String _first_name = "";
	private String _last_name = "";
	private String _mobile = "";
	private String _phone = "";
	/**
	 * true is shown as "male" in toString and stored as short 1; on import, any value other than 1
	 * reads as false.
	 */
	private boolean _gender = true;
	private String _specialty = "";
	private String _interest = "";
	private boolean _is_online = false;
	/**
	 * Time of the last location fix; resetLocation sets it back to 0.
	 */
	private long _last_loc_time = 0;
	private String _group = "";
	private String _description = "";
	private String _mail_address = "";
	
	/**
	 * Expected to hold one of the CONTACT_* codes; the setter stores any int it is given.
	 */
	private int _status = CONTACT_ENABLED;
	
	/**
	 * These four paths exist only from format 1.1 on; importing an older record leaves them at
	 * whatever values the object already had, which is "" for a new instance.
	 */
	private String _icon_path = "";
	private String _icon_mask_path = "";
	private String _focused_icon_path = "";
	private String _focused_icon_mask_path = "";
	
	
	// Constructor
	public LbsContact()
	{
		super();
		
		_version = CURRENT_VERSION;
		_owner = "";
		_account = "";
		_nick_name = "";
		_first_name = "";
		_last_name = "";
		_mobile = "";
		_phone = "";
		_gender = true;
		_specialty = "";
		_interest = "";
		_is_online = false;
		_last_loc_time = 0;
		_group = "";
		_description = "";
		_mail_address = "";
		
		_status = CONTACT_ENABLED;
		
		_icon_path = "";
		_icon_mask_path = "";
		_focused_icon_path = "";
		_focused_icon_mask_path = "";
	}
	
	
	public LbsContact(LbsContact copied)
	{
		// Copies the superclass state first, then every contact field through its setter; clone()
		// depends on this constructor.
		super(copied);
		
		setVersion(copied.getVersion());
		setOwner(copied.getOwner());
		setAccount(copied.getAccount());
		setNickName(copied.getNickName());
		setFirstName(copied.getFirstName());
		setLastName(copied.getLastName());
		setMobile(copied.getMobile());
		setPhone(copied.getPhone());
		setGender(copied.getGender());
		setSpecialty(copied.getSpecialty());
		setInterest(copied.getInterest());
		setOnLine(copied.isOnLine());
		setLatestLocTimeStamp(copied.getLatestLocTimeStamp());
		setGroup(copied.getGroup());
		setDescription(copied.getDescription());
		setMailAddress(copied.getMailAddress());
		setStatus(copied.getStatus());
		
		setIconPath(copied.getIconPath());
		setIconMaskPath(copied.getIconMaskPath());
		setFocusedIconPath(copied.getFocusedIconPath());
		setFocusedIconMaskPath(copied.getFocusedIconMaskPath());
	}
	

	// Getter and Setter
	protected final void setVersion(String aVersion)
	{
		_version = aVersion;
	}
	
	
	public String getVersion()
	{
		return _version;
	}
	
	
	public void setOwner(String aOwner)
	{
		_owner = aOwner;
	}
	
	
	public String getOwner()
	{
		return _owner;
	}
	
	
	public void setAccount(String aAccount)
	{
		_account = aAccount;
	}
	
	
	public String getAccount()
	{
		return _account;
	}
	
	
	public void setNickName(String aNickName)
	{
		_nick_name = aNickName;
	}
	
	
	public String getNickName()
	{
		return _nick_name;
	}
	
	
	public void setFirstName(String aFirstName)
	{
		_first_name = aFirstName;
	}
	
	
	public String getFirstName()
	{
		return _first_name;
	}
	
	
	public void setLastName(String aLastName)
	{
		_last_name = aLastName;
	}
	
	
	public String getLastName()
	{
		return _last_name;
	}
	
	
	/**
	 * Joins first and last name. For ids 30 to 33 the order is last then first with a space; for
	 * any other id it is first then last with ", ". The separator is added only when both parts
	 * are non-empty. For example, first "A" and last "B" give "B A" for id 30 and "A, B" for id 1,
	 * and first "A" with last "" gives "A".
	 */
	public String getFullName(int aLanguage)
	{
		String name = "";
		
		switch(aLanguage)
		{
			// these language ids put the last name first
			case 30:
			case 31:
			case 32:
			case 33:
			{
				name += _last_name;
				
				if(! name.equals("") && ! _first_name.equals("")) name += " ";
				
				name += _first_name;
				break;
			}
			
			default:
			{
				name += _first_name;
				
				if(! name.equals("") && ! _last_name.equals("")) name += ", ";
				
				name += _last_name;
			}
		}
		
		return name;
	}
	
	
	public void setMobile(String aMobile)
	{
		_mobile = aMobile;
	}
	
	
	public String getMobile()
	{
		return _mobile;
	}
	
	
	public void setPhone(String aPhone)
	{
		_phone = aPhone;
	}
	
	
	public String getPhone()
	{
		return _phone;
	}
	
	
	/**
	 * Delegates to getFullName when either name is set. Otherwise it tries, in order, the
	 * nickname, the account (skipped for LOCAL_CONTACT_GROUP), mobile, phone and mail address, and
	 * returns "" if all of them are empty. For example, with no names or nickname, account "x",
	 * group LOCAL_CONTACT_GROUP and mobile "123", the result is "123".
	 */
	public String getShowName(int aLanguage)
	{
		String name = "";
		
		if(_first_name.equals("") && _last_name.equals(""))
		{
			if(!_nick_name.equals(""))
			{
				name = _nick_name;
			}
			else
			{
				if(!_account.equals("") && !_group.equals(LOCAL_CONTACT_GROUP))
					name = _account;
				else
				{
					if(!_mobile.equals(""))
					{
						name = _mobile;
					}
					else
					{
						if(!_phone.equals(""))
						{
							name = _phone;
						}
						else
						{
							if(!_mail_address.equals(""))
							{
								name = _mail_address;
							}
						}
					}
				}
			}
		}
		else
		{
			name = getFullName(aLanguage);
		}
		
		return name;
	}
	
	
	public void setGender(boolean aGender)
	{
		_gender = aGender;
	}
	
	
	public boolean getGender()
	{
		return _gender;
	}
	
	
	public void setSpecialty(String aSpecialty)
	{
		_specialty = aSpecialty;
	}
	
	
	public String getSpecialty()
	{
		return _specialty;
	}
	
	
	public void setInterest(String aInterest)
	{
		_interest = aInterest;
	}
	
	
	public String getInterest()
	{
		return _interest;
	}
	
	
	public void setOnLine(boolean aOnLine)
	{
		_is_online = aOnLine;
	}
	
	
	public boolean isOnLine()
	{
		return _is_online;
	}
	
	
	public void setLatestLocTimeStamp(long aLastLocTime)
	{
		_last_loc_time = aLastLocTime;
	}
	
	
	public long getLatestLocTimeStamp()
	{
		return _last_loc_time;
	}
	
	
	public void setGroup(String aGroup)
	{
		_group = aGroup;
	}
	
	
	public String getGroup()
	{
		return _group;
	}
	
	
	public void setDescription(String aDesc)
	{
		_description = aDesc;
	}
	
	
	public String getDescription()
	{
		return _description;
	}
	
	
	
	public void setMailAddress(String aMailAddr)
	{
		_mail_address = aMailAddr;
	}
	
	
	public String getMailAddress()
	{
		return _mail_address;
	}
	
	
	public void setStatus(int aStatus)
	{
		_status = aStatus;
	}
	
	
	public int getStatus()
	{
		return _status;
	}
	
	
	public void setIconPath(String aPath)
	{
		_icon_path = aPath;
	}
	
	
	public String getIconPath()
	{
		return _icon_path;
	}
	
	
	public void setIconMaskPath(String aPath)
	{
		_icon_mask_path = aPath;
	}
	
	
	public String getIconMaskPath()
	{
		return _icon_mask_path;
	}
	
	
	public void setFocusedIconPath(String aPath)
	{
		_focused_icon_path = aPath;
	}
	
	
	public String getFocusedIconPath()
	{
		return _focused_icon_path;
	}
	
	
	public void setFocusedIconMaskPath(String aPath)
	{
		_focused_icon_mask_path = aPath;
	}
	
	
	public String getFocusedIconMaskPath()
	{
		return _focused_icon_mask_path;
	}
	
	
	// Methods
	@Override
	public void resetLocation()
	{
		// Runs the superclass reset first, then zeroes the fix time that this class adds.
		super.resetLocation();
		
		_last_loc_time = 0;
	}
	
	
	/**
	 * Builds the XML by string concatenation. Version and location go into attributes of the root
	 * element, and every other field goes into its own CDATA element. Gender becomes male or
	 * female, online becomes TRUE or FALSE, and status is written as its number.
	 */
	@Override
	public String toString()
	{
		String xml;
		
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		
		xml += "<lbs_contact version=\"";
		xml += getVersion();
		xml += "\" latitude=\"";
		xml += getLatitude();
		xml += "\" longitude=\"";
		xml += getLongitude();
		xml += "\" loc_precision=\"";
		xml += getLatLngPrecision();
		xml += "\" altitude=\"";
		xml += getAltitude();
		xml += "\" alt_precision=\"";
		xml += getAltPrecision();
		xml += "\" last_loc_time=\"";
		xml += getLatestLocTimeStamp();
		xml += "\">\n";
		
		xml += "\t<account><![CDATA[";
		xml += getAccount();
		xml += "]]></account>\n";
		
		xml += "\t<owner><![CDATA[";
		xml += getOwner();
		xml += "]]></owner>\n";
		
		xml += "\t<country><![CDATA[";
		xml += getCountry();
		xml += "]]></country>\n";
		
		xml += "\t<province><![CDATA[";
		xml += getProvince();
		xml += "]]></province>\n";
		
		xml += "\t<city><![CDATA[";
		xml += getCity();
		xml += "]]></city>\n";
		
		xml += "\t<zone><![CDATA[";
		xml += getZone();
		xml += "]]></zone>\n";
		
		xml += "\t<zip><![CDATA[";
		xml += getZipCode();
		xml += "]]></zip>\n";
		
		xml += "\t<street><![CDATA[";
		xml += getStreet();
		xml += "]]></street>\n";
		
		xml += "\t<house_no><![CDATA[";
		xml += getHouseNo();
		xml += "]]></house_no>\n";
		
		xml += "\t<nick_name><![CDATA[";
		xml += getNickName();
		xml += "]]></nick_name>\n";
		
		xml += "\t<first_name><![CDATA[";
		xml += getFirstName();
		xml += "]]></first_name>\n";
		
		xml += "\t<last_name><![CDATA[";
		xml += getLastName();
		xml += "]]></last_name>\n";
		
		xml += "\t<mobile><![CDATA[";
		xml += getMobile();
		xml += "]]></mobile>\n";
		
		xml += "\t<phone><![CDATA[";
		xml += getPhone();
		xml += "]]></phone>\n";
		
		xml += "\t<gender><![CDATA[";
		xml += getGender() ? "male" : "female";
		xml += "]]></gender>\n";
		
		xml += "\t<specialty><![CDATA[";
		xml += getSpecialty();
		xml += "]]></specialty>\n";
		
		xml += "\t<interest><![CDATA[";
		xml += getInterest();
		xml += "]]></interest>\n";
		
		xml += "\t<online><![CDATA[";
		xml += isOnLine() ? "TRUE" : "FALSE";
		xml += "]]></online>\n";
		
		xml += "\t<group><![CDATA[";
		xml += getGroup();
		xml += "]]></group>\n";
		
		xml += "\t<description><![CDATA[";
		xml += getDescription();
		xml += "]]></description>\n";
		
		
		
		xml += "\t<mail_address><![CDATA[";
		xml += getMailAddress();
		xml += "]]></mail_address>\n";
		
		xml += "\t<status><![CDATA[";
		xml += getStatus();
		xml += "]]></status>\n";
		
		xml += "\t<icon_path><![CDATA[";
		xml += getIconPath();
		xml += "]]></icon_path>\n";
		
		xml += "\t<icon_mask_path><![CDATA[";
		xml += getIconMaskPath();
		xml += "]]></icon_mask_path>\n";
		
		xml += "\t<focused_icon_path><![CDATA[";
		xml += getFocusedIconPath();
		xml += "]]></focused_icon_path>\n";
		
		xml += "\t<focused_icon_mask_path><![CDATA[";
		xml += getFocusedIconMaskPath();
		xml += "]]></focused_icon_mask_path>\n";
		
		xml += "</lbs_contact>";
		
		return xml;
	}
	
	
	/**
	 * Delegates to the copy constructor instead of calling super.clone().
	 */
	@Override
	public Object clone()
	{
		return new LbsContact(this);
	}
	
	
	/**
	 * Reads the record in the same order exportToBinary writes it. A header other than HEAD,
	 * compared ignoring case, raises IOException. If reading fails partway, the fields read before
	 * the failure have already been overwritten.
	 */
	@Override
	public void importFromBinary(Buffer buf) throws IOException
	{
		if(! buf.readUniString().equalsIgnoreCase(HEAD))
		{
			throw new IOException("Non recognized binary format");
		}
		
		// The record's own version is kept only until the icon-path check below decides whether
		// those fields are present.
		_version = buf.readUniString();
		_owner = buf.readUniString();
		
		// The superclass fields sit between owner and account in the record, so this call must
		// stay here or every later read is misaligned.
		super.importFromBinary(buf);
		
		_account = buf.readUniString();
		_nick_name = buf.readUniString();
		_first_name = buf.readUniString();
		_last_name = buf.readUniString();
		_mobile = buf.readUniString();
		_phone = buf.readUniString();
		_gender = (buf.readShort() == 1);
		_specialty = buf.readUniString();
		_interest = buf.readUniString();
		_is_online = (buf.readShort() == 1);
		_last_loc_time = buf.readLong();
		_group = buf.readUniString();
		_description = buf.readUniString();
		
		_mail_address = buf.readUniString();
		_status = buf.readShort();
		
		// This is a string comparison, so "1.1" and "1.2" read icon paths and "1.0" does not.
		if(_version.compareTo("1.1") >= 0)
		{
			_icon_path = buf.readUniString();
			_icon_mask_path = buf.readUniString();
			_focused_icon_path = buf.readUniString();
			_focused_icon_mask_path = buf.readUniString();
		}
		
		// Re-stamps the object as current, so a later export writes the current version together
		// with the icon paths it always includes.
		setVersion(CURRENT_VERSION);
	}
	
	
	/**
	 * Stream twin of the Buffer overload, with the same field order and the same version rule;
	 * keep both in step with exportToBinary.
	 */
	@Override
	public void importFromBinary(InputStream aIn) throws IOException
	{
		if(! BinaryUtil.readUniString(aIn).equalsIgnoreCase(HEAD))
		{
			throw new IOException("Non recognized binary format");
		}
		
		_version = BinaryUtil.readUniString(aIn);
		_owner = BinaryUtil.readUniString(aIn);
		
		super.importFromBinary(aIn);
		
		_account = BinaryUtil.readUniString(aIn);
		_nick_name = BinaryUtil.readUniString(aIn);
		_first_name = BinaryUtil.readUniString(aIn);
		_last_name = BinaryUtil.readUniString(aIn);
		_mobile = BinaryUtil.readUniString(aIn);
		_phone = BinaryUtil.readUniString(aIn);
		_gender = (BinaryUtil.readShort(aIn) == 1);
		_specialty = BinaryUtil.readUniString(aIn);
		_interest = BinaryUtil.readUniString(aIn);
		_is_online = (BinaryUtil.readShort(aIn) == 1);
		_last_loc_time = BinaryUtil.readLong(aIn);
		_group = BinaryUtil.readUniString(aIn);
		_description = BinaryUtil.readUniString(aIn);
		
		_mail_address = BinaryUtil.readUniString(aIn);
		_status = BinaryUtil.readShort(aIn);
		
		// Records older than 1.1 end after status, so nothing more is taken from the stream for
		// them.
		if(_version.compareTo("1.1") >= 0)
		{
			_icon_path = BinaryUtil.readUniString(aIn);
			_icon_mask_path = BinaryUtil.readUniString(aIn);
			_focused_icon_path = BinaryUtil.readUniString(aIn);
			_focused_icon_mask_path = BinaryUtil.readUniString(aIn);
		}
		
		setVersion(CURRENT_VERSION);
	}
	
	
	/**
	 * Writes the marker, version, owner, the superclass fields, then the contact fields, with
	 * booleans as short 1 or 0. The four icon paths are written on every call, as the 1.1 layout
	 * requires.
	 */
	@Override
	public void exportToBinary(OutputStream aOut) throws IOException
	{
		BinaryUtil.writeUniString(aOut, HEAD);
		BinaryUtil.writeUniString(aOut, _version);
		BinaryUtil.writeUniString(aOut, _owner);
		
		super.exportToBinary(aOut);
		
		BinaryUtil.writeUniString(aOut, _account);
		BinaryUtil.writeUniString(aOut, _nick_name);
		BinaryUtil.writeUniString(aOut, _first_name);
		BinaryUtil.writeUniString(aOut, _last_name);
		BinaryUtil.writeUniString(aOut, _mobile);
		BinaryUtil.writeUniString(aOut, _phone);
		BinaryUtil.writeShort(aOut, _gender ? 1 : 0);
		BinaryUtil.writeUniString(aOut, _specialty);
		BinaryUtil.writeUniString(aOut, _interest);
		BinaryUtil.writeShort(aOut, _is_online ? 1 : 0);
		BinaryUtil.writeLong(aOut, _last_loc_time);
		BinaryUtil.writeUniString(aOut, _group);
		BinaryUtil.writeUniString(aOut, _description);
		
		BinaryUtil.writeUniString(aOut, _mail_address);
		BinaryUtil.writeShort(aOut, _status);
		
		BinaryUtil.writeUniString(aOut, _icon_path);
		BinaryUtil.writeUniString(aOut, _icon_mask_path);
		BinaryUtil.writeUniString(aOut, _focused_icon_path);
		BinaryUtil.writeUniString(aOut, _focused_icon_mask_path);
	}
}
