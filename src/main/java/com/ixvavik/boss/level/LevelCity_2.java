/*
 * Sets up a 2048-wide city level that hands this level's id and the next level's id to LevelCity.
 * createInteractives places two vertical gates, each opened by a mini-game, and the exit gate's
 * unlocked event wins the level. createObjects fills the world's spawn list with blockers, mines,
 * lasers, drones, swarms and turrets, and registers triggers in mTriggers. Many baddies start
 * inactive, and later a trigger on player x, elapsed time or a destroyed item wakes them, or an
 * earlier baddie's chain target does. createTriggers adds two dialog triggers keyed on player x.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.Drop;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneHeavy;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieFixedLaser;
import com.ixvavik.boss.item.BaddieMine;
import com.ixvavik.boss.item.BaddieMineEMP;
import com.ixvavik.boss.item.BaddieSwarmParent;
import com.ixvavik.boss.item.BaddieTurretMounted;
import com.ixvavik.boss.item.BaddieTurretMountedEMP;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemGate;
import com.ixvavik.boss.item.ItemGateVertical;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.mini.MiniGem;
import com.ixvavik.boss.mini.MiniReactor;

import java.util.List;

public class LevelCity_2 extends LevelCity {
	
	/**
	 * Returned unchanged by getTargetTime.
	 */
	private static final int TARGET_TIME = 180;

	public LevelCity_2(WorldContainer worldContainer) {
		super(worldContainer, LEVEL_ID_CITY_2, LEVEL_ID_CITY_3);
	}

	@Override
	public int getWidth() {
		// Other positions are derived from this width: the exit gate sits at 2048 - 32 = 2016 and
		// the second dialog trigger at 2048 - 80 = 1968, so changing it moves both.
		return 2048;
	}
	
	@Override
	protected void createInteractives(boolean reset) {
		// Each gate goes into the world's spawn list and also into mInteractives.
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		ItemGate gate1st = new ItemGateVertical(mWorldContainer, 
				1300, ITEM_GATE_BASE, ITEM_GATE_DOOR, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		gate1st.setUnlockSound(SoundManager.FX_DOOR_BIG);
		// The gate must exist before this line, because the gem mini-game's win event refers back
		// to gate1st.
		gate1st.setUnlocker(new LevelEventMiniGame(new MiniGem(mWorldContainer, MiniGame.LEVEL_3).setWinEvent(new LevelEventInteractive(gate1st))));
		spawners.add(gate1st);
		mInteractives.add(gate1st);
		
		// Placed at x = 2016, flush with the right end of the 2048-wide level.
		ItemGate gateExit = new ItemGateVertical(mWorldContainer, getWidth() - 32, 
				ITEM_GATE_BASE, ITEM_GATE_DOOR, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		gateExit.setUnlockSound(SoundManager.FX_DOOR_BIG);
		gateExit.setUnlocker(new LevelEventMiniGame(new MiniReactor(mWorldContainer, MiniGame.LEVEL_3).setWinEvent(new LevelEventInteractive(gateExit))));
		// The win event is wrapped in a LevelEventMultiple with the value 1600, and setUnlocked
		// makes opening the exit gate lead to it.
		LevelEventMultiple win = new LevelEventMultiple();
		win.add(new LevelEventWin(), 1600);
		gateExit.setUnlocked(win);
		spawners.add(gateExit);
		mInteractives.add(gateExit);
	}

	@Override
	protected void createObjects(boolean reset) {
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		// Two big steel crates at x 9 stand stacked, one at y 184 and one at y 168, to wall off
		// the left edge.
		spawners.add(new ItemBlockingBasic(mWorldContainer, 9, 184, 
				mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_CRATE_STEEL_BIG)));
		spawners.add(new ItemBlockingBasic(mWorldContainer, 9, 168, 
				mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_CRATE_STEEL_BIG)));
		
		// car blocker
		spawners.add(new ItemBlockingBasic(mWorldContainer, 208, 184, 
				mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_11)));
		
		spawners.add(new BaddieFixedLaser(mWorldContainer, 440));
		spawners.add(new BaddieMineEMP(mWorldContainer, 440, 184));
		
		// Drone 1st
		AttackingObject drone = new BaddieDrone(mWorldContainer, -64, 120);
		// The drone starts at x -64, left of the level start, and stays idle until the player
		// passes x 200.
		drone.setAutoActivate(false);
		spawners.add(drone);
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 200, 
				new LevelEventActivate(drone)));
		
		// 3 droppers
		AttackingObject dropper1 = new BaddieDropper(mWorldContainer, 208);
		AttackingObject dropper2 = new BaddieDropper(mWorldContainer, 244);
		AttackingObject dropper3 = new BaddieDropper(mWorldContainer, 300);
		dropper1.setAutoActivate(false);
		dropper2.setAutoActivate(false);
		dropper3.setAutoActivate(false);
		spawners.add(dropper1);
		spawners.add(dropper2);
		spawners.add(dropper3);
		// After elapsed time 100 one event activates all three droppers. The values 0, 2000 and
		// 800 are not in order, so the third dropper's value is smaller than the second's.
		LevelEventMultiple multiDroppers = new LevelEventMultiple();
		multiDroppers.add(new LevelEventActivate(dropper1), 0);
		multiDroppers.add(new LevelEventActivate(dropper2), 2000);
		multiDroppers.add(new LevelEventActivate(dropper3), 800);
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 100, multiDroppers));
		
		// 1st drone swarm
		spawners.add(new BaddieSwarmParent(mWorldContainer, 720, 112).spawnSwarm());
		
		// another drone
		drone = new BaddieDrone(mWorldContainer, 300, 120);
		drone.setAutoActivate(false);
		spawners.add(drone);
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 600, 
				new LevelEventActivate(drone)));
		
		// 1st mine field
		spawners.add(new BaddieMine(mWorldContainer, 500, 184));
		spawners.add(new BaddieMine(mWorldContainer, 550, 184));
		spawners.add(new BaddieMine(mWorldContainer, 600, 184));
		// The fourth mine is kept in a variable so that a destroyed-item trigger keyed on its id
		// can run a LevelEventDrop with a DropPoints built at 0,0 together with this mine.
		BaddieMine friendlyMine = new BaddieMine(mWorldContainer, 650, 184);
		spawners.add(friendlyMine);
		spawners.add(new BaddieMine(mWorldContainer, 700, 184));
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, friendlyMine.getID(), 
				new LevelEventDrop(new DropPoints(mWorldContainer, 0, 0), friendlyMine)));
		
		// 4 drone bombs, each activating the next
		AttackingObject droneBomb1 = new BaddieDroneBomb(mWorldContainer, 900, 92);
		AttackingObject droneBomb2 = new BaddieDroneBomb(mWorldContainer, 980, 92);
		AttackingObject droneBomb3 = new BaddieDroneBomb(mWorldContainer, 1060, 92);
		AttackingObject droneBomb4 = new BaddieDroneBomb(mWorldContainer, 1140, 92);
		// Only bombs 2 to 4 are held back. Bomb 1 activates on its own, and each chain target
		// wakes the next in turn: 1 to 2, 2 to 3, 3 to 4.
		droneBomb2.setAutoActivate(false);
		droneBomb3.setAutoActivate(false);
		droneBomb4.setAutoActivate(false);
		droneBomb1.setActivateChainTarget(droneBomb2);
		droneBomb2.setActivateChainTarget(droneBomb3);
		droneBomb3.setActivateChainTarget(droneBomb4);
		spawners.add(droneBomb1);
		spawners.add(droneBomb2);
		spawners.add(droneBomb3);
		spawners.add(droneBomb4);
		// Destroying the second bomb drops an armor component.
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, droneBomb2, DropComponent.COMPONENT_ARMOR));
		
		// lasers, mines and car blockers
		spawners.add(new BaddieFixedLaser(mWorldContainer, 756));
		spawners.add(new BaddieMineEMP(mWorldContainer, 756, 184));
		spawners.add(new ItemBlockingBasic(mWorldContainer, 794, 184, 
				mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_10)));
		spawners.add(new ItemBlockingBasic(mWorldContainer, 860, 184, 
				mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_4)));
		// The drop point at 820,176 is itself a spawned item, and destroying it, matched by its
		// id, activates drone2nd.
		Drop droneDropPoint = new DropPoints(mWorldContainer, 820, 176);
		spawners.add(droneDropPoint);
		spawners.add(new BaddieFixedLaser(mWorldContainer, 910));
		spawners.add(new BaddieMineEMP(mWorldContainer, 910, 184));
		AttackingObject drone2nd = new BaddieDrone(mWorldContainer, 1100, 120);
		spawners.add(drone2nd);
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, droneDropPoint.getID(), 
				new LevelEventActivate(drone2nd)));
		
		// 2nd mine field
		spawners.add(new BaddieMineEMP(mWorldContainer, 990, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1120, 184));
		
		// drone swarm 2
		AttackingObject swarm2nd = (new BaddieSwarmParent(mWorldContainer, 1280, 112).spawnSwarm());
		spawners.add(swarm2nd);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, swarm2nd, DropComponent.COMPONENT_FUSION));
		
		// mounted turret
		spawners.add(new BaddieTurretMounted(mWorldContainer, 1300, 72));
		
		// Six fixed-reload lasers stand 30 apart, from x 1400 to 1550, and all start inactive.
		AttackingObject laser1 = (new BaddieFixedLaser(mWorldContainer, 1400)).setFixedReload(true);
		AttackingObject laser2 = (new BaddieFixedLaser(mWorldContainer, 1430)).setFixedReload(true);
		AttackingObject laser3 = (new BaddieFixedLaser(mWorldContainer, 1460)).setFixedReload(true);
		AttackingObject laser4 = (new BaddieFixedLaser(mWorldContainer, 1490)).setFixedReload(true);
		AttackingObject laser5 = (new BaddieFixedLaser(mWorldContainer, 1520)).setFixedReload(true);
		AttackingObject laser6 = (new BaddieFixedLaser(mWorldContainer, 1550)).setFixedReload(true);
		laser1.setAutoActivate(false);
		laser2.setAutoActivate(false);
		laser3.setAutoActivate(false);
		laser4.setAutoActivate(false);
		laser5.setAutoActivate(false);
		laser6.setAutoActivate(false);
		spawners.add(laser1);
		spawners.add(laser2);
		spawners.add(laser3);
		spawners.add(laser4);
		spawners.add(laser5);
		spawners.add(laser6);
		// Passing x 1200 starts them with values rising by 535 each (0, 535, ..., 2675), left to
		// right.
		LevelEventMultiple multiLasers = new LevelEventMultiple();
		multiLasers.add(new LevelEventActivate(laser1), 0);
		multiLasers.add(new LevelEventActivate(laser2), 535);
		multiLasers.add(new LevelEventActivate(laser3), 1070);
		multiLasers.add(new LevelEventActivate(laser4), 1605);
		multiLasers.add(new LevelEventActivate(laser5), 2140);
		multiLasers.add(new LevelEventActivate(laser6), 2675);
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1200, multiLasers));
		
		// These EMP mines sit at the same six x positions as the lasers above.
		spawners.add(new BaddieMineEMP(mWorldContainer, 1400, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1430, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1460, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1490, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1520, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1550, 184));
		
		spawners.add(new ItemBlockingBasic(mWorldContainer, 1640, 184, 
				mWorldContainer.getBitmapManager().getLevel(ITEM_VAN_DELIVERY)));
		
		// Final turret
		AttackingObject turretFinal = new BaddieTurretMountedEMP(mWorldContainer, 1650, 156);
		spawners.add(turretFinal);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, turretFinal, DropComponent.COMPONENT_ELECTRONIC));
		
		// crate
		spawners.add(new ItemCrate(mWorldContainer, 1706, 184, 
				new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_BALLISTIC), true));
		
		spawners.add(new BaddieMineEMP(mWorldContainer, 1720, 184));
		
		// mines past the crate
		spawners.add(new BaddieMine(mWorldContainer, 1790, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1880, 184));
		spawners.add(new BaddieMineEMP(mWorldContainer, 1950, 184));

		// Final drones
		AttackingObject droneHeavy = new BaddieDroneHeavy(mWorldContainer, 1900, 92);
		// The wide swarm is held back until the heavy drone's chain target activates it.
		AttackingObject swarmWide = (new BaddieSwarmParent(mWorldContainer, 2000, 100).spawnSwarm());
		swarmWide.setAutoActivate(false);
		droneHeavy.setActivateChainTarget(swarmWide);
		spawners.add(droneHeavy);
		spawners.add(swarmWide);
	}
	
	@Override
	protected void createTriggers(boolean reset) {		
		// The dialog id shifts the level id left by 4 and adds the dialog number in the low bits.
		// For example, a level id of 5 gives 5 * 16 + 1 = 81, so each level's numbers 1 and 2 stay
		// distinct as long as they stay below 16. This dialog fires at player x 270.
		LevelEventDialog eventDialog1 = new LevelEventDialog(
				(mLevelID << 4) + 1,
				LevelEventDialog.MODE_MULTIPLE, 
				R.array.ui_dialog_level_city_2_msg_0, 
				R.array.ui_dialog_level_city_2_ico_0, 
				R.string.ui_dialog_ok, null);
		LevelTrigger triggerDialog1 = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 270, eventDialog1);
		mTriggers.add(triggerDialog1);
		
		LevelEventDialog eventDialog2 = new LevelEventDialog(
				(mLevelID << 4) + 2,
				LevelEventDialog.MODE_MULTIPLE, 
				R.array.ui_dialog_level_city_2_msg_1, 
				R.array.ui_dialog_level_city_2_ico_1, 
				R.string.ui_dialog_ok, null);
		// This fires at x 1968, before the exit gate at 2016.
		LevelTrigger triggerDialog2 = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, getWidth() - 80, eventDialog2);
		mTriggers.add(triggerDialog2);
	}
	
	@Override
	public int getHumanStartX() {
		// Starting at x 64 puts the player just right of the stacked crates at x 9.
		return 64;
	}
	
	@Override
	public int getGumballStartX() {
		// Uses the same start x as the human.
		return 64;
	}
	
	@Override
	public int getTargetTime() {
		return TARGET_TIME;
	}

}
