/*
 * Defines the second suburb level, 2048 units wide, started at x 96 with a target time of 160 and
 * followed by LEVEL_ID_SUBURB_2. All content is built in createObjects(): an early ambush released
 * by elapsed time, blocking items made from car bitmaps with mounted turrets placed over them, and
 * held drones and droppers released as the player advances. There is also a crate and drones
 * carrying armor and fusion components, and a win trigger on the legged turret at x 1910.
 * createTriggers() adds nothing, so this level shows no dialogs.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieTurretLegs;
import com.ixvavik.boss.item.BaddieTurretMounted;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class LevelSuburb_1 extends LevelSuburb {

    private static final int TARGET_TIME = 160;
    private static final int WIDTH = 512*4;

    public LevelSuburb_1(WorldContainer worldContainer) {
        super(worldContainer, LEVEL_ID_SUBURB_1, LEVEL_ID_SUBURB_2);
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

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getBackgroundWidth() {
        return 640;
    }

    @Override
    protected void createInteractives(boolean reset) {
    }

    @Override
    protected void createObjects(boolean reset) {
        List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();

        // The ambush pair comes from both sides: ambush0 starts just left of the level at x -16
        // and ambush1 at x 496, both at height 120.
        BaddieDrone ambush0 = new BaddieDrone(mWorldContainer, -16, 120);
        BaddieDrone ambush1 = new BaddieDrone(mWorldContainer, 496.0f, 120);
        ambush0.setAutoActivate(false);
        // ambush0 has auto-activation off and is set as ambush1's chain target. The only trigger
        // below names ambush1, at elapsed time 4000.
        ambush1.setActivateChainTarget(ambush0);
        spawners.add(ambush0);
        spawners.add(ambush1);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 4000, new LevelEventActivate(ambush1)));

        spawners.add(createRandomCar(CARS, 500));
        spawners.add(new ItemBlockingBasic(mWorldContainer, 564, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR4)));
        // The turret uses the blocking car's anchor x plus 8 and sits 22 above the 184 ground
        // line. The later mounted turrets use offsets of 8/17 and 6/18 over their cars.
        spawners.add(new BaddieTurretMounted(mWorldContainer, 564+8, 184-22).activate());

        BaddieDrone drop0 = new BaddieDrone(mWorldContainer, 360, 0.0f);
        drop0.setAutoActivate(false);
        // drop0 sits at x 360 but is held until the player reaches x 660, so it arrives from 300
        // units behind.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 660, new LevelEventActivate(drop0)));
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drop0, DropComponent.COMPONENT_ARMOR));
        spawners.add(drop0);
        ItemBlockingBasic block0 = new ItemBlockingBasic(mWorldContainer, 660+128, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR1));
        spawners.add(block0);
        // The crate at x 852 carries an armor component, the same kind as drop0's drop.
        ItemCrate crate = new ItemCrate(mWorldContainer, 660+128+64, 184, new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_ARMOR), true);
        spawners.add(crate);
        AttackingObject drop1 = new BaddieDroneBomb(mWorldContainer, 896, 112);
        AttackingObject drop2 = new BaddieDroneBomb(mWorldContainer, 896+32, 100);
        // Only drop2 is held. It is the chain target of drop1, which keeps default activation.
        drop2.setAutoActivate(false);
        drop1.setActivateChainTarget(drop2);
        spawners.add(drop1);
        spawners.add(drop2);

        spawners.add(createRandomCar(CARS, 1090));
        spawners.add(new ItemBlockingBasic(mWorldContainer, 1140, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR9)));
        spawners.add(createRandomCar(CARS, 1210));
        spawners.add(new BaddieTurretMounted(mWorldContainer, 1148, 184-17));

        AttackingObject drop3 = new BaddieDropper(mWorldContainer, 1090);
        AttackingObject drop4 = new BaddieDropper(mWorldContainer, 1190);
        drop3.setAutoActivate(false);
        drop4.setAutoActivate(false);
        drop3.setActivateChainTarget(drop4);
        spawners.add(drop3);
        spawners.add(drop4);
        // Both droppers are held, and only drop3 is named by the trigger at player x 900. drop4 is
        // linked to it as its chain target.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 900, new LevelEventActivate(drop3)));

        BaddieDrone drop5 = new BaddieDrone(mWorldContainer, 800, 0.0f);
        drop5.setAutoActivate(false);
        // drop5 and drop6 each start 300 units behind the x that releases them: 800 with 1100, and
        // 1000 with 1300.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1100, new LevelEventActivate(drop5)));
        spawners.add(drop5);

        BaddieDrone drop6 = new BaddieDrone(mWorldContainer, 1000, 0.0f);
        drop6.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1300, new LevelEventActivate(drop6)));
        spawners.add(drop6);

        BaddieDrone drop7 = new BaddieDrone(mWorldContainer, 1700, 120);
        // The only fusion component drop in this level, tied to the drone at x 1700.
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drop7, DropComponent.COMPONENT_FUSION));
        spawners.add(drop7);

        spawners.add(new ItemBlockingBasic(mWorldContainer, 1840, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR3)));
        spawners.add(new BaddieTurretMounted(mWorldContainer, 1846, 184-18));
        BaddieTurretLegs drop8 = new BaddieTurretLegs(mWorldContainer, 1870+40, 184);
        spawners.add(drop8);
        // Destroying the legged turret at x 1910 wins the level. It is matched by its id.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, drop8.getID(), new LevelEventWin()));

        // Placed at x 2000, beyond the win turret and near the 2048 right edge.
        BaddieDrone drop9 = new BaddieDrone(mWorldContainer, 2000, 120);
        spawners.add(drop9);
    }

    @Override
    protected void createTriggers(boolean reset) {

    }
}
