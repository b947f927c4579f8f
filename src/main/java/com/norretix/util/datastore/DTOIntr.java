package com.norretix.util.datastore;

import imu.java.io.Serializable;

/**
 * This class shows a general GenericDTO based on which data handling
 * operation support data handling
 * 
 */
public interface DTOIntr extends Serializable {
	/**
	 * Get the primary key that corresponds to this object.
	 */
	public PKIntr getPrimaryKey();

	
	public boolean hasSameValue(String fieldName, Object fieldValue);


	public int compare(DTOIntr o, String sortFieldName, String sortOrder);
	
	/**
	 * Cloning according to Java standard
	 */
	public Object clone();
}
