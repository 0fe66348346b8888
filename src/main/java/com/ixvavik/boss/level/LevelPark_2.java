/*
 * Builds the second park level, ending in a saw boss whose stationary saws each run sawDestroyed
 * when destroyed. sawDestroyed counts down mSawsLeft, spawning an active drone while saws remain
 * and, at zero, queuing an achievement unlock and a win trigger. Most drones start inactive and
 * are woken by player-x triggers, and destroyed enemies can yield drops through item-destroyed
 * triggers. In createTriggers, a timed trigger freezes movement for players whose tutorial mark is
 * below 32 and shows the jump tutorial, and a hover-check trigger later unfreezes them and shows
 * the guard tutorial.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.google.GoogleGames;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieSawStationary;
import com.ixvavik.boss.item.BaddieSawTracking;
import com.ixvavik.boss.item.BossSaw;
import com.ixvavik.boss.item.BossSawStationary;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemGate;
import com.ixvavik.boss.item.ItemGateDoor;
import com.ixvavik.boss.item.ItemGateVertical;
import com.ixvavik.boss.item.ItemStatic;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.ui.InputHandlerShared;
import com.ixvavik.boss.ui.Tutorial;

import java.util.ArrayList;
import java.util.List;

public class LevelPark_2 extends LevelPark
{
	/**
	 * 60 * 3 gives 180, returned by getTargetTime.
	 */
	private static final int TARGET_TIME = 60 * 3;
	/**
	 * Set from the boss's saw list size in createObjects and decremented once per destroyed saw.
	 */
	private int mSawsLeft;
	
	public LevelPark_2(WorldContainer worldContainer)
	{
		super(worldContainer, LEVEL_ID_PARK_2, LEVEL_ID_SUBURB_0);
	}
	
	@Override
	public int getWidth()
	{
		return 2560;
	}
	
	@Override
	public int getTargetTime()
	{
		return TARGET_TIME; 
	}
	
	@Override
	public int getHumanStartX()
	{
		return 96; 
	}
	
	@Override
	public int getGumballStartX()
	{
		return 96;
	}
	
	/**
	 * Example with three saws: the first two destructions leave 2 and 1, each spawning an active
	 * drone at (1900, 112); the third leaves 0, queuing the achievement and a win after 500.
	 */
	protected void sawDestroyed()
	{
		--mSawsLeft;
		
		if (mSawsLeft > 0)
		{
			// spawn another drone while saws remain
			BaddieDrone drone = new BaddieDrone(mWorldContainer, 1900, 112);
			drone.activate();
			mWorldContainer.getWorld().getSpawnList().add(drone);
		}
		
		// Tested separately from the branch above, so a count of 0 skips the drone and only queues
		// the ending.
		if (mSawsLeft <= 0)
		{		
			GoogleGames.queueAction(mWorldContainer.getActivity(), new GoogleGames.Action(GoogleGames.ACTION_ACHIEVEMENT_UNLOCK, Integer.valueOf(R.string.achievement_defeat_boss_sawmill)));
			mNewTriggers.add(new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 500, new LevelEventWin()));
		}
	}
	
	@Override
	protected void createInteractives(boolean reset)
	{
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		// first gate
		{
			// Only the unlock sound is configured on this concrete gate at x 512; unlike the
			// chainlink gate it gets no achievement event.
			ItemGate gate = new ItemGateVertical(mWorldContainer, 512.0f, ITEM_GATE_HOUSING_CONCRETE, ITEM_GATE_DOOR_CONCRETE, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
			gate.setUnlockSound(SoundManager.FX_DOOR_BIG);
			spawners.add(gate);			
			mInteractives.add(gate);
		}
		
		// second gate
		{
			ItemGate gate = new ItemGateDoor(mWorldContainer, 2040.0f, ITEM_GATE_POST_CHAINLINK, ITEM_GATE_DOOR_CHAINLINK, -1, -1);
			gate.setUnlockSound(SoundManager.FX_DOOR_CHAIN);
			gate.setUnlocked(new LevelEventAchievement(R.string.achievement_unnecessary));
			mInteractives.add(gate);
			spawners.add(gate);
		}
	}
	
	@Override
	protected void createObjects(boolean reset)
	{
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		// spawn the enemies and items
		{
			AttackingObject baddie = new BaddieSawStationary(mWorldContainer, 256, 184);
			spawners.add(baddie);
			
			{
				ItemBlockingBasic block = new ItemBlockingBasic(mWorldContainer, 306, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BUILDING2));
				spawners.add(block);
			}			
			
			{
				ItemBlockingBasic block = new ItemBlockingBasic(mWorldContainer, 349, 184, mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_CRATE_STEEL_BIG));
				spawners.add(block);
			}
			
			{
				ItemBlockingBasic block = new ItemBlockingBasic(mWorldContainer, 361, 184, mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_CRATE_STEEL_SMALL));
				spawners.add(block);
			}
			
			{
				// Activated at once, unlike the drones below that wait for position triggers.
				baddie = new BaddieDropper(mWorldContainer, 424.0f);
				baddie.activate();
				spawners.add(baddie);
			}
			
			// artwork
			{
				ItemStatic artwork = new ItemStatic(mWorldContainer, 592, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_SIGN3));
				artwork.positionCenterBottom();
				spawners.add(artwork);
			}
			
			{
				// Starts at x 426, well behind its activation point at player x 730.
				BaddieDrone drone = new BaddieDrone(mWorldContainer, 426.0f, 0.0f);
				drone.setAutoActivate(false);				
				spawners.add(drone);
				
				// setup trigger event
				{
					LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 730, new LevelEventActivate(drone));
					mTriggers.add(trigger);
				}
			}
			
			{
				// Same pattern as the previous drone, woken at player x 790.
				BaddieDrone drone = new BaddieDrone(mWorldContainer, 466.0f, 0.0f);
				drone.setAutoActivate(false);
				spawners.add(drone);
				
				// setup trigger event
				{
					LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 790, new LevelEventActivate(drone));
					mTriggers.add(trigger);
				}
			}
			
			// logs
			{
				createLog(752, 184);
				createLog(760, 184);
				createLog(760, 176);
				createLog(768, 184);
			}
			
			// crate with a drop
			{
				// The crate carries an armor component drop.
				ItemCrate crate = new ItemCrate(mWorldContainer, 862, 184, new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_ARMOR), true);
				spawners.add(crate);
			}
			
			// another structure
			{
				{
					ItemBlockingBasic block = new ItemBlockingBasic(mWorldContainer, 896, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BUILDING1));
					spawners.add(block);
				}
				
				{
					// Not activated here, unlike the dropper at x 424.
					BaddieDropper dropper = new BaddieDropper(mWorldContainer, 896.0f);
					spawners.add(dropper);
				}
				
				baddie = new BaddieSawStationary(mWorldContainer, 936, 184);
				spawners.add(baddie);
				createLog(958, 184);
				createLog(958, 176);

				baddie = new BaddieSawStationary(mWorldContainer, 980, 184);
				spawners.add(baddie);
				createLog(1002, 184);
				createLog(1002, 176);
				
				baddie = new BaddieSawStationary(mWorldContainer, 1024, 184);
				spawners.add(baddie);
				
				// drone
				{
					final BaddieDrone drone = new BaddieDrone(mWorldContainer, 900f, 0.0f);
					drone.setAutoActivate(false);
					spawners.add(drone);

					// setup trigger event and drop points
					{
						LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1200, new LevelEventActivate(drone));
						mTriggers.add(trigger);

						// Keyed by this drone's ID, so destroying it spawns a points drop through
						// LevelEventDrop.
						trigger = new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, drone.getID(), new LevelEventDrop(new DropPoints(mWorldContainer, 0, 0), drone));
						mTriggers.add(trigger);
					}
				}
			}			
			
			// bunch of stuff in the middle
			{
				baddie = new BaddieSawTracking(mWorldContainer, 1700.f, 184);
				spawners.add(baddie);
				
				baddie = new BaddieSawTracking(mWorldContainer, 1780.f, 184);
				spawners.add(baddie);
				{
					// baddie now refers to the tracking saw at x 1780, so only that saw is tied to
					// the ballistic drop.
					LevelTrigger trigger = LevelTrigger.createBaddieDrop(mWorldContainer, baddie, DropComponent.COMPONENT_BALLISTIC);
					mTriggers.add(trigger);
				}
				
				{
					ItemStatic artwork = new ItemStatic(mWorldContainer, 1900.0f, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_SIGN5));
					artwork.positionCenterBottom();
					spawners.add(artwork);
				}
				
				baddie = new BaddieSawTracking(mWorldContainer, 1900.0f, 184f);
				spawners.add(baddie);
				baddie = new BaddieSawTracking(mWorldContainer, 1980.0f, 184f);
				spawners.add(baddie);
				
				// drone
				{
					final BaddieDrone drone = new BaddieDrone(mWorldContainer, 1900, 0);
					drone.setAutoActivate(false);
					spawners.add(drone);
					
					// trigger to activate the drone
					{
						// Woken at player x 2200, beyond the chainlink gate at 2040.
						LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 2200, new LevelEventActivate(drone));
						mTriggers.add(trigger);
					}					
				}
			}
			
			// boss
			{
				// getWidth() - 420 places the boss at x 2140.
				BossSaw boss = new BossSaw(mWorldContainer, getWidth() - 420);
				// createObjects receives the spawn list and returns the stationary saws that must
				// be destroyed to win.
				final ArrayList<BossSawStationary> saws = boss.createObjects(spawners);
				// Read before any saw can be destroyed, so the loop below registers a trigger for
				// every saw in the list.
				mSawsLeft = saws.size();
				spawners.add(boss);
				
				// each saw being destroyed might spawn a drone
				for (int i = 0; i < mSawsLeft; ++i)
				{
					// Each trigger matches one saw's ID, so every destruction calls sawDestroyed
					// exactly through its own trigger.
					mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, saws.get(i).getID(), new LevelEvent(){
						@Override
						public void fire(WorldContainer worldContainer)
						{
							sawDestroyed();
						}
					}));
				}

			}
		}
	}
	
	@Override
	protected void createTriggers(boolean reset)
	{
		// unlock movement once the player hovers
		{
			// Events fire in the order given: movement unlock at 0, the guard tutorial (id 33) at
			// 250, then a dialog at 1500.
			LevelEventMultiple events = new LevelEventMultiple();
			events.add(new LevelEvent(){
				@Override
				public void fire(WorldContainer worldContainer)
				{
					worldContainer.getWorld().getGumball().setMovementLocked(false);
				}
			}, 0);

			events.add(new LevelEventTutorial(new Tutorial(33, TUTORIAL_12, Tutorial.TYPE_ACTION, new int[]{ InputHandlerShared.ACTION_GUARD })), 250);
			events.add(new LevelEventDialog((mLevelID << 4) + 2, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_park_2_msg_1, R.array.ui_dialog_level_park_2_ico_1, R.string.ui_dialog_ok, null), 1500);

			Trigger trigger = new Trigger(events){
				@Override
				protected boolean checkTriggered(WorldContainer worldContainer, int deltaMS)
				{
					// A save whose tutorial mark is already 33 or more fires at once; otherwise it
					// waits until the gumball hovers, which releases the lock set by the timed
					// trigger below.
					return worldContainer.getSave().getMarkTutorial() >= 33 ? true : worldContainer.getWorld().getGumball().isHovering();
				}
			};
			
			mTriggers.add(trigger);
		}
		
		// get in the hoverpack
		{
			{
				// Runs 1000 after the level starts; together with the trigger above it freezes a
				// player without tutorial 32 until they hover.
				LevelEventMultiple events = new LevelEventMultiple();
				events.add(new LevelEvent(){
					@Override
					public void fire(WorldContainer worldContainer)
					{
						// if player doesn't have hover tutorial complete, lock them in place
						if (worldContainer.getSave().getMarkTutorial() < 32)
						{						
							worldContainer.getWorld().getGumball().setMovementLocked(true);
						}						
					}
				}, 0);
				events.add(new LevelEventDialog((mLevelID << 4) + 1, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_park_2_msg_0, R.array.ui_dialog_level_park_2_ico_0, R.string.ui_dialog_ok, null), 0);
				// Tutorial id 32 matches the mark compared against in the lock check above.
				events.add(new LevelEventTutorial(new Tutorial(32, TUTORIAL_11, Tutorial.TYPE_ACTION, new int[]{ InputHandlerShared.ACTION_JUMP })), 1);

				Trigger trigger = new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 1000, events);
				mTriggers.add(trigger);
			}
		}
		
		// start music before boss
		{
			// getWidth() - 400 gives x 2160, just past the boss's x of 2140.
			LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, getWidth() - 400, new LevelEventMusic(AppBoss.MUSIC_BOSS));
			mTriggers.add(trigger);
		}
	}
}
