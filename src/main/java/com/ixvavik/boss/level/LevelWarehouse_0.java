/*
 * Builds the first warehouse stage, a level 2038 units wide. Its constructor hands this level's id
 * and LEVEL_ID_WAREHOUSE_1 to LevelWarehouse, and its create methods fill the world's shared spawn
 * list along with the inherited mInteractives and mTriggers lists. createInteractives places two
 * keypad gates, and each is opened by its own MiniBlocks game whose win event points back at that
 * same gate. createObjects lays out props, crates and baddies, holding several back with
 * setAutoActivate(false) and registering triggers that activate them later. createTriggers adds a
 * dialog partway through and the win trigger near the right edge.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneHeavy;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieDropperPodFire;
import com.ixvavik.boss.item.BaddieTurretLegs;
import com.ixvavik.boss.item.BaddieTurretMounted;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemGateWarehouse;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniBlocks;
import com.ixvavik.boss.mini.MiniGame;

import java.util.List;

public class LevelWarehouse_0 extends LevelWarehouse {
    //-- Const ---------------------------------------------------------------------------------------------------------
    private final static int WIDTH = 2038;
    private final static int TARGET_TIME = 160;

    //-- Construction --------------------------------------------------------------------------------------------------
    public LevelWarehouse_0(WorldContainer worldContainer) {
        super(worldContainer, LEVEL_ID_WAREHOUSE_0, LEVEL_ID_WAREHOUSE_1);
    }

    //-- Abstract Interface --------------------------------------------------------------------------------------------
	@Override
    public int getWidth() {
        return WIDTH;
    }
    @Override
    public int getHumanStartX() {
        // The player and the gumball both start at x 96, which is left of the first gate at 501.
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

    @Override
    protected void createInteractives(boolean reset) {
        List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
        // The gate must exist before its unlocker is built, because the LevelEventInteractive win
        // event needs a reference to it.
        ItemGateWarehouse gate = new ItemGateWarehouse(mWorldContainer,
                501.0f,
                -1,
                ITEM_DOOR_PIECE,
                ITEM_KEYPAD_LOCKED,
                ITEM_KEYPAD_OPEN);
        // Winning this MiniBlocks puzzle fires a LevelEventInteractive on the very gate that owns
        // the puzzle, so each gate is tied to its own puzzle.
        gate.setUnlocker(new LevelEventMiniGame(new MiniBlocks(mWorldContainer, MiniGame.LEVEL_1)
                        .setWinEvent(new LevelEventInteractive(gate))));
        // The gate goes into both the level's interactive list and the world spawn list. Both adds
        // are needed for it to be placed and to be handled as an interactive.
        mInteractives.add(gate);
        spawners.add(gate);
        // Reusing the variable is harmless, because the first gate is already held by both lists
        // and by its own win event. The second gate at 1529 gets a fresh MiniBlocks and event.
        gate = new ItemGateWarehouse(mWorldContainer,
                1529.0f,
                -1,
                ITEM_DOOR_PIECE,
                ITEM_KEYPAD_LOCKED,
                ITEM_KEYPAD_OPEN);
        gate.setUnlocker(new LevelEventMiniGame(new MiniBlocks(mWorldContainer, MiniGame.LEVEL_1)
                .setWinEvent(new LevelEventInteractive(gate))));
        mInteractives.add(gate);
        spawners.add(gate);
    }
    @Override
    protected void createObjects(boolean reset) {
        List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
        // This drone is created inactive. The only thing that wakes it is the TYPE_PLAYER_X
        // trigger with value 420 below, which runs a LevelEventActivate on it.
        AttackingObject baddie1 = new BaddieDrone(mWorldContainer, 120.0f, 0.0f);  // Drone High
        baddie1.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 420, new LevelEventActivate(baddie1)));
        spawners.add(baddie1);
        spawners.add(new ItemBlockingBasic(mWorldContainer,302.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_FORKLIFT_0)));
        spawners.add(new ItemCrate(mWorldContainer,286.0f, 181.0f,
                new DropComponent(mWorldContainer, 0.0f, 0.0f, DropComponent.COMPONENT_BALLISTIC),
                true));
        // Barrel of Pods
        this.createBurningBarrel(ITEM_BARREL, 432, 184);
        // Area Spawner
        spawners.add(new BaddieDroneHeavy(mWorldContainer, 496.0f, 120.0f)
                .activate());
        // The fire dropper sits at the same x (432) as the burning barrel created above. Its
        // trigger value of 332 is 100 below the barrel's x.
        BaddieDropperPodFire baddieFire = new BaddieDropperPodFire(mWorldContainer, 432.0f, 172.0f);
        baddieFire.setAutoActivate(false);
        baddieFire.setVerticalSpawn();
        spawners.add(baddieFire);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 332, new LevelEventActivate(baddieFire)));
        // Drone High
        AttackingObject baddie = new BaddieDrone(mWorldContainer, 420.0f, 0.0f);
        baddie.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 720, new LevelEventActivate(baddie)));
        spawners.add(baddie);
        // Trap
        spawners.add(new ItemBlockingBasic(mWorldContainer,812.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_SIDE_1)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,856.0f, 184.0f,
                mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_CRATE_STEEL_BIG)));
        spawners.add(new ItemCrate(mWorldContainer,868.0f, 184.0f,
                new DropComponent(mWorldContainer, 0.0f, 0.0f, DropComponent.COMPONENT_BALLISTIC),
                true));
        // Turrets
        spawners.add(new BaddieTurretMounted(mWorldContainer,784.0f, 152.0f));
        spawners.add(new BaddieDropper(mWorldContainer, 980.0f));
        // toxic/Buttons
        spawners.add(new ItemBlockingBasic(mWorldContainer,1246.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_SIDE_0)));
        spawners.add(new BaddieTurretLegs(mWorldContainer,1298.0f, 184.0f));
        // Drones
        baddie = new BaddieDroneBomb(mWorldContainer, 1420.0f, 94.0f);
        AttackingObject link = new BaddieDroneBomb(mWorldContainer, 1470.0f, 104.0f);
        AttackingObject link2 = new BaddieDroneBomb(mWorldContainer, 1520.0f, 114.0f);
        AttackingObject link3 = new BaddieDroneBomb(mWorldContainer, 1490.0f, 94.0f);
        // Chain Trigger - Drop Boss
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, link3, DropComponent.COMPONENT_FUSION));
        // Chain
        baddie.setActivateChainTarget(link);
        link.setActivateChainTarget(link2);
        link2.setActivateChainTarget(link3);
        link.setAutoActivate(false);
        link2.setAutoActivate(false);
        link3.setAutoActivate(false);
        spawners.add(baddie);
        spawners.add(link);
        spawners.add(link2);
        spawners.add(link3);
        createBurningBarrel(ITEM_BARREL, 1494, 184);
        // The trigger value of 1394 is 100 below the barrel's x of 1494. createBarrelPods is given
        // the barrel's own coordinates and a count of 3.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1394, createBarrelPods(1494, 184, 3)));
        // end
        spawners.add(new ItemBlockingBasic(mWorldContainer,1863.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_0)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,1895.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_2)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,1888.0f, 152.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_1)));
        // Turrets
        spawners.add(new BaddieTurretMounted(mWorldContainer,1860.0f, 152.0f));
        spawners.add(new BaddieTurretMounted(mWorldContainer,1886.0f, 120.0f));
        // Boss
        baddie = new BaddieDroneHeavy(mWorldContainer, 1890.0f, 88.0f);
        spawners.add(baddie);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, baddie.getID(),
                new LevelEventDrop(new DropPoints(mWorldContainer, 0f, 0f), baddie)));
    }
    @Override
    protected void createTriggers(boolean reset) {
        // The dialog id shifts the level id left by 4 bits and adds an index. For example, a level
        // id of 3 gives (3 << 4) + 1 = 49, which leaves room for 16 dialog ids per level.
        LevelEvent event = new LevelEventDialog((mLevelID << 4) + 1, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_warehouse_0_msg_0,
                R.array.ui_dialog_level_warehouse_0_ico_0, R.string.ui_dialog_ok, null);
        LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1020, event);
        mTriggers.add(trigger);
        // The win trigger value of 1980 is 58 below WIDTH (2038), and it lies past the
        // end-of-level boss placed at 1890.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1980, new LevelEventWin()));
    }
}
