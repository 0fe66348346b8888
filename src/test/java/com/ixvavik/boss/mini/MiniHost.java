package com.ixvavik.boss.mini;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.DatabaseAdapter;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.item.ItemGate;
import com.ixvavik.boss.item.ItemInteractive;
import com.ixvavik.boss.level.Level;


/** Opens a save at a level and plays mini games by touch, as the player would. */
final class MiniHost {
	private MiniHost() {
	}

	/** A save standing at the level, its tutorials and dialogs seen, played from Continue. */
	static ActivityGame open(int levelId) {
		Activity first = Host.launch();
		DatabaseAdapter db = new DatabaseAdapter(first).open();
		SaveGame save = new SaveGame();
		save.newSave(db.getNewSaveID(), (byte) 0, (byte) 0, (byte) levelId);
		save.setMarkTutorial((byte) 100);
		save.setMarkDialog((short) 1000);
		save.create(db, true);
		db.close();
		SettingsBoss.setCurrentGame(save.getSaveID());
		Host.tap((ViewMenu) first.findViewById(R.id.root_view), 300, 100);
		Activity cont = Host.follow(first);
		Host.tap((ViewMenu) cont.findViewById(R.id.root_view), 300, 100);
		return Host.startGame(cont);
	}

	static Level level(ActivityGame game) {
		return game.getWorldContainer().getWorld().getLevel();
	}

	/** The level's interactive at x. */
	static ItemInteractive at(ActivityGame game, int x) {
		for (ItemInteractive i : level(game).getInteractives())
			if ((int) i.getLocationX() == x) return i;
		throw new AssertionError("nothing at " + x);
	}

	/** Stands the human at x and taps the action side; returns the mini game that opened. */
	static MiniGame interact(ActivityGame game, float x) {
		game.getWorldContainer().getWorld().getHuman().setLocationX(x);
		Host.play(game, 100);
		tap(game, 400, 120);
		Host.play(game, 200);
		return level(game).getActiveMiniGame();
	}

	static void tap(ActivityGame game, int x, int y) {
		Host.touch(game, MotionEvent.ACTION_DOWN, x, y);
		Host.touch(game, MotionEvent.ACTION_UP, x, y);
	}

	/** Presses the mini game's first (start, next, help, reset) or last (cancel, continue) button. */
	static void button(ActivityGame game, int index) {
		tap(game, 324 + 68 * index, 222);
		Host.play(game, 40);
	}

	/** The texts the mini game draws, its buttons included, shadows left out. */
	static String texts(MiniGame mini) {
		final StringBuilder sb = new StringBuilder();
		Canvas canvas = new Canvas(Bitmap.createBitmap(430, 240, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() != 0xff000000) sb.append(text).append(' ');
			}
		};
		mini.draw(canvas);
		mini.drawOverUI(canvas);
		return sb.toString().replaceAll("\\s+", " ");
	}

	static String explain(ActivityGame game, int res, Object... args) {
		return game.getString(res, args).replaceAll("\\s+", " ");
	}

	static boolean isOpened(ItemGate gate) throws Exception {
		java.lang.reflect.Field f = ItemGate.class.getDeclaredField("mState");
		f.setAccessible(true);
		return f.getInt(gate) != ItemGate.STATE_CLOSED;
	}

	/** The analytics hits the app sent. */
	static String hits(ActivityGame game) {
		return com.ixvavik.boss.app.AppBoss.getTracker(game).getSentHits().toString();
	}

	/** Moves the game clock in 50 ms steps (the update looper's longest) without drawing. */
	static void run(ActivityGame game, long millis) {
		for (long t = 0; t < millis; t += 50) {
			Host.idle(50);
			try {
				Thread.sleep(12);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs until the mini game leaves play, for at most the given game time. */
	static void runWhilePlaying(ActivityGame game, MiniGame mini, long millis) {
		for (long t = 0; t < millis && mini.mStatus == mini.STATUS_PLAYING; t += 500)
			run(game, 500);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Swipes down on both halves of the screen at once: the suit lets the human out. */
	static void dismount(ActivityGame game) {
		for (int i = 0; i < 3 && game.getWorldContainer().getWorld().getHuman().isMounted(); i++) {
			for (int x : new int[] {60, 400}) {
				Host.touch(game, MotionEvent.ACTION_DOWN, x, 100);
				Host.touch(game, MotionEvent.ACTION_UP, x, 170);
			}
			Host.play(game, 1000);
		}
		if (game.getWorldContainer().getWorld().getHuman().isMounted()) throw new AssertionError("still in the suit");
	}
}
