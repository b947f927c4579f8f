package com.norretix.util.datastore;

import imu.java.io.Serializable;

/**
 * This class shows a general GenericDTO Key which represents a unique key.
 */
public interface PKIntr extends Serializable{
	
}
