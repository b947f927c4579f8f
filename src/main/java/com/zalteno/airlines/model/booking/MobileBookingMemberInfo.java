/*
 * Holds one passenger's booking data (names in two forms, ID and passport details, loyalty card,
 * phone and e-mail, and several per-leg price records) and turns it into request XML. Data comes
 * in through setters or through read, which parses a member-profile node; clone(aParent) makes a
 * deep copy tied to another owning instance. Three builders serialize the passenger:
 * getHMWS12RequestXml and getHMWS37RequestXml build EmsNode trees, and getHMWS17RequestXml
 * concatenates escaped strings. Before any builder runs, the matching price data must be set:
 * target departure (and return) infos for HMWS12 and HMWS37, and _price_info for HMWS17 and
 * international HMWS37. The owning instance supplies the domestic flag and the main contact's
 * phone data.
 */
package com.zalteno.airlines.model.booking;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.DateTimeUtil;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MobileBookingMemberInfo  {
	private static final String TAG = "MobileBookingMemberInfo";
	private boolean _island;
	private boolean _foreign;
	private boolean _is_member = false;
	private boolean _is_main_contact = false;
	/**
	 * Index into the code table in getTypeString, so it must stay within 0..10.
	 */
	private int _type;
	private String _cardNumber = "";
	private String _fq_class_nm = "";
	private String _fq_class_cd = "";
	private String _idNumber = "";
	private String _passport = "";
	private String _c_lastName = "";
	private String _c_firstName = "";
	private String _e_lastName = "";
	private String _e_firstName = "";
	private String _email = "";
	private String _telCountry = "";
	private String _telArea = "";
	private String _tel = "";
	private String _telExt = "";
	private String _mobilePhone = "";
	private String _mobilePhoneCountry = "";
	/**
	 * Kept as text; getHMWS37RequestXml appends " 00:00:00" to it before parsing, so it must match
	 * what DateTimeUtil.parseDateTimeString expects.
	 */
	private String _birthday = "";
	/**
	 * Starts as null, unlike most string fields, until setContact or clear sets it.
	 */
	private String _contact;
	private String _title_label;
	private String _accounting_code = "";
	private String _passport_type = "";
	private String _issue_city = "";
	private String _passport_effdt = "";
	private String _gender = "";
	private String _nationality_code = "";

	/**
	 * Filled by read from DEP_PRICEINFO and flagged as a member fare; the request builders read
	 * the target infos instead.
	 */
	private MobileBookingPriceInfo memberDepartureInfo;
	private MobileBookingPriceInfo memberReturnInfo;
	private MobileBookingPriceInfo departureInfo;
	private MobileBookingPriceInfo returnInfo;
	private MobileBookingPriceInfo islandDepartureInfo;
	private MobileBookingPriceInfo islandReturnInfo;
	/**
	 * Price record the request builders serialize for the outbound leg; it must be non-null before
	 * getHMWS12RequestXml or getHMWS37RequestXml runs.
	 */
	private MobileBookingPriceInfo targetDepartureInfo;
	private MobileBookingPriceInfo targetReturnInfo;
	private MobileBookingPriceInfo _price_info;
	/**
	 * Created lazily by addSsrCode, so it stays null while no code has been added.
	 */
	private ArrayList<String> _ssr_code_list;

	/**
	 * Owning booking instance; getHMWS37RequestXml asks it whether the route is domestic and reads
	 * the main contact from it.
	 */
	private MobileBookingDataInstance _parent;

	/**
	 * Only this constructor sets the passport type "P" and gender "M" defaults; the copy
	 * constructor takes both from its source instead.
	 */
	public MobileBookingMemberInfo(MobileBookingDataInstance aParent, int aType) {
		_parent = aParent;
		_type = aType;
		_passport_type = "P";
		_gender = "M";		
	}

	/**
	 * Deep copy behind clone(aParent): each non-null price record is cloned and the SSR list is
	 * rebuilt as a new list, so edits to the copy's price objects or list don't reach the source.
	 * If either argument is null, nothing is copied and every field keeps its declared initial
	 * value, so type is 0 and the passport type and gender are empty rather than "P" and "M".
	 */
	private MobileBookingMemberInfo(MobileBookingDataInstance aParent, MobileBookingMemberInfo aObject) {
		if (aObject != null && aParent != null) {
			if (aObject.memberDepartureInfo != null) {
				this.memberDepartureInfo = (MobileBookingPriceInfo)aObject.memberDepartureInfo.clone();
			}
			if (aObject.memberReturnInfo != null) {
				this.memberReturnInfo = (MobileBookingPriceInfo)aObject.memberReturnInfo.clone();
			}
			if (aObject.departureInfo != null) {
				this.departureInfo = (MobileBookingPriceInfo)aObject.departureInfo.clone();
			}
			if (aObject.returnInfo != null) {
				this.returnInfo = (MobileBookingPriceInfo)aObject.returnInfo.clone();
			}
			if (aObject.islandDepartureInfo != null) {
				this.islandDepartureInfo = (MobileBookingPriceInfo)aObject.islandDepartureInfo.clone();
			}
			if (aObject.islandReturnInfo != null) {
				this.islandReturnInfo = (MobileBookingPriceInfo)aObject.islandReturnInfo.clone();
			}
			if (aObject.targetDepartureInfo != null) {
				this.targetDepartureInfo = (MobileBookingPriceInfo)aObject.targetDepartureInfo.clone();
			}
			if (aObject.targetReturnInfo != null) {
				this.targetReturnInfo = (MobileBookingPriceInfo)aObject.targetReturnInfo.clone();
			}
			if (aObject._price_info != null) {
				this._price_info = (MobileBookingPriceInfo)aObject._price_info.clone();
			}
			this._island = aObject._island;
			this._foreign = aObject._foreign;
			this._type = aObject._type;
			this._cardNumber = aObject._cardNumber;
			this._fq_class_nm = aObject._fq_class_nm;
			this._fq_class_cd = aObject._fq_class_cd;
			this._idNumber = aObject._idNumber;
			this._passport = aObject._passport;
			this._c_lastName = aObject._c_lastName;
			this._c_firstName = aObject._c_firstName;
			this._e_lastName = aObject._e_lastName;
			this._e_firstName = aObject._e_firstName;
			this._email = aObject._email;
			this._telCountry = aObject._telCountry;
			this._telArea = aObject._telArea;
			this._tel = aObject._tel;
			this._telExt = aObject._telExt;
			this._mobilePhone = aObject._mobilePhone;
			this._mobilePhoneCountry = aObject._mobilePhoneCountry;
			this._birthday = aObject._birthday;
			this._contact = aObject._contact;
			if (aObject._ssr_code_list != null) {
				this._ssr_code_list = new ArrayList<String>(aObject._ssr_code_list.size());
				for (String item : aObject._ssr_code_list) {
					this._ssr_code_list.add(item);
				}
			}
			this._title_label = aObject._title_label;
			// The copy is tied to the new owner, not the source's owner.
			this._parent = aParent;
			this._is_member = aObject._is_member;
			this._is_main_contact = aObject._is_main_contact;
			this._accounting_code = aObject._accounting_code;
			this._gender = aObject._gender;
			this._passport_type = aObject._passport_type;
			this._passport_effdt = aObject._passport_effdt;
			this._issue_city = aObject._issue_city;
			this._nationality_code = aObject._nationality_code;
		}
	}

	public Object clone(MobileBookingDataInstance aParent) {
		return new MobileBookingMemberInfo(aParent, this);
	}

	/**
	 * Loads a member profile: most text children default to "" when absent, except ELASTNAME,
	 * which uses the one-argument lookup. Afterwards the passenger is always marked as a member,
	 * even when no price nodes were found.
	 */
	public void read(EmsNode aNode) throws Exception {
		DebugLogger.println(TAG, "Read EmsNode");
		_cardNumber = aNode.getChildValue("FQCARDNO", "");
		_fq_class_nm = aNode.getChildValue("FQCLASSNM", "");
		_fq_class_cd = aNode.getChildValue("FQCLASSCD", "");
		_idNumber = aNode.getChildValue("IDNO", "");
		_passport = aNode.getChildValue("PASSPORT", "");
		String foreign = aNode.getChildValue("FOREIGN", "");
		// A blank FOREIGN value leaves the current flag unchanged. "Y" in any case sets it, and
		// any other non-blank value clears it.
		if (foreign.trim().length() != 0) {
			if (foreign.equalsIgnoreCase("Y")) {
				foreign(true);
			} else {
				foreign(false);
			}
		}
		_birthday = aNode.getChildValue("BIRTHDAY", "");
		_c_lastName = aNode.getChildValue("CLASTNAME", "");
		_c_firstName = aNode.getChildValue("CFIRSTNAME", "");
		_e_firstName = aNode.getChildValue("EFIRSTNAME", "");
		_e_lastName = aNode.getChildValue("ELASTNAME");

		_email = aNode.getChildValue("EMAIL", "");
		_telCountry = aNode.getChildValue("TELCNTY", "");
		_telArea = aNode.getChildValue("TELAREA", "");
		_tel = aNode.getChildValue("TEL", "");
		_telExt = aNode.getChildValue("TELEXT", "");
		_mobilePhone = aNode.getChildValue("MOBILPHONE", "");
		_accounting_code = aNode.getChildValue("AccountCode", "");

		EmsNode node = aNode.getChild("DEP_PRICEINFO");
		if (node != null) {
			DebugLogger.println(TAG, "Read EmsNode: DEP_PRICEINFO");
			// The new price record is marked as a member fare. getHMWS37RequestXml uses that flag
			// (once it is on a target info) to decide whether to send the accounting code.
			memberDepartureInfo = new MobileBookingPriceInfo(node);
			memberDepartureInfo.isMember(true);
		}
		node = aNode.getChild("ARR_PRICEINFO");
		if (node != null) {
			DebugLogger.println(TAG, "Read EmsNode: ARR_PRICEINFO");
			memberReturnInfo = new MobileBookingPriceInfo(node);
			memberReturnInfo.isMember(true);
		}
		_is_member = true;
	}

	/**
	 * Parses the XML text into an EmsNode and hands it to read; any exception from parsing or
	 * reading goes to the caller.
	 */
	public void readXmlFromString(String aXml) throws Exception {
		EmsNode node = EmsReader.readXmlFromString(aXml);
		read(node);
	}

	/**
	 * Maps _type to its passenger code by position, as the index comment above the table shows;
	 * for example, _type 1 yields "CNN". A value outside 0..10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getTypeString() {
		//            0      1       2      3       4      5       6      7       8      9       10
		String[] type_codes = {"ADT", "CNN", "SRC", "DIS",	"ANN", "ADR", "CHR", "SRR", "MDR", "CMS", "MIL" };
		return type_codes[_type];
	}

	public void setType(int aType) {
		_type = aType;
	}

	public int getType() {
		return _type;
	}

	public void setCardNumber(String aValue) {
		_cardNumber = aValue;
	}

	public String setCardNumber() {
		return _cardNumber;
	}

	public void setFqClassNm(String aValue) {
		_fq_class_nm = aValue;
	}

	public String getFqClassNm() {
		return _fq_class_nm;
	}

	public void setIdNumber(String aValue) {
		_idNumber = aValue;
	}

	public String getIdNumber() {
		return _idNumber;
	}

	public void setPassport(String aValue) {
		_passport = aValue;
	}

	public String getPassport() {
		return _passport;
	}

	public void setCLastName(String aValue) {
		_c_lastName = aValue;
	}

	public String getCLastName() {
		return _c_lastName;
	}

	public void setCFirstName(String aValue) {
		_c_firstName = aValue;
	}

	public String getCFirstName() {
		return _c_firstName;
	}

	public void setELastName(String aValue) {
		_e_lastName = aValue;
	}

	public String getELastName() {
		return _e_lastName;
	}

	public void setEFirstName(String aValue) {
		_e_firstName = aValue;
	}

	public String getEFirstName() {
		return _e_firstName;
	}

	public void setTelContury(String aValue) {
		_telCountry = aValue;
	}

	public String getTelContury() {
		return _telCountry;
	}

	public void setTelArea(String aValue) {
		_telArea = aValue;
	}

	public String getTelArea() {
		return _telArea;
	}

	public void setTel(String aValue) {
		_tel = aValue;
	}

	public String getTel() {
		return _tel;
	}

	public void setTelExt(String aValue) {
		_telExt = aValue;
	}

	public String getTelExt() {
		return _telExt;
	}

	public void setMobilePhone(String aValue) {
		_mobilePhone = aValue;
	}

	public String getMobilePhone() {
		return _mobilePhone;
	}

	public void setMobileContury(String aValue) {
		_mobilePhoneCountry = aValue;
	}

	public String getMobileContury() {
		return _mobilePhoneCountry;
	}

	public void setEmail(String aValue) {
		_email = aValue;
	}

	public String getEmail() {
		return _email;
	}

	public void setBirthday(String aValue) {
		_birthday = aValue;
	}

	public String getBirthday() {
		return _birthday;
	}

	public void island(boolean aValue) {
		_island = aValue;
	}

	public boolean island() {
		return _island;
	}

	public void foreign(boolean aValue) {
		_foreign = aValue;
	}

	public boolean foreign() {
		return _foreign;
	}

	public void setContact(String aValue) {
		_contact = aValue;
	}

	public String getContact() {
		return _contact;
	}

	public void setMemberDepartureInfo(MobileBookingPriceInfo aValue) {
		memberDepartureInfo = aValue;
	}

	public MobileBookingPriceInfo getMemberDepartureInfo() {
		return memberDepartureInfo;
	}

	public void setDepartureInfo(MobileBookingPriceInfo aValue) {
		departureInfo = aValue;
	}

	public MobileBookingPriceInfo getDepartureInfo() {
		return departureInfo;
	}

	public void setIslandDepartureInfo(MobileBookingPriceInfo aValue) {
		islandDepartureInfo = aValue;
	}

	public MobileBookingPriceInfo getIslandDepartureInfo() {
		return islandDepartureInfo;
	}

	public void setMemberReturnInfo(MobileBookingPriceInfo aValue) {
		memberReturnInfo = aValue;
	}

	public MobileBookingPriceInfo getMemberReturnInfo() {
		return memberReturnInfo;
	}

	public void setReturnInfo(MobileBookingPriceInfo aValue) {
		returnInfo = aValue;
	}

	public MobileBookingPriceInfo getReturnInfo() {
		return returnInfo;
	}

	public void setIslandReturnInfo(MobileBookingPriceInfo aValue) {
		islandReturnInfo = aValue;
	}

	public MobileBookingPriceInfo getIslandReturnInfo() {
		return islandReturnInfo;
	}

	public void setTargetDepartureInfo(MobileBookingPriceInfo aValue) {
		targetDepartureInfo = aValue;
	}

	public MobileBookingPriceInfo getTargetDepartureInfo() {
		return targetDepartureInfo;
	}

	public void setTargetReturnInfo(MobileBookingPriceInfo aValue) {
		targetReturnInfo = aValue;
	}

	public MobileBookingPriceInfo getTargetReturnInfo() {
		return targetReturnInfo;
	}

	/**
	 * The list is created on the first add. Duplicates are kept and the order of adding is
	 * preserved.
	 */
	public void addSsrCode(String aValue) {
		if (_ssr_code_list == null) {
			_ssr_code_list = new ArrayList<String>();
		}
		_ssr_code_list.add(aValue);
	}
	
	/**
	 * Returns null when no code was ever added or the index is past the end. A negative index is
	 * not guarded and throws from the list.
	 */
	public String getSsrCode(int aIndex) {
		return _ssr_code_list != null && aIndex < _ssr_code_list.size() ? _ssr_code_list.get(aIndex) : null;
	}

	public void setTitleLabel(String aValue) {
		_title_label = aValue;
	}

	public String getTitleLabel() {
		return _title_label;
	}

	/**
	 * Builds the PASSENGER node: the outbound leg is always included, and the "_1" fields for the
	 * return leg only when the instance says the trip has a return. It dereferences the target
	 * departure info, and the target return info when there is a return, so both must be set
	 * beforehand.
	 */
	public String getHMWS12RequestXml(MobileBookingDataInstance aInstance) {
		// A null passport is replaced by "" on the object itself, so the change lasts beyond this
		// call.
		if (_passport == null) {
			DebugLogger.println(TAG, "_passport is null");
			_passport = "";
		}

		boolean is_outlying_islands = false;
		if (aInstance.getDepartureAirportCode().equalsIgnoreCase("MZG") ||
			aInstance.getDepartureAirportCode().equalsIgnoreCase("KNH") ||
			aInstance.getArrivalAirportCode().equalsIgnoreCase("MZG") ||
			aInstance.getArrivalAirportCode().equalsIgnoreCase("KNH")) {
			is_outlying_islands = true;
		}

		EmsNode node = new EmsNode("PASSENGER");
		// Foreign passengers are sent with their English names, all others with their Chinese
		// names.
		if (this.foreign()) {
			node.addChild("LASTNAME", _e_lastName);
			node.addChild("FIRSTNAME", _e_firstName);
		} else {
			node.addChild("LASTNAME", _c_lastName);
			node.addChild("FIRSTNAME", _c_firstName);
		}
		node.addChild("FQCARDNO", _cardNumber);
		node.addChild("PAXTY_CD", getTypeString());
		node.addChild("BIRTHDAY", _birthday);
		node.addChild("ID", _idNumber);
		node.addChild("PASSPORT", _passport);

		String fareCal;
		String fare;
		String price;
		if (!is_outlying_islands) {
			fareCal = getTargetDepartureInfo().fareCal;
			fare = getTargetDepartureInfo().fare;
			price = getTargetDepartureInfo().price;
		} else {
			fareCal = getTargetDepartureInfo().fareCal;
			fare = getTargetDepartureInfo().fare;
			price = getTargetDepartureInfo().price;
		}
		node.addChild("FARECAL", fareCal);
		node.addChild("ENBOX", getTargetDepartureInfo().enbox);
		node.addChild("CURY", getTargetDepartureInfo().currency);
		node.addChild("FARE", String.valueOf(fare));
		node.addChild("FAREBASIS", getTargetDepartureInfo().fareBasis);
		node.addChild("PACK_ALLOW", getTargetDepartureInfo().packAllow);
		node.addChild("PRICE", String.valueOf(price));
		node.addChild("ISLAND", _island ? "Y" : "N");
		node.addChild("FOREIGN", _foreign ? "Y" : "N");
		node.addChild("TOURCODE", getTargetDepartureInfo().tourCode);
		node.addChild("ISSUENO", getTargetDepartureInfo().issueNo);
		node.addChild("FARE_CD_1", getTargetDepartureInfo().fareCd1);
		node.addChild("FARE_CD_2", getTargetDepartureInfo().fareCd2);
		node.addChild("FARE_CD_3", getTargetDepartureInfo().fareCd3);
		node.addChild("RFND_TKT_YN", getTargetDepartureInfo().refoundTicket ? "Y" : "N");
		node.addChild("VALIDMONTHS", getTargetDepartureInfo().validMonths);
		node.addChild("VALIDDAYS", getTargetDepartureInfo().validDays);
		node.addChild("STAY_DAYS_MIN", getTargetDepartureInfo().stayDaysMin);
		node.addChild("STAY_DAYS_MAX", getTargetDepartureInfo().stayDaysMax);

		// Return fields reuse this passenger's island and foreign flags; only the fare data comes
		// from the return price record.
		if (aInstance.getContainsReturn()) {
			node.addChild("FARECAL_1", getTargetReturnInfo().fareCal);
			node.addChild("ENBOX_1", getTargetReturnInfo().enbox);
			node.addChild("CURY_1", getTargetReturnInfo().currency);
			node.addChild("FARE_1", getTargetReturnInfo().fare);
			node.addChild("FAREBASIS_1", getTargetReturnInfo().fareBasis);
		    node.addChild("PACK_ALLOW_1", getTargetReturnInfo().packAllow);
		    node.addChild("PRICE_1", getTargetReturnInfo().price);
		    node.addChild("ISLAND_1", _island ? "Y" : "N");
		    node.addChild("FOREIGN_1", _foreign ? "Y" : "N");
		    node.addChild("TOURCODE_1", getTargetReturnInfo().tourCode);
		    node.addChild("ISSUENO_1", getTargetReturnInfo().issueNo);
		    node.addChild("FARE_CD_1_1", getTargetReturnInfo().fareCd1);
		    node.addChild("FARE_CD_2_1", getTargetReturnInfo().fareCd2);
			node.addChild("FARE_CD_3_1", getTargetReturnInfo().fareCd3);
			node.addChild("RFND_TKT_YN_1", getTargetReturnInfo().refoundTicket ? "Y" : "N");
			node.addChild("VALIDMONTHS_1", getTargetReturnInfo().validMonths);
			node.addChild("VALIDDAYS_1", getTargetReturnInfo().validDays);
			node.addChild("STAY_DAYS_MIN_1", getTargetReturnInfo().stayDaysMin);
			node.addChild("STAY_DAYS_MAX_1", getTargetReturnInfo().stayDaysMax);
		}

		String xml = node.toString(false);


		return xml;
	}

	/**
	 * Builds the PassengerInput node. Domestic routes and foreign passengers are handled
	 * differently: domestic travellers who are not foreign get a single Chinese full name, and
	 * only international routes get passport details.
	 */
	public String getHMWS37RequestXml() {
		EmsNode node;

		String nationality_code;

		if (_passport == null) {
			DebugLogger.println(TAG, "_passport is null");
			_passport = "";
		}

		// 國內航線的本國旅客一律帶入 TW
		if(this.getParent().isDomestic() && !_foreign ){
			nationality_code = "TW";
		}else {
			nationality_code = _nationality_code;
		}
		
		node = new EmsNode("PassengerInput");
		// Surname and given name are joined with no separator into LastName, and FirstName is sent
		// empty.
		if (this.getParent().isDomestic() && !_foreign ) { // 國內航線的本國旅客以中文姓名整串放入 LastName
			node.addChild("FirstName", "");
			node.addChild("LastName", _c_lastName + _c_firstName);			
		} else {
			node.addChild("LastName", _e_lastName);
			node.addChild("FirstName", _e_firstName);
		}
		
		node.addChild("FQCARDNO", _cardNumber);
		
		node.addChild("PassengerType", getTypeString());
		
		try {
			// The output is the two-digit day, English month abbreviation and two-digit year, such
			// as "03May90". If parsing fails, the stack trace is printed and the Birthday child is
			// left out completely, because addChild runs after format inside the try. A blank
			// birthday sends an empty Birthday child instead.
			SimpleDateFormat df = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
			String birth_day = "";
			if (_birthday.trim().length() != 0) {
				birth_day = df.format(DateTimeUtil.parseDateTimeString(_birthday + " 00:00:00"));
			}
			node.addChild("Birthday", birth_day);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		node.addChild("ID", _idNumber);
		node.addChild("Passport", _passport);
		
		if(!this.getParent().isDomestic()){ // 國外航線才需護照相關資料
			node.addChild("Gender", _gender);
			node.addChild("IssueCity", _issue_city);
			// _passport_effdt must hold at least eight characters here, or
			// getFormatedPassportEffDt throws StringIndexOutOfBoundsException.
			node.addChild("PassportEffDt",getFormatedPassportEffDt(_passport_effdt));
			node.addChild("PassportType", _passport_type);
		}

		node.addChild("MemberCardNo", _cardNumber);	

		node.addChild("MemberCardType", _fq_class_cd);
		
		// On a domestic route, the stored accounting code is sent when either target leg is a
		// member fare. On an international route, the code comes from any AccountCode node inside
		// _price_info, so _price_info must be set. In every other case the code is sent empty.
		if(this.getParent().isDomestic() && ( getTargetDepartureInfo().isMember() || (this.getTargetReturnInfo()!= null && this.getTargetReturnInfo().isMember) )){
			node.addChild("AccountingCode", this._accounting_code );			
		}
		else if(!this.getParent().isDomestic() && this.getPriceInfo().getNode().searchNodeByName("AccountCode") != null )				
			node.addChild("AccountingCode", this.getPriceInfo().getNode().searchNodeByName("AccountCode").getValue() );
		else
			node.addChild("AccountingCode","");		
		
		// PhoneInfo is added to PhoneList by reference before it has children, so the phones added
		// below still end up in the output.
		EmsNode ph = new EmsNode("PhoneList");
		EmsNode pif = new EmsNode("PhoneInfo");
		ph.addChild(pif);
		node.addChild(ph);
		
		// 只有國內航線的主聯絡人帶入聯絡電話
		if(this.getParent().isDomestic()){
			if (this._is_main_contact){
				// Only the domestic main contact gets phone numbers, and they are formatted from
				// the parent's contact info, not from this passenger's own phone fields.
				pif.addChild("MobilePhone",
						MobileBookingDataInstance.mobilePhoneFormat(this.getParent().getContactInfo() ));
				pif.addChild("HomePhone",
						MobileBookingDataInstance.telFormat(this.getParent().getContactInfo() ));						
			}else{//子旅客
				pif.addChild("MobilePhone","");
				pif.addChild("HomePhone","");
			}
		
		}else{//國外
			pif.addChild("MobilePhone","");
			pif.addChild("HomePhone","");
		}
		return node.toString(false);
	}
	
	// 將 yyyyMMdd 轉為 dMMMyy 大寫格式，解析失敗時回傳原值
	private String getFormatedPassportEffDt(String aPassport)
	{
		// Reads the first eight characters as yyyyMMdd and rebuilds them as "yyyy-MM-dd 00:00:00"
		// for DateTimeUtil. The output has the day without a leading zero, the month abbreviation
		// and a two-digit year, all uppercased. Any characters past the eighth are ignored.
		SimpleDateFormat df1 = new SimpleDateFormat("dMMMyy",Locale.US);
		String target = aPassport.substring(0, 4) + "-" + aPassport.substring(4, 6) +"-" + aPassport.substring(6, 8)+ " 00:00:00";
		try {
			aPassport = df1.format(DateTimeUtil.parseDateTimeString(target)).toUpperCase();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return aPassport;
	}

	/**
	 * Builds the PASSENGER fragment as a plain string, always with English names whatever the
	 * foreign flag. The fare part comes from _price_info, which must be set. The passenger-type
	 * code goes in unescaped, since it comes from the fixed code table.
	 */
	public String getHMWS17RequestXml() {
		if (_passport == null) {
			DebugLogger.println(TAG, "_passport is null");
			_passport = "";
		}
		String xml = "";
		xml += "    <PASSENGER> ";
		xml += "      <LASTNAME>" + escapeXml(_e_lastName) + "</LASTNAME>       <FIRSTNAME>" + escapeXml(_e_firstName) + "</FIRSTNAME>       <FQCARDNO>" + escapeXml(_cardNumber) + "</FQCARDNO>       <PAXTY_CD>" + this.getTypeString() + "</PAXTY_CD>       <BIRTHDAY>" + escapeXml(_birthday) + "</BIRTHDAY>       <ID>" + escapeXml(_idNumber) + "</ID>       <PASSPORT>" + escapeXml(_passport) + "</PASSPORT> ";
		xml += _price_info.getHMWS17RequestXml();
		xml += "    </PASSENGER> ";
		return xml;
	}

	// 跳脫 XML 特殊字元；null 時與字串串接結果相同
	static String escapeXml(String aValue) {
		if (aValue == null) {
			return "null";
		}
		return aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public void setPriceInfo(MobileBookingPriceInfo aObject) {
		_price_info = aObject;
	}

	public MobileBookingDataInstance getParent() {
		return _parent;
	}

	public boolean isMember() {
		return _is_member;
	}

	public void isMember(boolean aValue) {
		_is_member = aValue;
	}

	/**
	 * Resets the member and target price records, the flags and the personal and phone fields;
	 * _contact becomes "" rather than null. The plain, island and general price records, the SSR
	 * codes, the title, the main-contact flag, the accounting code, the passport, gender and
	 * nationality fields, _type and _parent keep their values.
	 */
	public void clear() {
		memberDepartureInfo = null;
		memberReturnInfo = null;
		targetDepartureInfo = null;
		targetReturnInfo = null;

		DebugLogger.println(TAG, "clear()");
		_island = false;
		_foreign = false;
		_is_member = false;
		_cardNumber = "";
		_fq_class_nm = "";
		_fq_class_cd = "";
		_idNumber = "";
		_passport = "";
		_c_lastName = "";
		_c_firstName = "";
		_e_lastName = "";
		_e_firstName = "";
		_email = "";
		_telCountry = "";
		_telArea = "";
		_tel = "";
		_telExt = "";
		_mobilePhone = "";
		_mobilePhoneCountry = "";
		_birthday = "";
		_contact = "";
	}

	public MobileBookingPriceInfo getPriceInfo() {
		return _price_info;
	}

	public void setMainContact(boolean aValue) {
		_is_main_contact = aValue;
	}

	/**
	 * Joins the country, area, number and extension, putting "-" only between non-blank parts; for
	 * example, country "1", area "", number "555", extension "9" gives "1-555-9". A country code
	 * made only of spaces stays in the result and counts as blank, so the next part follows it
	 * with no dash.
	 */
	public String telFormat() {
		String ret = _telCountry;
		if (_telArea.trim().length() != 0){
			if (ret.trim().length() == 0)
				ret += _telArea;
			else
				ret += "-" + _telArea;
		}

		if (_tel.trim().length() != 0){
			if (ret.trim().length() == 0)
				ret += _tel;
			else
				ret += "-" + _tel;
		}

		if (_telExt.trim().length() != 0){
			if (ret.trim().length() == 0)
				ret += _telExt;
			else
				ret += "-" + _telExt;
		}
		return ret;
	}

	public void setPassportType(String aValue) {
		_passport_type = aValue;
	}

	public void setIssueCity(String aValue){
		_issue_city = aValue;
	}
	
	public void setPassportEffDt(String aValue) {
		_passport_effdt = aValue;
	}
	
	public void setGender(String aValue) {
		_gender = aValue;
	}
	
	public void setNationalityCode(String aValue){
		_nationality_code = aValue;
	}

	public String getPassportType(){
		return _passport_type;
	}
	
	public String getGender(){
		return _gender;
	}

}
