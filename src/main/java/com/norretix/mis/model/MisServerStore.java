/*
 * Keeps one process-wide copy of the server cluster table (domain, server profiles, 16-byte hash,
 * last connected host and port) and persists it as a single record in the "runtime_store" record
 * store. The constructor finds that record through MisStoreNameFilter, checks its UTF8 name header
 * and deserializes the rest into a MisServerStorePack, falling back to a default pack on any
 * failure. updateStore merges the arguments it is given into the pack, writes or overwrites the
 * record in the same layout, then reads it back to confirm it still loads.
 * parseServerProfilesFromBinary turns newline-separated "public,private,port" lines into profile
 * pairs and appends the stored domain server.
 */
package com.norretix.mis.model;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.storage.rms.RecordEnumeration;
import com.norretix.storage.rms.RecordStore;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.RdsAccess;
import com.norretix.util.basic.ReflectionAccess;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MisServerStore {
	// Singleton instance
	private static MisServerStore _instance = null;

	/**
	 * Lazily creates the single instance; synchronized so two concurrent first calls cannot both
	 * run the loading constructor.
	 */
	public static synchronized MisServerStore instance() {
		if (_instance == null) {
			_instance = new MisServerStore();
		}
		return _instance;
	}

	// Properties
	private MisServerStorePack _pack = null;

	/**
	 * Protected so normal callers go through instance(), and the record is loaded only once per
	 * process.
	 */
	protected MisServerStore() {
		_pack = null;

		RecordStore store = null;
		RecordEnumeration enu = null;
		ByteArrayInputStream inp_bin = null;

		try {
			final String rds_name = "runtime_store";
			final String store_name = "mis_cluster_table";
			store = RdsAccess.openRecordStore(rds_name);
			// Records are matched on their meta info, which updateStore sets to the store name;
			// only the first match is read.
			enu = RdsAccess.enumerateRecords(store, new MisStoreNameFilter(store_name), null);
			if (enu.hasNextElement()) {
				final byte[] array = RdsAccess.nextRecord(enu);

				inp_bin = new ByteArrayInputStream(array);
				// The record starts with the store name written by updateStore, and checking it
				// keeps bytes from some other record from being deserialized as a pack.
				final String loaded_name = DataExchange.readProperty(inp_bin, "UTF8", true);

				if (!store_name.equals(loaded_name)) {
					throw new Exception("Loaded a incorrect record");
				}

				// Whatever follows the name header is the serialized pack, rebuilt through
				// MisServerStorePack.readObject.
				_pack = (MisServerStorePack)ReflectionAccess.loadObjectFromInputStream(inp_bin);
			}
		} catch (ClassNotFoundException e) {
			_pack = null;
			final String warning
				= "Failed to load the stored mis_cluster_table info. (Can't recover to Java Object)";
			Logger.instance().logWarning(getClass(), warning);
		} catch (Throwable e) {
			_pack = null;
			final String warning
				= "Failed to load the stored mis_cluster_table info. (" + e.getMessage() + ")";
			Logger.instance().logWarning(getClass(), warning);
		} finally {
			// Cleanup runs on success and failure alike, and the enumeration is destroyed before
			// its store is closed.
			if (enu != null) {
				enu.destroy();
			}

			// Close failures are ignored
			try {
				QcHelp.safeCloseInputStream(inp_bin);// Object deserialize stream
			} catch (Exception e) {}
			try {
				RdsAccess.safeCloseRecordStore(store);// RDS stream
			} catch (Exception e) {}
		}

		// A missing or unreadable record leaves the defaults in place, so the getters never see a
		// null pack.
		if (_pack == null) _pack = new MisServerStorePack();
	}

	/**
	 * Resets the in-memory values first; the all-null and zero arguments then merge nothing, so
	 * the default pack is what gets written.
	 */
	public void clearStore() throws CheckedExceptionBox {
		_pack.clear();
		updateStore(null, null, null, null, 0);
	}

	public synchronized void updateStore(
		String aDomain,
		MisServerProfile[] aProfiles,
		byte[] aHash,
		String aLastConnectedName,
		int aLastConnectedPort
	) throws CheckedExceptionBox {
		if (aDomain != null)
			_pack.setDomain( aDomain.trim().equals("") ? _pack.getDomain() : aDomain.trim() );
		if (aProfiles != null)
			_pack.setServerProfiles(aProfiles);
		if (aHash != null)
			_pack.setHash(aHash);
		if (aLastConnectedName != null)
			_pack.setLastConnectedName(
				aLastConnectedName.trim().equals("") ? _pack.getLastConnectedName() : aLastConnectedName.trim()
			);
		if (aLastConnectedPort > 0)
			_pack.setLastConnectedPort(aLastConnectedPort);

		ByteArrayInputStream inp_bin = null;
		ByteArrayOutputStream out_bin = null;
		ObjectOutputStream out_obj = null;
		RecordStore store = null;
		RecordEnumeration enu = null;
		CheckedExceptionBox except = null;

		try {
			final String rds_name = "runtime_store";
			final String store_name = "mis_cluster_table";
			out_bin = new ByteArrayOutputStream();
			out_obj = new ObjectOutputStream(out_bin);
			store = RdsAccess.openRecordStore(rds_name);
			enu = RdsAccess.enumerateRecords(store, new MisStoreNameFilter(store_name), null);

			// The meta info holds the store name that MisStoreNameFilter compares against;
			// seekToHead rewinds the buffer after writing it.
			Buffer meta_info = new Buffer();
			meta_info.writeUniString(store_name); // Set the meta info of record
			meta_info.seekToHead();

			// Write record name
			DataExchange.sendProperty(out_bin, store_name, "UTF8", true);
			out_obj.writeObject(_pack); // Write record info
			out_obj.flush();
			byte[] array = out_bin.toByteArray();

			int record_id = 0;
			// An existing record with this name is overwritten in place, so repeated updates reuse
			// the same record id; otherwise a new record is added.
			if (enu.hasNextElement()) {
				record_id = RdsAccess.nextRecordId(enu);
				RdsAccess.updateRecord(store, record_id, meta_info, array, 0, array.length);
			}
			else {
				record_id = RdsAccess.addRecord(store, meta_info, array, 0, array.length);
			}

			// Reads the stored bytes back and deserializes them only to prove they load; the
			// resulting object is discarded.
			array = RdsAccess.getRecord(store, record_id);
			inp_bin = new ByteArrayInputStream(array);

			// Record integrity check
			final String checked_name = DataExchange.readProperty(inp_bin, "UTF8", true);
			if (!store_name.equals(checked_name)) {
				throw new Exception("Loaded a incorrect record");
			}

			ReflectionAccess.loadObjectFromInputStream(inp_bin);
		} catch (ClassNotFoundException e) {
			final String warning
				= "Failed to update mis_cluster_table info correctly. (Can't recover to Java Object)";
			except = new CheckedExceptionBox(e);
			Logger.instance().logWarning(getClass(), warning);
		} catch (Exception e) {
			final String warning
				= "Failed to store mis_cluster_table info. (" + e.getMessage() + ")";
			except = new CheckedExceptionBox(e);
			Logger.instance().logWarning(getClass(), warning);
		} finally {
			if (enu != null) {
				enu.destroy();
			}

			// Close failures are ignored
			try {
				QcHelp.safeCloseOutputStream(out_obj);
			} catch (Exception e) {}
			try {
				QcHelp.safeCloseOutputStream(out_bin);
			} catch (Exception e) {}
			try {
				QcHelp.safeCloseInputStream(inp_bin);
			} catch (Exception e) {}
			try {
				RdsAccess.safeCloseRecordStore(store);// RDS stream
			} catch (Exception e) {}
		}
		if (except != null) throw except;
	}

	public String getDomain() {
		return _pack.getDomain();
	}

	public byte[] getHash() {
		return _pack.getHash();
	}

	public MisServerProfile[] getServerProfiles() {
		return _pack.getServerProfiles();
	}

	public String getLastConnectedName() {
		return _pack.getLastConnectedName();
	}

	public int getLastConnectedPort() {
		return _pack.getLastConnectedPort();
	}

	/**
	 * Decodes the bytes as UTF8 text and parses each non-empty line into a public and a private
	 * profile, in that order. Example: "a,b,80\nc,d,81" yields a(public,80), b(private,80),
	 * c(public,81), d(private,81), plus a domain profile if one is set. Any parse error is logged
	 * and rethrown as CheckedExceptionBox, so no partial array is returned.
	 */
	public static final MisServerProfile[] parseServerProfilesFromBinary(byte[] aData)
		throws CheckedExceptionBox {
		final Vector profiles = new Vector();
		try {
			final String servers = UTF8StrCodec.decode(aData);
			int start_idx = 0, found_idx = 0;
			String server = null;

			// Handles lines that end in a newline; empty lines such as those between "\n\n" are
			// skipped.
			while ((found_idx = servers.indexOf("\n", start_idx)) >= 0) {
				server = servers.substring(start_idx, found_idx);
				start_idx = found_idx + 1;
				if (!server.equals("")) {
					MisServerProfile pub_profile = new MisServerProfile();
					MisServerProfile prv_profile = new MisServerProfile();
					parseServerProfileFromString(server, pub_profile, prv_profile);
					profiles.addElement(pub_profile);
					profiles.addElement(prv_profile);
				}
			}

			// Text after the last newline, or the whole text when there is none, is parsed as the
			// final line.
			if (start_idx < servers.length()) {
				server = servers.substring(start_idx);
				if (!server.equals("")) {
					MisServerProfile pub_profile = new MisServerProfile();
					MisServerProfile prv_profile = new MisServerProfile();
					parseServerProfileFromString(server, pub_profile, prv_profile);
					profiles.addElement(pub_profile);
					profiles.addElement(prv_profile);
				}
			}

			// Append the stored domain server unless it is still the unset default
			final String domain = instance().getDomain();
			if (!domain.equals("0.0.0.0:0")) {
				// The domain is split at its first colon, so "mis.host:8080" gives name "mis.host"
				// and port 8080 as a public profile. With no colon, or a colon at index 0, nothing
				// is added; a non-numeric port throws into the catch below.
				found_idx = domain.indexOf(":", 0);
				if (found_idx > 0) {
					final String domain_name = domain.substring(0, found_idx);
					final int domain_port = Integer.parseInt(domain.substring(found_idx + 1));
					profiles.addElement(new MisServerProfile(domain_name, domain_port, true));
				}
			}
		} catch (Exception e) {
			final String warning
				= "Failed to parse the mis_cluster_table from a binary array.";
			Logger.instance().logWarning(MisServerStore.class, warning);
			throw new CheckedExceptionBox(e);
		}

		// Enumerate and cast the Vector
		final MisServerProfile[] returned = new MisServerProfile[profiles.size()];
		int idx = 0;
		Enumeration iter = profiles.elements();
		while (iter.hasMoreElements()) {
			returned[idx] = (MisServerProfile)iter.nextElement();
			++idx;
		}
		return returned;
	}

	private static final void parseServerProfileFromString(
		String aServer,
		MisServerProfile aPublicProfile,
		MisServerProfile aPrivateProfile
	) throws IOException {
		int start_idx = 0, found_idx = 0;

		// Try to extract public server name
		found_idx = aServer.indexOf(",", start_idx);
		if (found_idx < 0)
			throw new IOException("Failed to extract public server name from \"" + aServer + "\"");
		String name = aServer.substring(start_idx, found_idx);
		start_idx = found_idx + 1;
		aPublicProfile.setServerName(name);
		aPublicProfile.setPublicNetwork(true);

		// Try to extract private server name
		found_idx = aServer.indexOf(",", start_idx);
		if (found_idx < 0)
			throw new IOException("Failed to extract private server name from \"" + aServer + "\"");
		name = aServer.substring(start_idx, found_idx);
		start_idx = found_idx + 1;
		aPrivateProfile.setServerName(name);
		aPrivateProfile.setPublicNetwork(false);

		// Try to extract server port
		if (start_idx < aServer.length()) {
			try {
				final int port = Integer.parseInt(aServer.substring(start_idx));
				aPublicProfile.setServerPort(port);
				aPrivateProfile.setServerPort(port);
			} catch (Exception e) {
				throw new IOException("Failed to extract server port from \"" + aServer + "\"");
			}
		}
		else throw new IOException("Failed to extract server port from \"" + aServer + "\"");
	}
}
