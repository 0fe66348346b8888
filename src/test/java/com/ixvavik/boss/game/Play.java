package com.ixvavik.boss.game;

import android.app.Activity;
import android.view.MotionEvent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityBoss;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.ActivityStart;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.World;

import org.robolectric.Shadows;

/** A player's hands on the game: starts a save from the menus and drives the touch controls. */
final class Play {
	static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP, MOVE = MotionEvent.ACTION_MOVE;
	static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << 8, UP2 = MotionEvent.ACTION_POINTER_UP | 1 << 8;

	private Play() {
	}

	/** The new-game screen, reached from the title menu. */
	static ActivityStart newGameScreen() {
		Activity first = Host.launch();
		Host.tap((ViewMenu) first.findViewById(R.id.root_view), 300, 55);
		return (ActivityStart) Host.follow(first);
	}

	/** Starts a new save at the given level (and upgrade counts, if any) and loads the game. */
	static ActivityGame newGame(int level, byte... upgrades) {
		return start(newGameScreen(), level, false, upgrades);
	}

	/** Sets the new save's level (tutorials and story already seen if asked) and taps Start. */
	static ActivityGame start(ActivityStart start, int level, boolean seen, byte... upgrades) {
		start.getSave().setCurrentLevel((byte) level);
		if (seen) {
			start.toggleTutorial();
			start.toggleDialog();
		}
		if (upgrades.length > 0) start.getSave().setUpgradeCounts(upgrades);
		Host.tap((ViewMenu) start.findViewById(R.id.root_view), 380, 20);
		return Host.startGame(start);
	}

	/** Moves the current save to the given level and plays it from Continue on the title menu. */
	static ActivityGame continueGame(int level) {
		ActivityBoss first = (ActivityBoss) Host.launch();
		SaveGame save = first.getDatabase().loadGame(SettingsBoss.getCurrentGame());
		save.setCurrentLevel((byte) level);
		save.commit(first.getDatabase(), false);
		Host.tap((ViewMenu) first.findViewById(R.id.root_view), 300, 102);
		Activity cont = Host.follow(first);
		Host.tap((ViewMenu) cont.findViewById(R.id.root_view), 316, 100);
		return Host.startGame(cont);
	}

	static World world(ActivityGame game) {
		return game.getWorldContainer().getWorld();
	}

	/** A quick tap on the screen at a 430x240 point, the clock run a little after it. */
	static void tap(ActivityGame game, int x, int y) {
		Host.touch(game, DOWN, x, y);
		Host.touch(game, UP, x, y);
		Host.play(game, 60);
	}

	/** OK on a dialog: the first press ends the scrolling text, the second closes it. */
	static void ok(ActivityGame game) {
		tap(game, 339, 164);
		tap(game, 339, 164);
	}

	/** A swipe by the second finger on the action side while the first holds the movement bar. */
	static void swipe2(ActivityGame game, int hx, int dy) {
		Host.touch(game, DOWN2, hx, 220, 400, 200);
		Host.touch(game, MOVE, hx, 220, 400, 200 + dy);
		Host.touch(game, UP2, hx, 220, 400, 200 + dy);
	}

	/** A one-finger swipe from (x, y) by (dx, dy), quick enough to count as a tap gesture. */
	static void swipe(ActivityGame game, int x, int y, int dx, int dy) {
		Host.touch(game, DOWN, x, y);
		Host.touch(game, MOVE, x + dx, y + dy);
		Host.touch(game, UP, x + dx, y + dy);
		Host.play(game, 60);
	}

	/** The result the finished game gave back to the activity that started it, delivered there. */
	static void returnTo(Activity from, ActivityGame game) {
		Shadows.shadowOf(from).receiveResult(Shadows.shadowOf(from).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(game).getResultCode(), Shadows.shadowOf(game).getResultIntent());
	}
}
