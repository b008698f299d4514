/*
 * Keeps the map's name and an ordered list of locations, whose list indices are the location
 * numbers stored in exits and passed in by callers. Editing calls are forwarded to the indexed
 * MapLocation. Adding through addNewLocation, moving and resizing then push overlapping boxes
 * apart with repeated bumping passes. Deleting clears exits to the removed location and renumbers
 * higher references so indices match the list again.
 */
package com.nordanex.ifmapper;

import com.nordanex.ifmapper.LocationExit.exitType;

import java.util.ArrayList;

public class Map {
	private String name=null;
	private ArrayList<MapLocation> mapLocation;
	
	
	public Map() {
		super();
		mapLocation=new ArrayList<MapLocation>();
		
		name = "";
	}

	public int numberOfLocations() {
		return mapLocation.size();
	}
	
	
	public MapLocation getLocation(int i) {
		return mapLocation.get(i);
	}


    public void setLocationName(int locationNumber, String newName) {
        mapLocation.get(locationNumber).setLocationName(newName);
    }

    public void setLocationNotes(int locationNumber, String newNotes) {
        mapLocation.get(locationNumber).setLocationNotes(newNotes);
    }


    /**
     * Centres a default-sized box on the touch: a touch at (400, 300) gives a top-left of (325,
     * 275) for a 150 by 50 box, and the box is named by its 1-based position.
     */
    public void addNewLocation(Coords touch) {
		MapLocation newLocation = new MapLocation();
		
		// Position the new location centre on the touch coordinates
		newLocation.x = touch.x - newLocation.width / 2;
		newLocation.y = touch.y - newLocation.height / 2;
		
		newLocation.name = String.valueOf(mapLocation.size()+1);
		newLocation.notes = "";
		
		// Add it!
		mapLocation.add(newLocation);

		// Bumps other boxes away from the new location, which is last in the list.
		bumpLocationsAway(mapLocation.indexOf(newLocation));
    }

	/**
	 * Order matters: clearing exits to locationNum before renumbering stops exits to
	 * locationNum+1, once shifted down, from being cleared too. Deleting 2 clears exits to 2 and
	 * turns exits to 5 into 4.
	 */
	public void delLocation(int locationNum) {
		// First, delete any index references to the removed location
		for(int pass=0; pass<mapLocation.size(); pass++) {
			mapLocation.get(pass).removeExitsTo(locationNum);
		}
		
		// Second, for those references pointing past the removed location, move back by one
		for(int pass=0; pass<mapLocation.size(); pass++) {
			mapLocation.get(pass).reduceLocationReferencesAbove(locationNum);
		}
		
		// Third, and finally, delete the location itself
		mapLocation.remove(locationNum);
	
	}


	/**
	 * Appends the location as given, with no bumping and no name change.
	 */
	public void addLocation(MapLocation locationToAdd) {
		mapLocation.add(locationToAdd);

	}


	
	public void moveLocation(int movingLocationnumber, int newX, int newY) {
		mapLocation.get(movingLocationnumber).setLocationPosition(newX, newY);
		bumpLocationsAway(movingLocationnumber);
	}


	public void resizeLocation(int resizingLocationNumber, int width, int height) {
		mapLocation.get(resizingLocationNumber).setLocationSize(width, height);
		bumpLocationsAway(resizingLocationNumber);
	}


	/**
	 * Unlike MapLocation.closestHotspot, only the eight hotspots compete, with no affinity and no
	 * centre, so the result is 0 to 7; ties keep the lower index.
	 */
	private int findClosestHotspot(int locationNumber, Coords touch) {
		MapLocation workingLocation = mapLocation.get(locationNumber);
		int closestHotSpotIndex = 0;
		int closestDistance = -1;

		for(int pass = 0; pass<MapLocation.numExits; pass++) {
			int deltaX = workingLocation.exit[pass].hotspot.x + workingLocation.x - touch.x;
			int deltaY = workingLocation.exit[pass].hotspot.y + workingLocation.y - touch.y;
			int distance = deltaX*deltaX + deltaY*deltaY;

			if(closestDistance < 0 || distance < closestDistance) {
				closestDistance = distance;
				closestHotSpotIndex = pass;
			}
		}

		return closestHotSpotIndex;
	}

	
	public void setLink(int fromLocation, int fromHotspot, int toLocation, int toHotspot, exitType type) {
		mapLocation.get(fromLocation).setExit(fromHotspot, toLocation, toHotspot, type);
	}

	
	/**
	 * A stub is an exit with no target; DASHED and DOUBLE map to their stub forms and every other
	 * style becomes STUB_NORMAL.
	 */
	public void setStubLink(int fromLocation, Coords touch, exitType type) {
        exitType stubType;
        switch(type) {
            case DASHED:
                stubType=exitType.STUB_DASHED;
                break;
            case DOUBLE:
                stubType=exitType.STUB_DOUBLE;
                break;
            default:
                stubType=exitType.STUB_NORMAL;
                break;
        }
        mapLocation.get(fromLocation).setExit(findClosestHotspot(fromLocation, touch), Constants.NO_LOCATION, Constants.NO_HOTSPOT, stubType);
	}
	

	public void clearLink(int fromLocation, int fromHotspot) {
		mapLocation.get(fromLocation).setExit(fromHotspot, Constants.NO_LOCATION, Constants.NO_HOTSPOT, exitType.NONE);
	}

	/**
	 * Clears the exit whose hotspot is nearest the touch.
	 */
	public void clearLink(int fromLocation, Coords touch) {
		mapLocation.get(fromLocation).setExit(findClosestHotspot(fromLocation, touch), Constants.NO_LOCATION, Constants.NO_HOTSPOT, exitType.NONE);
	}

	
	/**
	 * Edges count as inside, and where boxes overlap the lowest index wins.
	 */
	public int testForLocation(int touchX, int touchY) {
		for(int pass=0; pass<mapLocation.size(); pass++)
			if(mapLocation.get(pass).coordsWithin(touchX,  touchY))
				return pass;
		
		return Constants.NO_LOCATION;
	}

	
	/**
	 * Returns numExits for NO_LOCATION, the same value MapLocation.closestHotspot gives when the
	 * centre is nearest.
	 */
	public int closestHotSpot(int locationNumber, int touchX, int touchY) {
		if(Constants.NO_LOCATION==locationNumber)
			return MapLocation.numExits;
		
		return mapLocation.get(locationNumber).closestHotspot(touchX, touchY);
	}
	

	
	/**
	 * Tests each corner of the moving box against every other box, and shifts a box holding a
	 * corner along whichever axis needs the smaller move, to one pixel past that corner. E.g. with
	 * the moving box at (100, 100), 150 by 50, and another at (50, 80): deltaX is -101 and deltaY
	 * is -31, so the other box moves to y 49, with its bottom at 99. Returns whether any box
	 * moved.
	 */
	private boolean bumpSinglePass(int movingLocationIndex) {
		MapLocation movingLocation = mapLocation.get(movingLocationIndex);
		boolean movingOccured = false;
	
		for(int pass=0; pass<mapLocation.size(); pass++) {
			if(pass!=movingLocationIndex) {
				// For every other location than the one currently being moved
				MapLocation inside = mapLocation.get(pass);

				if(inside.coordsWithin(movingLocation.x, movingLocation.y)) {
					int deltaX = movingLocation.x - (inside.x+inside.width+1);
					int deltaY = movingLocation.y - (inside.y+inside.height+1);

					// Equal distances move the box vertically.
					if(Math.abs(deltaX)<Math.abs(deltaY))
						inside.setLocationPosition(inside.x+deltaX, inside.y);
					else
						inside.setLocationPosition(inside.x, inside.y+deltaY);
					
					movingOccured = true;
				}
				
				if(inside.coordsWithin(movingLocation.x+movingLocation.width, movingLocation.y)) {
					int deltaX = movingLocation.x+movingLocation.width+1 - inside.x;
					int deltaY = movingLocation.y - (inside.y+inside.height+1);
					
					if(Math.abs(deltaX)<Math.abs(deltaY))
						inside.setLocationPosition(inside.x+deltaX, inside.y);
					else
						inside.setLocationPosition(inside.x, inside.y+deltaY);

					movingOccured = true;
				}

				if(inside.coordsWithin(movingLocation.x+movingLocation.width, movingLocation.y+movingLocation.height)) {
					int deltaX = movingLocation.x+movingLocation.width+1 - inside.x;
					int deltaY = movingLocation.y+movingLocation.height+1 - inside.y;
					
					if(Math.abs(deltaX)<Math.abs(deltaY))
						inside.setLocationPosition(inside.x+deltaX, inside.y);
					else
						inside.setLocationPosition(inside.x, inside.y+deltaY);

					movingOccured = true;
				}

				if(inside.coordsWithin(movingLocation.x, movingLocation.y+movingLocation.height)) {
					int deltaX = movingLocation.x - (inside.x+inside.width+1);
					int deltaY = movingLocation.y+movingLocation.height+1 - inside.y;
				
					if(Math.abs(deltaX)<Math.abs(deltaY))
						inside.setLocationPosition(inside.x+deltaX, inside.y);
					else
						inside.setLocationPosition(inside.x, inside.y+deltaY);

					movingOccured = true;
				}
			}
		}
		
		return movingOccured;
	}
	
	
	/**
	 * After pushing others off the moved box, full sweeps repeat until one moves nothing, so boxes
	 * shoved into third boxes are resolved too; the moved box itself can be pushed during a sweep.
	 */
	private void bumpLocationsAway(int movingLocationnumber) {
		boolean movingOccured = false;
		
		// Bump the other locations away from the moved location first
		bumpSinglePass(movingLocationnumber);
		
		do {
			movingOccured = false;
			for(int pass=0; pass<mapLocation.size(); pass++) {
				movingOccured |= bumpSinglePass(pass);
			}
		} while(movingOccured);
	}


	public String getName() {
		return name;
	}


    public void setName(String _name) {
        // Stores its own copy of the string.
        name = new String(_name);
    }
}
