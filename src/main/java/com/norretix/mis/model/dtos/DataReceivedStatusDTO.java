package com.norretix.mis.model.dtos;

import com.norretix.lang.Priority;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.datastore.DTOIntr;
import com.norretix.util.datastore.PKIntr;
import com.norretix.mis.service.MessageTypeDefs;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;

import java.io.IOException;

/**
 * This DTO can contain a received-message(in contrast with a sent-message)
 * attached file's download-information.
 * 
 * 이 DTO에는 수신된 메세지(보낸 메세지와 대조되는 의미)의 첨부파일 다운로드 관련 정보가 담겨올 수 있다.
 */
public class DataReceivedStatusDTO implements DTOIntr {

	/**
	 * The uuid is this record's identity. getPrimaryKey and hashCode use only the uuid, while
	 * equals compares every field.
	 */
	private static final long serialVersionUID = 1L;

	private String _uuid = "";
	/**
	 * Defaults to 5 until setMsgType is called; DataSentStatusDTO starts from the same value.
	 */
	private int _msgType = MessageTypeDefs.UNKNOWN_MSG;
	private String _receiver = "";
	private String _msgName = "";
	private String _fileName = "";
	private String _checked = "";
	private String _clientNoticed = "";
	private int _clientNoticedCount = 0;
	private String _downloadPath = "";
	private long _attachedFileLength = 0L;
	/**
	 * Starts as the string form of a default Priority. compare and hasSameValue treat it as plain
	 * text.
	 */
	private String _priority = new Priority().toString();

	/**
	 * sets uuid
	 */
	public void setUUID(String attr) {
		_uuid = attr;
	}

	/**
	 * gets uuid
	 * 
	 * @return String
	 */
	public String getUUID() {
		return _uuid;
	}

	/**
	 * sets message type(command type)
	 */
	public void setMsgType(int attr) {
		_msgType = attr;
	}

	/**
	 * gets message type(command type)
	 * 
	 * @return int
	 */
	public int getMsgType() {
		return _msgType;
	}

	/**
	 * sets receiver
	 */
	public void setReceiver(String attr) {
		_receiver = attr;
	}

	/**
	 * gets receiver
	 * 
	 * @return String
	 */
	public String getReceiver() {
		return _receiver;
	}

	/**
	 * sets message name
	 */
	public void setMsgName(String attr) {
		_msgName = attr;
	}

	/**
	 * gets message name
	 * 
	 * @return String
	 */
	public String getMsgName() {
		return _msgName;
	}

	/**
	 * sets file name
	 */
	public void setFileName(String attr) {
		_fileName = attr;
	}

	/**
	 * gets file name
	 * 
	 * @return String
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * sets checked message
	 */
	public void setChecked(String attr) {
		_checked = attr;
	}

	/**
	 * gets checked message
	 * 
	 * @return String
	 */
	public String getChecked() {
		return _checked;
	}

	/**
	 * checks whether a message is checked or not
	 * 
	 * @return boolean
	 */
	public boolean isChecked() {
		// Only the exact string "T" counts as checked; "t", "Y" and the empty default all give
		// false.
		return _checked.equals("T");
	}

	/**
	 * sets clientNoticed message
	 */
	public void setClientNoticed(String attr) {
		_clientNoticed = attr;
	}

	/**
	 * gets client noticed message.
	 * 
	 * @return String
	 */
	public String getClientNoticed() {
		return _clientNoticed;
	}

	/**
	 * checks whether a message is client-noticed or not
	 * 
	 * @return boolean
	 */
	public boolean isClientNoticed() {
		// Same rule as isChecked: only an exact "T" gives true.
		return _clientNoticed.equals("T");
	}

	/**
	 * sets client_noticed_count.
	 */
	public void setClientNoticedCount(int count) {
		this._clientNoticedCount = count;
	}

	/**
	 * gets client_noticed_count.
	 * 
	 * @return int
	 */
	public int getClientNoticedCount() {
		return _clientNoticedCount;
	}

	/**
	 * sets download path
	 */
	public void setDownloadPath(String attr) {
		_downloadPath = attr;
	}

	/**
	 * gets download path
	 * 
	 * @return String
	 */
	public String getDownloadPath() {
		return _downloadPath;
	}

	/**
	 * sets attached file length
	 */
	public void setAttachedFileLength(long attr) {
		_attachedFileLength = attr;
	}

	/**
	 * gets attached file length
	 * 
	 * @return long
	 */
	public long getAttachedFileLength() {
		return _attachedFileLength;
	}

	/**
	 * sets priority
	 */
	public void setPriority(String attr) {
		_priority = attr;
	}

	/**
	 * gets priority
	 * 
	 * @return String
	 */
	public String getPriority() {
		return _priority;
	}

	/**
	 * returns DataReceivedStatusPK which corresponded with this DTO.
	 */
	public PKIntr getPrimaryKey() {
		// The key carries only the uuid, so two DTOs with the same uuid but different content give
		// equal keys.
		return new DataReceivedStatusPK(_uuid);
	}

	/**
	 * tells that whether a particular column has a same value with a
	 * given-value in this DTO or not.
	 * 
	 * @param name
	 *            column's name.
	 * @param value
	 *            corresponded value with the name variable.
	 * @return boolean
	 */
	public boolean hasSameValue(String name, Object value) {

		// Only the snake_case column names below are recognized; any other name gives false. value
		// must not be null. msg_type and client_noticed_count need an Integer and
		// attached_file_length a Long, or the cast throws ClassCastException. String columns
		// compare against value.toString(), so an Integer 5 matches "5".
		return name.equals("uuid") ? _uuid.equals(value.toString())
				: name.equals("msg_type") ? _msgType == ((Integer) value)
						.intValue()
						: name.equals("receiver") ? _receiver.equals(value
								.toString())
								: name.equals("msg_name") ? _msgName.equals(value
										.toString())
										: name.equals("file_name") ? _fileName
												.equals(value.toString())
												: name.equals("checked") ? _checked
														.equals(value.toString())
														: name
																.equals("client_noticed") ? _clientNoticed
																.equals(value.toString())
																: name
																		.equals("client_noticed_count") ? _clientNoticedCount == ((Integer) value)
																		.intValue()
																		: name
																				.equals("download_path") ? _downloadPath
																				.equals(value.toString())
																				: name
																						.equals("attached_file_length") ? _attachedFileLength == ((Long) value)
																						.longValue()
																						: name
																								.equals("priority") ? _priority
																								.equals(value
																										.toString())
																								: false;
	}

	/**
	 * compares two DataReceivedStatusDTO.
	 * 
	 * @param comparee
	 *            DTOIntr.
	 */
	public int compare(DTOIntr comparee, String orderby, String orderby_method) {
		// An orderby that matches no column leaves res at 0, so every pair compares as equal.
		// comparee must be a DataReceivedStatusDTO or the cast throws ClassCastException.
		int res = 0;
		DataReceivedStatusDTO comparee_dto = (DataReceivedStatusDTO) comparee;

		if (orderby.equals("uuid"))
			res = getUUID().compareTo(comparee_dto.getUUID());
		if (orderby.equals("msg_type"))
			if (getMsgType() > comparee_dto.getMsgType())
				res = 1;
			else if (getMsgType() < comparee_dto.getMsgType())
				res = -1;
			else
				res = 0;
		// String columns use String.compareTo, which is lexicographic: "10" sorts before "9".
		if (orderby.equals("receiver"))
			res = getReceiver().compareTo(comparee_dto.getReceiver());
		if (orderby.equals("msg_name"))
			res = getMsgName().compareTo(comparee_dto.getMsgName());
		if (orderby.equals("file_name"))
			res = getFileName().compareTo(comparee_dto.getFileName());
		if (orderby.equals("checked"))
			res = getChecked().compareTo(comparee_dto.getChecked());
		if (orderby.equals("client_noticed"))
			res = getClientNoticed().compareTo(comparee_dto.getClientNoticed());
		if (orderby.equals("client_noticed_count"))
			if (getClientNoticedCount() > comparee_dto.getClientNoticedCount())
				res = 1;
			else if (getClientNoticedCount() < comparee_dto
					.getClientNoticedCount())
				res = -1;
			else
				res = 0;
		if (orderby.equals("download_path"))
			res = getDownloadPath().compareTo(comparee_dto.getDownloadPath());
		// Branches instead of subtraction keep the sign right for long lengths. For example,
		// 3000000000 minus 0 cast to int would be -1294967296.
		if (orderby.equals("attached_file_length"))
			if (getAttachedFileLength() > comparee_dto.getAttachedFileLength())
				res = 1;
			else if (getAttachedFileLength() < comparee_dto
					.getAttachedFileLength())
				res = -1;
			else
				res = 0;
		if (orderby.equals("priority"))
			res = getPriority().compareTo(comparee_dto.getPriority());

		// reverse.
		if (orderby_method.equals("asc"))
			res = -res;

		// The sign was negated above only when orderby_method is exactly "asc"; any other value
		// keeps the compareTo or numeric order.
		return res;
	}

	/**
	 * clones this DataReceivedStatusDTO.
	 * 
	 * @return Object.
	 */
	public Object clone() {

		// A fresh instance with every field copied. Strings are immutable, so sharing their
		// references does not tie the clone to this object.
		DataReceivedStatusDTO clone = new DataReceivedStatusDTO();

		clone.setUUID(this.getUUID());
		clone.setMsgType(this.getMsgType());
		clone.setReceiver(this.getReceiver());
		clone.setMsgName(this.getMsgName());
		clone.setFileName(this.getFileName());
		clone.setChecked(this.getChecked());
		clone.setClientNoticed(this.getClientNoticed());
		clone.setClientNoticedCount(this.getClientNoticedCount());
		clone.setDownloadPath(this.getDownloadPath());
		clone.setAttachedFileLength(this.getAttachedFileLength());
		clone.setPriority(this.getPriority());

		return clone;
	}

	/**
	 * returns true when a DTO's primary key and content are same to this dto's
	 * object.
	 * 
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		boolean res = false;
		if (obj instanceof DataReceivedStatusDTO) {
			DataReceivedStatusDTO dto = (DataReceivedStatusDTO) obj;
			// Every field must match. Equal DTOs therefore always share a uuid, which keeps the
			// uuid-only hashCode consistent with this method.
			if (this._uuid.equals(dto.getUUID())
					&& this._msgType == dto.getMsgType()
					&& this._receiver.equals(dto.getReceiver())
					&& this._msgName.equals(dto.getMsgName())
					&& this._fileName.equals(dto.getFileName())
					&& this._checked.equals(dto.getChecked())
					&& this._clientNoticed.equals(dto.getClientNoticed())
					&& this._clientNoticedCount == dto
							.getClientNoticedCount()
					&& this._downloadPath.equals(dto.getDownloadPath())
					&& this._attachedFileLength == dto
							.getAttachedFileLength()
					&& this._priority.equals(dto.getPriority()))
				res = true;
		}
		return res;
	}

	/**
	 * returns its detailed contents as a string.
	 * 
	 * @return String
	 */
	public String toString() {
		// Lines follow display order, not the field or stream order.
		String str = "";
		str += "\n(DTO)\n[\n";
		str += "uuid                 = \"" + getUUID() + "\"\n";
		str += "receiver             = \"" + getReceiver() + "\"\n";
		str += "message type         = \"" + getMsgType() + "\"\n";
		str += "message name         = \"" + getMsgName() + "\"\n";
		str += "file name            = \"" + getFileName() + "\"\n";
		str += "download path        = \"" + getDownloadPath() + "\"\n";
		str += "attached file length = \"" + getAttachedFileLength() + "\"\n";
		str += "priority             = \"" + getPriority() + "\"\n";
		str += "checked              = \"" + getChecked() + "\"\n";
		str += "client noticed       = \"" + getClientNoticed() + "\"\n";
		str += "client noticed count = \"" + getClientNoticedCount() + "\"\n";
		str += "]\n";

		return str;
	}

	/**
	 * returns dto's hashCode.
	 * 
	 * @return int
	 */
	public int hashCode() {
		// Only the uuid is hashed, so DTOs that differ only in other fields land in the same
		// bucket. _uuid must not be null here.
		return this.getUUID().hashCode();
	}

	/**
	 * writes dto's attributes in binary-form.
	 * 
	 * @param out
	 *            ObjectOutputStream
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {
		// This write order is the stream format. readObject must read the same eleven fields in
		// the same order with matching readUTF/readInt/readLong calls, or every later field is
		// misread. Each String is turned into bytes with getBytes() in the platform default
		// charset before DataCodec.encode.
		out.writeUTF(new String(DataCodec.encode(getUUID().getBytes())));
		out.writeInt(getMsgType());
		out.writeUTF(new String(DataCodec.encode(getReceiver().getBytes())));
		out.writeUTF(new String(DataCodec.encode(getMsgName().getBytes())));
		out.writeUTF(new String(DataCodec.encode(getFileName().getBytes())));
		out.writeUTF(new String(DataCodec.encode(getChecked().getBytes())));
		out
				.writeUTF(new String(DataCodec
						.encode(getClientNoticed().getBytes())));
		out.writeInt(getClientNoticedCount());
		out
				.writeUTF(new String(DataCodec
						.encode(getDownloadPath().getBytes())));
		out.writeLong(getAttachedFileLength());
		out.writeUTF(new String(DataCodec.encode(getPriority().getBytes())));
	}

	/**
	 * reconstructs dto's attributes object from binary
	 * 
	 * @param in
	 *            ObjectInputStream.
	 */
	public void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Mirrors writeObject field for field; a field added there must be read here at the same
		// position.
		_uuid = new String(DataCodec.decode(in.readUTF().getBytes()));
		_msgType = in.readInt();
		_receiver = new String(DataCodec.decode(in.readUTF().getBytes()));
		_msgName = new String(DataCodec.decode(in.readUTF().getBytes()));
		_fileName = new String(DataCodec.decode(in.readUTF().getBytes()));
		_checked = new String(DataCodec.decode(in.readUTF().getBytes()));
		_clientNoticed = new String(DataCodec.decode(in.readUTF().getBytes()));
		_clientNoticedCount = in.readInt();
		_downloadPath = new String(DataCodec.decode(in.readUTF().getBytes()));
		_attachedFileLength = in.readLong();
		_priority = new String(DataCodec.decode(in.readUTF().getBytes()));
	}
}
