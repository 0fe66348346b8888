/*
 * Drives the launcher and the title menu under Robolectric. One test checks that the title's music
 * icon flips the stored music setting. The other checks that a launcher recreated from saved state
 * starts nothing and finishes.
 */
package com.ixvavik.boss.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.demo.ActivityDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ActivityFirstTest {
	@Test
	public void launcherOpensTitleMenuWhoseMusicIconTogglesMusic() {
		ActivityFirst first = (ActivityFirst) Host.launch();
		ViewFirst menu = first.findViewById(R.id.root_view);
		assertTrue(menu.isMeasured());
		assertTrue(SettingsBoss.isOptionMusic());
		// Music starts on. Each tap at the music icon (120,202 on the 430x240 canvas) flips the
		// stored setting, so two taps bring it back on.
		Host.tap(menu, 120, 202);
		assertFalse(SettingsBoss.isOptionMusic());
		Host.tap(menu, 120, 202);
		assertTrue(SettingsBoss.isOptionMusic());
	}

	@Test
	public void aLauncherRecreatedAfterItsLaunchClosesWithoutASecondTitle() {
		Bundle state = new Bundle();
		// The state is saved only after setup, by which time the first launcher has already
		// started its activity.
		ActivityDemo demo = Robolectric.buildActivity(ActivityDemo.class).setup().saveInstanceState(state).get();
		// Takes that first start off the queue, so the check below sees only what the recreated
		// launcher asks for.
		shadowOf(demo).getNextStartedActivity();
		ActivityDemo again = Robolectric.buildActivity(ActivityDemo.class).create(state).get();
		// create(state) hands the saved Bundle to a new launcher, as a restore would. It must
		// start no activity and must be finishing.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}
}
