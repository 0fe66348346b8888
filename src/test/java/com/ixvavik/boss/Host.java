package com.ixvavik.boss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.Looper;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.demo.ActivityDemo;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric: media info for MediaPlayer, starting activities as Android
 * would, drawing views and feeding touches and time. The app's own classes do the rest.
 */
public final class Host {
	private Host() {
	}

	/** Starts the launcher and follows its intent to the title menu, laid out and drawn. */
	public static Activity launch() {
		stopLoopers();
		// Robolectric doubles a looping player's events at each pass: the music outlasts any run
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Activity demo = Robolectric.buildActivity(ActivityDemo.class).setup().get();
		return follow(demo);
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	public static Activity follow(Activity from) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
		idle(0);
		draw(controller.get().getWindow().getDecorView());
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws a view as the screen would and returns the picture. */
	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger down and up at a point of the menu's 430x240 canvas, held for the given time. */
	public static void tap(ViewMenu menu, int x, int y, long holdMillis) {
		float vx = (x + 0.5f) * menu.getViewWidth() / 430, vy = (y + 0.5f) * menu.getViewHeight() / 240;
		long down = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, vx, vy, 0));
		idle(holdMillis);
		menu.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, vx, vy, 0));
		idle(0);
		draw(menu);
	}

	public static void tap(ViewMenu menu, int x, int y) {
		tap(menu, x, y, 0);
	}

	/** Moves the clock and runs what the main looper has due. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/**
	 * Follows the intent that opens the game, draws the loading view until the world is built and
	 * the screen shows, and returns the game.
	 */
	public static ActivityGame startGame(Activity from) {
		ActivityGame game = (ActivityGame) follow(from);
		View screen = game.findViewById(R.id.game_screen);
		for (int i = 0; i < 3000 && screen.getVisibility() != View.VISIBLE; i++) {
			draw(game.getWindow().getDecorView());
			idle(20);
			sleep(10);
		}
		if (screen.getVisibility() != View.VISIBLE) throw new IllegalStateException("the game did not load");
		return game;
	}

	/**
	 * Moves the clock in 20 ms steps so that the game's two looper threads run, and draws each
	 * frame that the screen asks for, as the display would. Returns the last frame drawn.
	 */
	public static Bitmap play(ActivityGame game, long millis) {
		Screen screen = game.findViewById(R.id.game_screen);
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (long t = 0; t < millis; t += 20) {
			idle(20);
			sleep(12);
			if (screen.isDrawing()) screen.draw(new Canvas(frame));
		}
		return frame;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The app as the full package, for tests of what lies past the demo limit; use it with
	 * {@code @Config(application = Host.FullApp.class)}.
	 */
	public static class FullApp extends AppBoss {
		@Override
		public String getPackageName() {
			return "com.ixvavik.boss";
		}
	}

	/**
	 * A touch on the game screen at 430x240 points, one x,y pair per finger (pointer ids 0, 1, ...);
	 * the action may carry a pointer index (ACTION_POINTER_DOWN | 1 << 8).
	 */
	public static void touch(ActivityGame game, int action, int... xy) {
		Screen screen = game.findViewById(R.id.game_screen);
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (xy[2 * i] + 0.5f) * screen.getWidth() / 430;
			coords[i].y = (xy[2 * i + 1] + 0.5f) * screen.getHeight() / 240;
		}
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Stops the game loop threads that an earlier run left going. */
	public static void stopLoopers() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof Looper) ((Looper) t).kill();
		}
	}
}
