/*
 * Checks what Main shows right after launch, both with no stored map and with a stored
 * default.map, and checks that stopping Main writes the map back to default.map.
 */
package com.nordanex.ifmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;

import com.nordanex.ifmapper.LocationExit.exitType;
import com.nordanex.ifmapper.util.SaxFeedParser;

import org.junit.Test;

public class MainTest extends AppTest {

	@Test
	public void startsOnAnEmptyMapWhenStorageHasNone() throws Exception {
		// With no default.map in storage, the map is empty, the location editor is hidden and no
		// mode button is checked.
		start();
		assertEquals(0, map().numberOfLocations());
		assertEquals(View.GONE, main.findViewById(R.id.locationInfo).getVisibility());
		assertEquals(-1, ((RadioGroup) main.findViewById(R.id.buttonGroup)).getCheckedRadioButtonId());
	}

	@Test
	public void startsOnTheStoredDefaultMap() throws Exception {
		// The second location is hand-written across lines, with indentation and notes and no
		// exits, unlike the single-line helper output.
		writeMap("default.map", location("Hall", 0, 100, exit(3, "NORMAL", 1, 7))
				+ "\n<location>\n  <name>Cellar</name>\n  <notes>dark</notes>\n  <x>300</x>\n  <y>90</y>\n  <w>120</w>\n  <h>80</h>\n</location>\n");
		start();
		Map map = map();
		assertEquals(2, map.numberOfLocations());
		assertEquals("Hall", map.getLocation(0).name);
		MapLocation cellar = map.getLocation(1);
		assertEquals("Cellar", cellar.name);
		assertEquals("dark", cellar.notes);
		assertEquals(120, cellar.width);
		assertEquals(80, cellar.height);
		assertEquals(79, cellar.exit[4].hotspot.y);
		LocationExit link = map.getLocation(0).exit[3];
		assertEquals(exitType.NORMAL, link.type);
		assertEquals(1, link.toLocation);
		// The link's target location and hotspot come straight from toId and toHs.
		assertEquals(7, link.toHotspot);
	}

	@Test
	public void stoppingMainWritesTheMapToStorage() throws Exception {
		start();
		click(R.id.buttonAddLocation);
		// Add mode followed by one tap makes exactly one location; the check below shows it is
		// named "1".
		tap(200, 200);
		// The save happens while pause, stop and destroy run; nothing else writes the file.
		stop();
		assertTrue(mapFile("default.map").exists());
		// The file is read back with the app's own parser.
		Map stored = new SaxFeedParser(mapFile("default.map").getPath()).parse();
		assertEquals(1, stored.numberOfLocations());
		assertEquals("1", stored.getLocation(0).name);
	}
}
