/*
 * Builds the first ship level on a 2048 px stage: two gates unlocked through minigames, enemies,
 * obstacles, drops, two help dialogs and a boss core whose trigger ends the level. The parent's
 * create() calls createInteractives before createObjects, which matters because the first gate is
 * kept in mFirstGate and only given its unlocked event later. Enemies that should not act at once
 * are built with auto-activation off. Each is then tied to a player-x trigger, another enemy's
 * chain target or the gate's unlocked event. Drops are attached to specific enemies through
 * LevelTrigger.createBaddieDrop.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropFungus;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneFlyOver;
import com.ixvavik.boss.item.BaddieSawStationary;
import com.ixvavik.boss.item.BaddieSwarmParent;
import com.ixvavik.boss.item.BaddieTurretMounted;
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

public class LevelShip_0 extends LevelShip {
   
   /** The target completion time. */
   private static final int TARGET_TIME = 3 * 60;
   
   /* Traits. */
   private ItemGateForce mFirstGate;
   
   public LevelShip_0(WorldContainer worldContainer) {
      // Passes this level's ID and the next level's ID to the parent.
      super(worldContainer, LEVEL_ID_SHIP_0, LEVEL_ID_SHIP_1);
   }

   @Override
   protected void createInteractives(boolean reset) {
      // mFirstGate is stored in a field because createObjects later sets its unlocked event.
      List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
      ItemGate gate;
      
      // add first gate
      mFirstGate = new ItemGateForce(mWorldContainer, 128f, -1, ITEM_GATE_FORCE,
            ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
      // The gate's y is set after construction, to 160, the same value as the player start y.
      mFirstGate.setLocationY(160f);
      // The unlocker runs a level-1 MiniDefense whose win event points back at this same gate, so
      // the gate must exist before its unlocker is built.
      mFirstGate.setUnlocker(new LevelEventMiniGame(
            new MiniDefense(mWorldContainer, MiniGame.LEVEL_1)
               .setWinEvent(new LevelEventInteractive(mFirstGate))));
      spawnList.add(mFirstGate);
      // Each gate goes into both the spawn list and mInteractives.
      mInteractives.add(mFirstGate);
      
      // add multi-gate
      gate = new ItemGateVerticalSeparate(mWorldContainer,
            1764f, 4, ITEM_GATE_BLAST_BASE, ITEM_GATE_BLAST_BOTTOM, ITEM_GATE_BLAST_TOP,
            ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
      // Only this gate sets an unlock sound here. It repeats the first gate's MiniDefense and
      // win-event pattern, pointed at itself.
      gate.setUnlockSound(SoundManager.FX_DOOR_SPACE);
      gate.setUnlocker(new LevelEventMiniGame(
            new MiniDefense(mWorldContainer, MiniGame.LEVEL_1)
               .setWinEvent(new LevelEventInteractive(gate))));
      spawnList.add(gate);
      mInteractives.add(gate);
   }

   @Override
   protected void createObjects(boolean reset) {
      List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
      Bitmap bitmap;
      
      // create first base
      createRamp(-20, 184, false, true, 4);

      AttackingObject drone, enemy;
      
      // drone cluster, activated one after another
      AttackingObject bomb1 = new BaddieDroneBomb(mWorldContainer, 484f, 90f);
      // The bombs alternate between heights 90 and 110, with x gaps of 30, 50 and 30 px.
      AttackingObject bomb2 = new BaddieDroneBomb(mWorldContainer, 514f, 110f);
      AttackingObject bomb3 = new BaddieDroneBomb(mWorldContainer, 564f, 90f);
      AttackingObject bomb4 = new BaddieDroneBomb(mWorldContainer, 594f, 110f);
      // All four bombs start inactive, and each names the next as its chain target. Only bomb1 is
      // tied to an event (the first gate's unlocked event), so the later bombs depend on that
      // chain.
      bomb1.setAutoActivate(false);
      bomb2.setAutoActivate(false);
      bomb3.setAutoActivate(false);
      bomb4.setAutoActivate(false);
      bomb1.setActivateChainTarget(bomb2);
      bomb2.setActivateChainTarget(bomb3);
      bomb3.setActivateChainTarget(bomb4);
      spawnList.add(bomb1);
      spawnList.add(bomb2);
      spawnList.add(bomb3);
      spawnList.add(bomb4);
      
      // add gate activation events
      mFirstGate.setUnlocked(new LevelEventActivate(bomb1));
      
      // trigger for drone
      drone = new BaddieDrone(mWorldContainer, 160f, 0f);
      drone.setAutoActivate(false);
      // The drone sits at x 160, but its activation is tied to a player-x trigger with value 460.
      // A second trigger attaches an armor drop to it.
      mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 460, new LevelEventActivate(drone)));
      mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drone, DropComponent.COMPONENT_ARMOR));
      spawnList.add(drone);
      
      // add items
      bitmap = mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL);
      // The boxes stand on y 184, the floor line LevelShip draws. The fungus sits 40 px above the
      // large box, and a turret shares the right box's x.
      spawnList.add(new ItemBlockingBasic(mWorldContainer, 520f, 184f, bitmap));
      bitmap = mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_LARGE);
      spawnList.add(new ItemBlockingBasic(mWorldContainer, 560f, 184f, bitmap));
      bitmap = mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL);
      spawnList.add(new ItemBlockingBasic(mWorldContainer, 600f, 184f, bitmap));
      spawnList.add(new DropFungus(mWorldContainer, 560f, 144f));
      spawnList.add(new BaddieTurretMounted(mWorldContainer, 600f, 172f));
      
      // first swarm
      drone = new BaddieSwarmParent(mWorldContainer, 820f, 120f).spawnSwarm();
      mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drone, DropComponent.COMPONENT_FUSION));
      spawnList.add(drone);
      
      // trigger for second drone
      drone = new BaddieDrone(mWorldContainer, 560f, 0f);
      drone.setAutoActivate(false);
      mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 860, new LevelEventActivate(drone)));
      spawnList.add(drone);
      
      // add turret with vertical platform
      spawnList.add(new ItemBlockingBasic(mWorldContainer, 976f, 184f,
            mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_SMALL)));
      spawnList.add(new ItemBlockingBasic(mWorldContainer, 1000f, 184f,
            mWorldContainer.getBitmapManager().getLevel(ITEM_BOX_MEDIUM)));
      // The turret's y is 184 - 24 = 160, above the medium box at the same x.
      spawnList.add(new BaddieTurretMounted(mWorldContainer, 1000f, 184f - 24f));
      
      // ceiling turret and crate
      spawnList.add(new BaddieTurretMountedInvertedEMP(mWorldContainer, 1000f, 40f));
      spawnList.add(new ItemCrate(mWorldContainer, 1000f + 22f, 184f, null, true));
      
      // gap with elevated blocks, saws and a ceiling turret
      createRamp(1200, 184, true, false, 1);
      // These three calls form one run. From 1200 come an up ramp and one piece at y 184, from
      // 1289 three pieces lowered to y 196, then from 1409 a piece and a down ramp back at 184.
      // The saws at 1309, 1349 and 1389 sit 40 px apart over the lowered stretch.
      createRamp(1289, 196, false, false, 3);
      createRamp(1409, 184, false, true, 1);
      spawnList.add(new BaddieSawStationary(mWorldContainer, 1309f, 172f));
      spawnList.add(new BaddieSawStationary(mWorldContainer, 1349f, 172f));
      spawnList.add(new BaddieSawStationary(mWorldContainer, 1389f, 172f));
      enemy = new BaddieTurretMountedInverted(mWorldContainer, 1389f, 40f);
      spawnList.add(enemy);
      mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_ARMOR));
      
      // fly-over drones, ceiling turret, swarm
      drone = new BaddieDroneFlyOver(mWorldContainer, 1480f, 88f);
      // The first fly-over keeps its default activation and names the second as its chain target.
      // The second starts inactive and carries the armor drop.
      enemy = new BaddieDroneFlyOver(mWorldContainer, 1544f, 96f);
      spawnList.add(drone);
      spawnList.add(enemy);
      drone.setActivateChainTarget(enemy);
      enemy.setAutoActivate(false);
      mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, enemy, DropComponent.COMPONENT_ARMOR));
      enemy = new BaddieTurretMountedInvertedEMP(mWorldContainer, 1728.0f, 40f);
      spawnList.add(enemy);
      // This second swarm sits near the blast gate at x 1764 and gets the same fusion drop as the
      // first.
      drone = new BaddieSwarmParent(mWorldContainer, 1734f, 120f).spawnSwarm();
      mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drone, DropComponent.COMPONENT_FUSION));
      spawnList.add(drone);
      
      // final base
      spawnList.add(new BaddieTurretMountedInverted(mWorldContainer, getWidth() - 156, 40f));
      // With width 2048, the last turret sits at 1892, and this up ramp plus six pieces starts at
      // 1872, ahead of the boss at 1984 (getWidth() - 64).
      createRamp(getWidth() - 176, 184, true, false, 6);
      
      // boss
      BossCore boss = new BossCore(mWorldContainer, getWidth() - 64, 160f, BossCore.CORE_SMALL);
      // The boss's ID feeds the TYPE_DESTROYABLE_NOT_ALIVE victory trigger below. The points
      // trigger uses player x 1833 (getWidth() - 215) and places its DropPoints at x 2016.
      spawnList.add(boss);
      
      // end-level points drop
      mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, getWidth() - 215,
            new LevelEventDrop(new DropPoints(mWorldContainer, getWidth() - 32, 144f), null)));
      
      // victory!
      mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_DESTROYABLE_NOT_ALIVE, boss.getID(),
            new LevelEventMultiple().add(new LevelEventWin(), 2000)));
   }
   
   @Override
   protected void createTriggers(boolean reset) {
      
      // help dialog
      LevelEvent event = new LevelEventDialog((mLevelID << 4) + 0x1,
            LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_ship_0_msg_0,
            R.array.ui_dialog_level_ship_0_ico_0, R.string.ui_dialog_ok, null);
      // Dialog IDs are the level ID shifted left four bits plus an index (1 here, 2 below), which
      // leaves sixteen slots per level. The value 82 lies 2 px right of the human start x of 80.
      LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 82, event);
      mTriggers.add(trigger);
      
      // another tip dialog
      event = new LevelEventDialog((mLevelID << 4) + 0x2,
            LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_ship_0_msg_1,
            R.array.ui_dialog_level_ship_0_ico_1, R.string.ui_dialog_ok, null);
      // getWidth() - 324 gives 1724, just before the blast gate at 1764.
      trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, getWidth() - 324, event);
      mTriggers.add(trigger);
   }

   @Override
   public int getWidth() {
      // Every getWidth()-relative position above, and LevelShip's planet scroll, derives from this
      // width.
      return 2048;
   }

   @Override
   public int getHumanStartX() {
      // Both players start at y 160; the gumball starts 32 px behind on x.
      return 80;
   }

   @Override
   public int getGumballStartX() {
      return 48;
   }

   @Override
   public int getHumanStartY() {
      return 160;
   }

   @Override
   public int getGumballStartY() {
      return 160;
   }
   
   @Override
   public int getTargetTime() {
      return TARGET_TIME;
   }
}
