/*
 * Lays out the first ship level by overriding the LevelShip build hooks. createInteractives places
 * an exit blast door that is unlocked through a MiniDefense game. createObjects fills the world's
 * spawn list with boxes, a crate, drones, turrets, swarms, ramps and a small boss core, and it
 * wires them together with activation chains and drop triggers. Triggers go into the inherited
 * mTriggers list and the door also goes into mInteractives. Destroying the core sets off a
 * LevelEventMultiple that holds a LevelEventWin.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieSwarmParent;
import com.ixvavik.boss.item.BaddieTurretMounted;
import com.ixvavik.boss.item.BaddieTurretMountedInverted;
import com.ixvavik.boss.item.BaddieTurretMountedInvertedEMP;
import com.ixvavik.boss.item.BossCore;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemGate;
import com.ixvavik.boss.item.ItemGateVerticalSeparate;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniDefense;
import com.ixvavik.boss.mini.MiniGame;

import java.util.List;

public class LevelShip_1 extends LevelShip {

	private static final int TARGET_TIME = 180;
	
	public LevelShip_1(WorldContainer world) {
		// Passes this level's ID and LEVEL_ID_SHIP_2 to LevelShip, while LevelShip_2 passes
		// LEVEL_ID_CITY_0 in that second position.
		super(world, LEVEL_ID_SHIP_1, LEVEL_ID_SHIP_2);
	}

	@Override
	protected void createInteractives(boolean reset) {
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		
		// Place exit door
		ItemGate door = new ItemGateVerticalSeparate(mWorldContainer, 1764, 4, ITEM_GATE_BLAST_BASE, ITEM_GATE_BLAST_BOTTOM, ITEM_GATE_BLAST_TOP, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		door.setUnlockSound(SoundManager.FX_DOOR_SPACE);
		// The door is built first because its unlock event wraps it: the keypad opens a
		// MiniDefense game at MiniGame.LEVEL_2, and that game's win event is this
		// LevelEventInteractive on the same door.
		LevelEventInteractive eventUnlock = new LevelEventInteractive(door);
		LevelEventMiniGame defense = new LevelEventMiniGame((new MiniDefense(mWorldContainer, MiniGame.LEVEL_2).setWinEvent(eventUnlock)));
		door.setUnlocker(defense);
		spawnList.add(door);
		mInteractives.add(door);
	}

	@Override
	protected void createObjects(boolean reset) {
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		AttackingObject enemy;
		
		// Tutorial
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 20, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_LARGE)));
		spawnList.add(new ItemCrate(mWorldContainer, 44, 184, new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_ELECTRONIC), true));
		
		// Drones
		spawnList.add(new BaddieDroneBomb(mWorldContainer, 510, 88).activate());
		spawnList.add(new BaddieDroneBomb(mWorldContainer, 550, 96).activate());
		// Of d1, d2 and d3, only d1 keeps its auto-activation setting. d2 and d3 have it switched
		// off, and each is the chain target of the drone before it, in the order d1, d2, d3. d3
		// starts at x -16, left of 0.
		AttackingObject d1 = new BaddieDroneBomb(mWorldContainer, 490, 88);
		AttackingObject d2 = new BaddieDroneBomb(mWorldContainer, 530, 96);
		AttackingObject d3 = new BaddieDrone(mWorldContainer, -16, 112);
		d3.setAutoActivate(false);
		d2.setAutoActivate(false);
		d1.setActivateChainTarget(d2);
		d2.setActivateChainTarget(d3);
		spawnList.add(d1);
		spawnList.add(d2);
		spawnList.add(d3);
		
		// Turret
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 530, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_MEDIUM)));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 562, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_LARGE)));
		spawnList.add(new BaddieTurretMounted(mWorldContainer, 530, 160));
		
		// Inverted turret
		enemy = new BaddieTurretMountedInvertedEMP(mWorldContainer, 530, 40);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_ELECTRONIC));
		spawnList.add(enemy);
		
		// Drones
		d1 = new BaddieDrone(mWorldContainer, 420, 100);
		d2 = new BaddieDrone(mWorldContainer, 1020, 100);
		d1.setAutoActivate(false);
		d2.setActivateChainTarget(d1);
		spawnList.add(d1);
		spawnList.add(d2);
		// This trigger reads d1's ID here, before d1 is reassigned, so it stays tied to the drone
		// at x 420 and not to later objects that reuse the name.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, d1.getID(), new LevelEventDrop(new DropPoints(mWorldContainer, 0, 0), d1)));
		
		// Ramp obstacle
		createRamp(820, 184, true, false, 2);
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1020, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_MEDIUM)));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1050, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_LARGE)));
		spawnList.add(new BaddieTurretMounted(mWorldContainer, 1020, 160));
		
		// Swarms
		d1 = new BaddieSwarmParent(mWorldContainer, 1400, 106).spawnSwarm();
		d2 = new BaddieSwarmParent(mWorldContainer, 1600, 100).spawnSwarm();
		d2.setAutoActivate(false);
		d1.setActivateChainTarget(d2);
		spawnList.add(d1);
		spawnList.add(d2);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, d1, DropComponent.COMPONENT_FUSION));
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, d2, DropComponent.COMPONENT_FUSION));
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1406, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL)));
		
		// Inverted gunner
		createRamp(1420, 184, false, true, 2);
		spawnList.add(new BaddieTurretMountedInverted(mWorldContainer, 1440, 40));
		
		// Drones above
		d1 = new BaddieDrone(mWorldContainer, 1320, 100);
		d2 = new BaddieDrone(mWorldContainer, 1220, 136);
		d1.setAutoActivate(false);
		d2.setAutoActivate(false);
		d1.setActivateChainTarget(d2);
		// Shares the x threshold of 1664 with the dialog trigger in createTriggers. d2 has
		// auto-activation off and is d1's chain target.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1664, new LevelEventActivate(d1))); // Drop in drones after player moves a ways
		spawnList.add(d1);
		spawnList.add(d2);
		spawnList.add(new BaddieTurretMountedInvertedEMP(mWorldContainer, 1734, 40));
		// These placements depend on the level width: with getWidth() at 2048, the turret sits at
		// 1892, the ramp at 1872 and the core at 1984.
		d1 = new BaddieTurretMountedInverted(mWorldContainer, getWidth() - 156, 40);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, d1, DropComponent.COMPONENT_ELECTRONIC));
		spawnList.add(d1);
		createRamp(getWidth() - 176, 184, true, false, 6);
		d1 = new BossCore(mWorldContainer, getWidth() - 64, 160, BossCore.CORE_SMALL);
		spawnList.add(d1);
		LevelEventMultiple events = new LevelEventMultiple();
		events.add(new LevelEventWin(), 2000);
		// d1 now holds the BossCore, so this trigger is keyed to the core's ID; the single
		// LevelEventWin is added with 2000.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_DESTROYABLE_NOT_ALIVE, d1.getID(), events));
	}

	@Override
	protected void createTriggers(boolean reset) {
		LevelEvent event;
		LevelTrigger trigger;
		
		// The dialog ID shifts mLevelID above the low four bits and puts index 0x01 in them, so a
		// level ID of 3 would give 0x31. The x of 1664 is 100 left of the exit door at 1764.
		event = new LevelEventDialog((mLevelID << 4) + 0x01, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_ship_1_msg_0, R.array.ui_dialog_level_ship_1_ico_0, R.string.ui_dialog_ok, null);
		trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1664, event);
		mTriggers.add(trigger);
	}

	@Override
	public int getWidth() {
		return 2048;
	}

	@Override
	public int getHumanStartX() {
		return 96;
	}

	@Override
	public int getGumballStartX() {
		return 96;
	}

	@Override
	public int getTargetTime() {
		return TARGET_TIME;
	}

}
