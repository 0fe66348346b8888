/*
 * Defines the first suburb level: 2048 units wide, both start positions at x 96, a target time of
 * 160, and LEVEL_ID_SUBURB_1 as the level that follows. createObjects() fills the world's spawn
 * list with cars, drones, droppers and turrets at fixed x positions. It also registers triggers
 * that release held drones when the player passes a given x, tie some baddies to component drops,
 * and win the level when the legged turret at x 1960 is destroyed. createTriggers() adds the intro
 * dialog and, for players who already have drops, an upgrade prompt.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneFlyOver;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieTurretLegs;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.ui.Interface;

import java.util.List;

public class LevelSuburb_0 extends LevelSuburb {

    private static final int TARGET_TIME = 160;
    /**
     * Four 512-unit widths, which makes 2048. The house row and the sky parallax in LevelSuburb
     * both scale to this value.
     */
    private static final int WIDTH = 512*4;

    public LevelSuburb_0(WorldContainer worldContainer) {
        super(worldContainer, LEVEL_ID_SUBURB_0, LEVEL_ID_SUBURB_1);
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
        spawners.add(createRandomCar(CARS, 16));
        spawners.add(createRandomCar(CARS, 184));
        spawners.add(createRandomCar(CARS, 256));

        // This fly-over is activated at once through the chained activate() call, unlike the later
        // fly-overs, which are only constructed.
        AttackingObject drop0 = new BaddieDroneFlyOver(mWorldContainer, 484, 100.0f).activate();
        spawners.add(drop0);
        // Links this drone to an electronic component drop.
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drop0, DropComponent.COMPONENT_ELECTRONIC));

        spawners.add(new BaddieTurretLegs(mWorldContainer, 420, 184).activate());
        spawners.add(createRandomCar(CARS, 484));

        spawners.add(new BaddieDropper(mWorldContainer, 640));
        AttackingObject drop1 = new BaddieDroneFlyOver(mWorldContainer, 800, 100.0f);
        spawners.add(drop1);
        spawners.add(new BaddieDroneBomb(mWorldContainer, 900, 112.0f));

        spawners.add(createRandomCar(CARS, 840));
        spawners.add(createRandomCar(CARS, 840));

        // Held with auto-activation off and released only when the player reaches x 920, so it
        // appears 300 units behind that point.
        final BaddieDrone droneListen = new BaddieDrone(mWorldContainer, 620.0f, 0.0f);
        droneListen.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 920, new LevelEventActivate(droneListen)));
        spawners.add(droneListen);
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, droneListen, DropComponent.COMPONENT_ELECTRONIC));

        // create deliberate drops of baddies
        final BaddieDropper drop3 = new BaddieDropper(mWorldContainer, 1080);
        final BaddieDropper drop4 = new BaddieDropper(mWorldContainer, 1140);
        // drop4 is given as drop3's activation chain target, so the two droppers are linked in
        // that order.
        drop3.setActivateChainTarget(drop4);
        spawners.add(drop3);
        spawners.add(drop4);

        spawners.add(createRandomCar(CARS, 1160));

        AttackingObject drop5 = new BaddieDroneFlyOver(mWorldContainer, 1180, 100.0f);
        spawners.add(drop5);
        spawners.add(new BaddieTurretLegs(mWorldContainer, 1280, 184));

        spawners.add(createRandomCar(CARS, 1360));
        AttackingObject drop6 = new BaddieDroneFlyOver(mWorldContainer, 1440, 100.0f);
        spawners.add(drop6);

        spawners.add(createRandomCar(CARS, 1780));

        // Like droneListen, this drone is held and released by a trigger 300 units ahead of its x,
        // here at player x 1500.
        final BaddieDrone droneLaser = new BaddieDrone(mWorldContainer, 1200.0f, 0.0f);
        droneLaser.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1500, new LevelEventActivate(droneLaser)));
        spawners.add(droneLaser);

        AttackingObject drop7 = new BaddieTurretLegs(mWorldContainer, 1960, 184);
        spawners.add(drop7);
        // The level is won when this turret, the rightmost baddie at x 1960, is destroyed. It is
        // matched by its id.
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, drop7.getID(), new LevelEventWin()));

        AttackingObject drop8 = new BaddieDroneBomb(mWorldContainer, 1800, 100.0f);
        AttackingObject drop9 = new BaddieDroneBomb(mWorldContainer, 1864, 112.0f);
        // Only drop8 carries a drop. drop9 is linked to it as its activation chain target.
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, drop8, DropComponent.COMPONENT_ELECTRONIC));
        drop8.setActivateChainTarget(drop9);
        spawners.add(drop8);
        spawners.add(drop9);
    }

    @Override
    protected void createTriggers(boolean reset) {
        // Dialog ids put the level id above the low 4 bits and a dialog number below them. With a
        // level id of 3, this intro dialog is 3*16+2 = 50 and the upgrade dialog below is 49. The
        // dialog opens when the player reaches x 420.
        LevelEvent intro = new LevelEventDialog((mLevelID << 4) + 2, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_suburb_0_msg_0,R.array.ui_dialog_level_suburb_0_ico_0, R.string.ui_dialog_ok, null);
        LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 420, intro);
        mTriggers.add(trigger);

        // The upgrade prompt is added only when the save holds at least one drop and its dialog
        // mark is below this dialog's id (level id shifted left by 4, plus 1). Because the level
        // id sits in the high bits, dialogs from earlier levels always compare lower.
        if (mWorldContainer.getSave().getDropTotal() != 0 && mWorldContainer.getSave().getMarkDialog() < (mLevelID << 4) + 1) {
            Interface.ButtonListener listener = new Interface.ButtonListener() {
                @Override
                public void onButtonHit(Object button) {
                    // The button hit ends the current activity through finishForUpgrades().
                    mWorldContainer.getActivity().finishForUpgrades();
                }
            };
            LevelEvent upgradeHelp = new LevelEventDialog((mLevelID << 4) + 1, LevelEventDialog.MODE_YES_NO, R.string.ui_dialog_help_upgrade, R.drawable.ui_dialog_icon_info, R.string.ui_dialog_upgrade, listener);
            // This prompt is raised by elapsed time (250) rather than player position, so it
            // appears even if the player stays near the start.
            LevelTrigger triggerHelp = new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 250, upgradeHelp);
            mTriggers.add(triggerHelp);
        }
    }
}
