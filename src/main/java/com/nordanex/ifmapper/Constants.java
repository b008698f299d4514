/*
 * Shared sizes, drag threshold, hotspot affinity weights and sentinel indices used across the map
 * model.
 */
package com.nordanex.ifmapper;

public final class Constants {
	public static final int BOX_WIDTH=150;
	public static final int BOX_HEIGHT=50;
	public static final int BOX_OUTLINE_WIDTH=3;
	public static final int LINK_WIDTH=3;
	public static final int STUB_SIZE = 15;
	public final static int PIXELS_TO_MOVE_BEFORE_ACTION = 10;

	/**
	 * Distances are multiplied by these, so a middle-side hotspot can win over a slightly nearer
	 * corner.
	 */
	public final static double ORTHOGONAL_AFFINITY = 0.9;
	public final static double DEFAULT_AFFINITY = 1.0;

	public final static int NO_LOCATION = -1;
	public final static int NO_HOTSPOT = -1;

    public final static int NOT_SELECTED = -2;    // distinct from location indices, which start at zero.
}
