/*
 * Builds the second warehouse stage, also 2038 units wide. Its constructor hands LevelWarehouse
 * this level's id and LEVEL_ID_WAREHOUSE_2. createInteractives places a single keypad gate at
 * 1015, unlocked by a MiniBlocks game at MiniGame.LEVEL_2. createObjects fills the spawn list with
 * containers, lasers, turrets, crates and drones, registering player-position triggers for
 * held-back enemies and barrel pods. createTriggers adds only the win trigger, with no dialog.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneHeavy;
import com.ixvavik.boss.item.BaddieFixedLaser;
import com.ixvavik.boss.item.BaddieSwarmParent;
import com.ixvavik.boss.item.BaddieTurretMounted;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemGateWarehouse;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniBlocks;
import com.ixvavik.boss.mini.MiniGame;

import java.util.List;

public class LevelWarehouse_1 extends LevelWarehouse {
    //-- Const ---------------------------------------------------------------------------------------------------------
    private final static int WIDTH = 2038;
    private final static int TARGET_TIME = 160;

    //-- Construction --------------------------------------------------------------------------------------------------
    public LevelWarehouse_1(WorldContainer worldContainer) {
        super(worldContainer, LEVEL_ID_WAREHOUSE_1, LEVEL_ID_WAREHOUSE_2);
    }

    //-- Abstract Interface --------------------------------------------------------------------------------------------
	@Override
    public int getWidth() {
        return WIDTH;
    }
    @Override
    public int getHumanStartX() {
        // The player and the gumball both start at x 48, just right of the container placed at 28.
        return 48;
    }
    @Override
    public int getGumballStartX() {
        return 48;
    }
    @Override
    public int getGumballStartY() {
        // Here the gumball's start height is overridden to 152, the same y used for the raised
        // container and one of the turrets in this level.
        return 152;
    }
    @Override
    public int getTargetTime() {
        return TARGET_TIME;
    }

    @Override
    protected void createInteractives(boolean reset) {
        List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
        ItemGateWarehouse gate = new ItemGateWarehouse(mWorldContainer,
                1015.0f,
                -1,
                ITEM_DOOR_PIECE,
                ITEM_KEYPAD_LOCKED,
                ITEM_KEYPAD_OPEN);
        // This is the same gate and puzzle wiring as the first warehouse, with a harder MiniGame
        // level. Winning the puzzle fires a LevelEventInteractive on this gate.
        gate.setUnlocker(new LevelEventMiniGame(new MiniBlocks(mWorldContainer, MiniGame.LEVEL_2)
                .setWinEvent(new LevelEventInteractive(gate))));
        mInteractives.add(gate);
        spawners.add(gate);
    }
    @Override
    protected void createObjects(boolean reset) {
        List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
        spawners.add(new ItemBlockingBasic(mWorldContainer,28.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_SIDE_2)));
        // Toxic
        spawners.add(new BaddieFixedLaser(mWorldContainer,432.0f));
        spawners.add(new BaddieFixedLaser(mWorldContainer,464.0f));
        // Area
        spawners.add(new BaddieDrone(mWorldContainer, 554.0f, 120.0f).activate());
        spawners.add(new BaddieDroneBomb(mWorldContainer, 546.0f, 108.0f).activate());
        spawners.add(new BaddieDroneBomb(mWorldContainer, 564.0f, 132.0f).activate());
        // This heavy drone starts at y 0 and stays inactive until the TYPE_PLAYER_X trigger with
        // value 328 runs a LevelEventActivate on it.
        BaddieDroneHeavy baddie1 = new BaddieDroneHeavy(mWorldContainer, 28.0f, 0.0f);
        baddie1.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 328, new LevelEventActivate(baddie1)));
        spawners.add(baddie1);
        spawners.add(new ItemCrate(mWorldContainer,714.0f, 184.0f,
                new DropComponent(mWorldContainer, 0.0f, 0.0f, DropComponent.COMPONENT_BALLISTIC),
                true));
        // Turrets
        spawners.add(new ItemBlockingBasic(mWorldContainer,736.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_0)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,816.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_1)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,770.0f, 152.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_SIDE_1)));
        spawners.add(new BaddieTurretMounted(mWorldContainer,740.0f, 120.0f));
        spawners.add(new BaddieTurretMounted(mWorldContainer,826.0f, 152.0f));
        spawners.add(new BaddieDroneBomb(mWorldContainer, 900.0f, 100.0f));
        spawners.add(new BaddieFixedLaser(mWorldContainer,946.0f));
        spawners.add(new BaddieFixedLaser(mWorldContainer,978.0f));
        // Crate
        spawners.add(new ItemCrate(mWorldContainer,1230.0f, 184.0f,
                new DropComponent(mWorldContainer, 0.0f, 0.0f, DropComponent.COMPONENT_BALLISTIC),
                true));
        // Drones
        baddie1 = new BaddieDroneHeavy(mWorldContainer, 1000.0f, 112.0f);
        baddie1.setAutoActivate(false);
        BaddieDroneHeavy link = new BaddieDroneHeavy(mWorldContainer,1542.0f, 112.0f);
        // Chain
        link.setActivateChainTarget(baddie1);
        spawners.add(baddie1);
        spawners.add(link);
        // && Toxic
        spawners.add(new ItemBlockingBasic(mWorldContainer,1252.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_2)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,1380.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_1)));
        spawners.add(new BaddieFixedLaser(mWorldContainer,1460.0f));
        spawners.add(new BaddieFixedLaser(mWorldContainer,1492.0f));
        // end
        spawners.add(new ItemBlockingBasic(mWorldContainer,1806.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_FORKLIFT_0)));
        // Pickup
        spawners.add(new ItemCrate(mWorldContainer,1774.0f, 184.0f,
                new DropPoints(mWorldContainer, 0.0f, 0.0f),
                true));
        spawners.add(new ItemCrate(mWorldContainer,1786.0f, 181.0f,
                new DropComponent(mWorldContainer, 0.0f, 0.0f, DropComponent.COMPONENT_ELECTRONIC),
                true));
        spawners.add(new ItemBlockingBasic(mWorldContainer,1870.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_0)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,1900.0f, 184.0f,
                mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_0)));
        spawners.add(new ItemBlockingBasic(mWorldContainer,1924.0f, 184.0f,
                mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_CRATE_STEEL_BIG)));
        // Turrets
        spawners.add(new BaddieTurretMounted(mWorldContainer,1862.0f, 152.0f));
		// Barrel
        this.createBurningBarrel(ITEM_BARREL, 1990, 184);
        // The trigger value of 1870 is 120 below the barrel's x of 1990. This time
        // createBarrelPods is asked for 6 pods, twice as many as in the first warehouse.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1870, createBarrelPods(1990, 184, 6)));
        // The list receives whatever spawnSwarm returns, rather than the BaddieSwarmParent
        // reference itself.
        spawners.add(new BaddieSwarmParent(mWorldContainer, 2000.0f, 136.0f).spawnSwarm());
    }
    @Override
    protected void createTriggers(boolean reset) {
        // The win trigger value of 2000 is 38 below WIDTH, and it matches the x of the swarm
        // parent.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 2000, new LevelEventWin()));
    }
}
