/*
 * A rectangular box with a position, size, name, notes and eight exits whose hotspots sit at the
 * corners and side midpoints, clockwise from the top-left. Hotspot offsets are relative to x and y
 * and are recomputed from width and height only in setLocationSize, so sizes should change through
 * it. Map edits links here by exit index.
 */
package com.nordanex.ifmapper;

import com.nordanex.ifmapper.LocationExit.exitType;

public class MapLocation {
	public int x=0;
	public int y=0;
	public int width=Constants.BOX_WIDTH;
	public int height=Constants.BOX_HEIGHT;
	private final int stubSize=Constants.STUB_SIZE;
	public String name;
	public String notes;
	
	public final static int numExits = 8;
	
	public LocationExit exit[] = new LocationExit[numExits];



    /**
     * Index order is fixed because links store hotspot indices. Stubs reach STUB_SIZE outward,
     * diagonally at corners and straight at midpoints: for a 150 by 50 box, exit 3 sits at (149,
     * 25) with its stub at (164, 25).
     */
    private void createExits() {
		// Top Left
		exit[0] = new LocationExit(0, 0, -stubSize, -stubSize, Constants.DEFAULT_AFFINITY);

        // Top Middle
		exit[1] = new LocationExit(width/2, 0, width/2, -stubSize, Constants.ORTHOGONAL_AFFINITY);
		// Top Right
		exit[2] = new LocationExit(width-1, 0, width-1+stubSize, -stubSize, Constants.DEFAULT_AFFINITY);

		// Right Middle
		exit[3] = new LocationExit(width-1, height/2, width-1+stubSize, height/2, Constants.ORTHOGONAL_AFFINITY);
		// Bottom Right
		exit[4] = new LocationExit(width-1, height-1, width-1+stubSize, height-1+stubSize, Constants.DEFAULT_AFFINITY);

		// Bottom Middle
		exit[5] = new LocationExit(width/2, height-1, width/2, height-1+stubSize, Constants.ORTHOGONAL_AFFINITY);
		// Bottom Left
		exit[6] = new LocationExit(0, height-1, -stubSize, height-1+stubSize, Constants.DEFAULT_AFFINITY);

		// Left Middle
		exit[7] = new LocationExit(0, height/2, -stubSize, height/2, Constants.ORTHOGONAL_AFFINITY);
    }

    /**
     * Rewrites the existing exits in place with the same geometry as createExits, so link targets
     * and types survive a resize.
     */
    private void updateHotspots() {
        // Top Left
        exit[0].UpdateHotspot(0, 0, -stubSize, -stubSize, Constants.DEFAULT_AFFINITY);

        // Top Middle
        exit[1].UpdateHotspot(width/2, 0, width/2, -stubSize, Constants.ORTHOGONAL_AFFINITY);
        // Top Right
        exit[2].UpdateHotspot(width-1, 0, width-1+stubSize, -stubSize, Constants.DEFAULT_AFFINITY);

        // Right Middle
        exit[3].UpdateHotspot(width-1, height/2, width-1+stubSize, height/2, Constants.ORTHOGONAL_AFFINITY);
        // Bottom Right
        exit[4].UpdateHotspot(width-1, height-1, width-1+stubSize, height-1+stubSize, Constants.DEFAULT_AFFINITY);

        // Bottom Middle
        exit[5].UpdateHotspot(width/2, height-1, width/2, height-1+stubSize, Constants.ORTHOGONAL_AFFINITY);
        // Bottom Left
        exit[6].UpdateHotspot(0, height-1, -stubSize, height-1+stubSize, Constants.DEFAULT_AFFINITY);

        // Left Middle
        exit[7].UpdateHotspot(0, height/2, -stubSize, height/2, Constants.ORTHOGONAL_AFFINITY);

    }


    /**
     * Hotspots are relative, so moving needs no hotspot update.
     */
    public void setLocationPosition(int x, int y) {
		this.x=x;
		this.y=y;
	}


	public void setLocationSize(int width, int height) {
		this.width=width;
		this.height=height;

		updateHotspots();
	}


	public void setLocationName(String name) {
		this.name=name;
	}


    public void setLocationNotes(String notes) {
        this.notes=notes;
    }


    /**
     * Changes link data only; the hotspot, stub and affinity stay as they are.
     */
    public void setExit(int toExit, int toLocation, int toHotspot, exitType type) {
		exit[toExit].toLocation = toLocation;
		exit[toExit].toHotspot = toHotspot;
		
		exit[toExit].type = type;
	}


	public MapLocation() {
		super();
		
		x=0;
		y=0;
		width=Constants.BOX_WIDTH;
		height=Constants.BOX_HEIGHT;
		createExits();
	}


	/**
	 * Turns every exit that targets locationNum into an unused exit.
	 */
	public void removeExitsTo(int locationNum) {
		for(int pass=0; pass<numExits; pass++)
			if(exit[pass].toLocation == locationNum) {
				exit[pass].toLocation = Constants.NO_LOCATION;
				exit[pass].toHotspot = Constants.NO_HOTSPOT;
				exit[pass].type = exitType.NONE;
			}
	}


	/**
	 * NO_LOCATION is -1, so unlinked and stub exits are untouched; with locationNum 2, a target of
	 * 5 becomes 4.
	 */
	public void reduceLocationReferencesAbove(int locationNum) {
		for(int pass=0; pass<numExits; pass++)
			if(exit[pass].toLocation > locationNum)
				exit[pass].toLocation--;
	}


	/**
	 * Both edges are inclusive, so a box at x 0 with width 150 covers x 0 to 150.
	 */
	public boolean coordsWithin(int touchX, int touchY) {
		if (touchX >= x && touchX <= x + width)
			if (touchY >= y && touchY <= y + height)
				return true;

		return false;
	}


	/**
	 * The centre starts as the candidate and wins ties; e.g. a 150 by 50 box at the origin touched
	 * at (10, 2) scores 4754 for the centre and 104 for exit 0, returning 0.
	 */
	public int closestHotspot(int touchX, int touchY) {
		int deltaX=touchX - (x+width/2);
		int deltaY=touchY - (y+height/2);
		
		// numExits means the centre of the location is closest
		int closestHotspot = numExits;
		int shortestDistance = deltaX*deltaX + deltaY*deltaY;
			
		for(int pass=0; pass<numExits; pass++) {
			deltaX=touchX - (x+exit[pass].hotspot.x);
			deltaY=touchY - (y+exit[pass].hotspot.y);
			
			int distance=deltaX*deltaX + deltaY*deltaY;
			
			if(distance<shortestDistance) {
				shortestDistance=distance;
				closestHotspot=pass;
			}
		}
		return closestHotspot;
	}
}
