package com.ixvavik.boss;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixvavik.boss.app.ActivityFirst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app from its launcher, as Android would, and saves the title menu it shows
 * as target/title-menu.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {
	@Test
	public void start() throws Exception {
		Activity first = Host.launch();
		if (!(first instanceof ActivityFirst)) throw new IllegalStateException("launcher opened " + first);
		Bitmap screen = Host.draw(first.getWindow().getDecorView());
		File file = new File("target/title-menu.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("title menu saved to " + file.getAbsolutePath());
	}
}
