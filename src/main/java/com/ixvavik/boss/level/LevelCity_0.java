/*
 * Builds the first city level by filling the world's spawn list with gates, parked cars, smoke,
 * drones, droppers, mines, turrets and crates. It also fills the inherited mTriggers and
 * mInteractives lists, which tie those objects to the player's x position, elapsed time or a
 * mini-game win. Ground objects sit at y 184, and flying ones sit higher. Several baddies start
 * with auto-activation off and are only wired up here, through LevelEventActivate events or chain
 * targets. Each of them must therefore be both added to the spawn list and referenced by whatever
 * wakes it. Level width, start positions and target time come from the overridden accessors at the
 * end.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneFlyOver;
import com.ixvavik.boss.item.BaddieDroneHeavy;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieMine;
import com.ixvavik.boss.item.BaddieMineEMP;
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

public class LevelCity_0 extends LevelCity {

	// level constants
	private static final int TARGET_TIME = 120;

	public LevelCity_0(WorldContainer worldContainer) {
		
		// Passes this level's id and then LEVEL_ID_CITY_1, the same id that LevelCity_1 passes as
		// its own.
		super(worldContainer,LEVEL_ID_CITY_0,LEVEL_ID_CITY_1);
	}
	
	
	@Override
	protected void createInteractives(boolean reset) {
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		
		// left gate locked by mini-game
		ItemGate gate;
		gate = new ItemGateVertical(mWorldContainer, 1200, ITEM_GATE_BASE, ITEM_GATE_DOOR, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		gate.setUnlockSound(SoundManager.FX_DOOR_BIG);
		// The unlocker runs a MiniGem puzzle at MiniGame.LEVEL_1, and winning it fires a
		// LevelEventInteractive aimed back at this same gate, so the gate has to exist before this
		// line builds the event that refers to it.
		gate.setUnlocker(new LevelEventMiniGame(new MiniGem(mWorldContainer, MiniGame.LEVEL_1).setWinEvent(new LevelEventInteractive(gate))));
		spawnList.add(gate);
		mInteractives.add(gate);

		// right gate
		gate = new ItemGateVertical(mWorldContainer, 1500, ITEM_GATE_BASE, ITEM_GATE_DOOR, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		// This second gate at x 1500 gets an unlock sound but no unlocker here.
		gate.setUnlockSound(SoundManager.FX_DOOR_BIG);
		spawnList.add(gate);
		mInteractives.add(gate);
		
	}

	@Override
	protected void createObjects(boolean reset) {
		
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		// The baddie variables are reused from group to group; reassigning them does not affect
		// objects already added to spawnList or mTriggers.
		AttackingObject baddie1,baddie2,baddie3,baddie4,baddie5,baddie6;
		
		// smoke
		spawnList.add(new ItemBlockingBasic(mWorldContainer, getGumballStartX()-12, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_SMASHED)));
		// The smoke source shares the smashed car's x, 84 - 12 = 72, so both move together if
		// getGumballStartX changes.
		createSmoke(getGumballStartX()-12,24,170,8000);
		
		// dropper near start
		spawnList.add(new BaddieDropper(mWorldContainer,208).activate());
		
		// bombers 1
		spawnList.add(new BaddieDroneBomb(mWorldContainer,520,88).activate());
		spawnList.add(new BaddieDroneBomb(mWorldContainer,600,100).activate());
		spawnList.add(new BaddieDroneBomb(mWorldContainer,720,88).activate());
		spawnList.add(new BaddieDroneBomb(mWorldContainer,800,100).activate());
		
		// car
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 500, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_VAN_CUBE)));
		spawnList.add(new BaddieTurretMounted(mWorldContainer, 508,150));
		
		// heavy
		spawnList.add(new BaddieDroneHeavy(mWorldContainer,900,104));

		// car
		spawnList.add(new BaddieMineEMP(mWorldContainer,850,184));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 900, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_4)));
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer,900,162));
		spawnList.add(new BaddieMine(mWorldContainer,950,184));
		spawnList.add(new BaddieMine(mWorldContainer,990,184));
		
		// drone ambush from opposite directions
		baddie1 = new BaddieDrone(mWorldContainer,1100,136);
		baddie2 = new BaddieDrone(mWorldContainer,500,136);
		baddie2.setAutoActivate(false);
		// The drone at x 500 has auto-activation off and is set as the chain target of the drone
		// at x 1100, which is the only link to it created here; the drop trigger below is built
		// from the x 1100 drone with the armor component.
		baddie1.setActivateChainTarget(baddie2);
		spawnList.add(baddie1);
		spawnList.add(baddie2);
		mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, baddie1, DropComponent.COMPONENT_ARMOR));
		
		// droppers 1
		baddie1 = new BaddieDropper(mWorldContainer,1260).setAutoActivate(false);
		// The dropper sits at x 1260, but its activation trigger fires only once the player's x
		// reaches 1480, past the dropper.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X,1480,new LevelEventActivate(baddie1)));
		spawnList.add(baddie1);
		
		// crates
		spawnList.add(new ItemCrate(mWorldContainer,1340,184,new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_BALLISTIC),true));
		// Each crate holds a DropComponent built at 0, 0 with a component type; the last argument
		// is true for the two ballistic crates and false for the armor one.
		spawnList.add(new ItemCrate(mWorldContainer,1380,184,new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_ARMOR),false));
		spawnList.add(new ItemCrate(mWorldContainer,1400,184,new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_BALLISTIC),true));
		
		// bombers 2
		spawnList.add(new BaddieDroneFlyOver(mWorldContainer,1720,92));
		spawnList.add(new BaddieDroneFlyOver(mWorldContainer,1820,92));
		
		// EMP
		spawnList.add(new BaddieMineEMP(mWorldContainer,1780,184));
		spawnList.add(new BaddieMineEMP(mWorldContainer,1820,184));
		spawnList.add(new ItemBlockingBasic(mWorldContainer, 1880, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR_1)));
		spawnList.add(new BaddieMineEMP(mWorldContainer,1940,184));
		spawnList.add(new BaddieMineEMP(mWorldContainer,1980,184));
		spawnList.add(new BaddieTurretMountedEMP(mWorldContainer,1880,161));
		
		// droppers 2
		baddie1 = new BaddieDropper(mWorldContainer,2000).setAutoActivate(false);
		baddie3 = new BaddieDropper(mWorldContainer,1940).setAutoActivate(false);
		baddie5 = new BaddieDropper(mWorldContainer,1900).setAutoActivate(false);
		baddie2 = new BaddieDropper(mWorldContainer,1600).setAutoActivate(false);
		baddie4 = new BaddieDropper(mWorldContainer,1580).setAutoActivate(false);
		baddie6 = new BaddieDropper(mWorldContainer,1620).setAutoActivate(false);
		spawnList.add(baddie1);
		spawnList.add(baddie2);
		spawnList.add(baddie3);
		spawnList.add(baddie4);
		spawnList.add(baddie5);
		spawnList.add(baddie6);
		
		// One trigger at player x 1740 activates all six droppers at offsets stepping by 700. The
		// x 2000 dropper goes at 0 and x 1600 at 700, then 1940, 1580, 1900 and 1620 follow up to
		// 3500, so activations alternate between the group near 1900 to 2000 and the group near
		// 1600.
		LevelEventMultiple end = new LevelEventMultiple();
		end.add(new LevelEventActivate(baddie1),0);
		end.add(new LevelEventActivate(baddie2),700);
		end.add(new LevelEventActivate(baddie3),1400);
		end.add(new LevelEventActivate(baddie4),2100);
		end.add(new LevelEventActivate(baddie5),2800);
		end.add(new LevelEventActivate(baddie6),3500);
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X,1740,end));
	
	}

	@Override
	protected void createTriggers(boolean reset) {
		
		// put gumball into guard mode
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED,20,new LevelEvent(){
			// At 20 on the elapsed-time trigger the gumball is put into guard mode, before the
			// dialog below, which waits for 250.
			@Override public void fire(WorldContainer worldContainer) {
				worldContainer.getWorld().getGumball().guard();
			}
		}));
		// The dialog id is mLevelID times 16 plus 1 (shift left by 4, then add 1), so the low four
		// bits hold the index 1 and the level id sits above them.
		LevelEventDialog event = new LevelEventDialog((mLevelID << 4) + 1, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_city_0_msg_0, R.array.ui_dialog_level_city_0_ico_0, R.string.ui_dialog_ok, null);
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED,250,event));
		// finish line
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X,getWidth()-32,new LevelEventWin()));
		
	}
	
	// accessors
	@Override
	public int getWidth() {
		return 2048;
	}

	@Override
	public int getHumanStartX() {
		// Human and gumball share start x 84, and getGumballStartX also anchors the smashed car
		// and the smoke in createObjects.
		return 84;
	}

	@Override
	public int getGumballStartX() {
		return 84;
	}

	@Override
	public int getGumballStartY() {
		return 176;
	}

	@Override
	public int getTargetTime() {
		return TARGET_TIME;
	}

}
