/*
 * Game screen host. onCreate keeps the screen on, sets up PaintShop and starts a background thread
 * that polls the Measure view every 100 ms. Once the view is measured, measureComplete runs on
 * that same thread: it loads the current save, builds the WorldContainer with the view scale and
 * starts its loopers, then shows the Screen and hides the Measure view on the UI thread. onPause
 * kills the loopers, onResume restarts them only once the screen is visible, and mDestroyed stops
 * the setup if the activity goes away part-way. Key and generic motion events reach the world's
 * interface and input handler once those exist. finishForUpgrades returns RESULT_CODE_UPGRADES to
 * the caller.
 */
package com.ixvavik.boss.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.Measure;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.google.android.gms.games.Games;

/**
 * Hosts the game: waits for the layout to be measured, then builds the world and runs its loopers.
 * 
 */
public class ActivityGame extends ActivityBoss
{
	// private and protected game components
	private boolean mDestroyed = false;
	/**
	 * Assigned on the measure thread. Readers here check it for null, or check the screen's
	 * visibility, before using it.
	 */
	private WorldContainer mWorldContainer;
	// game controller detection
	private long mControllerLastCheck = 0L;
	/**
	 * Result of the last device scan, reused by hasConnectedController until CONTROLLER_CACHE_TIME
	 * has passed.
	 */
	private boolean mControllerConnected = false;
	private static final long CONTROLLER_CACHE_TIME = 1000L;
	// private reusable runnables
	private Runnable mVisSwapRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Posted through runOnUiThread because the view changes happen after setup on a
			// background thread. The VISIBLE state is also what onResume checks before restarting
			// loopers.
			mWorldContainer.getScreen().setVisibility(View.VISIBLE);
			findViewById(R.id.game_measure).setVisibility(View.GONE);
		}
	};
	// activity results constants
	public static final int REQUEST_CODE_PLAY = 15740954;
	public static final int RESULT_CODE_UPGRADES = 15740955;
	public static final String EXTRA_UPGRADES = "com.ixvavik.boss.upgrades";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super
		super.onCreate(savedInstanceState);
		// set keep on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// set content and layout
		setContentView(R.layout.activity_game);
		// make sure touches start focused
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.game_layout);
		layout.performClick();
		// initialize paint
		PaintShop.init(getAssets());
		// start up thread for Screen ready
		new Thread(new MeasureWait()).start();
	}

	// a thread useful for setting up the game after layout is established, only to be run once
	private class MeasureWait implements Runnable
	{
		@Override
		public void run()
		{
			Measure measure = (Measure) findViewById(R.id.game_measure);
			// The loop ends when the view is measured, when the activity is destroyed, or when the
			// thread is interrupted.
			while (!mDestroyed)
			{
				if (measure.isMeasured())
				{
					// measureComplete therefore runs on this background thread, not the UI thread.
					measureComplete(measure.getViewScale());
					break;
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					break;
				}
			}
		}
	}

	private void measureComplete(float viewScale)
	{
		Measure measure = (Measure) findViewById(R.id.game_measure);
		// Measure is given the total load steps, the bitmap count plus the sound count, before it
		// is passed into create.
		measure.setLoadStepTotal(BitmapManager.getLoadCount() + SoundManager.getLoadCount());
		// retrieve the selected save
		SaveGame save = mDatabase.loadGame(SettingsBoss.getCurrentGame());
		// build core game components
		Screen screen = (Screen) findViewById(R.id.game_screen);
		mWorldContainer = new WorldContainer(this);
		mWorldContainer.create(save, screen, viewScale, measure);
		// create can take a while; if the activity was destroyed meanwhile, the loopers are never
		// started and the screen is never shown.
		if (mDestroyed) return;
		screen.init(viewScale);
		// all set; start up loopers and make screen visible
		mWorldContainer.startLoopers();
		runOnUiThread(mVisSwapRunnable);
		// Restarted now that a level exists, so getMusicTrackID switches from the menu track to
		// the level's music.
		startMusic();
	}

	public WorldContainer getWorldContainer()
	{
		return mWorldContainer;
	}

	@SuppressLint("NewApi")
	public void hideSystemUI()
	{
		// Keeps the current flags and only adds to them, by API level: 14 adds hide-navigation and
		// low-profile, 16 adds fullscreen and 18 adds immersive sticky. Below 11 nothing changes.
		if (Build.VERSION.SDK_INT >= 11)
		{
			int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			int newUiOptions = uiOptions;

			if (Build.VERSION.SDK_INT >= 14)
			{
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				newUiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			if (Build.VERSION.SDK_INT >= 16) newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (Build.VERSION.SDK_INT >= 18) newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}

	public boolean hasConnectedController()
	{
		long currentTime = System.currentTimeMillis();
		// Rescans only when more than 1000 ms have passed. For example, a check at 5000 ms is
		// reused for a call at 5800 ms, and a call at 6001 ms scans again.
		if (currentTime - mControllerLastCheck > CONTROLLER_CACHE_TIME)
		{
			mControllerConnected = checkForController();
			mControllerLastCheck = currentTime;
		}
		return mControllerConnected;
	}

	@SuppressLint("InlinedApi")
	private boolean checkForController()
	{
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds)
		{
			int sources = InputDevice.getDevice(deviceId).getSources();
			// A device counts only if both the gamepad and joystick source bits are set on that
			// same device.
			if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) && ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Loopers restart only after measureComplete has made the screen visible. A resume during
	 * loading leaves startup to the measure thread.
	 */
	@Override
	protected void onResume()
	{
		// super
		super.onResume();
		// resume loopers?
		if (findViewById(R.id.game_screen).getVisibility() == View.VISIBLE) mWorldContainer.startLoopers();
		// hide android specific UI
		hideSystemUI();
	}

	@Override
	public int getMusicTrackID()
	{
		// The menu music plays until a level exists and while the options or quit dialog is open.
		if (mWorldContainer == null || mWorldContainer.getWorld() == null || mWorldContainer.getWorld().getLevel() == null) return AppBoss.MUSIC_MENU;
		if (mWorldContainer.getScreen().getInterface() != null && (mWorldContainer.getScreen().getInterface().getDialogOptions().isVisible() || mWorldContainer.getScreen().getInterface().getDialogQuit().isVisible()))
		{
			return AppBoss.MUSIC_MENU;
		}
		// Normal play uses the music of the current level.
		return mWorldContainer.getWorld().getLevel().getLevelMusic();
	}

	@Override
	protected void onPause()
	{
		// remove loopers if world exists
		if (mWorldContainer != null)
		{
			// soft pause
			mWorldContainer.killLoopers();
			// When the activity is only pausing and not finishing, the interface gets onPause and
			// the world gets one onUpdate(0) after the loopers have stopped.
			if (!isFinishing())
			{
				if (mWorldContainer.getScreen() != null && mWorldContainer.getScreen().getInterface() != null)
				{
					mWorldContainer.getScreen().getInterface().onPause();
				}
				if (mWorldContainer.getWorld() != null)
				{
					mWorldContainer.getWorld().onUpdate(0);
				}
			}
		}
		super.onPause();
	}

	// mark destroyed so the measure thread and world setup stop
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy()
	{
		// clear static ProximitySoundData
		ProximitySoundManager.clear();
		super.onDestroy();
		// Set after super.onDestroy. The measure thread checks this flag in its loop and again
		// after create.
		mDestroyed = true;
	}

	// finish and tell the caller to open the upgrades
	public void finishForUpgrades()
	{
		// ActivityStart passes this code through, and ActivityFirst and ActivityContinue answer it
		// by opening the upgrades screen.
		setResult(RESULT_CODE_UPGRADES);
		finish();
	}

	@Override
	public void finish()
	{
		// release sound resources
		if (mWorldContainer != null)
		{
			// Null-checked because finish can happen before measureComplete has built the
			// container.
			mWorldContainer.getSoundManager().cleanup();
			mWorldContainer.getSoundManagerMini().cleanup();
		}
		// super
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys get default handling until the interface exists. After that the interface gets the
		// first chance, then the input handler, and true means the key was used.
		if (mWorldContainer == null) return super.onKeyDown(keyCode, event);
		else if (mWorldContainer.getScreen() == null) return super.onKeyDown(keyCode, event);
		else if (mWorldContainer.getScreen().getInterface() == null) return super.onKeyDown(keyCode, event);
		else if (mWorldContainer.getScreen().getInterface().onKeyDown(keyCode, event) || mWorldContainer.getScreen().getInputHandler().onKeyDown(keyCode, event))
		{
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("Override")
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Motion events follow the same fallbacks, with Screen.onGenericMotionEventCompat deciding
		// whether the event is used.
		if (mWorldContainer == null) return super.onGenericMotionEvent(event);
		else if (mWorldContainer.getScreen() == null) return super.onGenericMotionEvent(event);
		else if (mWorldContainer.getScreen().getInterface() == null) return super.onGenericMotionEvent(event);
		else if (mWorldContainer.getScreen().onGenericMotionEventCompat(event)) return true;
		else return super.onGenericMotionEvent(event);
	}

	@Override
	public void onSignInFailed()
	{
		// Does not call the base class, so the cached name and auto-login flag are left untouched
		// during play.
		Log.v("boss", "onSignInFailed");
	}

	@Override
	public void onSignInSucceeded()
	{
		Log.v("boss", "onSignInSucceeded");
		// Does not call the base class either: auto-login is not set and the GoogleGames queue is
		// not checked from this screen.
		Games.setViewForPopups(getApiClient(), findViewById(R.id.game_screen));
	}

	@Override
	public void onPlayInstallSuccess()
	{
		Log.v("boss", "onPlayInstallSuccess");
	}

	@Override
	public void onPlayInstallFail()
	{
		Log.v("boss", "onPlayInstallFail");
	}
}
