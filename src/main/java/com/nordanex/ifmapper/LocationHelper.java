/*
 * Chooses, in its constructor, one hotspot on each of two locations so that the pair has the
 * smallest affinity-weighted squared distance between their absolute hotspot positions.
 */
package com.nordanex.ifmapper;

// Finds the closest pair of hotspots between two locations
public class LocationHelper {
	public MapLocation fromLocation;
	public MapLocation toLocation;
	
	public int fromHotspot = Constants.NO_HOTSPOT;
	public int toHotspot = Constants.NO_HOTSPOT;

	public LocationHelper(Map map, int fromLocationNum, int toLocationNum) {
		fromLocation = map.getLocation(fromLocationNum);
		toLocation = map.getLocation(toLocationNum);


		// -1 marks that nothing has been scored yet, so the first pair becomes the initial best.
		double bestShortestDistance = -1;


		for (int pass = 0; pass < MapLocation.numExits; pass++) {	// For every hotspot on fromLocation
			for (int passInside = 0; passInside < MapLocation.numExits; passInside++) {	// For every hotspot on toLocation
				int deltaX = fromLocation.exit[pass].hotspot.x + fromLocation.x - (toLocation.exit[passInside].hotspot.x + toLocation.x);
				int deltaY = fromLocation.exit[pass].hotspot.y + fromLocation.y - (toLocation.exit[passInside].hotspot.y + toLocation.y);
				double distance = deltaX * deltaX + deltaY * deltaY;
				// E.g. a squared distance of 10000 becomes 9000 when one hotspot is a middle one,
				// which beats a corner pair at 9500.
				distance *= fromLocation.exit[pass].affinity;
				distance *= toLocation.exit[passInside].affinity;

				// Strict comparison keeps the earliest pair in loop order when distances tie.
				if (bestShortestDistance < 0 || distance < bestShortestDistance) {
					fromHotspot = pass;
					toHotspot = passInside;
					bestShortestDistance = distance;
				}

			}
		}
	}

}
