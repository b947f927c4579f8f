/*
 * Checks that binary models and codecs give back what was put in. Flight schedule data is exported
 * and read back through a Buffer, and a message through an InputStream. MimeCodec is compared with
 * the JDK's Base64 encoder. DataCodec and CodecHelper are run both ways over several lengths, with
 * the built-in key and with a key the caller passes.
 */
package com.norretix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norretix.airlines.webservice.model.flightschedule.Flight;
import com.norretix.airlines.webservice.model.flightschedule.FlightsCount;
import com.norretix.mobjs.ams.AmigoContent;
import com.norretix.mobjs.ams.AmigoContentMessage;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.MimeCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class CodecsJobTest {

	@Test
	public void dataModelsComeBackFromTheirBinaryForm() throws Exception {
		// Two flights with a multi-byte station name check that non-ASCII text and list order
		// survive; index 1 below is the second flight added.
		FlightsCount count = new FlightsCount();
		count.setPart(2);
		for (String no : new String[] {"BR 0867", "CI 0065"}) {
			Flight flight = new Flight();
			flight.setFltNo(no);
			flight.setDepStnName("臺北桃園");
			flight.setIsCancel(1);
			count.addFlight(flight);
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		count.exportToBinary(bout);
		FlightsCount read = new FlightsCount();
		read.importFromBinary(new Buffer(bout.toByteArray()));
		assertEquals(2, read.getPart());
		assertEquals("CI 0065", read.getFlight(1).getFltNo());
		assertEquals("臺北桃園", read.getFlight(1).getDepStnName());
		assertEquals(1, read.getFlight(1).getIsCancel());

		// a message placed west of Greenwich, read back from a stream
		AmigoContentMessage message = new AmigoContentMessage();
		message.setTitle("Gate change");
		message.setLatitude(37.618972);
		// A negative longitude checks that the sign survives the binary form.
		message.setLongitude(-122.374889);
		message.setExpiredDuration(86400000L);
		AmigoContent content = new AmigoContent();
		content.setUrl("http://127.0.0.1/promo.mfp");
		message.setContent(content);
		bout = new ByteArrayOutputStream();
		message.exportToBinary(bout);
		AmigoContentMessage copy = new AmigoContentMessage();
		// Read through an InputStream rather than a Buffer, so the other import path is also used.
		copy.importFromBinary(new ByteArrayInputStream(bout.toByteArray()));
		assertEquals("Gate change", copy.getTitle());
		assertEquals(37.618972, copy.getLatitude(), 1e-6);
		assertEquals(-122.374889, copy.getLongitude(), 1e-6);
		assertEquals(86400000L, copy.getExpiredDuration());
		assertEquals("http://127.0.0.1/promo.mfp", copy.getContent().getUrl());
	}

	@Test
	public void mimeCodecIsBase64WithEveryPadding() {
		// getBytes uses the platform default charset, so the exact bytes vary by platform; both
		// sides of each check use the same bytes, so the test does not depend on it.
		byte[] data = "\u00ff\u00fe\u0080 boarding pass".getBytes();
		// Lengths 0 to 5 cover every remainder mod 3: 1 and 4 bytes end in "==", 2 and 5 in one
		// "=", and 0 and 3 in none.
		for (int n = 0; n <= 5; n++) {
			byte[] part = Arrays.copyOf(data, n);
			byte[] encoded = MimeCodec.encode(part);
			assertEquals(Base64.getEncoder().encodeToString(part), new String(encoded));
			assertArrayEquals(part, MimeCodec.decode(encoded));
		}
	}

	@Test
	public void dataCodecRoundTripsWithTheKeyAsItStands() {
		byte[] key = "0123456789abcdef0123456789abcdef".getBytes();
		// The lengths cover empty input, input shorter than 16, exactly 16, and a length that is
		// not a multiple of 16.
		for (int n : new int[] {0, 8, 16, 41}) {
			byte[] data = new byte[n];
			Arrays.fill(data, (byte) 'x');
			byte[] encoded = DataCodec.encode(data);
			// The encoded form decodes as Base64, and those bytes must not show a run of eight
			// plain 'x', so the data is changed and not only wrapped; for n = 0 this holds
			// trivially.
			assertFalse(new String(MimeCodec.decode(encoded)).contains("xxxxxxxx"));
			assertArrayEquals(data, DataCodec.decode(encoded));
			assertArrayEquals(data, CodecHelper.decodeByAes(CodecHelper.encodeByAes(data)));
			// Same round trip with a key from the caller instead of the built-in one.
			assertArrayEquals(data, DataCodec.decode(DataCodec.encode(data, key), key));
		}
	}
}
