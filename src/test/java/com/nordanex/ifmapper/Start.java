package com.nordanex.ifmapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (see the README): Main on the storage folder given as -Dstorage, a picture of
 * its window in target/screen.png, then Main stopped, which writes the map back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> main = Launcher.launch(new File(System.getProperty("storage")).getAbsoluteFile());
		View window = main.get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.pause().stop().destroy();
		System.out.println("Screen: target/screen.png; map: " + System.getProperty("storage") + "/ifmapper/default.map");
	}
}
