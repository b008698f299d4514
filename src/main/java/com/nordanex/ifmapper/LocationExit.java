/*
 * One exit of a location: a hotspot and a stub end given relative to the location's top-left
 * corner, a distance weight, and the target location, target hotspot and line style. MapLocation
 * rewrites the geometry through UpdateHotspot, while link edits change only the target and the
 * type.
 */
package com.nordanex.ifmapper;

public class LocationExit {
	public int toLocation = Constants.NO_LOCATION;
	public int toHotspot = Constants.NO_HOTSPOT;
	public Coords hotspot = new Coords(0,0);
	public Coords hotspotStub = new Coords(0,0);
	public double affinity = Constants.DEFAULT_AFFINITY;	// Weights the distance when choosing between hotspots.
															// This is a per side, not per connection affinity.

	public enum exitType {NORMAL, DASHED, DOUBLE, STUB, STUB_NORMAL, STUB_DASHED, STUB_DOUBLE, NONE};

	public exitType type = exitType.NONE;



    public LocationExit() {
        super();

        toLocation = Constants.NO_LOCATION;
        toHotspot = Constants.NO_HOTSPOT;
        hotspot = new Coords(0,0);
        hotspotStub = new Coords(0,0);
        affinity = Constants.DEFAULT_AFFINITY;

        type = exitType.NONE;
    }


	public LocationExit(LocationExit copyFrom) {
		super();

		// New Coords are made so the copy does not share hotspot objects with its source.
		hotspot = new Coords(copyFrom.hotspot.x, copyFrom.hotspot.y);
		hotspotStub = new Coords(copyFrom.hotspotStub.x, copyFrom.hotspotStub.y);
		affinity = copyFrom.affinity;
		toLocation = copyFrom.toLocation;
		toHotspot = copyFrom.toHotspot;
		type = copyFrom.type;
	}


    public LocationExit(int _hotspotX, int _hotspotY, int _stubX, int _stubY, double _affinity) {
		super();

		// Writes into the Coords created by the field initializers; the target stays NO_LOCATION
		// and the type stays NONE.
		UpdateHotspot(_hotspotX, _hotspotY, _stubX, _stubY, _affinity);
	}

	public void UpdateHotspot(int _hotspotX, int _hotspotY, int _stubX, int _stubY, double _affinity) {
		hotspot.x = _hotspotX;
		hotspot.y = _hotspotY;
		hotspotStub.x = _stubX;
		hotspotStub.y = _stubY;
		affinity = _affinity;
	}
}
