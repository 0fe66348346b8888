/*
 * Builds the second city level in the same way as the first: fixed placements go into the world's
 * spawn list, and mTriggers and mInteractives get the events that drive them. The object list
 * holds a mini-game gate, parked cars used as cover, mines, turrets, fixed lasers, droppers, two
 * swarms and several chains of drones. Drones with auto-activation off are reached either through
 * an activation trigger on the player's x or by being named as another drone's chain target. The
 * only trigger from createTriggers is the win line near the right edge.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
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

import java.util.List;

public class LevelCity_1 extends LevelCity {

	// level constants
	private static final int TARGET_TIME = 180;

	public LevelCity_1(WorldContainer worldContainer) {
		
		// Takes LEVEL_ID_CITY_1 as its own id, the second id LevelCity_0 passed to its superclass,
		// and names LEVEL_ID_CITY_2 next.
		super(worldContainer,LEVEL_ID_CITY_1,LEVEL_ID_CITY_2);
	}
	
	
	@Override
	protected void createInteractives(boolean reset) {
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		
		// gate locked by mini-game
		ItemGate gate;
		gate = new ItemGateVertical(mWorldContainer, 900, ITEM_GATE_BASE, ITEM_GATE_DOOR, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		gate.setUnlockSound(SoundManager.FX_DOOR_BIG);
		// The gate at x 900 follows the first level's pattern but uses MiniGame.LEVEL_2; the
		// puzzle's win event targets this same gate.
		gate.setUnlocker(new LevelEventMiniGame(new MiniGem(mWorldContainer, MiniGame.LEVEL_2).setWinEvent(new LevelEventInteractive(gate))));
		spawnList.add(gate);
		mInteractives.add(gate);

	}

	@Override
	protected void createObjects(boolean reset) {
		
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		// Four variables are reused across groups; objects already added keep their places in
		// spawnList and mTriggers.
		AttackingObject baddie1,baddie2,baddie3,baddie4;
		
		// CAR
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 40, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_VAN_CUBE)));
		spawnList.add(new BaddieDropper(mWorldContainer,50));
		
		// drone from back
		baddie1 = new BaddieDrone(mWorldContainer,-40,104);
		baddie1.setAutoActivate(false);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer,baddie1, DropComponent.COMPONENT_ELECTRONIC));
		// The drone starts at x -40, left of the start at 128, with auto-activation off. It is
		// never added to spawnList here; it is only referenced by the electronic drop trigger and
		// by this LevelEventActivate, which fires once the player's x reaches 300.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X,300,new LevelEventActivate(baddie1)));
		
		// car
		spawnList.add(new BaddieMine(mWorldContainer,340,184));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 380, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_10)));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 440, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_11)));
		spawnList.add(new ItemCrate(mWorldContainer,480,184,new DropComponent(mWorldContainer,0,0,DropComponent.COMPONENT_BALLISTIC),true));
		spawnList.add(new BaddieMineEMP(mWorldContainer,500,184));
		spawnList.add(new BaddieMineEMP(mWorldContainer,540,184));
		
		// swarm
		baddie1 = new BaddieSwarmParent(mWorldContainer,640,120).spawnSwarm();
		// spawnSwarm() returns the object assigned to baddie1, which then serves as both the
		// target of the fusion drop trigger and the spawn-list entry.
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer,baddie1, DropComponent.COMPONENT_FUSION));
		spawnList.add(baddie1);
		
		// car EMP
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer,710,156));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 720, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_VAN_DELIVERY)));
		baddie1 = new BaddieDroneHeavy(mWorldContainer,800,114);
		baddie2 = new BaddieDroneBomb(mWorldContainer,840,92);
		baddie3 = new BaddieDroneBomb(mWorldContainer,880,100);
		baddie1.setActivateChainTarget(baddie2);
		// The heavy drone at x 800 names the bomber at 840 as its chain target, and that one names
		// the bomber at 880, so the three are linked in that order. Both bombers have
		// auto-activation off.
		baddie2.setActivateChainTarget(baddie3);
		baddie2.setAutoActivate(false);
		baddie3.setAutoActivate(false);
		spawnList.add(baddie1);
		spawnList.add(baddie2);
		spawnList.add(baddie3);
		
		// mine collection
		spawnList.add(new BaddieMine(mWorldContainer,768,184));
		spawnList.add(new BaddieMineEMP(mWorldContainer,1010,184));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1060, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_1)));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1122, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_5)));
		spawnList.add(new BaddieTurretMounted(mWorldContainer,1088,167));
		spawnList.add(new BaddieDropper(mWorldContainer,1126));
		spawnList.add(new BaddieMineEMP(mWorldContainer,1166,184));
		
		// heavy drone
		baddie1 = new BaddieDroneHeavy(mWorldContainer,1300,112);
		baddie2 = new BaddieDroneHeavy(mWorldContainer,740,112);
		baddie2.setAutoActivate(false);
		// The heavy drone at 1300 chains to a second heavy drone at 740, far behind it with
		// auto-activation off; the electronic drop trigger is built from the 1300 one.
		baddie1.setActivateChainTarget(baddie2);
		spawnList.add(baddie1);
		spawnList.add(baddie2);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer,baddie1, DropComponent.COMPONENT_ELECTRONIC));
		
		// laser alley
		spawnList.add(new BaddieFixedLaser(mWorldContainer,1336));
		spawnList.add(new BaddieFixedLaser(mWorldContainer,1422));
		spawnList.add(new BaddieFixedLaser(mWorldContainer,1520));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1380, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_VAN_DELIVERY)));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1470, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_VAN_CUBE)));
		baddie3 = new BaddieDropper(mWorldContainer,1400);
		baddie3.setAutoActivate(false);
		spawnList.add(baddie3);
		// The dropper at 1400 is activated when the player's x reaches 1520, the same x as the
		// third laser.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X,1520,new LevelEventActivate(baddie3)));
		spawnList.add(new ItemCrate(mWorldContainer,1530,184,new DropComponent(mWorldContainer,0,0,DropComponent.COMPONENT_BALLISTIC),true));
		
		// drones bomb pattern
		baddie1 = new BaddieDroneBomb(mWorldContainer,1480,92);
		baddie2 = new BaddieDroneBomb(mWorldContainer,1540,100);
		baddie2.setAutoActivate(false);
		// Two bomber pairs 60 apart, 1480 to 1540 and 1560 to 1620, each with y 92 chaining to y
		// 100 and the second one's auto-activation off.
		baddie1.setActivateChainTarget(baddie2);
		spawnList.add(baddie1);
		spawnList.add(baddie2);
		
		baddie3 = new BaddieDroneBomb(mWorldContainer,1560,92);
		baddie4 = new BaddieDroneBomb(mWorldContainer,1620,100);
		baddie4.setAutoActivate(false);
		baddie3.setActivateChainTarget(baddie4);
		spawnList.add(baddie3);
		spawnList.add(baddie4);
		
		// car
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1820, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_4)));
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer,1830,162));

		// swarm
		spawnList.add(new BaddieSwarmParent(mWorldContainer,1920,120).spawnSwarm(8));
		
	}

	@Override
	protected void createTriggers(boolean reset) {
		// The win line is at getWidth() - 64 = 1984, earlier than the first level's 2016 on the
		// same 2048 width.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X,getWidth()-64,new LevelEventWin()));
	}
	
	// accessors
	@Override
	public int getWidth() {
		return 2048;
	}

	@Override
	public int getHumanStartX() {
		// Human and gumball both start at x 128.
		return 128;
	}

	@Override
	public int getGumballStartX() {
		return 128;
	}

	@Override
	public int getTargetTime() {
		return TARGET_TIME;
	}

}
