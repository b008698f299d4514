/*
 * Drives the map file chooser from Main. A click on the choose-map button starts FileChooser for a
 * result; the test builds that activity from the captured intent, clicks its rows, and hands the
 * chooser's result back to Main. The tests check that switching maps saves the old map first, that
 * creating a map renames default.map once and afterwards starts empty, and that a map survives
 * stop and start unchanged. They also check how the parser treats broken files and exits outside
 * the eight directions.
 */
package com.nordanex.ifmapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.nordanex.ifmapper.LocationExit.exitType;
import com.nordanex.ifmapper.util.FileChooser;
import com.nordanex.ifmapper.util.Option;
import com.nordanex.ifmapper.util.SaxFeedParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saving, loading and choosing map files, from Main as the launcher starts it. */
public class MapFilesTest extends AppTest {

	/**
	 * Captured by openChooser and reused by returnToMain, so the result is delivered against the
	 * same request.
	 */
	Intent request;
	FileChooser chooser;

	void openChooser() {
		click(R.id.buttonChooseMap);
		// Robolectric only records the started intent; this call takes it from the queue.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Built from the request itself, so the chooser sees the directory and extensionFilter
		// extras.
		chooser = Robolectric.buildActivity(FileChooser.class, request).setup().get();
	}

	List<String> rows() {
		ListAdapter adapter = chooser.getListAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Option) adapter.getItem(i)).getName());
		}
		return names;
	}

	void clickRow(String name) {
		// If the name is missing, indexOf gives -1 and the click goes to an invalid row.
		int row = rows().indexOf(name);
		// Passes a null view, with both the position and the id set to the row index.
		chooser.getListView().performItemClick(null, row, row);
		idle();
	}

	void returnToMain() {
		// The chooser must already have called finish before its result is passed back.
		assertTrue(chooser.isFinishing());
		// Delivers onActivityResult to Main with the chooser's result code and intent.
		shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	void createMap(String name) {
		openChooser();
		// The "+" row opens a dialog whose view is the name field.
		clickRow("+");
		((EditText) shadowOf(dialog()).getView()).setText(name);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		returnToMain();
	}

	/**
	 * Flattens the map name, every location's fields and every exit's fields, in index order, into
	 * one string, so two maps can be compared with a single assertEquals.
	 */
	static String describe(Map map) {
		StringBuilder text = new StringBuilder(map.getName());
		for (int i = 0; i < map.numberOfLocations(); i++) {
			MapLocation l = map.getLocation(i);
			text.append('|').append(l.name).append(',').append(l.notes).append(',').append(l.x).append(',').append(l.y)
					.append(',').append(l.width).append(',').append(l.height);
			for (LocationExit e : l.exit) {
				text.append(';').append(e.type).append(',').append(e.toLocation).append(',').append(e.toHotspot)
						.append(',').append(e.hotspot.x).append(',').append(e.hotspot.y);
			}
		}
		return text.toString();
	}

	@Test
	public void aMapBuiltInTheAppComesBackTheSameAfterARestart() throws Exception {
		start();
		for (int[] at : new int[][] {{100, 100}, {400, 100}, {100, 300}}) {
			click(R.id.buttonAddLocation);
			tap(at[0], at[1]);
		}
		// Tapping the first location opens the editor for it.
		tap(100, 100);
		((EditText) main.findViewById(R.id.editTextLocationName)).setText("Hall & <Stairs>");
		((EditText) main.findViewById(R.id.editTextLocationNotes)).setText("lamp\nkey");
		// A tap on empty ground writes the editor's text into the location and closes the editor.
		tap(250, 200);
		drag(400, 100, 420, 130);
		Map map = map();
		// These direct calls set a size, every link type and a stub point, which the screen
		// helpers used above do not set.
		map.resizeLocation(1, 200, 80);
		map.setLink(0, 3, 1, 7, exitType.NORMAL);
		map.setLink(1, 7, 0, 3, exitType.DASHED);
		map.setLink(0, 5, 2, 1, exitType.DOUBLE);
		map.setStubLink(2, new Coords(0, 500), exitType.DASHED);
		mapView.setMapName("Zork");
		// Taken before stop, because stop is what saves the map.
		String built = describe(map);
		stop();

		// The second start reads back the default.map that stop just wrote.
		start();
		assertEquals(built, describe(map()));
	}

	@Test
	public void choosingAFileSavesTheOldMapAndLoadsThePickedOne() throws Exception {
		writeMap("default.map", location("Hall", 0, 100, ""));
		writeMap("other.map", location("Cave", 0, 100, "") + location("Lake", 300, 100, ""));
		writeMap("UPPER.MAP", "");
		writeMap("backupmap", "");
		writeMap("notes.txt", "");
		// The expected rows below show "backupmap" and "notes.txt" left out, UPPER.MAP kept, and
		// the folder listed before the files.
		new File(mapFile("sub"), "deep").mkdirs();
		start();
		// The map is edited in memory before leaving, to show that it is saved on the switch.
		mapView.setLocationName(0, "Great Hall");
		openChooser();
		assertEquals(mapFile("").getPath(), request.getStringExtra("directory"));
		assertEquals("map", request.getStringExtra("extensionFilter"));
		assertEquals(Arrays.asList("+", "..", "sub", "UPPER.MAP", "other.map", "default.map"), rows());

		clickRow("sub");
		// The parent row also appears inside a subfolder.
		assertEquals(Arrays.asList("+", "..", "deep"), rows());
		clickRow("..");
		clickRow("other.map");
		returnToMain();

		assertEquals("Cave", map().getLocation(0).name);
		assertEquals(2, map().numberOfLocations());
		// The map's name is the chosen file's name without ".map".
		assertEquals("other", map().getName());
		// default.map holds the edit, so the old map was saved before other.map loaded.
		assertEquals("Great Hall", new SaxFeedParser(mapFile("default.map").getPath()).parse().getLocation(0).name);
		stop();
		assertEquals("other", new SaxFeedParser(mapFile("other.map").getPath()).parse().getName());
	}

	@Test
	public void creatingAMapRenamesTheDefaultOnceThenStartsEmpty() throws Exception {
		writeMap("default.map", location("Hall", 0, 100, ""));
		start();
		createMap("castle");
		// The first create renames default.map to castle.map and keeps the loaded map as it was.
		assertFalse(mapFile("default.map").exists());
		assertEquals("Hall", new SaxFeedParser(mapFile("castle.map").getPath()).parse().getLocation(0).name);
		assertEquals("Hall", map().getLocation(0).name);
		assertEquals("castle", map().getName());

		// Giving ".map" explicitly still yields the name "dungeon" and the file dungeon.map.
		createMap("dungeon.map");
		// The second create has no default.map to rename, so it starts from an empty map.
		assertEquals(0, map().numberOfLocations());
		assertEquals("dungeon", map().getName());
		stop();
		assertTrue(mapFile("dungeon.map").exists());
	}

	@Test
	public void aBadFileFailsToLoadAndIsLeftAsItWas() throws Exception {
		// SIDEWAYS is not an exitType name, so reading the map fails and start throws.
		writeMap("default.map", location("Hall", 0, 100, "") + location("Cave", 300, 100, exit(3, "SIDEWAYS", 0, 7)));
		byte[] written = Files.readAllBytes(mapFile("default.map").toPath());
		assertThrows(RuntimeException.class, this::start);
		// The bytes are unchanged, so the failed load did not write the file back.
		assertArrayEquals(written, Files.readAllBytes(mapFile("default.map").toPath()));

		// The XML stops in the middle of an element.
		Files.write(mapFile("broken.map").toPath(), ("<map><title>B</title>" + location("Hall", 0, 100, "") + "<location><name>Ca").getBytes());
		assertThrows(RuntimeException.class, () -> new SaxFeedParser(mapFile("broken.map").getPath()).parse());
	}

	@Test
	public void exitsOutsideTheEightDirectionsAreDroppedAndStubReadsAsANormalStub() throws Exception {
		// The first location carries an <id> element that the helper never writes. Its exits use
		// directions 8 and -1, which fall outside 0 to 7, and a lower-case "stub" type.
		writeMap("rules.map", "<location><name>B</name><notes></notes><id>1</id><x>0</x><y>0</y><w>150</w><h>50</h>"
				+ exit(8, "NORMAL", 1, 0) + exit(-1, "NORMAL", 1, 0) + exit(2, "stub", -1, -1) + "</location>"
				+ location("A", 300, 0, exit(7, "DASHED", 0, 3)));
		Map map = new SaxFeedParser(mapFile("rules.map").getPath()).parse();
		assertEquals(2, map.numberOfLocations());
		assertEquals("B", map.getLocation(0).name);
		assertEquals("A", map.getLocation(1).name);
		assertEquals(exitType.STUB_NORMAL, map.getLocation(0).exit[2].type);
		assertEquals(exitType.DASHED, map.getLocation(1).exit[7].type);
		// Only exit 2 is left of the three written.
		assertEquals(1, Arrays.stream(map.getLocation(0).exit).filter(e -> e.type != exitType.NONE).count());
	}
}
