/*
 * Builds the first park level: a row of gates, saw and drone enemies, scenery, three component
 * crates near the right edge and dialog triggers keyed to the player's x position. createObjects
 * attaches an event to mGate2, which only createInteractives assigns, so createInteractives must
 * run first or that call fails on null. The three crate drops share one listener that counts
 * pickups in mDropCount and queues a delayed win on the third. mSuitInstructions is started by the
 * first position trigger, advanced from onUpdate until complete, and queried for step 5 when gates
 * are built.
 */
package com.ixvavik.boss.level;

import android.util.Log;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.Drop;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieSawStationary;
import com.ixvavik.boss.item.BaddieSawTracking;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemGate;
import com.ixvavik.boss.item.ItemGateDoor;
import com.ixvavik.boss.item.ItemGateVertical;
import com.ixvavik.boss.item.ItemStatic;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.mini.MiniReactor;
import com.ixvavik.boss.ui.SuitInstructions;

import java.util.List;

public class LevelPark_1 extends LevelPark
{
	/**
	 * (60 * 1) + 30 gives 90, which getTargetTime returns unchanged.
	 */
	private static final int TARGET_TIME = (60 * 1) + 30;
	
	/**
	 * Created once in the constructor and shared by createInteractives (step 5 check), the first
	 * trigger's event (start) and onUpdate (per-frame advance).
	 */
	private final SuitInstructions mSuitInstructions;
	/**
	 * Kept as a field so createObjects can later hang the tracking saw's activation on this gate's
	 * unlock.
	 */
	private ItemGate mGate2;
	/**
	 * Incremented only by the shared drop listener; the win is queued once it reaches 3.
	 */
	private int mDropCount = 0;
	
	public LevelPark_1(WorldContainer worldContainer)
	{
		// LEVEL_ID_PARK_2 passed here is the same id LevelPark_2 passes as its own first argument.
		super(worldContainer, LEVEL_ID_PARK_1, LEVEL_ID_PARK_2);
		// Must follow super, since mWorldContainer is only available once the base constructor has
		// run.
		mSuitInstructions = new SuitInstructions(mWorldContainer, this);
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

	@Override
	protected void createInteractives(boolean reset)
	{
		// Checked on every call, reset included, so the lock is applied only while step 5 of the
		// suit instructions is unfinished.
		if (!mSuitInstructions.alreadyDone(5))
		{
			// force player to continue what they started
			mWorldContainer.getWorld().getGumball().setDismountLocked(true);
		}
		
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		// first gate
		{
			// The -1 arguments are passed where the concrete gate below passes its keypad images.
			ItemGateDoor gate = new ItemGateDoor(mWorldContainer, 368.0f, ITEM_GATE_POST_CHAINLINK, ITEM_GATE_DOOR_CHAINLINK, -1, -1);
			gate.setUnlockSound(SoundManager.FX_DOOR_CHAIN);
			// The event given to setUnlocked fires when this gate is unlocked, awarding the
			// achievement.
			gate.setUnlocked(new LevelEventAchievement(R.string.achievement_unnecessary));
			mInteractives.add(gate);
			spawners.add(gate);
		}
		
		// second gate
		{
			mGate2 = new ItemGateVertical(mWorldContainer, 1008.0f, ITEM_GATE_HOUSING_CONCRETE, ITEM_GATE_DOOR_CONCRETE, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
			mGate2.setUnlockSound(SoundManager.FX_DOOR_BIG);
			// The reactor mini-game's win event is an interactive event on mGate2 itself, so
			// winning the game is what opens this gate.
			mGate2.setUnlocker(new LevelEventMiniGame(new MiniReactor(mWorldContainer, MiniGame.LEVEL_2).setWinEvent(new LevelEventInteractive(mGate2))));
			mInteractives.add(mGate2);
			spawners.add(mGate2);
		}
		
		// third gate
		{
			// Same chainlink setup and achievement as the first gate, placed at x 2200.
			ItemGateDoor gate = new ItemGateDoor(mWorldContainer, 2200.0f, ITEM_GATE_POST_CHAINLINK, ITEM_GATE_DOOR_CHAINLINK, -1, -1);
			gate.setUnlockSound(SoundManager.FX_DOOR_CHAIN);
			gate.setUnlocked(new LevelEventAchievement(R.string.achievement_unnecessary));
			mInteractives.add(gate);
			spawners.add(gate);
		}
	}
	
	@Override
	protected void createObjects(boolean reset)
	{
		// no hovering and fewer weapons at the start of the level
		Gumball gumball = mWorldContainer.getWorld().getGumball();
		// Index 3 is removed before index 2 so that, on an index-ordered list, the first removal
		// does not shift the element the second one targets.
		gumball.setHoverMax(0);
		gumball.getWeapons().remove(3);
		gumball.getWeapons().remove(2);
		
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		// spawn the enemies and items
		{
			AttackingObject baddie = new BaddieSawStationary(mWorldContainer, 512.0f, 188.0f);
			spawners.add(baddie);

			baddie = new BaddieSawStationary(mWorldContainer, 560.0f, 184.0f);
			spawners.add(baddie);

			ItemBlockingBasic block = new ItemBlockingBasic(mWorldContainer, 608.0f, 184.0f, mWorldContainer.getBitmapManager().getLevel(ITEM_BUILDING1));
			spawners.add(block);
			
			// Three logs sit on the ground line at y 184 and the one at (760, 176) stacks on top
			// of them.
			createLog(752, 184);
			createLog(760, 184);
			createLog(760, 176);
			createLog(768, 184);
			
			{
				ItemStatic artwork = new ItemStatic(mWorldContainer, 912.0f, 184.0f, mWorldContainer.getBitmapManager().getLevel(ITEM_SIGN3));
				artwork.positionCenterBottom();
				spawners.add(artwork);
			}
			
			baddie = new BaddieSawStationary(mWorldContainer, 800.0f, 184.0f);
			spawners.add(baddie);

			baddie = new BaddieSawStationary(mWorldContainer, 848.0f, 184.0f);
			spawners.add(baddie);

			// artwork
			{
				ItemStatic artwork = new ItemStatic(mWorldContainer, 1152.0f, 184.0f, mWorldContainer.getBitmapManager().getLevel(ITEM_SIGN4));
				artwork.positionCenterBottom();
				spawners.add(artwork);
			}

			// second part of level
			{
				baddie = new BaddieSawTracking(mWorldContainer, 1292.0f, 184.0f);
				// Left inactive; it is only woken by the second gate's unlocked event.
				baddie.setAutoActivate(false);
				spawners.add(baddie);
				
				block = new ItemBlockingBasic(mWorldContainer, 1320.0f, 184.0f, mWorldContainer.getBitmapManager().getLevel(ITEM_BUILDING2));
				spawners.add(block);
				
				// setup trigger for second gate
				{
					// baddie still refers to the tracking saw from x 1292, since only block was
					// reassigned after it, so opening the second gate releases that saw.
					mGate2.setUnlocked(new LevelEventActivate(baddie));
				}
			}
			
			// sidewalk
			{
				baddie = new BaddieSawStationary(mWorldContainer, 1380.0f, 184.0f);
				spawners.add(baddie);
			}

			// lots of spawns on the floor
			{
				block = new ItemBlockingBasic(mWorldContainer, 1800.0f, 184.0f, mWorldContainer.getBitmapManager().getLevel(ITEM_BUILDING2));
				spawners.add(block);
				
				baddie = new BaddieDrone(mWorldContainer, 1800.0f, 128.0f);
				spawners.add(baddie);
				
				baddie = new BaddieDrone(mWorldContainer, 2400.0f, 128.0f);
				spawners.add(baddie);
				
				baddie = new BaddieSawTracking(mWorldContainer, 2150.0f, 184.0f);
				spawners.add(baddie);
				
				baddie = new BaddieSawTracking(mWorldContainer, 2050.0f, 184.0f);
				spawners.add(baddie);
			}
			
			// drop listener will track when all drops are grabbed
			Drop.DropListener dropListener = new Drop.DropListener()
			{
				@Override
				public void onPickup()
				{
					++mDropCount;
					Log.v("boss", "drop count = " + mDropCount);
					// With the three listened drops, the third pickup is the one that reaches this
					// branch.
					if (mDropCount >= 3)
					{
						// all drops picked up = win
						LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 250, new LevelEventWin());
						// Goes to mNewTriggers, the list LevelPark_2 also uses for triggers
						// created during play, and wins after a 250 delay.
						mNewTriggers.add(trigger);
					}
				}
			};
			
			// far edge of screen
			{
				DropComponent drop = new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_ELECTRONIC);
				drop.setListener(dropListener);
				ItemCrate crate = new ItemCrate(mWorldContainer, 2456.0f, 184.0f, drop, true);
				spawners.add(crate);
				
				drop = new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_BALLISTIC);
				drop.setListener(dropListener);
				crate = new ItemCrate(mWorldContainer, 2416.0f, 184.0f, drop, true);
				spawners.add(crate);
				
				drop = new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_FUSION);
				drop.setListener(dropListener);
				crate = new ItemCrate(mWorldContainer, 2480.0f, 184.0f, drop, false);
				spawners.add(crate);
			}
		}
	}
	
	@Override
	protected void createTriggers(boolean reset)
	{
		// instructions
		{
			// The dialog is added with 0 and the suit start with 1, so the suit instructions
			// follow the opening dialog.
			LevelEventMultiple events = new LevelEventMultiple();

			// 1. message
			events.add(new LevelEventDialog((mLevelID << 4) + 1, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_park_1_msg_0, R.array.ui_dialog_level_park_1_ico_0, R.string.ui_dialog_ok, null), 0);

			// 2. suit instructions
			events.add(new LevelEvent(){
				@Override
				public void fire(WorldContainer worldContainer)
				{
					mSuitInstructions.start();
				}
			}, 1);

			// Fires at x 128, just past the player start x of 96, so it runs almost as soon as the
			// player moves.
			LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 128, events);
			mTriggers.add(trigger);	
		}
		
		// message further into the level
		{
			// Dialog ids are (mLevelID << 4) + n, giving each level 16 slots; with a level id of
			// 2, n = 3 yields 35.
			LevelEvent event = new LevelEventDialog((mLevelID << 4) + 3, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_park_1_msg_2, R.array.ui_dialog_level_park_1_ico_2, R.string.ui_dialog_ok, null);
			LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 864, event);
			mTriggers.add(trigger);
		}
		
		// message near the end of the level
		{
			LevelEvent event = new LevelEventDialog((mLevelID << 4) + 4, LevelEventDialog.MODE_SINGLE, R.string.ui_dialog_level_park_1_msg_3, R.drawable.ui_dialog_icon_alien1, R.string.ui_dialog_ok, null);
			// x 2300 lies past the third gate at 2200 and before the crates at 2416 to 2480.
			LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 2300, event);
			mTriggers.add(trigger);
		}
	}
	
	@Override
	public void onUpdate(int deltaMS)
	{
		// Base update runs first; the suit instructions are only advanced while not yet complete.
		super.onUpdate(deltaMS);
		
		// suit instructions
		if (!mSuitInstructions.isComplete())
		{
			mSuitInstructions.onUpdate(deltaMS);		
		}
	}
}
