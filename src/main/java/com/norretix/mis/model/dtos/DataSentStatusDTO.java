package com.norretix.mis.model.dtos;

import com.norretix.util.basic.DataCodec;
import com.norretix.util.datastore.DTOIntr;
import com.norretix.util.datastore.PKIntr;
import com.norretix.mis.service.MessageTypeDefs;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;

import java.io.IOException;

/**
 * 보낸 메세지의 첨부파일 관련 정보가 담겨올 수 있는 DTO.
 */
public class DataSentStatusDTO implements DTOIntr {

	private static final long serialVersionUID = 1L;

	/**
	 * The uuid is the identity used by getPrimaryKey and hashCode; equals still compares all six
	 * fields.
	 */
	private String _uuid = "";
	/**
	 * Defaults to 5 until set, the same as DataReceivedStatusDTO.
	 */
	private int _msgType = MessageTypeDefs.UNKNOWN_MSG;
	private String _receiver = "";
	private String _msgName = "";
	private String _fileName = "";
	private String _checked = "";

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
	 * gets message type(command type).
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
		// Only the exact string "T" counts as checked; the empty default gives false.
		return _checked.equals("T");
	}

	/**
	 * returns DataSentStatusPK which corresponded with this DTO
	 */
	public PKIntr getPrimaryKey() {
		return new DataSentStatusPK(_uuid);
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

		// Only the six column names below are recognized; others give false. value must not be
		// null. msg_type needs an Integer or the cast throws. String columns compare against
		// value.toString().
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
														: false;
	}

	/**
	 * compares two DataSentStatusDTO.
	 * 
	 * @param comparee
	 *            DTOIntr.
	 */
	public int compare(DTOIntr comparee, String orderby, String orderby_method) {
		// An unknown orderby leaves res at 0, so every pair compares as equal. comparee must be a
		// DataSentStatusDTO or the cast throws ClassCastException.
		int res = 0;
		DataSentStatusDTO comparee_dto = (DataSentStatusDTO) comparee;

		if (orderby.equals("uuid"))
			res = getUUID().compareTo(comparee_dto.getUUID());
		if (orderby.equals("msg_type"))
			if (getMsgType() > comparee_dto.getMsgType())
				res = 1;
			else if (getMsgType() < comparee_dto.getMsgType())
				res = -1;
			else
				res = 0;
		// String columns sort lexicographically, so "10" comes before "9".
		if (orderby.equals("receiver"))
			res = getReceiver().compareTo(comparee_dto.getReceiver());
		if (orderby.equals("msg_name"))
			res = getMsgName().compareTo(comparee_dto.getMsgName());
		if (orderby.equals("file_name"))
			res = getFileName().compareTo(comparee_dto.getFileName());
		if (orderby.equals("checked"))
			res = getChecked().compareTo(comparee_dto.getChecked());

		// reverse.
		if (orderby_method.equals("asc"))
			res = -res;

		// The result is negated only when orderby_method is exactly "asc"; any other value keeps
		// the natural order.
		return res;
	}

	/**
	 * clones this DataSentStatusDTO.
	 * 
	 * @return Object
	 */
	public Object clone() {

		// All six fields are copied into a new instance; sharing the immutable Strings is
		// harmless.
		DataSentStatusDTO clone = new DataSentStatusDTO();

		clone.setUUID(getUUID());
		clone.setMsgType(getMsgType());
		clone.setReceiver(getReceiver());
		clone.setMsgName(getMsgName());
		clone.setFileName(getFileName());
		clone.setChecked(getChecked());

		return clone;
	}

	/**
	 * returns true when a DTO's primary key and content are same to this dto's
	 * object.
	 * 
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		boolean res = false;
		if (obj instanceof DataSentStatusDTO) {
			DataSentStatusDTO dto = (DataSentStatusDTO) obj;
			if (_uuid.equals(dto.getUUID()) && _msgType == dto.getMsgType()
					&& _receiver.equals(dto.getReceiver())
					&& _msgName.equals(dto.getMsgName())
					&& _fileName.equals(dto.getFileName())
					&& _checked.equals(dto.getChecked()))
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
		String str = "";
		str += "\n(DTO)\n[\n";
		str += "uuid         = \"" + getUUID() + "\"\n";
		str += "receiver     = \"" + getReceiver() + "\"\n";
		str += "message type = \"" + getMsgType() + "\"\n";
		str += "message name = \"" + getMsgName() + "\"\n";
		str += "file name    = \"" + getFileName() + "\"\n";
		str += "checked      = \"" + getChecked() + "\"\n";

		str += "]\n";

		return str;
	}

	/**
	 * returns dto's hashCode.
	 * 
	 * @return int.
	 */
	public int hashCode() {
		// Only the uuid is hashed. This is consistent with equals because equal DTOs always share
		// a uuid.
		return this.getUUID().hashCode();
	}

	/**
	 * writes dto's attributes in binary-form.
	 * 
	 * @param out
	 *            ObjectOutputStream
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {
		// This order is the stream format that readObject must mirror. It holds six fields, fewer
		// than DataReceivedStatusDTO, so one class's stream cannot be read as the other.
		out.writeUTF(new String(DataCodec.encode(getUUID().getBytes())));
		out.writeInt(getMsgType());
		out.writeUTF(new String(DataCodec.encode(getReceiver().getBytes())));
		out.writeUTF(new String(DataCodec.encode(getMsgName().getBytes())));
		out.writeUTF(new String(DataCodec.encode(getFileName().getBytes())));
		out.writeUTF(new String(DataCodec.encode(getChecked().getBytes())));
	}

	/**
	 * reconstructs dto's attributes object from binary
	 * 
	 * @param in
	 *            ObjectInputStream.
	 */
	public void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Same order and types as writeObject; a change on one side must be made on the other.
		_uuid = new String(DataCodec.decode(in.readUTF().getBytes()));
		_msgType = in.readInt();
		_receiver = new String(DataCodec.decode(in.readUTF().getBytes()));
		_msgName = new String(DataCodec.decode(in.readUTF().getBytes()));
		_fileName = new String(DataCodec.decode(in.readUTF().getBytes()));
		_checked = new String(DataCodec.decode(in.readUTF().getBytes()));
	}
}
