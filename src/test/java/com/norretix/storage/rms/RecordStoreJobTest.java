/*
 * Exercises the file-based record store through RdsAccess and FileBasedRecordStore. Each record
 * carries a meta Buffer (a kind string, then a rank integer) beside its data; FARES keeps records
 * of kind "fare", and BY_RANK orders them by rank. The first test adds, updates and deletes
 * records, and checks that a fresh FileBasedRecordStore on the same name sees the same state. The
 * second cuts the content file short and checks that a reopened store still serves the record
 * before the cut and accepts new ones. setUp runs before each test, before any store opens.
 */
package com.norretix.storage.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.norretix.mis.jcore.MisHandler;
import com.norretix.util.Buffer;
import com.norretix.util.basic.RdsAccess;

import imu.java.io.File;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordStoreJobTest {
	/** Meta info as the stores write it: a kind and a rank. */
	private static Buffer meta(String kind, int rank) throws IOException {
		Buffer b = new Buffer();
		b.writeString(kind);
		b.writeInteger(rank);
		return b;
	}

	/**
	 * Reads only the kind; a meta that cannot be read is rejected rather than thrown.
	 */
	private static final RecordFilter FARES = aCandidate -> {
		try {
			return aCandidate.readString().equals("fare");
		} catch (Exception e) {
			return false;
		}
	};

	/**
	 * Skips both kinds to reach the ranks; ranks 0 and 1 give signum(-1) = -1, so the rank-0
	 * record comes first, and a failed read counts as equivalent.
	 */
	private static final RecordComparator BY_RANK = (rec1, rec2) -> {
		try {
			rec1.readString();
			rec2.readString();
			return Integer.signum(rec1.readInteger() - rec2.readInteger());
		} catch (Exception e) {
			return RecordComparator.EQUIVALENT;
		}
	};

	@Before
	public void setUp() {
		// the device has free space, and the app's own storage path is used when there is no external storage
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		// The store path is the app file root plus "Airlines"; the second test expects the content
		// file in the application's files directory as Airlines___rms___cut_store.rds.
		String path = File.ANDROID_APP_FILE_ROOT + "Airlines" + File.separator;
		MisHandler.initMisEnvironment(RuntimeEnvironment.getApplication(), path, path, "TNA", Integer.MAX_VALUE);
	}

	private static int add(RecordStore rs, String kind, int rank, String data) throws IOException {
		return RdsAccess.addRecord(rs, meta(kind, rank), data.getBytes(), 0, data.length());
	}

	private static int[] ids(RecordEnumeration e) throws IOException {
		// Takes exactly numRecords ids, then asserts nothing is left in the enumeration.
		int[] ids = new int[e.numRecords()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = RdsAccess.nextRecordId(e);
		}
		assertFalse(e.hasNextElement());
		return ids;
	}

	@Test
	public void recordsAreAddedReadUpdatedDeletedEnumeratedAndSurviveAReopen() throws Exception {
		RecordStore rs = RdsAccess.openRecordStore("job_store");
		int a = add(rs, "fare", 3, "A");
		int b = add(rs, "fare", 1, "BB");
		int c = add(rs, "seat", 2, "CCC");
		assertEquals("BB", new String(RdsAccess.getRecord(rs, b)));

		// a moves to rank 0 with 8 bytes of data, so it now sorts before b at rank 1.
		RdsAccess.updateRecord(rs, a, meta("fare", 0), "AAAAAAAA".getBytes(), 0, 8);
		RdsAccess.deleteRecord(rs, c);
		assertEquals(2, RdsAccess.getNumRecords(rs));
		// The seat record was deleted and would fail FARES anyway, so only a and b remain, in rank
		// order 0 then 1.
		assertArrayEquals(new int[] {a, b}, ids(RdsAccess.enumerateRecords(rs, FARES, BY_RANK)));
		RdsAccess.safeCloseRecordStore(rs);

		// a new instance reads the files again, as the next start of the app does
		RecordStore reopened = new FileBasedRecordStore("job_store", false);
		assertEquals("AAAAAAAA", new String(reopened.getRecord(a)));
		assertEquals("BB", new String(reopened.getRecord(b)));
		assertArrayEquals(new int[] {a, b}, ids(reopened.enumerateRecords(FARES, BY_RANK)));
		// Reading a deleted id must throw InvalidRecordIDException.
		try {
			reopened.getRecord(c);
			fail("a deleted record is gone");
		} catch (InvalidRecordIDException expected) {
		}
	}

	@Test
	public void aTruncatedContentFileCostsTheBrokenRecordsOnly() throws Exception {
		RecordStore rs = RdsAccess.openRecordStore("cut_store");
		int a = add(rs, "fare", 1, "AAAA");
		add(rs, "fare", 2, "BBBBBBBB");
		add(rs, "fare", 3, "CC");
		RdsAccess.safeCloseRecordStore(rs);
		// the content file ends inside the second record, as after a crash while writing
		try (RandomAccessFile content = new RandomAccessFile(RuntimeEnvironment.getApplication().getFileStreamPath("Airlines___rms___cut_store.rds"), "rw")) {
			// Keeps only the first ten bytes of the content file; the test expects a to survive
			// and the two records after it to be lost.
			content.setLength(10);
		}

		RecordStore reopened = new FileBasedRecordStore("cut_store", false);
		// The reopened store still accepts a new record, which reads back at once.
		int d = add(reopened, "fare", 4, "DD");
		assertEquals("DD", new String(reopened.getRecord(d)));
		assertEquals("AAAA", new String(reopened.getRecord(a)));
		// A third instance reads the files again: a at rank 1 and d at rank 4 remain, in that
		// order.
		assertArrayEquals(new int[] {a, d}, ids(new FileBasedRecordStore("cut_store", false).enumerateRecords(FARES, BY_RANK)));
	}
}
