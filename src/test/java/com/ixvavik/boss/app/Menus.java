package com.ixvavik.boss.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.core.DatabaseAdapter;
import com.ixvavik.boss.core.SaveGame;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Read-backs and set-ups shared by the menu tests. */
final class Menus {
	private Menus() {
	}

	/** Stores a save in the given slot, as a played game would leave it. */
	static void seed(int id, int level, byte[] drops) {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		SaveGame g = new SaveGame();
		g.newSave(id, (byte) 0, (byte) 1, (byte) level);
		g.addDropCounts(drops);
		g.create(db, true);
		db.close();
	}

	/** The colour drawn at a point of the menu's 430x240 canvas. */
	static int pixel(ViewMenu menu, int x, int y) {
		Bitmap b = Host.draw(menu);
		return b.getPixel((int) ((x + 0.5f) * b.getWidth() / 430), (int) ((y + 0.5f) * b.getHeight() / 240));
	}

	/** The centre colour of a drawable. */
	static int colour(int drawable) {
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A press held for real time: the menus time a long press with the wall clock. */
	static void longPress(ViewMenu menu, int x, int y) throws InterruptedException {
		float vx = (x + 0.5f) * menu.getViewWidth() / 430, vy = (y + 0.5f) * menu.getViewHeight() / 240;
		long down = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, vx, vy, 0));
		Thread.sleep(600);
		menu.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, vx, vy, 0));
		Host.idle(0);
	}

	static ShadowSoundPool uiSounds() {
		return Shadows.shadowOf((android.media.SoundPool) ReflectionHelpers.getField(AppBoss.getSoundManagerUI(), "mSoundPool"));
	}

	/** The music player's state now, or once its start thread has run (up to a second). */
	static ShadowMediaPlayer.State music(boolean awaitStart) throws InterruptedException {
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AppBoss.class, "musicThread"), "mPlayer");
		for (int i = 0; awaitStart && i < 100 && !player.isPlaying(); i++) Thread.sleep(10);
		return Shadows.shadowOf(player).getState();
	}
}
