/*
 * Lays out the second ship level by overriding the LevelShip build hooks. createInteractives
 * places a force field and an exit blast door, each unlocked by its own MiniDefense game whose win
 * event opens that gate. createObjects fills the world's spawn list with ramps, boxes, a fungus
 * drop, a crate, saws, drones, turrets, a swarm and a big boss core. createTriggers adds two
 * dialogs and a boss music change keyed to player x. Destroying the core sets off a component
 * drop, the win and an achievement.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropFungus;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneHeavy;
import com.ixvavik.boss.item.BaddieSawStationary;
import com.ixvavik.boss.item.BaddieSwarmParent;
import com.ixvavik.boss.item.BaddieTurretMountedEMP;
import com.ixvavik.boss.item.BaddieTurretMountedInverted;
import com.ixvavik.boss.item.BaddieTurretMountedInvertedEMP;
import com.ixvavik.boss.item.BossCore;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemGate;
import com.ixvavik.boss.item.ItemGateForce;
import com.ixvavik.boss.item.ItemGateVerticalSeparate;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniDefense;
import com.ixvavik.boss.mini.MiniGame;

import java.util.List;

public class LevelShip_2 extends LevelShip {

	private static final int TARGET_TIME = 240;
	
	public LevelShip_2(WorldContainer world) {
		// Passes LEVEL_ID_CITY_0 where LevelShip_1 passes LEVEL_ID_SHIP_2.
		super(world, LEVEL_ID_SHIP_2, LEVEL_ID_CITY_0);
	}

	@Override
	protected void createInteractives(boolean reset) {
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		
		// Place force field
		ItemGate door = new ItemGateForce(mWorldContainer, 1200, -1, ITEM_GATE_FORCE, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		// The force field at x 1200 uses a LEVEL_2 MiniDefense, and its win event wraps this same
		// gate. Its y is -1, while the blast door's y is 4.
		LevelEventMiniGame defense = new LevelEventMiniGame(new MiniDefense(mWorldContainer, MiniGame.LEVEL_2).setWinEvent(new LevelEventInteractive(door)));
		door.setUnlocker(defense);
		spawnList.add(door);
		mInteractives.add(door);
		
		// Place exit door
		door = new ItemGateVerticalSeparate(mWorldContainer, 2700, 4, ITEM_GATE_BLAST_BASE, ITEM_GATE_BLAST_BOTTOM, ITEM_GATE_BLAST_TOP, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		door.setUnlockSound(SoundManager.FX_DOOR_SPACE);
		// door and defense are reassigned for the exit blast door at x 2700; the force field is
		// already in both lists. This game uses MiniGame.LEVEL_3.
		defense = new LevelEventMiniGame((new MiniDefense(mWorldContainer, MiniGame.LEVEL_3).setWinEvent(new LevelEventInteractive(door))));
		door.setUnlocker(defense);
		spawnList.add(door);
		mInteractives.add(door);
	}

	@Override
	protected void createObjects(boolean reset) {
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		AttackingObject enemy;
		AttackingObject object;
		AttackingObject drone;
		
		// Ramp
		createRamp(79, 196, true, false, 0);
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 136, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL)));
		spawnList.add(new DropFungus(mWorldContainer, 136, 168));
		
		// Ramp
		createRamp(228, 184, true, false, 2);
		
		// Ramp down
		createRamp(357, 192, false, false, 1);
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 410, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL)));
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 440, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_LARGE)));
		// These two turrets are the only objects in this level that have activate() called at
		// creation.
		spawnList.add(new BaddieTurretMountedInverted(mWorldContainer, 450, 40).activate());
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer, 440, 152).activate());
		enemy = new BaddieDroneBomb(mWorldContainer, 520, 106);
		spawnList.add(enemy);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_FUSION));
		
		// The drone at x 260 is declared before the bomb pair at 820 and 880 so that object can
		// name it as a chain target. This gives the chain enemy, object, drone, and drone has
		// auto-activation off.
		spawnList.add(drone = new BaddieDrone(mWorldContainer, 260, 104));
		drone.setAutoActivate(false);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drone, DropComponent.COMPONENT_FUSION));
		
		enemy = new BaddieDroneBomb(mWorldContainer, 820, 88);
		object = new BaddieDroneBomb(mWorldContainer, 880, 98);
		object.setAutoActivate(false);
		enemy.setActivateChainTarget(object);
		object.setActivateChainTarget(drone);
		spawnList.add(enemy);
		spawnList.add(object);
		
		// Ramp
		createRamp(760, 196, false, false, 2);
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 810, 172, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL)));
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 840, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_LARGE)));
		spawnList.add(new BaddieSawStationary(mWorldContainer, 840, 152));
		spawnList.add(new ItemCrate(mWorldContainer, 864, 184, new DropPoints(mWorldContainer, 864, 176), true));
		spawnList.add(new BaddieTurretMountedInverted(mWorldContainer, 1152, 40));
		
		// Ramp
		createRamp(1380, 184, true, false, 2);
		
		// enemy and object are reused for a second bomb pair; this chain has two links and neither
		// bomb gets a drop trigger.
		enemy = new BaddieDroneBomb(mWorldContainer, 1620, 88);
		object = new BaddieDroneBomb(mWorldContainer, 1680, 98);
		object.setAutoActivate(false);
		enemy.setActivateChainTarget(object);
		spawnList.add(enemy);
		spawnList.add(object);
		
		// Ramp down
		createRamp(1509, 192, false, false, 1);
		
		spawnList.add(new BaddieSawStationary(mWorldContainer, 1529, 168));
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1818, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_MEDIUM)));
		
		// Ramp
		createRamp(1832, 190, false, false, 4);
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 2006, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_MEDIUM)));
		
		enemy = new BaddieSwarmParent(mWorldContainer, 2000, 104).spawnSwarm();
		spawnList.add(enemy);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_FUSION));
		
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer, 1818, 160));
		spawnList.add(new BaddieTurretMountedInverted(mWorldContainer, 1818, 40));
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer, 2006, 160));
		spawnList.add(new BaddieTurretMountedInverted(mWorldContainer, 2006, 40));
		
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 2340, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_MEDIUM)));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 2365, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL)));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 2390, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL)));
		// The inverted EMP turret is created before the floor turret at the same x but added after
		// it. Only the inverted one carries an electronic-component drop.
		enemy = new BaddieTurretMountedInvertedEMP(mWorldContainer, 2340, 40);
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer, 2340, 160));
		spawnList.add(enemy);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_ELECTRONIC));
		
		// Spawn a couple of heavy drones
		enemy = new BaddieDroneHeavy(mWorldContainer, 2400, 96);
		object = new BaddieDroneHeavy(mWorldContainer, 2560, 112);
		object.setAutoActivate(false);
		enemy.setActivateChainTarget(object);
		spawnList.add(enemy);
		spawnList.add(object);
		// Only the first heavy drone carries an armor drop; the second has auto-activation off and
		// is enemy's chain target.
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_ARMOR));
		
		spawnList.add(new BaddieTurretMountedInverted(mWorldContainer, 2652, 40));
		// With getWidth() at 3072, this turret sits at 2916, the ramp at 2816 and the big core at
		// 3000. The ramp offset is 256 here, against 176 in the first ship level.
		enemy = new BaddieTurretMountedInverted(mWorldContainer, getWidth() - 156, 40);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_ELECTRONIC));
		spawnList.add(enemy);
		createRamp(getWidth() - 256, 184, true, false, 6);
		enemy = new BossCore(mWorldContainer, getWidth() - 72, 160, BossCore.CORE_BIG);
		spawnList.add(enemy);
		LevelEventMultiple events = new LevelEventMultiple();
		// The fusion drop is placed at the core's x of 3000 and y 136, which is 24 above the
		// core's 160. Unlike the events in LevelShip_1, it passes null as the second
		// LevelEventDrop argument, and the three events are added with 250, 3000 and 0.
		events.add(new LevelEventDrop(new DropComponent(mWorldContainer, getWidth() - 72, 136, DropComponent.COMPONENT_FUSION), null), 250);
		events.add(new LevelEventWin(), 3000);
		events.add(new LevelEventAchievement(R.string.achievement_defeat_boss_power_core), 0);		
		// enemy now holds the BossCore, so this trigger is keyed to the core's ID.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_DESTROYABLE_NOT_ALIVE, enemy.getID(), events));
	}

	@Override
	protected void createTriggers(boolean reset) {
		LevelEvent event;
		LevelTrigger trigger;
		
		// mLevelID << 4 keeps the per-level indexes 0x01 and 0x02 in the low four bits, so a level
		// ID of 2 would give 0x21 and 0x22.
		event = new LevelEventDialog((mLevelID << 4) + 0x01, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_ship_2_msg_0, R.array.ui_dialog_level_ship_2_ico_0, R.string.ui_dialog_ok, null);
		trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 920, event);
		mTriggers.add(trigger);
		
		event = new LevelEventDialog((mLevelID << 4) + 0x02, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_ship_2_msg_1, R.array.ui_dialog_level_ship_2_ico_1, R.string.ui_dialog_ok, null);
		trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 2600, event);
		mTriggers.add(trigger);
		
		// Change music past the exit gate
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 2708, new LevelEventMusic(AppBoss.MUSIC_BOSS)));
	}

	@Override
	public int getWidth() {
		// Only the placements at the end of createObjects are computed from this width. The gates
		// and the x triggers use fixed values.
		return 3072;
	}

	@Override
	public int getHumanStartX() {
		return 64;
	}

	@Override
	public int getGumballStartX() {
		return 64;
	}

	@Override
	public int getTargetTime() {
		return TARGET_TIME;
	}

}
