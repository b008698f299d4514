/*
 * Drives the map screen as a person would, from Main as the launcher starts it. Inputs are mode
 * buttons, taps, drags and a two-finger pinch on the map view, plus the confirm and theme dialogs.
 * Each test then checks the map model read from MapView, the editor panel, the checked mode, the
 * view's private fields, or pixels of a drawn bitmap. Add, unlink and delete clear the mode once
 * their job is done, and a second click on a checked mode returns to NORMAL. For link, repeated
 * clicks first cycle the type from normal to dashed to double, and only the fourth click returns
 * to NORMAL.
 */
package com.nordanex.ifmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordanex.ifmapper.LocationExit.exitType;
import com.nordanex.ifmapper.util.SaxFeedParser;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

/** The map screen's jobs, each from Main as the launcher starts it. */
public class MapScreenTest extends AppTest {

	/** Hall at (0,100) and Kitchen at (300,100), both 150×50, with no links. */
	void startOnTwoLocations() throws Exception {
		// Main reads this default.map on start.
		writeMap("default.map", location("Hall", 0, 100, "") + location("Kitchen", 300, 100, ""));
		start();
	}

	String editorName() {
		return ((EditText) main.findViewById(R.id.editTextLocationName)).getText().toString();
	}

	int checkedMode() {
		// Returns -1 when no mode button is checked.
		return ((RadioGroup) main.findViewById(R.id.buttonGroup)).getCheckedRadioButtonId();
	}

	@Test
	public void addPutsANumberedLocationOnTheTapAndPushesOthersAway() throws Exception {
		start();
		click(R.id.buttonAddLocation);
		// The box is centred on the tap: x is 200 − 75 = 125 and y is 200 − 25 = 175.
		tap(200, 200);
		MapLocation first = map().getLocation(0);
		assertEquals("1", first.name);
		assertEquals(125, first.x);
		assertEquals(175, first.y);
		assertEquals(Constants.BOX_WIDTH, first.width);
		assertEquals("1", editorName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.locationInfo).getVisibility());
		// The mode is cleared after a single add.
		assertEquals(-1, checkedMode());

		click(R.id.buttonAddLocation);
		// This tap overlaps the first box, so one of the two is pushed until neither top-left
		// corner lies inside the other.
		tap(220, 210);
		MapLocation second = map().getLocation(1);
		assertEquals("2", second.name);
		assertFalse(first.coordsWithin(second.x, second.y));
		assertFalse(second.coordsWithin(first.x, first.y));
	}

	@Test
	public void tappingALocationEditsItsNameAndNotes() throws Exception {
		startOnTwoLocations();
		// (75, 125) is Hall's centre: 0 + 75 across and 100 + 25 down.
		tap(75, 125);
		assertEquals("Hall", editorName());
		((EditText) main.findViewById(R.id.editTextLocationName)).setText("Great Hall");
		((EditText) main.findViewById(R.id.editTextLocationNotes)).setText("a sword");
		// A tap on empty ground commits the editor's text and hides the panel.
		tap(200, 300);
		assertEquals("Great Hall", map().getLocation(0).name);
		assertEquals("a sword", map().getLocation(0).notes);
		assertEquals(View.GONE, main.findViewById(R.id.locationInfo).getVisibility());

		// The hidden editor's text is Hall's, so leaving with Kitchen as a link's first end keeps
		// Kitchen's own.
		tap(75, 125);
		click(R.id.buttonLink);
		tap(375, 125);
		stop();
		Map stored = new SaxFeedParser(mapFile("default.map").getPath()).parse();
		assertEquals("Great Hall", stored.getLocation(0).name);
		assertEquals("Kitchen", stored.getLocation(1).name);
		assertEquals("", stored.getLocation(1).notes);
	}

	@Test
	public void draggingALocationMovesItAndPushesWhatItLandsOn() throws Exception {
		startOnTwoLocations();
		// The box moves by the pointer's offset of (+40, −40): x becomes 0 + 40 and y becomes 100
		// − 40 = 60.
		drag(75, 125, 115, 85);
		MapLocation hall = map().getLocation(0);
		assertEquals(40, hall.x);
		assertEquals(60, hall.y);

		// A further offset of (+240, +20) puts Hall at x 280, over Kitchen at x 300; Hall stays
		// there, so Kitchen must be the one moved off Hall's corners.
		drag(115, 85, 355, 105);
		assertEquals(280, hall.x);
		MapLocation kitchen = map().getLocation(1);
		assertFalse(kitchen.coordsWithin(hall.x, hall.y) || kitchen.coordsWithin(hall.x + hall.width, hall.y + hall.height)
				|| kitchen.coordsWithin(hall.x + hall.width, hall.y) || kitchen.coordsWithin(hall.x, hall.y + hall.height));
	}

	@Test
	public void draggingTheEmptyMapPansItInAnyDirectionAndCentreResetsIt() throws Exception {
		startOnTwoLocations();
		click(R.id.buttonAddLocation);
		// With Add checked, a drag on empty ground pans by (−100, −20) and adds no location.
		drag(200, 300, 100, 280);
		assertEquals(2, map().numberOfLocations());
		// After the pan, Hall's centre is seen at (75 − 100, 125 − 20).
		tap(75 - 100, 125 - 20);
		assertEquals("Hall", editorName());

		// Centre resets the view, so Kitchen is found again at its stored place; Hall's own x is
		// still 0 because panning moves the view, not the locations.
		click(R.id.buttonCentre);
		tap(375, 125);
		assertEquals("Kitchen", editorName());
		assertEquals(0, map().getLocation(0).x);

		// In delete mode, a drag on empty ground pans and shows no confirm dialog.
		click(R.id.buttonDelLocation);
		drag(200, 300, 200, 250);
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void aPinchZoomsAndTapsFindLocationsAtTheirScaledPlace() throws Exception {
		writeMap("default.map", location("Hall", 20, 40, ""));
		start();
		// Hall spans y 40 to 90, so at scale 1 a tap at y 100 misses it.
		tap(60, 100);
		assertEquals(View.GONE, main.findViewById(R.id.locationInfo).getVisibility());

		long t = SystemClock.uptimeMillis();
		// Two pointers, with ids 0 and 1.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		pinch(t, MotionEvent.ACTION_DOWN, 1, ids, 10, 110);
		// The pointer index, 1, goes into the action bits.
		pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, 10, 110);
		// The second finger moves from x 110 to 210 while the first stays at 10, so the span grows
		// from 100 to 200; the check below expects scale 2.
		pinch(t, MotionEvent.ACTION_MOVE, 2, ids, 10, 210);
		pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, 10, 210);
		pinch(t, MotionEvent.ACTION_UP, 1, ids, 10, 210);
		// mapScale is read by reflection.
		assertEquals(2.0f, (float) field(mapView, "mapScale"), 0.001f);

		// At scale 2 the same tap that missed now lands inside Hall.
		tap(60, 100);
		assertEquals("Hall", editorName());
	}

	void pinch(long downTime, int action, int fingers, MotionEvent.PointerProperties[] ids, float firstX, float secondX) {
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = firstX;
		at[0].y = 10;
		at[1].x = secondX;
		at[1].y = 10;
		// All events share one down time, so they form a single gesture. Unlike touch, this helper
		// does not idle the looper.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		mapView.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void linkJoinsNearestHotspotsMakesStubsAndCyclesItsType() throws Exception {
		startOnTwoLocations();
		RadioButton link = main.findViewById(R.id.buttonLink);
		click(R.id.buttonLink);
		tap(75, 125);
		// Tapping the two centres links the facing hotspots, 3 on Hall and 7 on Kitchen, and
		// writes the link on both ends.
		tap(375, 125);
		MapLocation hall = map().getLocation(0);
		MapLocation kitchen = map().getLocation(1);
		assertExit(hall.exit[3], exitType.NORMAL, 1, 7);
		assertExit(kitchen.exit[7], exitType.NORMAL, 0, 3);

		click(R.id.buttonLink);
		// The second click keeps link mode, and the button's drawable shows that the type is now
		// dashed.
		assertEquals(R.drawable.link_dashed_button, shadowOf(link.getButtonDrawable()).getCreatedFromResId());
		// (148, 148) is near Hall's bottom-right corner, which picks exit 4.
		tap(148, 148);
		tap(375, 125);
		assertExit(hall.exit[4], exitType.DASHED, 1, 7);

		click(R.id.buttonLink);
		assertEquals(R.drawable.link_double_button, shadowOf(link.getButtonDrawable()).getCreatedFromResId());
		tap(75, 125);
		// A second tap on empty ground makes a stub from exit 5 instead of a link, with target
		// location and hotspot both -1.
		tap(80, 260);
		assertExit(hall.exit[5], exitType.STUB_DOUBLE, -1, -1);

		click(R.id.buttonLink);
		// The fourth click unchecks the button, returns to NORMAL and resets the drawable to the
		// normal type.
		assertEquals(-1, checkedMode());
		assertEquals(MapView.Mode.NORMAL, main.mapMode);
		assertEquals(R.drawable.link_normal_button, shadowOf(link.getButtonDrawable()).getCreatedFromResId());
	}

	static void assertExit(LocationExit exit, exitType type, int toLocation, int toHotspot) {
		assertEquals(type, exit.type);
		assertEquals(toLocation, exit.toLocation);
		assertEquals(toHotspot, exit.toHotspot);
	}

	@Test
	public void unlinkClearsTheFirstLocationsExitOrItsStub() throws Exception {
		writeMap("default.map", location("Hall", 0, 100, exit(3, "NORMAL", 1, 7) + exit(5, "STUB_NORMAL", -1, -1))
				+ location("Kitchen", 300, 100, exit(7, "NORMAL", 0, 3)));
		start();
		click(R.id.buttonUnlink);
		tap(75, 125);
		// Only the first location's exit is cleared; Kitchen's exit 7 back to Hall is kept.
		tap(375, 125);
		assertEquals(exitType.NONE, map().getLocation(0).exit[3].type);
		assertEquals(exitType.NORMAL, map().getLocation(1).exit[7].type);

		tap(75, 125);
		// A second tap on empty ground below Hall clears the stub on exit 5.
		tap(78, 168);
		assertEquals(exitType.NONE, map().getLocation(0).exit[5].type);
	}

	@Test
	public void deleteAsksFirstThenRemovesTheLocationAndRenumbersLinks() throws Exception {
		writeMap("default.map", location("Hall", 0, 100, exit(3, "NORMAL", 1, 7) + exit(5, "NORMAL", 2, 1))
				+ location("Kitchen", 300, 100, "") + location("Garden", 0, 300, ""));
		start();
		click(R.id.buttonDelLocation);
		tap(375, 125);
		AlertDialog popup = dialog();
		assertEquals(main.getString(R.string.popup_confirm_delete_title), ((TextView) shadowOf(popup).getCustomTitleView()).getText().toString());
		assertEquals(main.getString(R.string.popup_yes), popup.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(main.getString(R.string.popup_no), popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Answering No leaves all three locations in place.
		press(popup, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, map().numberOfLocations());

		tap(375, 125);
		// Yes removes Kitchen, at index 1. Garden moves from index 2 to 1, so Hall's exit 5 now
		// points at 1, and Hall's exit 3, which led to Kitchen, becomes NONE, −1, −1.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Map map = map();
		assertEquals(2, map.numberOfLocations());
		assertEquals("Garden", map.getLocation(1).name);
		assertExit(map.getLocation(0).exit[3], exitType.NONE, -1, -1);
		assertExit(map.getLocation(0).exit[5], exitType.NORMAL, 1, 1);
		assertEquals(-1, checkedMode());

		click(R.id.buttonDelLocation);
		AlertDialog last = dialog();
		// In delete mode, a tap on empty ground shows no new dialog and returns the mode to
		// NORMAL.
		tap(200, 250);
		assertSame(last, dialog());
		assertEquals(MapView.Mode.NORMAL, main.mapMode);
	}

	@Test
	public void aSecondClickOnTheCheckedModeReturnsToNormal() throws Exception {
		start();
		click(R.id.buttonAddLocation);
		assertEquals(MapView.Mode.ADD_LOCATION, main.mapMode);
		click(R.id.buttonAddLocation);
		assertEquals(-1, checkedMode());
		assertEquals(MapView.Mode.NORMAL, main.mapMode);
	}

	@Test
	public void themeChoicesChangeTheMapColours() throws Exception {
		start();
		// The PopupMenu only supplies an empty Menu for Main to fill with its options.
		Menu menu = new PopupMenu(main, mapView).getMenu();
		main.onCreateOptionsMenu(menu);
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_theme)));
		AlertDialog themes = dialog();
		assertEquals(Arrays.asList("default", "inverse", "green", "red"), Arrays.asList(shadowOf(themes).getItems()));
		// Each row gives {foreground, background} for the theme at that index.
		int[][] colours = {{Color.BLACK, Color.WHITE}, {Color.WHITE, Color.BLACK}, {Color.GREEN, Color.BLACK}, {Color.RED, Color.BLACK}};
		// The order ends on 0, so the last click tried is the default theme.
		for (int which : new int[] {1, 2, 3, 0}) {
			shadowOf(themes).clickOnItem(which);
			// The fields are read by reflection and compared as boxed ints.
			assertEquals(colours[which][0], field(mapView, "foregroundColour"));
			assertEquals(colours[which][1], field(mapView, "backgroundColour"));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMapDrawsBoxesNamesNotesAndEveryLinkType() throws Exception {
		writeMap("default.map", location("West of the White House", 0, 100, exit(3, "NORMAL", 1, 7) + exit(5, "DASHED", 2, 1))
				+ "<location><name>Attic</name><notes>rope</notes><x>300</x><y>100</y><w>150</w><h>50</h>"
				+ exit(5, "DOUBLE", 2, 2) + exit(1, "STUB_NORMAL", -1, -1) + "</location>" + location("Cellar", 0, 300, ""));
		start();
		Bitmap picture = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(picture));
		// Also saves the picture to target/map.png; this needs the target folder to exist.
		try (FileOutputStream out = new FileOutputStream("target/map.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// An empty area shows the white background.
		assertEquals(Color.WHITE, picture.getPixel(400, 300));
		assertEquals(Color.BLACK, picture.getPixel(0, 130));     // Hall's left side
		assertEquals(Color.BLACK, picture.getPixel(220, 125));   // the normal link
		assertEquals(Color.BLACK, picture.getPixel(375, 92));    // Attic's stub
		// Along row y 250, between x 150 and 330, the double link shows as two separate dark runs.
		assertEquals(2, darkRuns(picture, 150, 330, 250, 0, 1)); // the double link
		// Counts dark runs down column x 75, for y 160 to 290.
		int dashes = darkRuns(picture, 160, 290, 75, 1, 0);
		assertTrue(dashes > 3 && dashes < 10);                   // the dashed link, not the arrow head
		// Dark pixels at y 104 just inside Attic's top-left corner mark its notes, and the same
		// spot in Hall, which has no notes, stays light.
		assertTrue(darkRuns(picture, 302, 312, 104, 0, 1) > 0);   // Attic's notes mark
		assertEquals(0, darkRuns(picture, 2, 12, 104, 0, 1));
	}

	/** Counts the dark runs from a to b along a row (0, 1) or a column (1, 0) at the given place. */
	static int darkRuns(Bitmap picture, int a, int b, int at, int down, int across) {
		int runs = 0;
		boolean dark = false;
		// A run is counted at each light-to-dark change. dark starts false, so a dark pixel at a
		// counts as a run.
		for (int i = a; i < b; i++) {
			// A pixel counts as dark when its red value is below 128. With (down, across) = (0, 1)
			// the pixel read is (i, at); with (1, 0) it is (at, i).
			boolean now = Color.red(picture.getPixel(across * i + down * at, down * i + across * at)) < 128;
			runs += now && !dark ? 1 : 0;
			dark = now;
		}
		return runs;
	}
}
