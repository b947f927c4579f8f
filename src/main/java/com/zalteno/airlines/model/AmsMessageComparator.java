/*
 * Orders stored message records newest first by the third string in each record's metadata.
 */
package com.zalteno.airlines.model;

import com.norretix.storage.rms.RecordComparator;
import com.norretix.util.Buffer;

class AmsMessageComparator implements RecordComparator
{
	public AmsMessageComparator()
	{}

	public int compare(Buffer aMetaInfo1, Buffer aMetaInfo2)
	{
		String sent_time1;
		String sent_time2;
		// Both buffers are rewound before their two leading strings are skipped; if either read
		// fails, the records count as equal.
		try {
			aMetaInfo1.seekToHead();
			aMetaInfo1.readUniString();
			aMetaInfo1.readUniString();
			sent_time1 = aMetaInfo1.readUniString();

			aMetaInfo2.seekToHead();
			aMetaInfo2.readUniString();
			aMetaInfo2.readUniString();
			sent_time2 = aMetaInfo2.readUniString();
		} catch (Exception e) {
			return 0;
		}

        // Descendent order.
		int res = sent_time1.compareTo(sent_time2);
		if (res != 0) {
			res = res > 0 ? -1 : 1;
		}
		return res;
	} // end of compare()
}
