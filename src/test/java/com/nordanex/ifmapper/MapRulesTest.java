/*
 * Checks map rules directly on Map, MapLocation, LocationHelper and LineIntersect, without
 * starting an activity. It covers four things: adding a location pushes others until no corners
 * overlap, which hotspots a link picks, which hotspot a point is nearest, and when two segments
 * count as meeting.
 */
package com.nordanex.ifmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordanex.ifmapper.util.LineIntersect;

import org.junit.Test;

/** The rules the map screen's jobs rest on, where a job test does not already reach them. */
public class MapRulesTest {

	/**
	 * Appends a default-sized location at (x, y); its index is its order among the calls.
	 */
	static MapLocation at(Map map, int x, int y) {
		MapLocation location = new MapLocation();
		location.setLocationPosition(x, y);
		map.addLocation(location);
		return location;
	}

	@Test
	public void bumpPassesRepeatUntilNoCornerOfOneLocationIsInsideAnother() {
		Map map = new Map();
		at(map, 320, 210);
		at(map, 80, 90);
		at(map, 240, 270);
		at(map, 200, 150);
		// The fifth location is added among four that already sit near each other; the loops then
		// check every ordered pair.
		map.addNewLocation(new Coords(175, 100));
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				MapLocation a = map.getLocation(i);
				MapLocation b = map.getLocation(j);
				// The i != j check skips comparing a location with itself; every corner of a is
				// tested against b.
				assertFalse(i != j && (b.coordsWithin(a.x, a.y) || b.coordsWithin(a.x + a.width, a.y)
						|| b.coordsWithin(a.x, a.y + a.height) || b.coordsWithin(a.x + a.width, a.y + a.height)));
			}
		}
	}

	@Test
	public void locationHelperPrefersSideMiddlesAndKeepsTheFirstOfEqualPairs() {
		Map map = new Map();
		at(map, 0, 0);
		at(map, 300, 0);
		at(map, 0, 0);
		// For boxes 300 apart on one row, the link is expected to run from hotspot 3 on the first
		// to hotspot 7 on the second.
		LocationHelper sideBySide = new LocationHelper(map, 0, 1);
		assertEquals(3, sideBySide.fromHotspot);
		assertEquals(7, sideBySide.toHotspot);
		// Two boxes in the same place tie on every pair, and the first pair, (0, 0), is kept.
		LocationHelper sameSpot = new LocationHelper(map, 0, 2);
		assertEquals(0, sameSpot.fromHotspot);
		assertEquals(0, sameSpot.toHotspot);
	}

	@Test
	public void closestHotspotReturnsTheCentreWhenItIsNearestOrTied() {
		MapLocation location = new MapLocation();
		// For a default box, the centre point returns numExits, the index past the eight exits.
		assertEquals(MapLocation.numExits, location.closestHotspot(75, 25));
		// At x 112 the centre still wins; one pixel further, at x 113, hotspot 3 is nearer.
		assertEquals(MapLocation.numExits, location.closestHotspot(112, 25));
		assertEquals(3, location.closestHotspot(113, 25));
		// A point just outside the top-left corner is nearest hotspot 0.
		assertEquals(0, location.closestHotspot(-5, -5));
	}

	@Test
	public void lineIntersectCountsCrossingTouchingAndCollinearOverlap() {
		// Crossing segments meet.
		assertTrue(LineIntersect.check(new Coords(0, 0), new Coords(10, 10), new Coords(0, 10), new Coords(10, 0)));
		// Touching at an endpoint counts as meeting.
		assertTrue(LineIntersect.check(new Coords(0, 0), new Coords(10, 0), new Coords(10, 0), new Coords(10, 5)));
		// Collinear segments that overlap count as meeting.
		assertTrue(LineIntersect.check(new Coords(0, 0), new Coords(10, 0), new Coords(5, 0), new Coords(20, 0)));
		// Collinear segments with a one-unit gap do not meet, and neither do the parallel segments
		// 3 apart on the next line.
		assertFalse(LineIntersect.check(new Coords(0, 0), new Coords(10, 0), new Coords(11, 0), new Coords(20, 0)));
		assertFalse(LineIntersect.check(new Coords(0, 0), new Coords(10, 0), new Coords(0, 3), new Coords(10, 3)));
	}
}
