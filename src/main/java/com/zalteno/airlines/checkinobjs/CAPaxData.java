/*
 * Holds one passenger's check-in state, made of name, ticket, seat and flag fields, plus an
 * ordered list of CAOnwardData segments. It moves that state between objects, text and binary
 * form. The copy constructor deep-copies the segment list, while the list accessors expose the
 * live list and its stored elements. exportToBinary writes a "[check_in_objs]" tag, the scalar
 * fields with each boolean as a short, and then an integer segment count followed by each
 * segment's own export. The two importFromBinary overloads read the same sequence and rebuild the
 * list, passing each segment to the matching CAOnwardData overload, so the field order must stay
 * identical in all three methods.
 */
package com.zalteno.airlines.checkinobjs;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CAPaxData implements MappingObject
{
	private String			_pax_name 			= "";
	/**
	 * Each of the four boolean fields is written to the binary form as a short, 1 for true and 0
	 * for false.
	 */
	private boolean			_check_in_status	= false;
	private String			_check_in_by		= "";
	private String			_seat_number		= "";
	private boolean			_infant				= false;
	private String			_etkt_number		= "";
	private String			_spml				= "";
	private String			_sec_no				= "";
	private String			_dyna_card_id		= "";
	private String			_dyna_card_type		= "";
	private boolean			_apis				= false;
	private String			_bp_last_issused	= "";
	private String			_gender				= "";
	private boolean			_pax_selected		= false;
	private String			_new_seat_number	= "";
	private String			_old_seat_number	= "";
	private String			_description		= "";
 
	/**
	 * Holds the onward segments in order, and export and import keep that order. The Vector
	 * synchronizes each single call, but not a sequence of calls such as size followed by get.
	 */
	private Vector<CAOnwardData>		_all_onward_data	= new Vector<CAOnwardData>();

	public CAPaxData()
	{
	}

	/**
	 * Scalar fields are copied directly, while each onward segment is rebuilt through the
	 * CAOnwardData copy constructor, so later changes to the source's segments do not reach the
	 * copy. For example, a source with two segments yields two new CAOnwardData objects with equal
	 * field values.
	 */
	public CAPaxData(CAPaxData aPaxData)
	{
		_pax_name 			= aPaxData.getPaxName();
		_check_in_status	= aPaxData.isCheckInStatus();
		_check_in_by		= aPaxData.getCheckInBy();
		_seat_number		= aPaxData.getSeatNumber();
		_infant				= aPaxData.isInfant();
		_etkt_number		= aPaxData.getEtktNumber();
		_spml				= aPaxData.getSpml();
		_sec_no				= aPaxData.getSecNo();
		_dyna_card_id		= aPaxData.getDynaCardId();
		_dyna_card_type		= aPaxData.getDynaCardType();
		_apis				= aPaxData.isApis();
		_bp_last_issused	= aPaxData.getBpLastIssused();
		_gender				= aPaxData.getGender();
		_pax_selected		= aPaxData.isPaxSelected();
		_new_seat_number	= aPaxData.getNewSeatNumber();
		_old_seat_number	= aPaxData.getOldSeatNumber();
		_description		= aPaxData.getDescription();

		for(int i = 0; i < aPaxData.getOnwardDataSize(); i++)
		{
			_all_onward_data.add(new CAOnwardData(aPaxData.getOnwardData(i)));
		}
	}

	public String getPaxName()
	{
		return _pax_name;
	}

	public void setPaxName(String paxName)
	{
		_pax_name = paxName;
	}

	public boolean isCheckInStatus()
	{
		return _check_in_status;
	}

	public void setCheckInStatus(boolean checkInStatus)
	{
		_check_in_status = checkInStatus;
	}

	public String getCheckInBy()
	{
		return _check_in_by;
	}

	public void setCheckInBy(String checkInBy)
	{
		_check_in_by = checkInBy;
	}

	public String getSeatNumber()
	{
		return _seat_number;
	}

	public void setSeatNumber(String seatNumber)
	{
		_seat_number = seatNumber;
	}

	public boolean isInfant()
	{
		return _infant;
	}

	public void setInfant(boolean infant)
	{
		_infant = infant;
	}

	public String getEtktNumber()
	{
		return _etkt_number;
	}

	public void setEtktNumber(String etktNumber)
	{
		_etkt_number = etktNumber;
	}

	public String getSpml()
	{
		return _spml;
	}

	public void setSpml(String spml)
	{
		_spml = spml;
	}

	public String getSecNo()
	{
		return _sec_no;
	}

	public void setSecNo(String secNo)
	{
		_sec_no = secNo;
	}

	public String getDynaCardId()
	{
		return _dyna_card_id;
	}

	public void setDynaCardId(String dynaCardId)
	{
		_dyna_card_id = dynaCardId;
	}

	public String getDynaCardType()
	{
		return _dyna_card_type;
	}

	public void setDynaCardType(String dynaCardType)
	{
		_dyna_card_type = dynaCardType;
	}

	public boolean isApis()
	{
		return _apis;
	}

	public void setApis(boolean apis)
	{
		_apis = apis;
	}

	public String getBpLastIssused()
	{
		return _bp_last_issused;
	}

	public void setBpLastIssused(String bpLastIssused)
	{
		_bp_last_issused = bpLastIssused;
	}

	public String getGender()
	{
		return _gender;
	}

	public void setGender(String gender)
	{
		_gender = gender;
	}

	public boolean isPaxSelected()
	{
		return _pax_selected;
	}

	public void setPaxSelected(boolean paxSelected)
	{
		_pax_selected = paxSelected;
	}

	public String getNewSeatNumber()
	{
		return _new_seat_number;
	}

	public void setNewSeatNumber(String newSeatNumber)
	{
		_new_seat_number = newSeatNumber;
	}

	public String getOldSeatNumber()
	{
		return _old_seat_number;
	}

	public void setOldSeatNumber(String oldSeatNumber)
	{
		_old_seat_number = oldSeatNumber;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	/**
	 * The enumeration walks the live Vector, so adding or removing segments while it is in use
	 * changes what it yields.
	 */
	public Enumeration<CAOnwardData> getOnwardDatas()
	{
		return _all_onward_data.elements();
	}

	public int getOnwardDataSize()
	{
		return _all_onward_data.size();
	}

	/**
	 * Stores the given object itself rather than a copy, so the caller's later changes to it show
	 * up here and in later exports.
	 */
	public void addOnwardData(CAOnwardData aOnwardData)
	{
		_all_onward_data.add(aOnwardData);
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index below zero or at or above
	 * getOnwardDataSize(). The returned segment is the stored object, not a copy.
	 */
	public CAOnwardData getOnwardData(int index)
	{
		return _all_onward_data.get(index);
	}

	/**
	 * Shifts every later segment down one index, so a loop that removes by ascending index skips
	 * the entry after each removal.
	 */
	public void removeOnwardData(int index)
	{
		_all_onward_data.remove(index);
	}

	public void cleanOnwardData()
	{
		_all_onward_data.clear();
	}

	@Override
	public String toString()
	{
		// Lists every scalar field and prints the booleans as true or false. The onward segments
		// are not included in this text.
		String str = "";

		str += "\t\t<PaxData>\n";
		str += "\t\t\t<PaxName>" + getPaxName() + "</PaxName>\n";
		str += "\t\t\t<CheckInStatus>" + isCheckInStatus() + "</CheckInStatus>\n";
		str += "\t\t\t<CheckInBy>" + getCheckInBy() + "</CheckInBy>\n";
		str += "\t\t\t<SeatNumber>" + getSeatNumber() + "</SeatNumber>\n";
		str += "\t\t\t<Infant>" + isInfant() + "</Infant>\n";
		str += "\t\t\t<EtktNumber>" + getEtktNumber() + "</EtktNumber>\n";
		str += "\t\t\t<Spml>" + getSpml() + "</Spml>\n";
		str += "\t\t\t<SecNo>" + getSecNo() + "</SecNo>\n";
		str += "\t\t\t<DynaCardId>" + getDynaCardId() + "</DynaCardId>\n";
		str += "\t\t\t<DynaCardType>" + getDynaCardType() + "</DynaCardType>\n";
		str += "\t\t\t<Apis>" + isApis() + "</Apis>\n";
		str += "\t\t\t<BpLastIssused>" + getBpLastIssused() + "</BpLastIssused>\n";
		str += "\t\t\t<Gender>" + getGender() + "</Gender>\n";
		str += "\t\t\t<PaxSelected>" + isPaxSelected() + "</PaxSelected>\n";
		str += "\t\t\t<NewSeatNumber>" + getNewSeatNumber() + "</NewSeatNumber>\n";
		str += "\t\t\t<OldSeatNumber>" + getOldSeatNumber() + "</OldSeatNumber>\n";
		str += "\t\t\t<Description>" + getDescription() + "</Description>\n";
		str += "\t\t</PaxData>\n";

		return str;
	}

	@Override
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeUniString(bout, "[check_in_objs]");

		BinaryUtil.writeUniString(bout, _pax_name);
		// For example, a checked-in passenger writes short 1 here. On import any non-zero short
		// reads as true, so both 1 and 2 come back as true.
		BinaryUtil.writeShort(bout, _check_in_status ? 1 : 0);
		BinaryUtil.writeUniString(bout, _check_in_by);
		BinaryUtil.writeUniString(bout, _seat_number);

		BinaryUtil.writeShort(bout, _infant ? 1 : 0);

		BinaryUtil.writeUniString(bout, _etkt_number);
		BinaryUtil.writeUniString(bout, _spml);
		BinaryUtil.writeUniString(bout, _sec_no);
		BinaryUtil.writeUniString(bout, _dyna_card_id);
		BinaryUtil.writeUniString(bout, _dyna_card_type);

		BinaryUtil.writeShort(bout, _apis ? 1 : 0);

		BinaryUtil.writeUniString(bout, _bp_last_issused);
		BinaryUtil.writeUniString(bout, _gender);

		BinaryUtil.writeShort(bout, _pax_selected ? 1 : 0);

		BinaryUtil.writeUniString(bout, _new_seat_number);
		BinaryUtil.writeUniString(bout, _old_seat_number);
		BinaryUtil.writeUniString(bout, _description);

		// The count comes before the segments so a reader knows how many nested records follow.
		// Each nested record carries its own leading tag.
		BinaryUtil.writeInteger(bout, _all_onward_data.size());
		for(int i = 0; i < _all_onward_data.size(); i++)
		{
			CAOnwardData	onwardData = _all_onward_data.get(i);
			onwardData.exportToBinary(bout);
		}
	}

	@Override
	public void importFromBinary(Buffer aBuffer) throws IOException
	{
		// Reads the leading tag and discards it without comparison; the reads after it must follow
		// the order of exportToBinary exactly.
		aBuffer.readUniString();

		_pax_name = aBuffer.readUniString();
		_check_in_status = (aBuffer.readShort() != 0);
		_check_in_by = aBuffer.readUniString();
		_seat_number = aBuffer.readUniString();

		_infant = (aBuffer.readShort() != 0);

		_etkt_number = aBuffer.readUniString();

		_spml = aBuffer.readUniString();
		_sec_no = aBuffer.readUniString();
		_dyna_card_id = aBuffer.readUniString();
		_dyna_card_type = aBuffer.readUniString();

		_apis = (aBuffer.readShort() != 0);

		_bp_last_issused = aBuffer.readUniString();
		_gender = aBuffer.readUniString();

		_pax_selected = (aBuffer.readShort() != 0);

		_new_seat_number = aBuffer.readUniString();
		_old_seat_number = aBuffer.readUniString();
		_description = aBuffer.readUniString();

		// Clearing before the loop makes an import into an object that already holds segments
		// replace them instead of appending to them. A count of zero or below leaves the list
		// empty, because the loop body never runs.
		int data_size = aBuffer.readInteger();
		_all_onward_data.clear();

		for(int i = 0; i < data_size; i++)
		{
			CAOnwardData	data = new CAOnwardData();
			// Each segment consumes exactly its own tag and seven strings from the shared buffer.
			// That leaves the read position at the next segment, or at whatever follows this
			// passenger.
			data.importFromBinary(aBuffer);
			_all_onward_data.add(data);
		}
	}

	@Override
	public void importFromBinary(InputStream bin) throws IOException
	{
		// Mirrors the Buffer overload step for step but reads from the stream.
		BinaryUtil.readUniString(bin);

		_pax_name = BinaryUtil.readUniString(bin);
		_check_in_status = (BinaryUtil.readShort(bin) != 0);
		_check_in_by = BinaryUtil.readUniString(bin);
		_seat_number = BinaryUtil.readUniString(bin);

		_infant = (BinaryUtil.readShort(bin) != 0);

		_etkt_number = BinaryUtil.readUniString(bin);

		_spml = BinaryUtil.readUniString(bin);
		_sec_no = BinaryUtil.readUniString(bin);
		_dyna_card_id = BinaryUtil.readUniString(bin);
		_dyna_card_type = BinaryUtil.readUniString(bin);

		_apis = (BinaryUtil.readShort(bin) != 0);

		_bp_last_issused = BinaryUtil.readUniString(bin);
		_gender = BinaryUtil.readUniString(bin);

		_pax_selected = (BinaryUtil.readShort(bin) != 0);

		_new_seat_number = BinaryUtil.readUniString(bin);
		_old_seat_number = BinaryUtil.readUniString(bin);
		_description = BinaryUtil.readUniString(bin);

		// Follows the same clear-then-fill rule as the Buffer overload. If a read throws partway
		// through, every field read before it has already been replaced, and the list holds only
		// the segments completed so far.
		int data_size = BinaryUtil.readInteger(bin);
		_all_onward_data.clear();

		for(int i = 0; i < data_size; i++)
		{
			CAOnwardData	data = new CAOnwardData();
			data.importFromBinary(bin);
			_all_onward_data.add(data);
		}
	}
}
