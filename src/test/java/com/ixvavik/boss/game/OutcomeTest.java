/*
 * Each test reaches a game through the Play helpers, places the human or the suit by setting its x
 * directly, advances the clock with Host.play, and then checks the world, the interface, the save
 * in the database or the result code passed between activities. Taps use the game's 430x240 grid,
 * where (392, 227) is QUIT and (324, 227) is restart or NEXT.
 */
package com.ixvavik.boss.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityContinue;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.ActivityStart;
import com.ixvavik.boss.app.ViewMenu;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Human;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.weapons.Projectile;
import com.ixvavik.boss.item.WorldObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Win, fail, the demo limit and upgrades, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OutcomeTest {
	@After
	public void stop() {
		// Stops the loopers left by each test before the next one starts.
		Host.stopLoopers();
	}

	@Test
	public void winSavesComponentsAndQuitGoesToContinueWhichPlaysOn() {
		Activity first = Host.launch();
		// Done inline, not through Play.newGameScreen, because the title activity is needed later
		// to receive the result.
		Host.tap((ViewMenu) first.findViewById(R.id.root_view), 300, 55);
		ActivityStart start = (ActivityStart) Host.follow(first);
		ActivityGame game = Play.start(start, 0, true);
		World w = Play.world(game);
		// an armour component drops by the human and is picked up; mounting the suit wins
		w.getHuman().setLocationX(1890);
		// The component is spawned at the human's own x, 1890, so 600 ms is enough to pick it up.
		w.getSpawnList().add(new DropComponent(game.getWorldContainer(), 1890, 150, DropComponent.COMPONENT_ARMOR));
		Host.play(game, 600);
		assertEquals(1, w.getLevel().getStat(Level.STAT_KEY_COMPONENT_ARMOR));
		Play.swipe(game, 60, 220, 0, -40);
		Host.play(game, 600);
		// the mount was the level's win: dialog, save on to level 1 with the component
		assertTrue(w.getLevel().isFinished());
		SaveGame saved = game.getDatabase().loadGame(SettingsBoss.getCurrentGame());
		assertEquals(1, saved.getCurrentLevel());
		// Slot 0 of the saved drop counts holds the one armour component, and it is also the whole
		// total.
		assertEquals(1, saved.getDropCounts()[0]);
		assertEquals(1, saved.getDropTotal());
		// QUIT: the game ends, the new-game screen hands over to Continue
		Play.tap(game, 392, 227);
		assertTrue(game.isFinishing());
		// Delivering the game's result makes the new-game screen finish as well.
		Play.returnTo(start, game);
		Host.idle(10);
		assertTrue(start.isFinishing());
		// Robolectric does not pass the result back by itself, so the start screen's code is
		// handed to the title activity, which then opens Continue.
		Shadows.shadowOf(first).receiveResult(new Intent(first, ActivityStart.class), Shadows.shadowOf(start).getResultCode(), null);
		ActivityContinue cont = (ActivityContinue) Host.follow(first);
		// (316, 100) on the Continue menu starts play, the same tap Play.continueGame makes.
		Host.tap((ViewMenu) cont.findViewById(R.id.root_view), 316, 100);
		ActivityGame again = Host.startGame(cont);
		assertEquals(1, Play.world(again).getLevel().getID());
	}

	@Test
	public void dyingShowsGameOverRestartAndQuit() {
		ActivityStart start = Play.newGameScreen();
		// One call moves the default difficulty to hard.
		start.cycleDifficulty();
		ActivityGame game = Play.start(start, 0, true);
		World w = Play.world(game);
		Human h = w.getHuman();
		// on hard a blade hits for 35 x 1.4 = 49, more than the human's 40
		h.setLocationX(440);
		Host.play(game, 300);
		assertFalse(h.isAlive());
		assertTrue(w.getLevel().isFail());
		assertFalse(w.getGumball().isAlive());
		assertTrue(game.getWorldContainer().getScreen().getInterface().isRestartVisible());
		// Restart puts the human back alive at x 112 (within 1 px), and a second death fails the
		// level again.
		Play.tap(game, 324, 227);
		Host.play(game, 300);
		assertFalse(w.getLevel().isFail());
		assertTrue(w.getHuman().isAlive());
		assertEquals(112, w.getHuman().getLocationX(), 1);
		w.getHuman().setLocationX(440);
		Host.play(game, 300);
		assertTrue(w.getLevel().isFail());
		Play.tap(game, 392, 227);
		assertTrue(game.isFinishing());
	}

	@Test
	public void damageGuardAndBlockingRules() {
		ActivityGame game = Play.start(Play.newGameScreen(), 0, true);
		World w = Play.world(game);
		Human h = w.getHuman();
		// on normal a blade takes 35 of the human's 40
		h.setLocationX(440);
		Host.play(game, 200);
		// 40 - 35 = 5.
		assertEquals(5, h.getHealth());
		// an 8 px log stops the human on foot
		h.setLocationX(230);
		Host.touch(game, Play.DOWN, 120, 220);
		Host.play(game, 500);
		Host.touch(game, Play.UP, 120, 220);
		// Walking right from x 230 for 500 ms, the human ends at 245 (within 2 px), held back by
		// the log.
		assertEquals(245, h.getLocationX(), 2);
		// in the suit (park level 2): a guarded blade ahead hits for 35 x 0.6, an unguarded one for 35
		game = Play.start(Play.newGameScreen(), 2, true);
		w = Play.world(game);
		Gumball g = w.getGumball();
		Play.swipe(game, 400, 160, 0, 50);
		assertTrue(g.isGuarded());
		g.setLocationX(240);
		Host.play(game, 100);
		// 35 x 0.6 = 21, so 100 - 21 = 79.
		assertEquals(100 - 21, g.getHealth());
		Play.swipe(game, 400, 160, 0, 50);
		assertFalse(g.isGuarded());
		Host.play(game, 900);
		// 79 - 35 = 44 after the unguarded hit.
		assertEquals(100 - 21 - 35, g.getHealth());
		// a 32 px building stops the suit, which steps over lower things
		g.setLocationX(262);
		Host.touch(game, Play.DOWN, 120, 220);
		Host.play(game, 1000);
		Host.touch(game, Play.UP, 120, 220);
		assertTrue(g.getLocationX() < 290);
	}

	@Test
	public void demoLimitPromptsForTheStoreAndEndsTheGame() {
		// Without FullApp this is the free build, so level 3 shows the demo-limit prompt within
		// 200 ms.
		ActivityGame game = Play.newGame(3);
		Host.play(game, 200);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(10);
		assertTrue(game.isFinishing());
		// the other button opens the store and ends the game too
		ActivityGame next = Play.newGame(5);
		Host.play(next, 200);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(10);
		assertTrue(next.isFinishing());
		// The positive button starts an ACTION_VIEW activity before the game ends.
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(next).getNextStartedActivity().getAction());
	}

	@Test
	@Config(application = Host.FullApp.class)
	public void suburbZeroPromptSendsAPlayerWithPartsToTheUpgrades() {
		ActivityStart start = Play.newGameScreen();
		// Drop counts of 2 and 1 give the player parts; seen is false, so the help dialog appears.
		start.getSave().addDropCounts(new byte[] {2, 0, 1, 0, 0, 0, 0, 0});
		ActivityGame game = Play.start(start, 3, false);
		Host.play(game, 400);
		assertTrue(game.getWorldContainer().getScreen().getInterface().getDialog().isVisible());
		assertFalse(game.isFinishing());
		// the help dialog: CANCEL on the right, UPGRADE on the left ends the game for the upgrades
		Play.tap(game, 91, 164);
		assertTrue(game.isFinishing());
		// The upgrade result code is set on the game and then passed up by the start screen.
		assertEquals(ActivityGame.RESULT_CODE_UPGRADES, Shadows.shadowOf(game).getResultCode());
		Play.returnTo(start, game);
		Host.idle(10);
		assertTrue(start.isFinishing());
		assertEquals(ActivityGame.RESULT_CODE_UPGRADES, Shadows.shadowOf(start).getResultCode());
	}

	@Test
	public void upgradesChangeWhatTheSuitGets() {
		Gumball[] g = new Gumball[2];
		WorldContainer[] wc = new WorldContainer[2];
		float[] walked = new float[2];
		int[] bullet = new int[2];
		for (int i = 0; i < 2; i++) {
			// Pass 0 sets all eight upgrade counts to 0, and pass 1 sets them all to 18.
			byte u = (byte) (i * 18);
			ActivityGame game = Play.start(Play.newGameScreen(), 2, true, new byte[] {u, u, u, u, u, u, u, u});
			wc[i] = game.getWorldContainer();
			g[i] = wc[i].getWorld().getGumball();
			Host.play(game, 300);
			float x = g[i].getLocationX();
			Host.touch(game, Play.DOWN, 120, 220);
			Host.play(game, 1000);
			Host.touch(game, Play.UP, 120, 220);
			walked[i] = g[i].getLocationX() - x;
			// A tap at (400, 220) fires; the damage of the last projectile found in the spawn list
			// or the world objects is kept.
			Play.tap(game, 400, 220);
			// Loops over an array copy, so the list itself is not iterated while it may change.
			for (WorldObject o : wc[i].getWorld().getSpawnList().toArray(new WorldObject[0])) {
				if (o instanceof Projectile) bullet[i] = ((Projectile) o).getDamage();
			}
			for (WorldObject o : wc[i].getWorld().getObjects().toArray(new WorldObject[0])) {
				if (o instanceof Projectile) bullet[i] = ((Projectile) o).getDamage();
			}
		}
		// With 18 upgrades: health 100 to 180, guard modifier 0.6 to 0.15, hover 800 to 2400.
		assertEquals(100, g[0].getHealthMax());
		assertEquals(180, g[1].getHealthMax());
		assertEquals(0.6f, g[0].getGuardModifier(), 1e-4);
		assertEquals(0.15f, g[1].getGuardModifier(), 1e-4);
		assertEquals(800, g[0].getHoverMax());
		assertEquals(2400, g[1].getHoverMax());
		// The upgraded suit walks more than 1.8 times as far in the same 1000 ms.
		assertTrue(walked[1] > walked[0] * 1.8f);
		assertTrue(bullet[1] > bullet[0]);
		// The weapon at index 1 reloads faster when upgraded.
		assertTrue(g[1].getWeapons().get(1).getReloadTime() < g[0].getWeapons().get(1).getReloadTime());
		// getUpgradedValue is compared over the same 0 to 100 range for both games.
		assertTrue(wc[1].getUpgradedValue(WorldContainer.UPGRADE_INDEX_PLASMA, 0, 100) > wc[0].getUpgradedValue(WorldContainer.UPGRADE_INDEX_PLASMA, 0, 100));
		assertTrue(wc[1].getUpgradedValue(WorldContainer.UPGRADE_INDEX_MISSILE, 0, 100) > wc[0].getUpgradedValue(WorldContainer.UPGRADE_INDEX_MISSILE, 0, 100));
	}
}
