/*
 * Checks LbsUtil's geometry on fixed coordinates. It checks distance against a known city pair,
 * compass bearings in all four quadrants, and point-in-polygon tests for a plain box and for a box
 * that spans the 180th meridian.
 */
package com.norretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norretix.lbs.GpsLocation;

import org.junit.Test;

public class LbsUtilJobTest {

	@Test
	public void distanceBetweenTaipeiAndKaohsiungIsAboutThreeHundredKilometres() {
		// calDistance is expected in kilometres, within 6 of 297.
		assertEquals(297, LbsUtil.calDistance(25.0330, 121.5654, 22.6273, 120.3014), 6);
	}

	@Test
	public void angleIsMeasuredClockwiseFromNorthInEveryQuadrant() {
		// Steps along one axis fix the compass points, so angles run clockwise from north and stay
		// in the range 0 to 360.
		assertEquals(0, LbsUtil.calAngle(25, 121, 26, 121), 1e-6);
		assertEquals(90, LbsUtil.calAngle(25, 121, 25, 122), 1e-6);
		assertEquals(180, LbsUtil.calAngle(25, 121, 24, 121), 1e-6);
		assertEquals(270, LbsUtil.calAngle(25, 121, 25, 120), 1e-6);
		// equal metric offsets north and east make 45 degrees, and their mirrors the other quadrants
		GpsLocation from = new GpsLocation(25, 121);
		// dLon is dLat scaled by from._ec / from._ed; the diagonals below depend on that ratio, so
		// they get a looser tolerance than the axes above.
		double dLat = 0.01, dLon = dLat * from._ec / from._ed;
		assertEquals(45, LbsUtil.calAngle(25, 121, 25 + dLat, 121 + dLon), 1e-3);
		assertEquals(135, LbsUtil.calAngle(25, 121, 25 - dLat, 121 + dLon), 1e-3);
		assertEquals(225, LbsUtil.calAngle(25, 121, 25 - dLat, 121 - dLon), 1e-3);
		assertEquals(315, LbsUtil.calAngle(25, 121, 25 + dLat, 121 - dLon), 1e-3);
	}

	@Test
	public void pointInPolygonAlsoAcrossTheDateLine() {
		// The corners go north-west, north-east, south-east, south-west; 121.5 lies east of the
		// box's 121.4 edge.
		GpsLocation[] taoyuan = {new GpsLocation(25.2, 121.1), new GpsLocation(25.2, 121.4),
				new GpsLocation(24.9, 121.4), new GpsLocation(24.9, 121.1)};
		assertTrue(LbsUtil.isLocatedInRegion(taoyuan, new GpsLocation(25.08, 121.23)));
		assertFalse(LbsUtil.isLocatedInRegion(taoyuan, new GpsLocation(25.08, 121.5)));

		// This box runs from 177 E across 180 to 178 W, so its east edge has a smaller longitude
		// than its west edge. Points just either side of 180 must be inside, and 170 E, west of
		// the box, must be outside.
		GpsLocation[] fiji = {new GpsLocation(-16, 177), new GpsLocation(-16, -178),
				new GpsLocation(-19, -178), new GpsLocation(-19, 177)};
		assertTrue(LbsUtil.isLocatedInRegion(fiji, new GpsLocation(-17, 179.5)));
		assertTrue(LbsUtil.isLocatedInRegion(fiji, new GpsLocation(-17, -179.5)));
		assertFalse(LbsUtil.isLocatedInRegion(fiji, new GpsLocation(-17, 170)));
	}
}
