package com.nordanex.ifmapper.util;

import com.nordanex.ifmapper.Coords;

/**
 * Segment intersection test on integer Coords; touching endpoints and collinear overlap both count
 * as intersecting.
 */
public final class LineIntersect {

	// Given three collinear points p, q, r, the function checks if
	// point q lies on line segment 'pr'
	private static boolean onSegment(Coords p, Coords q, Coords r)
	{
	    // Only a bounding-box test, which is enough because callers pass points already known to
	    // be collinear.
	    if (q.x <= Math.max(p.x, r.x) && q.x >= Math.min(p.x, r.x) &&
	        q.y <= Math.max(p.y, r.y) && q.y >= Math.min(p.y, r.y))
	       return true;

	    return false;
	}

	// To find orientation of ordered triplet (p, q, r).
	// The function returns following values
	// 0 --> p, q and r are colinear
	// 1 --> Clockwise
	// 2 --> Counterclockwise
	private static int orientation(Coords p, Coords q, Coords r)
	{
	    // Cross-product sign, e.g. p(0,0), q(1,0), r(1,1) gives 0*0 - 1*1 = -1, so 2. Products of
	    // coordinate differences must fit in an int.
	    int val = (q.y - p.y) * (r.x - q.x) -
	              (q.x - p.x) * (r.y - q.y);

	    if (val == 0) { return 0; }  // colinear

	    return (val > 0)? 1: 2; // clock or counterclock wise
	}

	// The function that returns true if line segment 'p1q1'
	// and 'p2q2' intersect.
	public static boolean check(Coords p1, Coords q1, Coords p2, Coords q2)
	{
	    // Find the four orientations needed for general and
	    // special cases
	    int o1 = orientation(p1, q1, p2);
	    int o2 = orientation(p1, q1, q2);
	    int o3 = orientation(p2, q2, p1);
	    int o4 = orientation(p2, q2, q1);

	    // General case
	    if (o1 != o2 && o3 != o4)
	        return true;

	    // Special Cases
	    // p1, q1 and p2 are colinear and p2 lies on segment p1q1
	    if (o1 == 0 && onSegment(p1, p2, q1)) { return true; }

	    // p1, q1 and q2 are colinear and q2 lies on segment p1q1
	    if (o2 == 0 && onSegment(p1, q2, q1)) { return true; }

	    // p2, q2 and p1 are colinear and p1 lies on segment p2q2
	    if (o3 == 0 && onSegment(p2, p1, q2)) { return true; }

	     // p2, q2 and q1 are colinear and q1 lies on segment p2q2
	    if (o4 == 0 && onSegment(p2, q1, q2)) { return true; }

	    return false; // Doesn't fall in any of the above cases
	}
}
