/*
 * Gives each test Main as Launcher starts it on a fresh temporary storage folder, plus helpers
 * that act as a person would: view clicks, touches on the map view and dialog button presses. Each
 * helper drains the main looper afterwards, so posted work has run before the test checks
 * anything. Map files are written as XML under the folder's ifmapper directory, built from the
 * location and exit snippets, and the view's private map is read by reflection. A test calls start
 * before any helper that uses main or mapView, and calls stop to run pause, stop and destroy.
 */
package com.nordanex.ifmapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The set-up the app's tests share: Main started by Launcher on a fresh storage folder, and
 * clicks, touches and dialogs as a person gives them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so no map file carries
	 * over from one test to the next.
	 */
	@Rule public TemporaryFolder storage = new TemporaryFolder();

	/**
	 * Set by start and null until then; the helpers below that touch main or mapView need start to
	 * have run.
	 */
	ActivityController<? extends Activity> controller;
	Main main;
	MapView mapView;

	void start() throws Exception {
		// Launcher points the device's external storage at this folder before building the
		// activity, so Main reads and writes its maps here.
		controller = Launcher.launch(storage.getRoot());
		main = (Main) controller.get();
		mapView = main.findViewById(R.id.map_view);
	}

	void stop() {
		controller.pause().stop().destroy();
	}

	File mapFile(String name) {
		// For example, mapFile("default.map") is <root>/ifmapper/default.map, and mapFile("")
		// names the ifmapper folder itself.
		return new File(storage.getRoot(), "ifmapper" + File.separator + name);
	}

	/** Writes a map file with the given locations under ifmapper/. */
	void writeMap(String name, String locations) throws Exception {
		// The first map written creates ifmapper/, which does not exist in a fresh folder.
		mapFile(name).getParentFile().mkdirs();
		// The locations are spliced in as raw text, so a test can hand-write or break the XML.
		Files.write(mapFile(name).toPath(), ("<?xml version='1.0' encoding='UTF-8' ?><map version=\"0.1\"><title>T</title>"
				+ locations + "</map>").getBytes(StandardCharsets.UTF_8));
	}

	static String location(String name, int x, int y, String exits) {
		// Width and height are fixed at 150 by 50, and notes are empty.
		return "<location><name>" + name + "</name><notes></notes><x>" + x + "</x><y>" + y + "</y><w>150</w><h>50</h>"
				+ exits + "</location>";
	}

	static String exit(int dir, String type, int toId, int toHs) {
		// The type goes in as text, so a test can also write names that are not exitType
		// constants.
		return "<exit><dir>" + dir + "</dir><type>" + type + "</type><toId>" + toId + "</toId><toHs>" + toHs + "</toHs></exit>";
	}

	Map map() throws Exception {
		return (Map) field(mapView, "map");
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at fields declared by the owner's own runtime class, so
		// renaming or moving the field breaks every test that reads it.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	void click(int id) {
		main.findViewById(id).performClick();
		// Idling runs whatever the click posted before the test goes on.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, float x, float y) {
		// A single-pointer event at view coordinates (x, y), with meta state 0.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		mapView.dispatchTouchEvent(event);
		// The event goes back to the pool once it has been dispatched.
		event.recycle();
		idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The midpoint step lets the view see movement in two parts; for example, drag(75, 125,
		// 115, 85) passes through (95, 105).
		touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	static AlertDialog dialog() {
		// This is the last alert dialog shown during the test, or null if none has been shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}
}
