package com.zalteno.eform.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job: EmsReader reads a document, EmsNode finds and sorts, EmsWriter writes back what was read. */
public class XmlTreeJobTest {

	private static final String XML = "<Airports version=\"2\"><Airport code=\"TPE\" opened=\"1979-02-26 00:00:00 +0800\">Taipei</Airport>"
			+ "<Airport code=\"KHH\" opened=\"1972-01-01 00:00:00 +0800\">Kaohsiung&amp;Co</Airport><Note/></Airports>";

	@Test
	public void readFindSortAndWriteBack() {
		EmsNode root = EmsReader.readXmlFromString(XML);
		assertEquals("2", root.getAttribute("version"));
		assertEquals("Kaohsiung&Co", root.searchChildByAttribute("code", "KHH")[0].getValue());
		assertNull(root.getChildByPath("Airport/Gate"));

		root.sortChildByAttributeDate("yyyy-MM-dd HH:mm:ss Z", "opened");
		// Note has no date and sorts first as 0.
		assertEquals("Note", root.getChild(0).getName());
		assertEquals("KHH", root.getChild(1).getAttribute("code"));
		assertEquals("TPE", root.getChild(2).getAttribute("code"));

		EmsNode again = EmsReader.readXmlFromString(root.toString());
		assertEquals(root.toString(), again.toString());
		assertEquals("Kaohsiung&Co", again.getChild(1).getValue());
		assertEquals("<Note/>", again.getFirstChild().toString());
		assertEquals("<Airport code=\"KHH\" opened=\"1972-01-01 00:00:00 +0800\">Kaohsiung&amp;Co</Airport>",
				again.getChild(1).toString());
		// the request builders send a "Collection" node with toString(false): the node itself is written
		assertEquals(again.toString(), again.toString(false));
	}

	@Test
	public void textAroundAnEntityKeepsItsSpaces() {
		assertEquals("Kaohsiung & Co", EmsReader.readXmlFromString("<Airport code=\"KHH\">Kaohsiung &amp; Co</Airport>").getValue());
	}

	/** A node made with the default constructor, as the booking price groups are, finds a descendant by name. */
	@Test
	public void anUnnamedNodeIsSearchedBelowByName() {
		EmsNode group = new EmsNode();
		group.addChild(EmsReader.readXmlFromString("<PricedItinerary><OriginDestinationOptions><Option/></OriginDestinationOptions></PricedItinerary>"));
		assertEquals("Option", group.searchNodeByName("OriginDestinationOptions").getFirstChild().getName());
		assertEquals("Option", group.searchNodeByNameWithBreadthFirstSearch("OriginDestinationOptions").getFirstChild().getName());
	}
}
