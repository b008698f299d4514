package com.nordanex.ifmapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Starts the app as a launcher does: the manifest's launcher activity, through create, start and
 * resume, with the device's external storage at the given folder.
 */
final class Launcher {
	private Launcher() {}

	static ActivityController<? extends Activity> launch(File storage) throws ClassNotFoundException {
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}
}
