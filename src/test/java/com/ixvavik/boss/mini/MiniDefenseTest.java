package com.ixvavik.boss.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.item.ItemGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", application = Host.FullApp.class)
public class MiniDefenseTest {
	/** The ship's first force gate: shots at its own buildings fail it; intercepting the missiles wins. */
	@Test
	public void shipGateDefenseFailsAndWins() throws Exception {
		ActivityGame game = MiniHost.open(9);
		ItemGate gate = (ItemGate) MiniHost.at(game, 128);
		MiniDefense mini = (MiniDefense) MiniHost.interact(game, 116);
		MiniHost.button(game, 0);
		String texts = MiniHost.texts(mini);
		assertTrue(texts, texts.contains(MiniHost.explain(game, R.string.mini_game_defense_explain, 1, 45)));
		assertTrue(texts, texts.contains("START CANCEL"));
		MiniHost.button(game, 0);
		assertTrue(MiniHost.texts(mini).contains("HELP CANCEL"));

		// a tap near the ground fires nothing; one in the sky fires from the nearest building
		List<MiniDefenseMissile> spawned = MiniHost.field(mini, "mSpawners");
		MiniHost.tap(game, 214, 200);
		assertTrue(spawned.isEmpty());
		MiniHost.tap(game, 100, 60);
		assertEquals(1, spawned.size());
		assertEquals(135, (int) spawned.get(0).mOriginX);
		MiniHost.run(game, 3000);

		// a shot just over each building blows it up; the last one sinks and the game fails
		for (int x : new int[] {135, 214, 293}) {
			MiniHost.tap(game, x, 168);
			MiniHost.run(game, 1000);
		}
		MiniHost.runWhilePlaying(game, mini, 6000);
		assertEquals(mini.STATUS_FAIL, mini.mStatus);
		assertTrue(MiniHost.texts(mini).contains("RESET CANCEL"));

		MiniHost.button(game, 0);
		assertEquals(2, mini.getAttemptCount());
		Map<MiniDefenseMissile, Integer> aimed = new IdentityHashMap<>();
		for (int t = 0; t < 60000 && mini.mStatus == mini.STATUS_PLAYING; t += 50) {
			intercept(game, mini, aimed, t);
			MiniHost.run(game, 50);
		}
		assertEquals(mini.STATUS_WIN, mini.mStatus);
		assertTrue(mini.getSubBarPercentage() > 0);
		Host.play(game, 100);
		assertTrue(MiniHost.hits(game).contains("action=WIN-2"));
		assertTrue(MiniHost.isOpened(gate));
		MiniHost.button(game, 1);
		assertNull(MiniHost.level(game).getActiveMiniGame());
	}

	/** Taps ahead of each incoming missile that would land on a standing building, again if it lives on. */
	private static void intercept(ActivityGame game, MiniDefense mini, Map<MiniDefenseMissile, Integer> aimed, int now) throws Exception {
		List<MiniDefenseMissile> objects = MiniHost.field(mini, "mObjects");
		List<MiniDefenseMissile> list;
		synchronized (objects) {
			list = new ArrayList<>(objects);
		}
		MiniDefenseBuilding[] buildings = MiniHost.field(mini, "mBuildings");
		for (MiniDefenseMissile m : list) {
			if (!(m instanceof MiniDefenseIncoming) || m.isExploding() || m.mLocationY < 40 || now < aimed.getOrDefault(m, 0)) continue;
			float vx = (float) Math.sin(m.mAngle) * m.mSpeed, vy = (float) -Math.cos(m.mAngle) * m.mSpeed;
			float landX = m.mLocationX + vx * (MiniDefense.GROUND - 20 - m.mLocationY) / vy;
			MiniDefenseBuilding target = null;
			for (MiniDefenseBuilding b : buildings)
				if (b.isAlive() && Math.abs(b.getLocationX() - landX) < 28) target = b;
			if (target == null) continue;
			MiniDefenseBuilding from = mini.getClosest((int) m.mLocationX);
			if (from == null) return;
			float tx = m.mLocationX, ty = m.mLocationY;
			for (int i = 0; i < 3; i++) {
				// aimed 300 ms further along, so the missile runs into the growing blast
				float time = (float) Math.hypot(tx - from.getLaunchX(), ty - from.getLaunchY()) / MiniDefenseIntercept.SPEED + 300;
				tx = m.mLocationX + vx * time;
				ty = m.mLocationY + vy * time;
			}
			if (ty > 130) ty = 130;
			aimed.put(m, now + 1500);
			Host.touch(game, MotionEvent.ACTION_DOWN, (int) tx, (int) ty);
			Host.touch(game, MotionEvent.ACTION_UP, (int) tx, (int) ty);
		}
	}
}
