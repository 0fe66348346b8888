package com.ixvavik.boss.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.app.ViewMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", application = Host.FullApp.class)
public class GameLoadTest {
	@Test
	public void newGameLoadsParkLevel() throws Exception {
		assertFalse(AppBoss.isFreeVersion());
		Activity first = Host.launch();
		Host.tap((ViewMenu) first.findViewById(R.id.root_view), 300, 55);
		Activity start = Host.follow(first);
		Host.tap((ViewMenu) start.findViewById(R.id.root_view), 380, 20);
		ActivityGame game = Host.startGame(start);
		Bitmap b = Host.play(game, 2000);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/game.png")) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(0, game.getWorldContainer().getWorld().getLevel().getID());
	}
}
