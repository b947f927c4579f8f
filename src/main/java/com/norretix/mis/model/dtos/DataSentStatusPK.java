package com.norretix.mis.model.dtos;

import com.norretix.util.basic.DataCodec;
import com.norretix.util.datastore.PKIntr;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;

import java.io.IOException;

/**
 * 보낸 데이터의 기본키.
 */
public class DataSentStatusPK implements PKIntr {

	private static final long serialVersionUID = 1L;
	/**
	 * Null after the no-arg constructor until setUUID is called. equals, hashCode and writeObject
	 * need it set.
	 */
	private String _uuid;

	/**
	 * default-constructor.
	 */
	public DataSentStatusPK() {
		_uuid = null;
	}

	/**
	 * constructor with uuid.
	 * 
	 * @param uuid
	 */
	public DataSentStatusPK(String uuid) {
		_uuid = uuid;
	}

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
	 * returns true when a primary key and content are same to this obj.
	 * 
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DataSentStatusPK))
			return false;
		else {
			DataSentStatusPK pk = (DataSentStatusPK) obj;
			// Compares the uuid only. A null uuid on the argument gives false, while a null uuid
			// on this object throws NullPointerException.
			return (this.getUUID().equals(pk.getUUID()));
		}
	}

	/**
	 * returns its detailed contents as a string.
	 * 
	 * @return String
	 */
	public String toString() {
		String str = "";
		str += "\n(PK)\n[\n";
		str += "uuid = \"" + getUUID() + "\"\n";
		str += "]\n";

		return str;
	}

	/**
	 * returns pk's hashCode.
	 * 
	 * @return int
	 */
	public int hashCode() {
		// Hashes the uuid alone, matching equals; this throws NullPointerException when the uuid
		// is null.
		return this.getUUID().hashCode();
	}

	/**
	 * writes pk's attributes in binary-form.
	 * 
	 * @param out
	 *            ObjectOutputStream
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(new String(DataCodec.encode(getUUID().getBytes())));
	}

	/**
	 * reconstructs pk's attributes object from binary.
	 * 
	 * @param in
	 *            ObjectInputStream.
	 */
	public void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Reads back the single field that writeObject wrote, passing it through DataCodec.decode.
		_uuid = new String(DataCodec.decode(in.readUTF().getBytes()));
	}
}
