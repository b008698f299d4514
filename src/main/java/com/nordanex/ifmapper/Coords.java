/*
 * Mutable integer x, y pair used for positions and hotspot offsets.
 */
package com.nordanex.ifmapper;

public class Coords {
	public int x=0;
	public int y=0;

    public Coords(int _x, int _y) {
        super();

        x = _x;
        y = _y;
    }
}
