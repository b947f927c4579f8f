/*
 * Feeds member-service answers, each a Collection document, into parsers that fill a model object
 * passed through setData. The cases cover a PNR with segment and ticket lists, a ticket answer, a
 * member info answer with a lowercase msg tag, an NG refusal with its RMK remark, and an empty
 * string. Unset fields read as empty strings, not null, so the asserts compare with "". The
 * empty-answer test shows that a failed parse leaves the model at its defaults.
 */
package com.zalteno.tna.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalteno.airlines.model.TnaMemberService;
import com.zalteno.airlines.model.TnaMemberServiceMemberInfo;
import com.zalteno.airlines.model.TnaMemberServicePnr;
import com.zalteno.airlines.model.TnaMemberServiceTicket;

import org.junit.Test;
import org.xml.sax.SAXException;

/** The member-service answers as the parsers read them: success, MSG NG with RMK, and an empty answer. */
public class TnaMemberServiceParserTest {

	@Test
	public void pnrAnswerFillsEachSegmentAndTicketInOrder() throws Exception {
		TnaMemberServicePnr pnr = new TnaMemberServicePnr();
		TnaMemberServicePnrParser parser = new TnaMemberServicePnrParser();
		parser.setData(pnr);
		// CMD and CONTACT appear but are never asserted. The second SEGMENT has no STATUS and no
		// DEPARTURECITY, which tests fields left unset.
		parser.parseString("<Collection><CMD>INQ</CMD><MSG>OK</MSG><RMK></RMK><PNR>K7Q2ZA</PNR><CONTACT>WANG TAMING</CONTACT>"
				+ "<SEGMENTLIST><SEGMENT><FLIGHTNUMBER>TN231</FLIGHTNUMBER><STATUS>HK</STATUS><DEPARTURECITY>TSA</DEPARTURECITY></SEGMENT>"
				+ "<SEGMENT><FLIGHTNUMBER>TN232</FLIGHTNUMBER><ARRIVALCITY>TSA</ARRIVALCITY></SEGMENT></SEGMENTLIST>"
				+ "<TICKETLIST><TICKET><PAXNAME>WANG/TAMING MR</PAXNAME><TICKETNUMBER>8031234500011</TICKETNUMBER></TICKET></TICKETLIST>"
				+ "<EMAIL>wang@example.com</EMAIL></Collection>");
		assertEquals("OK", pnr.getMsg());
		assertEquals("K7Q2ZA", pnr.getPnr());
		assertEquals("wang@example.com", pnr.getEmail());
		// Two SEGMENT elements give two entries, in document order.
		assertEquals(2, pnr.getFlightDatatSize());
		assertEquals("TSA", pnr.getFlightData(0).getDeparturecity());
		assertEquals("TN232", pnr.getFlightData(1).getFlightnumber());
		assertEquals("TSA", pnr.getFlightData(1).getArrivalcity());
		// The STATUS element is absent, so the field stays at its empty default.
		assertEquals("", pnr.getFlightData(1).getStatus());
		assertEquals(1, pnr.getTicketDataSize());
		assertEquals("WANG/TAMING MR", pnr.getTicketData(0).getPaxname());
	}

	@Test
	public void ticketAndMemberInfoAnswersFillTheSubtypes() throws Exception {
		TnaMemberServiceTicket ticket = new TnaMemberServiceTicket();
		TnaMemberServiceTicketParser ticket_parser = new TnaMemberServiceTicketParser();
		ticket_parser.setData(ticket);
		// The ticket parser reads PNR at the top level and CPNSTATUS and NVA inside each SEGMENT.
		ticket_parser.parseString("<Collection><MSG>OK</MSG><PAXNAME>LIN/MEILING MS</PAXNAME><PNR>M3XP8D</PNR><SEGMENTLIST><SEGMENT>"
				+ "<FLIGHTNUMBER>TN361</FLIGHTNUMBER><CPNSTATUS>O</CPNSTATUS><NVA>2027-01-08</NVA></SEGMENT></SEGMENTLIST></Collection>");
		assertEquals("M3XP8D", ticket.getPnr());
		assertEquals(1, ticket.getDataSize());
		assertEquals("O", ticket.getData(0).getCpnstatus());
		assertEquals("2027-01-08", ticket.getData(0).getNva());

		TnaMemberServiceMemberInfo info = new TnaMemberServiceMemberInfo();
		TnaMemberServiceMemberInfoParser info_parser = new TnaMemberServiceMemberInfoParser();
		info_parser.setData(info);
		// The msg tag is lowercase and its value "ok" is kept as written.
		info_parser.parseString("<Collection><msg>ok</msg><FQCARDNO>T100001</FQCARDNO><FQCLASSCD>20</FQCLASSCD></Collection>");
		assertEquals("ok", info.getMsg());
		assertEquals("T100001", info.getFqcardno());
		// FQCLASSCD 20 selects the drawable card20, so the photo id comes from the class code.
		assertEquals(com.zalteno.tna.apps.R.drawable.card20, info.getPhotoId());
	}

	@Test
	public void refusalCarriesTheRemark() throws Exception {
		TnaMemberService login = new TnaMemberService();
		TnaMemberServiceParser parser = new TnaMemberServiceParser();
		parser.setData(login);
		parser.parseString("<Collection><CMD>INQ</CMD><MSG>NG</MSG><RMK>The password is incorrect.</RMK></Collection>");
		assertEquals("NG", login.getMsg());
		assertEquals("The password is incorrect.", login.getRmk());
		// A refusal carries no FQCARDNO, so the card number stays empty.
		assertEquals("", login.getFqcardno());
	}

	@Test
	public void emptyAnswerLeavesNoMessage() throws Exception {
		TnaMemberService login = new TnaMemberService();
		TnaMemberServiceParser parser = new TnaMemberServiceParser();
		parser.setData(login);
		try {
			// An empty string is no XML document, so the parser throws SAXException; reaching fail
			// means it did not.
			parser.parseString("");
			fail("an empty answer is no document");
		} catch (SAXException expected) {
		}
		// The failed parse set nothing, so the message keeps its empty default.
		assertEquals("", login.getMsg());
	}
}
