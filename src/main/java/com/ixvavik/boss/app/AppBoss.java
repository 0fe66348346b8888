package com.ixvavik.boss.app;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.mini.MiniGame;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Process-wide state shared by all activities: the free/full flag, the UI sound manager, the
 * analytics tracker and the single music player.
 */
public class AppBoss extends Application
{
	//----------------------------------------------------------------
	// static texts for tracking events
	//----------------------------------------------------------------
	private static final String ACTION_WIN = "WIN";
	/**
	 * Used as the event action in sendLevelBasics, paired with a separate category for each
	 * metric.
	 */
	private static final String ACTION_FAIL = "FAIL";
	private static final String ACTION_RESTART = "RESTART";
	
	//----------------------------------------------------------------
	// static string to differentiate our app
	//----------------------------------------------------------------
	private static final String PACKAGE_FULL = "com.ixvavik.boss";
	/**
	 * Indexed by position in the upgrades array passed to onUpgrade, so that array must not have
	 * more than these eight entries.
	 */
	private static final String[] UPGRADE_LABELS = {"HEALTH", "GUARD", "SPEED", "HOVER", "PLASMA", "MISSILE", "GATLING", "GRENADE"};

	//----------------------------------------------------------------
	// tracker instance
	//----------------------------------------------------------------
	private static Tracker trackerInstance = null;

	//----------------------------------------------------------------
	// free version?
	//----------------------------------------------------------------
	private static boolean freeVersion = true;
	
	//----------------------------------------------------------------
	// global sound manager for UI
	//----------------------------------------------------------------
	private static SoundManager soundManagerUI;
	
	//----------------------------------------------------------------
	// music threads
	//----------------------------------------------------------------
	private static MusicThread musicThread;
	/**
	 * Holds a pending delayed stop. setMusic interrupts it so that a newly set track is not paused
	 * half a second later.
	 */
	private static Thread musicStopperThread;
	private static Runnable musicStopperRunnable;
	
	//----------------------------------------------------------------
	// music tracks
	//----------------------------------------------------------------
	private int[] RES_MUSIC = {R.raw.music_level_a, R.raw.music_level_b,
			   R.raw.music_level_c, R.raw.music_level_d, R.raw.music_level_e,
			   R.raw.music_level_f, R.raw.music_boss, R.raw.music_menu,
			   R.raw.music_credits};
	
	//----------------------------------------------------------------
	// music IDs
	//----------------------------------------------------------------
	public static final int MUSIC_LEVEL_A = 0;
	/**
	 * These IDs index RES_MUSIC, so their order must match that array.
	 */
	public static final int MUSIC_LEVEL_B = 1;
	public static final int MUSIC_LEVEL_C = 2;
	public static final int MUSIC_LEVEL_D = 3;
	public static final int MUSIC_LEVEL_E = 4;
	public static final int MUSIC_LEVEL_F = 5;
	public static final int MUSIC_BOSS = 6;
	public static final int MUSIC_MENU = 7;
	public static final int MUSIC_CREDIT = 8;
	
	//----------------------------------------------------------------
	// create
	//----------------------------------------------------------------
	@Override
	public void onCreate() 
	{
		//parent stuff
		super.onCreate();
		
		//dump our package
		Log.v("boss", "app package: " + this.getPackageName());
		
		//is free version?
		if ( !this.getPackageName().equals(PACKAGE_FULL) )
		{
			// Any package name other than the full one counts as free.
			freeVersion = true;
		}
		else
		{
			freeVersion = false;
		}
		
		// Initialize sound manager
		soundManagerUI = new SoundManager(8);
		
		// Load sounds now so that we don't hiccup when we're in game
		soundManagerUI.loadSounds(this.getApplicationContext(), SoundManager.UI, null);
		
		//initialize our music thread
		musicThread = new MusicThread();
		
		//create our "stop music" runnable (sleeps half a second)
		musicStopperRunnable = new Runnable() {
			// An interrupt during the sleep lands in the catch and skips stopMusic. setMusic
			// relies on this to cancel a pending stop.
			public void run() 
			{
				try 
				{
					//sleep & stop music - allows time for transitions 
					Thread.sleep(500);
					musicThread.stopMusic();
				} 
				catch (InterruptedException e) { e.printStackTrace(); }
			}
		};
	}
	
	//----------------------------------------------------------------
	// getters
	//----------------------------------------------------------------
	public static boolean isFreeVersion() { return freeVersion; }
	public static SoundManager getSoundManagerUI() { return soundManagerUI; }
	
	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized static public Tracker getTracker(Context context) 
	{
		// Created lazily once. The method is synchronized so that concurrent first calls share one
		// tracker.
		if (trackerInstance == null) 
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			trackerInstance = analytics.newTracker(R.xml.tracker);
		}
		return trackerInstance;
	}
	
	//----------------------------------------------------------------
	// post all of our levels basics
	//----------------------------------------------------------------
	public static void onWin(ActivityGame parent, Level level)
	{
		//send the basics
		sendLevelBasics(parent, level, ACTION_WIN);
	}
	
	//----------------------------------------------------------------
	// post all of our levels basics
	//----------------------------------------------------------------
	public static void onFail(ActivityGame parent, Level level)
	{
		//send the basics
		sendLevelBasics(parent, level, ACTION_FAIL);
	}
	
	//----------------------------------------------------------------
	// post all of our levels basics
	//----------------------------------------------------------------
	public static void onRestart(ActivityGame parent, Level level)
	{
		//send the basics
		sendLevelBasics(parent, level, ACTION_RESTART);
	}
	
	//----------------------------------------------------------------
	// post our minigame results to analytics
	//----------------------------------------------------------------
	public static void onMiniWin(ActivityGame parent, MiniGame miniGame)
	{
		// Get an Analytics tracker
		Tracker tracker = AppBoss.getTracker(parent);
		
		// Create HitBuilders for various tracking calls
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
		
		eventBuilder.setCategory("MINIGAME"); 
		// The action combines the mini game type, the label combines its level, and the value is
		// the attempt count.
		eventBuilder.setAction("WIN-" + miniGame.getType());
		eventBuilder.setLabel("LEVEL-" + miniGame.getLevel());
		eventBuilder.setValue(miniGame.getAttemptCount());
		
		//send the event
		tracker.send(eventBuilder.build());
	}
	

	//----------------------------------------------------------------
	// post information on our upgrades so that analytics can track
	//----------------------------------------------------------------
	public static void onUpgrade(ActivityUpgrades parent, byte[] upgrades)
	{
		// Get an Analytics tracker
		Tracker tracker = AppBoss.getTracker(parent);
		
		// Create HitBuilders for various tracking calls
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
		
		// track all upgrades
		for (int i = 0; i < upgrades.length; i++)
		{
			eventBuilder.setCategory("UPGRADE"); 
			// One builder is reused, so each field is overwritten before every send. One event is
			// sent per upgrade slot.
			eventBuilder.setAction("LEVEL-" + (int) parent.getSave().getCurrentLevel());
			eventBuilder.setLabel("TYPE-" + UPGRADE_LABELS[i]);
			eventBuilder.setValue(upgrades[i]);
			
			//send the event
			tracker.send(eventBuilder.build());
		}
	}
	
	//----------------------------------------------------------------
	// post our level basics to analytics for tracking
	//----------------------------------------------------------------
	private static void sendLevelBasics(ActivityGame parent, Level level, String action)
	{
		// Get an Analytics tracker
		Tracker tracker = AppBoss.getTracker(parent);
		
		// Create HitBuilders for various tracking calls
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
		
		// seconds spent in the level
		eventBuilder.setCategory("SECONDS"); 
		eventBuilder.setAction(action);
		eventBuilder.setLabel("LEVEL-" + level.getID());
		// Integer division drops the remainder, e.g. a timer of 61500 is sent as 61.
		eventBuilder.setValue(level.getTimer() / 1000);
		
		//send the event
		tracker.send(eventBuilder.build());
		
		// percentage of the level completed
		eventBuilder.setCategory("PERC_COMPLETE"); 
		eventBuilder.setAction(action);
		eventBuilder.setLabel("LEVEL-" + level.getID());
		// Multiplying by 100.0f first keeps the division in floating point. For example, x 450 on
		// a 1200-wide level gives 37.5, which is sent as 37. The value is not clamped to 0..100.
		eventBuilder.setValue((long)(100.0f * parent.getWorldContainer().getWorld().getPlayer().getLocationX() / level.getWidth()));
		
		//send the event
		tracker.send(eventBuilder.build());
		
		// remaining suit health
		eventBuilder.setCategory("HEALTH_SUIT");
		eventBuilder.setAction(action);
		eventBuilder.setLabel("LEVEL-" + level.getID());
		eventBuilder.setValue(parent.getWorldContainer().getWorld().getGumball().getHealth()); 
		
		//send the event
		tracker.send(eventBuilder.build());
		
		// points earned
		eventBuilder.setCategory("POINTS");
		eventBuilder.setAction(action);
		eventBuilder.setLabel("LEVEL-" + level.getID());
		eventBuilder.setValue(level.getPoints());
		
		//send the event
		tracker.send(eventBuilder.build());
	}
	
	//----------------------------------------------------------------
	// set the music - play it if asked, change track if needed
	// a no-op if music is disabled in settings
	//----------------------------------------------------------------
	public static void setMusic(int trackID)
	{
		// With music disabled nothing happens here, and a pending delayed stop is left running.
		if ( SettingsBoss.isOptionMusic() )
		{
			//if current thread trying to stop music - stop it
			if ( musicStopperThread != null )
			{
				musicStopperThread.interrupt();
				musicStopperThread = null;
			}
			
			//set our track
			musicThread.setTrack(trackID);
			
			//play music if necessary
			if (!musicThread.mPlayer.isPlaying())
			{
				// setTrack runs first, so the player holds the requested track before start is
				// called on a new thread.
				Thread thread = new Thread(musicThread);
				thread.start();
			}	
		}
	}
	
	//----------------------------------------------------------------
	// stop player
	//----------------------------------------------------------------
	public static void stopMusic(boolean immediate)
	{
		//immediately stop music
		if ( immediate )
		{
			musicThread.stopMusic();
		}
		
		//create a thread that will stop the music after a short sleep
		else
		{
			// Each call cancels any earlier pending stop, starts a new thread and replaces the stored reference.
			if ( musicStopperThread != null )
			{
				musicStopperThread.interrupt();
			}
			musicStopperThread = new Thread(musicStopperRunnable);
			musicStopperThread.start();
		}
	}
	
	//----------------------------------------------------------------
	// our music runnable which changes track & plays
	// the current track
	//----------------------------------------------------------------
	private class MusicThread implements Runnable
	{
		//----------------------------------------------------------------
		// member data
		//----------------------------------------------------------------
		private MediaPlayer mPlayer = null;
		/**
		 * -1 means no track is loaded. stopMusic resets it, so the next setTrack reloads even the
		 * same ID.
		 */
		private int mCurrentTrack = -1;
		
		//----------------------------------------------------------------
		// basic setup & init
		//----------------------------------------------------------------
		public MusicThread()
		{
		}
		
		//----------------------------------------------------------------
		// called the first time a track is played - sets up the
		//player
		//----------------------------------------------------------------
		private void initPlayer(int trackID)
		{
			mCurrentTrack = trackID;
			// MediaPlayer.create returns an already prepared player, or null on failure.
			mPlayer = MediaPlayer.create(AppBoss.this, RES_MUSIC[mCurrentTrack]);
	
			if (mPlayer != null) 
			{
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Both channels are set to the same level, so the music stays centred.
				mPlayer.setVolume(0.2f, 0.2f);
				mPlayer.setLooping(true);
			}
		}
		
		//----------------------------------------------------------------
		// play music
		//----------------------------------------------------------------
		public void run() 
		{
			mPlayer.start();
		}	
		
		//----------------------------------------------------------------
		// set our current track
		//----------------------------------------------------------------
		public void setTrack(int trackID)
		{
			//if we are not already playing this track
			if ( trackID != mCurrentTrack )
			{
				//only create the first time
				if (mPlayer == null) 
				{
					initPlayer(trackID);
				} 
				else 
				{
					mCurrentTrack = trackID;
					
					// reset returns the player to the idle state, which setDataSource requires.
					// prepare must follow before start.
					mPlayer.reset();
		
					AssetFileDescriptor afd = getResources().openRawResourceFd(RES_MUSIC[mCurrentTrack]);
		
					try 
					{
						mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						mPlayer.setLooping(true);
						mPlayer.prepare();
					} 
					catch (Exception e) { e.printStackTrace(); }
					finally
					{
						try { afd.close(); } catch (Exception e) { e.printStackTrace(); }
					}
				}
			}
		}

		//----------------------------------------------------------------
		// stop player and reset the track
		//----------------------------------------------------------------
		public void stopMusic()
		{
			if ( mPlayer != null )
			{
				// Pausing keeps the player. Clearing mCurrentTrack below forces the next setTrack
				// to reset and reload from the start.
				mPlayer.pause();
			}
			
			//make sure we think no song is playing
			mCurrentTrack = -1;
		}
	}
}
