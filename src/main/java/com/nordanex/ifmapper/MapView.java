package com.nordanex.ifmapper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordanex.ifmapper.util.LineIntersect;
import com.nordanex.ifmapper.util.Popup;
import com.nordanex.ifmapper.util.XmlWriter;

// Main view area of the application
public class MapView extends View {
    /**
     * Chooses how a finished single-finger tap is read in onTouchEvent; in every mode a drag still
     * pans the map or moves the touched location.
     */
    public enum Mode {
        NORMAL,
        ADD_LOCATION,
        DEL_LOCATION,
        LINK,
        UNLINK
    }

    private final int MapNameTextSize = 40; // initial text size for map name
    private final int InitialLabelTextSize = 20; // initial text size for labels
    private LocationExit.exitType linkType;
    private int foregroundColour = Color.BLACK;
    private int backgroundColour = Color.WHITE;

    private Paint mTextPaint;
    private Paint mLabelPaint;
    private Paint mLinePaint;
    private Paint mDashedLinePaint;
    private Paint mBoxPaint;
    private Paint mBoxSelectedPaint;
    private boolean mShowText;
    private int mTextPos;

    private boolean haveMoved = false; // stops clicking and moving around making changes

    private int touchedLocation = 0; // location in map under the last touch action
    /**
     * NO_LOCATION means no first location is selected yet.
     */
    private int firstTouchedLocation = Constants.NO_LOCATION; // location in map first touched by the user when working with links
    private int firstTouchedHotspot;
    /**
     * Starts at NOT_SELECTED, not NO_LOCATION, because NO_LOCATION is a valid second touch: an
     * empty spot on the map, which ends the link as a stub at that point.
     */
    private int secondTouchedLocation = Constants.NOT_SELECTED; // location in map last touched by the user when working with links
    private int secondTouchedHotspot;

    /**
     * Pointer count of the previous event; comparing it with the current one detects a second
     * finger arriving or leaving.
     */
    int pointerCount = 0;
    /**
     * Finger spacing and scale captured when the second finger lands; every zoom step is relative
     * to these, not to the previous step.
     */
    float initialFirstToSecondTouchScreenDistance = 0.0f;
    float initialMapScale = 1.0f;
    float mapScale = 1.0f;
    int initialLocationX, initialLocationY; // if touching a location, need to record its position at the start of the movement
    int initialMapOffsetX, initialMapOffsetY; // if touching the map, need to record the offset at the start of the movement
    double initialScreenTouchedX1, initialScreenTouchedY1; // co-ordinates of touch on screen when movement event starts
    double initialMapTouchedX1, initialMapTouchedY1; // co-ordinates of touch on the map when movement event starts
    /**
     * Offsets are in map units and are added before scaling, so screen = mapScale * (map +
     * offset).
     */
    private int mapOffsetX = 0; // map offset from initial position on painting
    private int mapOffsetY = 0;
    private boolean bZooming = false; // true if we're currently zooming the map
    private int mapInitialMidFingerX = 0;  // position of mid point between fingers at the start of a move
    private int mapInitialMidFingerY = 0;
    private int mapOffsetZoomXAdjust = 0;  // amount zooming the move needs to offset the map by
    private int mapOffsetZoomYAdjust = 0;

    private Context viewContext = null;
    private Map map = null; // map data object we're editing
    private mapViewListener mainListener = null; // function to pass events to when we want a state change
    private Mode mode = Mode.NORMAL; // current mode in which to operate, default to NORMAL

    private int viewWidth = 0;
    private int viewHeight = 0;

    public MapView(Context context) {
        super(context);
        viewContext = context;
        init();
    }

    // constructor called during layout inflation
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewContext = context;
        // The indexes passed to getBoolean and getInteger follow the attribute order of
        // R.styleable.MapView and must change with it.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MapView,0, 0 );
        try {
            mShowText = a.getBoolean(1, false);
            mTextPos = a.getInteger(0,0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
        init();
    }

    public void selectColours(int foreground, int background ) {
        // choose colours for map elements (text, lines, background)
        foregroundColour = foreground;
        backgroundColour = background;
        setPaint();
        invalidate();
    }

    public boolean isShowText() {
        // return != 0 if name of view is displayed
        return mShowText;
    }

    /**
     * requestLayout as well as invalidate, since showing the name can change the measured size.
     */
    public void setShowText(boolean showText) {
        // sets whether to display name of view
        mShowText = showText;
        invalidate();
        requestLayout();
    }

    /**
     * Draws only the two arms of the head, as strokes on the given paint, so it can reuse the line
     * paint.
     */
    private void fillArrow( Paint paint, Canvas canvas, float ax, float ay, float bx, float by ) {
        // draw an arrow head at (bx, by) pointing in the direction from (ax, ay)
        paint.setStyle(Paint.Style.STROKE);
        // Scales with zoom, e.g. 30 pixel arms at mapScale 1.5.
        int arrowSize = (int) (20 * mapScale);

        // create two lines that we will rotate to line in the correct direction
        float[] lines = new float[4];
        // Unrotated, one arm trails left of the tip and one trails down, so the head points at -45
        // degrees in screen coordinates.
        lines[0] = bx - arrowSize;
        lines[1] = by;
        lines[2] = bx;
        lines[3] = by;
        float[] lines2 = new float[4];
        lines2[0] = bx;
        lines2[1] = by;
        lines2[2] = bx;
        lines2[3] = by + arrowSize;

        // rotate our lines - get the angle from the two co-ords
        Matrix rotate = new Matrix();
        double dx = bx - ax;
        double dy = by - ay;
        double deg = Math.atan2( dy, dx ) * 180 / Math.PI;
        // Adding 45 cancels that built-in -45, so the head points along the line from (ax, ay) to
        // (bx, by).
        rotate.setRotate( (float)(deg + 45), bx, by );
        rotate.mapPoints( lines );
        rotate.mapPoints( lines2 );
        canvas.drawLine( lines[0], lines[1], lines[2], lines[3], paint );
        canvas.drawLine( lines2[0], lines2[1], lines2[2], lines2[3], paint );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColour);

        // draw the locations
        if(map.numberOfLocations() > 0) {
            String text;
            Rect textBoundary = new Rect();
            float doubleStarTextSize = 20 * mapScale;

            // size up the asterisk for locations with notes
            text = "*";
            mLabelPaint.getTextBounds( text, 0, text.length(), textBoundary );
            int noteOffsetX = (int) (textBoundary.width() / 1.5);
            int noteOffsetY = (int) (textBoundary.height() * 1.8);

            // Each location draws its own exits; a link shared by two locations is drawn once, by
            // the rule below.
            for (int i = 0; i < map.numberOfLocations(); i++) {
                MapLocation location = map.getLocation(i); // the stored location itself, not a copy
                // draw the location box
                RectF locationRect = new RectF(mapScale*(location.x + mapOffsetX), mapScale*(location.y + mapOffsetY),
                        mapScale*(location.x + location.width + mapOffsetX), mapScale*(location.y + location.height + mapOffsetY));
                // The first and second locations of a pending link are drawn with the thicker box.
                if( (i != firstTouchedLocation) && (i != secondTouchedLocation) ) {
                    canvas.drawRect(locationRect, mBoxPaint);
                }
                else {
                    // highlight some locations in bold
                    canvas.drawRect(locationRect, mBoxSelectedPaint);
                }
                // draw the links from this location
                for (int j = 0; j < MapLocation.numExits; j++) {
                    if(LocationExit.exitType.NONE != location.exit[j].type) {
                        boolean bStub = false;
                        int toLocation = location.exit[j].toLocation;
                        LocationExit.exitType exitType = location.exit[j].type;
                        // A link counts as a stub if it has no target (NO_LOCATION) or is a stub
                        // type; it then ends at its own hotspotStub, not at another location.
                        boolean isStub = (Constants.NO_LOCATION == toLocation) ||
                                (exitType == LocationExit.exitType.STUB_NORMAL) ||
                                (exitType == LocationExit.exitType.STUB_DASHED) ||
                                (exitType == LocationExit.exitType.STUB_DOUBLE);

                        boolean isDashed= (exitType == LocationExit.exitType.STUB_DASHED) ||
                                (exitType == LocationExit.exitType.DASHED);

                        boolean isDouble = (exitType == LocationExit.exitType.STUB_DOUBLE) ||
                                (exitType == LocationExit.exitType.DOUBLE);

                        int startX = location.x + mapOffsetX + location.exit[j].hotspot.x;
                        int startY = location.y + mapOffsetY + location.exit[j].hotspot.y;
                        int endX, endY;
                        // Stays j for stubs, so a double stub uses the same parallel offsets at
                        // both ends.
                        int endHotspot = j;
                        LocationExit endLocation = null;
                        boolean bUpdateArrow = true;

                        if(isStub) {
                            bStub = true;
                            endX = location.x + mapOffsetX + location.exit[j].hotspotStub.x;
                            endY = location.y + mapOffsetY + location.exit[j].hotspotStub.y;
                        }
                        else if(LocationExit.exitType.NONE == exitType) {
                            // link to nowhere - don't draw
                            bUpdateArrow = false;
                            endX = startX;
                            endY = startY;
                        }
                        else {
                            MapLocation toLoc=map.getLocation(toLocation);
                            endHotspot = location.exit[j].toHotspot;
                            endLocation = toLoc.exit[endHotspot];
                            // When both ends point at each other with the same type, only the
                            // location with the lower index draws the line; the higher one skips
                            // it.
                            if((endLocation.type == location.exit[j].type) && (endLocation.toLocation == i) && (toLocation < i)) {
                                // other of pair of connections, don't draw
                                bUpdateArrow = false;
                                endX = startX;
                                endY = startY;
                            }
                            else {
                                endX = toLoc.x + mapOffsetX + endLocation.hotspot.x;
                                endY = toLoc.y + mapOffsetY + endLocation.hotspot.y;
                            }
                        }
                        if(bUpdateArrow) {
                            // draw the link
                            if(isDouble) {
                                // the relative positions of the + hotspots
                                double[][] parallelHotspots = {
                                        {0, 1, 1, 0},
                                        {-0.7, 0, 0.7, 0},
                                        {-1, 0, 0, 1},
                                        {0, -0.7, 0, 0.7},
                                        {0, -1, -1, 0},
                                        {-0.7, 0, 0.7, 0},
                                        {0, -1, 1, 0},
                                        {0, -0.7, 0, 0.7}
                                };
                                double parallelHotspotSize = 3;
                                // translate into actual co-ordinates
                                int s1x = startX + (int) (parallelHotspots[j][0]*parallelHotspotSize);
                                int s1y = startY + (int) (parallelHotspots[j][1]*parallelHotspotSize);
                                int s2x = startX + (int) (parallelHotspots[j][2]*parallelHotspotSize);
                                int s2y = startY + (int) (parallelHotspots[j][3]*parallelHotspotSize);
                                int e1x = endX + (int) (parallelHotspots[endHotspot][0]*parallelHotspotSize);
                                int e1y = endY + (int) (parallelHotspots[endHotspot][1]*parallelHotspotSize);
                                int e2x = endX + (int) (parallelHotspots[endHotspot][2]*parallelHotspotSize);
                                int e2y = endY + (int) (parallelHotspots[endHotspot][3]*parallelHotspotSize);
                                // we don't want the connecting lines to cross, so arrangement depends on whether they do or not
                                if(LineIntersect.check(new Coords(s1x, s1y), new Coords(e1x, e1y), new Coords(s2x, s2y), new Coords(e2x, e2y))) {
                                    // they do cross, swap the endings
                                    int tmp = e1x;
                                    e1x = e2x;
                                    e2x = tmp;
                                    tmp = e1y;
                                    e1y = e2y;
                                    e2y = tmp;
                                }
                                canvas.drawLine(mapScale*s1x, mapScale*s1y, mapScale*e1x, mapScale*e1y, mLinePaint);
                                canvas.drawLine(mapScale*s2x, mapScale*s2y, mapScale*e2x, mapScale*e2y, mLinePaint);
                            }
                            else if(isDashed) {
                                Path linePath = new Path();
                                linePath.moveTo(startX*mapScale, startY*mapScale);
                                linePath.lineTo(endX*mapScale, endY*mapScale);
                                canvas.drawPath( linePath, mDashedLinePaint );
                            }
                            else {
                                canvas.drawLine(mapScale * (startX), mapScale * (startY), mapScale * (endX), mapScale * (endY), mLinePaint);
                            }
                            // Only links to another location get an arrow; endLocation is set
                            // whenever this is reached, because only that branch leaves bStub
                            // false with bUpdateArrow true.
                            if(false == bStub) {
                                // draw an arrow, but not if it goes back to the same spot
                                if(endLocation.toLocation != i) {
                                    // The head sits at the midpoint of the line, e.g. start (0, 0)
                                    // and end (100, 40) put the tip at (50, 20), pointing away
                                    // from the start.
                                    fillArrow(mLinePaint, canvas, mapScale * startX, mapScale * startY,
                                            mapScale * (startX + (endX - startX)/2),  mapScale * (startY + (endY - startY)/2));
                                }
                            }
                        }
                    }
                }
                // Trimmed so leading or trailing spaces neither widen the measured text nor count
                // as split points.
                String locationName = location.name.trim();
                // if text overflows, split on spaces into two lines
                String split2 = null;
                Rect textSizeRect = new Rect();
                float labelTextSize = InitialLabelTextSize * mapScale;
                mLabelPaint.setTextSize(labelTextSize);
                mLabelPaint.getTextBounds(locationName, 0, locationName.length(), textSizeRect);
                int locationNameHeight = textSizeRect.height();
                int locationTextWidth = textSizeRect.width();
                if(locationTextWidth > location.width*mapScale) {
                    // Keeps the last space at or before half the length. For "Old Mill Road" (13
                    // chars, half 6) the spaces are at 3 and 8, so it splits into "Old" and "Mill
                    // Road".
                    int maxSpace = 0;
                    for(int k=0; k<locationName.length(); k++) {
                        if(locationName.charAt(k) == ' ') {
                            if(k > (locationName.length()/2)) {
                                break; // stop looking, more than half way through the string
                            }
                            maxSpace = k;
                        }
                    }
                    // A name with no space in its first half stays on one line even if it
                    // overflows the box.
                    if(maxSpace > 0) {
                        split2 = locationName.substring(maxSpace + 1);
                        locationName = locationName.substring(0, maxSpace);
                    }
                }
                if(null == split2) {
                    // text all on one line
                    if(locationTextWidth > location.width*mapScale) {
                        mLabelPaint.setTextSize(labelTextSize);
                        mLabelPaint.getTextBounds(locationName, 0, locationName.length(), textSizeRect);
                        locationNameHeight = textSizeRect.height();
                    }
                    // Text is centre-aligned by the paint; adding half the text height to the box
                    // centre puts the line's vertical middle at the centre of the box.
                    canvas.drawText(locationName, mapScale*(location.x + location.width / 2 + mapOffsetX), mapScale*(location.y +
                            location.height / 2 + mapOffsetY) + locationNameHeight / 2, mLabelPaint);
                }
                else {
                    // name has been split onto two lines
                    mLabelPaint.getTextBounds(locationName, 0, locationName.length(), textSizeRect);
                    int l1Width = textSizeRect.width();
                    mLabelPaint.getTextBounds(split2, 0, split2.length(), textSizeRect);
                    int l2Width = textSizeRect.width();
                    int textRequiredWidth = (l1Width > l2Width)?l1Width:l2Width;
                    if(textRequiredWidth > location.width) {
                        mLabelPaint.setTextSize(labelTextSize);
                        mLabelPaint.getTextBounds(locationName, 0, locationName.length(), textSizeRect);
                        locationNameHeight = textSizeRect.height();
                    }
                    // With two lines, the first baseline sits on the box centre and the second one
                    // line height below it.
                    canvas.drawText(locationName, mapScale*(location.x + location.width / 2 + mapOffsetX), mapScale*(location.y +
                            location.height / 2 + mapOffsetY), mLabelPaint);
                    canvas.drawText(split2, mapScale*(location.x + location.width / 2 + mapOffsetX), mapScale*(location.y +
                            location.height / 2 + mapOffsetY) + locationNameHeight, mLabelPaint);
                }

                // An asterisk near the top-left corner marks a location that has notes.
                if(false == location.notes.isEmpty()) {
                    mLabelPaint.setTextSize(doubleStarTextSize);
                    canvas.drawText("*", mapScale*(location.x + mapOffsetX) + noteOffsetX, mapScale*(location.y + mapOffsetY) + noteOffsetY, mLabelPaint);
                }
            }
        }

        // and finally the name of the application and map
        mTextPaint.setTextSize(20*mapScale);
        // Drawn with the map offset and scale, so the title moves and zooms with the map.
        canvas.drawText("INTERACTIVE FICTION MAPPER", (0 + mapOffsetX)* mapScale, (20 + mapOffsetY)* mapScale, mTextPaint);
        String name = map.getName();
        canvas.drawText(name, (0 + mapOffsetX)* mapScale, (40 + mapOffsetY)* mapScale, mTextPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Creates new Paint objects each time, so a colour change reaches every element on the next
     * draw.
     */
    private void setPaint() {
        mTextPaint = new Paint();
        mTextPaint.setColor(foregroundColour);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(MapNameTextSize);

        mLabelPaint = new Paint();
        mLabelPaint.setColor(foregroundColour);
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setTextSize(InitialLabelTextSize);
        // Centre alignment lets labels be drawn at the horizontal middle of their box.
        mLabelPaint.setTextAlign(Paint.Align.CENTER);

        mBoxPaint = new Paint();
        mBoxPaint.setColor(foregroundColour);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(Constants.BOX_OUTLINE_WIDTH);

        mBoxSelectedPaint = new Paint();
        mBoxSelectedPaint.setColor(foregroundColour);
        mBoxSelectedPaint.setStyle(Paint.Style.STROKE);
        mBoxSelectedPaint.setStrokeWidth(6);

        mLinePaint = new Paint();
        mLinePaint.setColor(foregroundColour);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Constants.LINK_WIDTH);

        mDashedLinePaint = new Paint();
        mDashedLinePaint.setColor(foregroundColour);
        mDashedLinePaint.setStyle(Paint.Style.STROKE);
        // 10 units on, 10 units off.
        mDashedLinePaint.setPathEffect( new DashPathEffect(new float[] { 10, 10 }, 0f) );
        mDashedLinePaint.setStrokeWidth(Constants.LINK_WIDTH);
    }

    /**
     * Starts with an empty map so onDraw works before setMap is called.
     */
    private void init(){
        map = new Map();

        setPaint();
        haveMoved = false;
        resetSelectedLocations();
    }

    /**
     * Can run from the constructor before a listener is set, so the listener call is guarded.
     */
    private void resetSelectedLocations() {
        // reset the vars that track which locations are currently selected
        firstTouchedLocation = Constants.NO_LOCATION;
        secondTouchedLocation = Constants.NOT_SELECTED;
        if(null != mainListener) {
            mainListener.setLastTouchedLocation(Constants.NO_LOCATION);
        }
    }

    /**
     * Hotspot numExits, the centre, leaves the hotspot that LocationHelper picked for that end.
     */
    private void linkLocations( int first, int firstHotspot, int second, int secondHotspot, Coords secondCoord ) {
        // establish a link between first[firstHotspot] and second[secondHotspot], or specified coordinates if second is NO_LOCATION
        if(Constants.NO_LOCATION != second) {
            // link two valid locations
            LocationHelper locationHelper = new LocationHelper(map, first, second);
            if (MapLocation.numExits != firstHotspot) {
                locationHelper.fromHotspot = firstHotspot;
            }
            if (MapLocation.numExits != secondHotspot) {
                locationHelper.toHotspot = secondHotspot;
            }
            map.setLink(first, locationHelper.fromHotspot, second, locationHelper.toHotspot, linkType);
            // Relies on every stub type being declared at or after STUB in the enum. If the far
            // exit was a stub or already points back to first, the reverse link is written as
            // well, making the link two-way.
            if (locationHelper.toLocation.exit[locationHelper.toHotspot].type.ordinal() >= LocationExit.exitType.STUB.ordinal() ||
                    locationHelper.toLocation.exit[locationHelper.toHotspot].toLocation == first) {
                // if the second location has been connected via a stub, add the return path automatically
                map.setLink(second, locationHelper.toHotspot, first, locationHelper.fromHotspot, linkType);
            }
        }
        else {
            // second location is just an empty point on the screen, so we just add an end point stub
            map.setStubLink(first, secondCoord, linkType);
        }
    }

    /**
     * Between two locations, only the exit on the first one is cleared.
     */
    private void unlinkLocations( int first, int firstHotspot, int second, int secondHotspot, Coords secondCoord ) {
        // remove the link from first[firstHotspot], or the stub towards the specified coordinates if second is NO_LOCATION
        if(Constants.NO_LOCATION != second) {
            // links between two valid locations
            LocationHelper locationHelper = new LocationHelper(map, first, second);
            if (MapLocation.numExits != firstHotspot) {
                locationHelper.fromHotspot = firstHotspot;
            }
            if (MapLocation.numExits != secondHotspot) {
                locationHelper.toHotspot = secondHotspot;
            }
            map.clearLink(first, locationHelper.fromHotspot);
        }
        else {
            // stub link to an empty area on the screen
            map.clearLink(first, secondCoord);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are turned into map units with the inverse of the drawing transform.
        // E.g. mapScale 2, offset 10, screen x 100 gives 100 / 2 - 10 = 40, and drawing gives 2 *
        // (40 + 10) = 100.
        int actionMask = event.getActionMasked();
        float mapTouchedX = (event.getX()/mapScale) - mapOffsetX;
        float mapTouchedY = (event.getY()/mapScale) - mapOffsetY;

        boolean retValue = false;
        // Finger count changes are handled here, before the action switch, so ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP need no cases of their own.
        if(pointerCount != event.getPointerCount()) {
            if((pointerCount < 2) && (event.getPointerCount() >= 2)) {
                // just started a zoom event, record the distance between the fingers
                float xDiff = (event.getX(1) - event.getX());
                float yDiff = (event.getY(1) - event.getY());
                initialFirstToSecondTouchScreenDistance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                initialMapScale = mapScale;
            }
            if((pointerCount >= 2) && (event.getPointerCount() < 2)) {
                // just finished a zoom event
                bZooming = false;
                mapOffsetZoomXAdjust = 0;
                mapOffsetZoomYAdjust = 0;
                // When a finger lifts, the event is treated as a new single touch, so dragging
                // continues from where the remaining finger is now and the map does not jump.
                actionMask = MotionEvent.ACTION_DOWN;
            }
            pointerCount = event.getPointerCount();
        }

        switch(actionMask) {
            case MotionEvent.ACTION_DOWN:
                if(1 == pointerCount) {
                    // user is touching the screen for the first time
                    initialMapTouchedX1 = mapTouchedX;
                    initialMapTouchedY1 = mapTouchedY;
                    initialScreenTouchedX1 = event.getX();
                    initialScreenTouchedY1 = event.getY();
                    touchedLocation = map.testForLocation((int)mapTouchedX, (int)mapTouchedY);
                    // An empty spot pans the map, unless a link is being built in another mode;
                    // then the empty spot becomes the stub end point.
                    if(((Constants.NO_LOCATION == touchedLocation) && ((mode == Mode.NORMAL) || (Constants.NO_LOCATION == firstTouchedLocation)))) {
                        // user touched on an empty part of the map which can therefore be moved, record offset
                        initialMapOffsetX = mapOffsetX;
                        initialMapOffsetY = mapOffsetY;
                    }
                    else {
                        // user touched on a location, record co-ords and store it as a pending link to this location
                        // The offset is recorded here too, as a second finger or a stub end's
                        // drag pans the map from it.
                        initialMapOffsetX = mapOffsetX;
                        initialMapOffsetY = mapOffsetY;
                        if(Constants.NO_LOCATION != touchedLocation) {
                            MapLocation touchedMapLocation = map.getLocation(touchedLocation);
                            initialLocationX = touchedMapLocation.x;
                            initialLocationY = touchedMapLocation.y;
                        }
                        // With a first location already chosen outside NORMAL, this touch fills
                        // the second slot; otherwise it replaces the first. In NORMAL this just
                        // highlights the touched location.
                        if((mode != Mode.NORMAL) && (Constants.NO_LOCATION != firstTouchedLocation)) {
                            // store as potential second location of a link
                            secondTouchedLocation = touchedLocation;
                            secondTouchedHotspot = map.closestHotSpot(secondTouchedLocation, (int) mapTouchedX, (int) mapTouchedY);
                        } else {
                            // maybe first location of a link
                            firstTouchedLocation = touchedLocation;
                            firstTouchedHotspot = map.closestHotSpot(firstTouchedLocation, (int) mapTouchedX, (int) mapTouchedY);
                        }
                    }
                    haveMoved = false;
                    invalidate();
                }
                retValue = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                retValue = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:{
                // touch moved, so what does that mean...
                int xDiff = (int)((event.getX() - initialScreenTouchedX1) / mapScale);
                int yDiff = (int)((event.getY() - initialScreenTouchedY1) / mapScale);
                // Two fingers always pan the map, even if the first touch landed on a location.
                if((Constants.NO_LOCATION == touchedLocation) || (pointerCount > 1)) {
                    // empty part of the map touched, move location
                    mapOffsetX = initialMapOffsetX + xDiff + mapOffsetZoomXAdjust;
                    mapOffsetY = initialMapOffsetY + yDiff + mapOffsetZoomYAdjust;
                }
                else {
                    // otherwise move the location
                    map.moveLocation(touchedLocation, initialLocationX + xDiff, initialLocationY + yDiff);
                }
                // A drag beyond 10 map units in any direction marks the gesture as a move, so
                // ACTION_UP will not add, delete or select, and any pending link selection is dropped.
                if((Math.abs(xDiff) > Constants.PIXELS_TO_MOVE_BEFORE_ACTION) || (Math.abs(yDiff) > Constants.PIXELS_TO_MOVE_BEFORE_ACTION)) {
                    haveMoved = true;
                    resetSelectedLocations();
                }
                if(pointerCount > 1) {
                    // check for zoom level change
                    float xDiff2 = (event.getX(1) - event.getX());
                    float yDiff2 = (event.getY(1) - event.getY());
                    float currentFirstToSecondTouchScreenDistance = (float)Math.sqrt(xDiff2*xDiff2 + yDiff2*yDiff2);
                    int mapMidFingerX = (int)((event.getX(1) + event.getX())/2.0);
                    int mapMidFingerY = (int)((event.getY(1) + event.getY())/2.0);
                    if(false == bZooming) {
                        // first iteration of a zooming move, record current mid-point of the fingers
                        bZooming = true;
                        // mapScale here is still the value from the previous move event, as the
                        // new scale is set below.
                        mapInitialMidFingerX = (int) (mapMidFingerX/mapScale - (initialMapOffsetX + xDiff));
                        mapInitialMidFingerY = (int) (mapMidFingerY/mapScale - (initialMapOffsetY + yDiff));
                    }
                    int mapOffsetNewMidFingerX = (int) (mapMidFingerX/mapScale - (initialMapOffsetX + xDiff));
                    int mapOffsetNewMidFingerY = (int) (mapMidFingerY/mapScale - (initialMapOffsetY + yDiff));
                    // Shifts the offset by how far the map point under the finger midpoint has
                    // moved since the zoom started, keeping the zoom centred between the fingers.
                    mapOffsetZoomXAdjust = mapOffsetNewMidFingerX - mapInitialMidFingerX;
                    mapOffsetZoomYAdjust = mapOffsetNewMidFingerY - mapInitialMidFingerY;
                    // E.g. fingers 200 pixels apart at the start and 300 now, from scale 1.0, give
                    // mapScale 1.5.
                    mapScale = initialMapScale * (currentFirstToSecondTouchScreenDistance/initialFirstToSecondTouchScreenDistance);
                    mapOffsetX = initialMapOffsetX + xDiff + mapOffsetZoomXAdjust;
                    mapOffsetY = initialMapOffsetY + yDiff + mapOffsetZoomYAdjust;
                }
                else {
                    bZooming = false;
                    mapOffsetZoomXAdjust = 0;
                    mapOffsetZoomYAdjust = 0;
                }
                invalidate();
                retValue = true;
                break;
            }
            case MotionEvent.ACTION_UP:
                if(1 == pointerCount) {
                    // Map point of the release; this becomes the stub end when the second touch
                    // was an empty spot.
                    Coords secondCoord = new Coords((int)(event.getX()/mapScale) - mapOffsetX, (int)(event.getY()/mapScale) - mapOffsetY);
                    // might be a single click to add/delete/link
                    if(!haveMoved) {
                        // mainListener must be set before the first tap ends, as this call is not
                        // guarded.
                        mainListener.setLastTouchedLocation(touchedLocation);
                    }
                    switch (mode) {
                        case LINK:
                            if(Constants.NO_LOCATION == firstTouchedLocation) {
                                mainListener.clearRadioGroup();
                                break;
                            }
                            // NOT_SELECTED means no second touch yet, so the first selection is kept
                            // until the next tap.
                            if(Constants.NOT_SELECTED != secondTouchedLocation) {
                                // link two valid locations
                                linkLocations( firstTouchedLocation, firstTouchedHotspot, secondTouchedLocation, secondTouchedHotspot, secondCoord);
                                resetSelectedLocations();
                            }
                            break;
                        case UNLINK:
                            if(Constants.NO_LOCATION == firstTouchedLocation) {
                                mainListener.clearRadioGroup();
                                break;
                            }
                            if(Constants.NOT_SELECTED != secondTouchedLocation) {
                                // unlink two valid locations
                                unlinkLocations( firstTouchedLocation, firstTouchedHotspot, secondTouchedLocation, secondTouchedHotspot, secondCoord);
                                resetSelectedLocations();
                            }
                            break;
                        case DEL_LOCATION:
                            if(!haveMoved) {
                                // delete location confirmation dialog
                                if(Constants.NO_LOCATION == touchedLocation) {
                                    resetSelectedLocations();
                                    mainListener.clearRadioGroup();
                                    break;
                                }
                                Popup.showPopup(R.string.popup_confirm_delete_title, R.string.popup_confirm_delete_msg,
                                        R.string.popup_yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // yes to delete
                                                dialog.dismiss();
                                                // touchedLocation is read when Yes is pressed, not
                                                // when the dialog opens, so it must still hold the
                                                // same index then.
                                                map.delLocation(touchedLocation);
                                                resetSelectedLocations();
                                                mainListener.clearRadioGroup();
                                            }
                                        }, R.string.popup_no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // no to delete
                                                dialog.dismiss();
                                            }
                                        }, this.getContext());
                            }
                            break;
                        case ADD_LOCATION:
                            // add a location to the map at this point
                            if(!haveMoved) {
                                Coords newCoords = new Coords((int)(event.getX()/mapScale) - mapOffsetX, (int)(event.getY()/mapScale) - mapOffsetY);
                                map.addNewLocation(newCoords);
                            }
                            mainListener.clearRadioGroup(); // clear so that can't link to a new location
                            // need to do this outside the !haveMoved test above in case user tries to move the location just added
                            touchedLocation = map.testForLocation(secondCoord.x, secondCoord.y);
                            mainListener.setLastTouchedLocation(touchedLocation);
                            firstTouchedLocation = touchedLocation;
                            firstTouchedHotspot = 0;
                            break;
                        case NORMAL:
                            if(Constants.NO_LOCATION == touchedLocation) {
                                // deselect other locations if user touched map
                                resetSelectedLocations();
                            }
                            break;
                        default:
                            resetSelectedLocations();
                            break;

                    }
                    invalidate();
                }
                retValue = true;
                break;
        }
        // Non-short-circuit OR, so the parent handler always runs.
        return super.onTouchEvent(event)|retValue;
    }

    /**
     * Selections are dropped so a half-built link does not carry into the new mode.
     */
    public void setMode( Mode newMode, LocationExit.exitType newLinkType ) {
        // selects the mode with which to interpret touch events
        resetSelectedLocations();
        linkType = newLinkType;
        mode = newMode;
        invalidate();
    }

    /**
     * Only the offset is reset; the zoom level stays as it is.
     */
    public void buttonCentre() {
        // centre button pressed, reset the map offset
        mapOffsetX = 0;
        mapOffsetY = 0;
        invalidate();
    }

    public void setMapViewListener(mapViewListener listener) {
        // allows calling activity to capture events from the view
        mainListener=listener;
    }

    /**
     * NO_LOCATION means no location is selected and yields an empty name.
     */
    public String getLocationName(int whichLocation) {
        // return string containing name of requested location
        if(Constants.NO_LOCATION == whichLocation) {
            return "";
        }
        return map.getLocation(whichLocation).name;
    }

    public String getLocationNotes( int whichLocation) {
        // return string containing notes for requested location
        if(Constants.NO_LOCATION == whichLocation) {
            return "";
        }
        return map.getLocation(whichLocation).notes;
    }

    public void setLocationName( int whichLocation, String newName) {
        // change name associated with location
        if(Constants.NO_LOCATION != whichLocation) {
            map.setLocationName(whichLocation, newName);
        }
    }

    public void setLocationNotes( int whichLocation, String newNotes) {
        // change notes associated with location
        if(Constants.NO_LOCATION != whichLocation) {
            map.setLocationNotes(whichLocation, newNotes);
        }
    }

    public void storeMap(String directory, String filename) {
        // write the map into the specified file
        if(null != map) {
            XmlWriter writer = new XmlWriter(directory, filename);
            writer.writeMap(viewContext, map);
        }
    }

    /**
     * A null map is replaced with an empty one, so map is never null after this. No redraw is
     * requested here.
     */
    public void setMap(Map newMap) {
        // initialise the view with this map
        if(null == newMap) {
            map = new Map();
        }
        else {
            map = newMap;
        }
    }

    public void setMapName(String name) {
        // change the name of the map
        if(null != map) {
            map.setName(name);
        }
    }
}
