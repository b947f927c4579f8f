/*
 * Holds the subscription names in ascending, duplicate-free order, together with a 16-byte digest,
 * under its own lock. Its writeObject and readObject define the byte layout that
 * MisSubscriptionStore puts in storage: hash bytes, a count, then each name encoded through
 * DataCodec and written with writeUTF.
 */
package com.norretix.mis.model;

import com.norretix.util.basic.DataCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.io.Serializable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/*
 * To be able to do the data conversion between persistent store and this structure
 */
public class MisSubscriptionStorePack implements Serializable {
	
	// Sorted list of MIS subscriptions (the mis_subscription_table)
	private Vector _subscriptions = null;
	private byte[] _hash = null;
	
	/**
	 * The 16-byte hash array is fixed in size, and setHash and getHash always copy exactly 16
	 * bytes.
	 */
	public MisSubscriptionStorePack() {
		_subscriptions = new Vector();
		_hash = new byte[16];
	}
	
	public void clear() {
		synchronized (this) {
			_subscriptions = new Vector();
			_hash = new byte[16];
		}
	}
	
	/**
	 * Trims the name, skips it if already present, and inserts it before the first larger entry by
	 * compareTo, e.g. " b " into ["a","c"] lands at index 1.
	 */
	public void addSubscription(String aSubscription) {
		synchronized (this) {
			String s = aSubscription.trim();
			if ( _subscriptions.indexOf(s) < 0 ) {
				int idx = 0;
				int insert_at = -1;
				for (Enumeration iter = _subscriptions.elements() ; iter.hasMoreElements() ;) {
					String ss = (String)iter.nextElement();
					if ( s.compareTo(ss) < 0 ) {
						insert_at = idx;
						break;
					}
					idx++;
				}
				if ( insert_at >= 0 ) {
					_subscriptions.insertElementAt(s, insert_at);
				}
				else {
					_subscriptions.addElement(s);
				}
			}
		}
	}
	
	/**
	 * Removal needs an exact match after trimming, so " a " removes "a".
	 */
	public void delSubscription(String aSubscription) {
		synchronized (this) {
			String s = aSubscription.trim();
			if ( _subscriptions.indexOf(s) >= 0 ) {
				int idx = 0;
				int found_at = -1;
				for (Enumeration iter = _subscriptions.elements(); iter.hasMoreElements();) {
					String ss = (String)iter.nextElement();
					if ( s.equals(ss) ) {
						found_at = idx;
						break;
					}
					idx++;
				}
				if ( found_at >= 0 ) {
					_subscriptions.removeElementAt(found_at);
				}
			}
		}
	}
	
	/**
	 * Returns a new array, so callers can't alter the stored list through it.
	 */
	public String[] getSubscriptions() {
		synchronized (this) {
			String[] subscriptions = new String[_subscriptions.size()];
			// Copy element from vector to string array
			int idx = 0;
			for (Enumeration iter = _subscriptions.elements(); iter.hasMoreElements();) {
				subscriptions[idx] = (String)iter.nextElement();
				idx++;
			}
			return subscriptions;
		}
	}
	
	public void setHash(byte[] aHash) {
		synchronized (this) {
			System.arraycopy(aHash, 0, _hash, 0, 16);
		}
	}
	
	/**
	 * Copies out under the lock so callers never share the internal array.
	 */
	public byte[] getHash() {
		byte[] hash = new byte[16];
		synchronized (this) {
			System.arraycopy(_hash, 0, hash, 0, 16);
		}
		return hash;
	}
	
	@Override
	public void writeObject(ObjectOutputStream out) throws IOException {
		synchronized (this) {
			out.write(getHash(), 0, 16);
			out.writeInt(_subscriptions.size());
			for (Enumeration iter = _subscriptions.elements(); iter.hasMoreElements();) {
				String subscription = (String)iter.nextElement();
				byte[] data = subscription.getBytes();
				out.writeUTF(new String(DataCodec.encode(data)));
			}
		}
	}
	
	@Override
	public void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		synchronized (this) {
			// Mirrors writeObject, reading the hash into the existing array and replacing the list
			// contents.
			in.read(_hash);

			int size = in.readInt();
			_subscriptions.removeAllElements();
			for (int idx = 0; idx < size; idx++) {
				String subscription = new String(DataCodec.decode(in.readUTF().getBytes()));
				_subscriptions.addElement(subscription);
			}
		}
	}
}
