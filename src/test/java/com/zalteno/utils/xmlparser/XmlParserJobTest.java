package com.zalteno.utils.xmlparser;

import static org.junit.Assert.assertEquals;

import com.zalteno.airlines.model.TnaMemberServicePnr;
import com.zalteno.tna.xmlparser.TnaMemberServicePnrParser;

import org.junit.Test;

/** Job: the SAX base hands elements to the child parsers a parser pushes, and back after they pop. */
public class XmlParserJobTest {

	@Test
	public void pnrParserFillsSegmentsAndTicketsThroughChildParsers() throws Exception {
		TnaMemberServicePnrParser parser = new TnaMemberServicePnrParser();
		parser.parseString("<ROOT><PNR>AB12CD</PNR>"
				+ "<SEGMENT><FLIGHTNUMBER>GE501</FLIGHTNUMBER><STATUS>HK</STATUS></SEGMENT>"
				+ "<SEGMENT><FLIGHTNUMBER>GE502</FLIGHTNUMBER></SEGMENT>"
				+ "<TICKET><PAXNAME>CHEN/MEI</PAXNAME><TICKETNUMBER>8881234567890</TICKETNUMBER></TICKET>"
				+ "<EMAIL>mei@example.com</EMAIL><MSG>OK</MSG></ROOT>");

		TnaMemberServicePnr pnr = parser.getData();
		assertEquals("AB12CD", pnr.getPnr());
		assertEquals(2, pnr.getFlightDatatSize());
		assertEquals("GE501", pnr.getFlightData(0).getFlightnumber());
		assertEquals("HK", pnr.getFlightData(0).getStatus());
		assertEquals("GE502", pnr.getFlightData(1).getFlightnumber());
		assertEquals(1, pnr.getTicketDataSize());
		assertEquals("CHEN/MEI", pnr.getTicketData(0).getPaxname());
		// After the children popped, the root parser receives the elements again.
		assertEquals("mei@example.com", pnr.getEmail());
		assertEquals("OK", pnr.getMsg());
	}
}
