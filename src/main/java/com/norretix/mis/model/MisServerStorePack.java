package com.norretix.mis.model;

import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.Logger;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.io.Serializable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MisServerStorePack implements Serializable {
	// Properties
	private Vector _profiles = null;
	private String _domain = null;
	private byte[] _hash = null;
	private String _lastConnectedName = null;
	private int _lastConnectedPort = 0;

	public MisServerStorePack() {
		_profiles = new Vector();
		_domain = "0.0.0.0:0";
		_hash = new byte[16];
		_lastConnectedName = "0.0.0.0";
		_lastConnectedPort = 0;
	}

	/**
	 * Restores the constructor defaults under the lock, so readers never see a mix of old and
	 * reset fields.
	 */
	public void clear() {
		synchronized (this) {
			_profiles = new Vector();
			_domain = "0.0.0.0:0";
			_hash = new byte[16];
			_lastConnectedName = "0.0.0.0";
			_lastConnectedPort = 0;
		}
	}

	public void setDomain(String aDomain) {
		synchronized (this) {
			_domain = aDomain;
		}
	}

	public String getDomain() {
		synchronized (this) {
			return _domain;
		}
	}

	/**
	 * Copies exactly 16 bytes into the existing array, so aHash must hold at least 16.
	 */
	public void setHash(byte[] aHash) {
		synchronized (this) {
			System.arraycopy(aHash, 0, _hash, 0, 16);
		}
	}

	public byte[] getHash() {
		final byte[] hash = new byte[16];
		synchronized (this) {
			System.arraycopy(_hash, 0, hash, 0, 16);
		}
		return hash;
	}

	/**
	 * Replaces the whole list and logs each profile as it is added.
	 */
	public void setServerProfiles(MisServerProfile[] aProfiles) {
		synchronized (this) {
			_profiles.removeAllElements();
			for (int idx = 0; idx < aProfiles.length; ++idx) {
				Logger.instance().logOut("Server URI(" + idx + "): \"" + aProfiles[idx].toString() + "\"");
				_profiles.addElement(aProfiles[idx]);
			}
		}
	}

	/**
	 * Returns a snapshot array, so later changes to the list do not affect it; the profile objects
	 * themselves are shared.
	 */
	public MisServerProfile[] getServerProfiles() {
		synchronized (this) {
			final MisServerProfile[] profiles = new MisServerProfile[_profiles.size()];
			int idx = 0;
			Enumeration iter = _profiles.elements();
			while (iter.hasMoreElements()) {
				profiles[idx] = (MisServerProfile)iter.nextElement();
				++idx;
			}
			return profiles;
		}
	}

	public void setLastConnectedName(String aLastConnectedName) {
		synchronized (this) {
			_lastConnectedName = aLastConnectedName;
		}
	}

	public String getLastConnectedName() {
		synchronized (this) {
			return _lastConnectedName;
		}
	}

	public void setLastConnectedPort(int aLastConnectedPort) {
		synchronized (this) {
			_lastConnectedPort = aLastConnectedPort;
		}
	}

	public int getLastConnectedPort() {
		synchronized (this) {
			return _lastConnectedPort;
		}
	}

	@Override
	public void writeObject(ObjectOutputStream out) throws IOException {
		synchronized (this) {
			// Domain bytes pass through DataCodec.encode before writeUTF, and readObject reverses
			// this with DataCodec.decode.
			out.writeUTF( new String(DataCodec.encode(getDomain().getBytes())) );
			out.write(getHash(), 0, 16);
			out.writeInt(_profiles.size());
			final Enumeration iter = _profiles.elements();
			while (iter.hasMoreElements()) {
				out.writeObject(iter.nextElement());
			}
			out.writeUTF( new String(DataCodec.encode(getLastConnectedName().getBytes())) );
			out.writeInt(getLastConnectedPort());
		}
	}

	/**
	 * Reads fields in the order writeObject writes them. It fills the existing _hash array and
	 * reuses _profiles in place.
	 */
	@Override
	public void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		synchronized (this) {
			_domain = new String( DataCodec.decode(in.readUTF().getBytes()) );
			in.read(_hash);
			final int size = in.readInt();
			_profiles.removeAllElements();
			for (int idx = 0; idx < size; ++idx) {
				_profiles.addElement(in.readObject());
			}
			_lastConnectedName = new String( DataCodec.decode(in.readUTF().getBytes()) );
			_lastConnectedPort = in.readInt();
		}
	}
}
