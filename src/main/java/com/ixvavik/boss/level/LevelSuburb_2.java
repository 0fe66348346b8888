/*
 * Builds a 2048-wide suburb level that starts both the human and the gumball at x 96, sets a
 * target time of 240 and names the first warehouse level as the one that follows. createObjects
 * puts drones, turrets, lasers, a dropper, blocking cars and fires into the world's spawn list. It
 * also registers triggers that wake held-back enemies or drop a component when a given enemy is
 * destroyed. createTriggers adds two dialogs keyed on player x. createBoss spawns two tentacle
 * bosses and counts their destruction in mBossKilledCount; once both are gone, onBossDestroyed
 * queues an achievement and a delayed win.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.drops.DropPoints;
import com.ixvavik.boss.google.GoogleGames;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneFlyOver;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieFixedLaser;
import com.ixvavik.boss.item.BaddieTurretMounted;
import com.ixvavik.boss.item.BossTentacle;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class LevelSuburb_2 extends LevelSuburb
{
    private static final int TARGET_TIME = 240;
    private static final int WIDTH = 2048;

    /**
     * Counts destroyed tentacles; createBoss sets it back to zero each time the objects are
     * created, so a rebuilt level needs both tentacles destroyed again.
     */
    private int mBossKilledCount = 0;

    public LevelSuburb_2(WorldContainer worldContainer)
    {
        super(worldContainer, LEVEL_ID_SUBURB_2, LEVEL_ID_WAREHOUSE_0);
    }

    @Override
    public int getHumanStartX()
    {
        return 96;
    }

    @Override
    public int getGumballStartX()
    {
        return 96;
    }

    @Override
    public int getTargetTime()
    {
        return TARGET_TIME;
    }

    @Override
    public int getWidth()
    {
        return WIDTH;
    }

    @Override
    public int getBackgroundWidth()
    {
        return 640;
    }

    @Override
    protected void createInteractives(boolean reset)
    {
    }

    @Override
    protected void createObjects(boolean reset)
    {
        // Every object added to this list is put into the world.
        List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();

        AttackingObject baddie1 = new BaddieDrone(mWorldContainer, -48, 0);
        // Starts off-screen at x -48 and stays idle until the player passes x 280, when
        // LevelEventActivate wakes it; its destruction then drops a fusion component.
        baddie1.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 280, new LevelEventActivate(baddie1)));
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, baddie1, DropComponent.COMPONENT_FUSION));
        spawners.add(baddie1);

        spawners.add(new ItemBlockingBasic(mWorldContainer, 504, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR6)));
        AttackingObject baddie11 = new BaddieTurretMounted(mWorldContainer, 512, 163);
        // Unlike the held-back drones, this turret is activated before it is added, so no trigger
        // is needed for it.
        spawners.add(baddie11.activate());
        ItemCrate crate = new ItemCrate(mWorldContainer, 540, 184, new DropPoints(mWorldContainer, 0, 0), true);
        spawners.add(crate);

        // Chain of three: only baddie12 keeps its default auto-activation, and activating it
        // activates baddie2, which in turn activates baddie3. The fusion drop is tied to baddie12
        // alone.
        AttackingObject baddie12 = new BaddieDroneFlyOver(mWorldContainer, 960, 94);
        AttackingObject baddie2 = new BaddieDroneBomb(mWorldContainer, 1010, 104);
        AttackingObject baddie3 = new BaddieDroneFlyOver(mWorldContainer, 1060, 114);
        baddie2.setAutoActivate(false);
        baddie3.setAutoActivate(false);
        baddie12.setActivateChainTarget(baddie2);
        baddie2.setActivateChainTarget(baddie3);
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, baddie12, DropComponent.COMPONENT_FUSION));
        spawners.add(baddie12);
        spawners.add(baddie2);
        spawners.add(baddie3);

        spawners.add(createRandomCar(CARS, 972));
        spawners.add(new ItemBlockingBasic(mWorldContainer, 1020, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR7)));
        createFire(1004, 32, 152, -1);

        // The dropper sits at x 940 and is woken by a behind-player trigger on its ID, which fires
        // once 940 < playerX - 64, that is, once the player is past x 1004.
        AttackingObject baddie13 = new BaddieDropper(mWorldContainer, 1060 - 120);
        baddie13.setAutoActivate(false);
        mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_BEHIND_PLAYER, baddie13.getID(), new LevelEventActivate(baddie13)));
        spawners.add(baddie13);

        // Same three-drone chain as above, shifted 500 to the right; it drops armor instead of
        // fusion.
        AttackingObject baddie14 = new BaddieDroneFlyOver(mWorldContainer, 1460, 94);
        AttackingObject baddie21 = new BaddieDroneBomb(mWorldContainer, 1510, 104);
        AttackingObject baddie31 = new BaddieDroneFlyOver(mWorldContainer, 1560, 114);
        baddie21.setAutoActivate(false);
        baddie31.setAutoActivate(false);
        baddie14.setActivateChainTarget(baddie21);
        baddie21.setActivateChainTarget(baddie31);
        mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, baddie14, DropComponent.COMPONENT_ARMOR));
        spawners.add(baddie14);
        spawners.add(baddie21);
        spawners.add(baddie31);

        // Two fixed lasers 100 apart, at x 1360 and 1460.
        spawners.add(new BaddieFixedLaser(mWorldContainer, 1460 - 100));
        spawners.add(new BaddieFixedLaser(mWorldContainer, 1460));
        createFire(1460 + 70, 8, 152, -1);
        spawners.add(new ItemBlockingBasic(mWorldContainer, 1560, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR4)));
        // The second car and the turret after it are placed at x 1570 and 1574 with smaller y
        // values than the car at 1560.
        spawners.add(new ItemBlockingBasic(mWorldContainer, 1570, 163, mWorldContainer.getBitmapManager().getLevel(ITEM_CAR8)));
        spawners.add(new BaddieTurretMounted(mWorldContainer, 1574, 147));

        // The boss is built last and adds its own spawns and triggers.
        createBoss();
    }

    @Override
    protected void createTriggers(boolean reset)
    {
        // The dialog id is the level id shifted left four bits plus a per-level number, so level
        // id L gives 16L + 1 here and 16L + 2 below. Ids stay distinct across levels while the
        // added number is below 16.
        LevelEvent event = new LevelEventDialog((mLevelID << 4) + 1, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_suburb_2_msg_0, R.array.ui_dialog_level_suburb_2_ico_0, R.string.ui_dialog_ok, null);
        LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 580, event);
        mTriggers.add(trigger);

        event = new LevelEventDialog((mLevelID << 4) + 2, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_suburb_2_msg_1, R.array.ui_dialog_level_suburb_2_ico_1, R.string.ui_dialog_ok, null);
        // Second dialog, shown once the player's x exceeds 1080.
        trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1080, event);
        mTriggers.add(trigger);
    }

    /**
     * Adds both tentacles to the spawn list before calling createChildren on each, and registers
     * one wake-up trigger plus one destruction trigger per tentacle. The destruction triggers are
     * needed because onBossDestroyed only counts them.
     */
    private void createBoss()
    {
        mBossKilledCount = 0;

        final BossTentacle bossTentacle1 = new BossTentacle(mWorldContainer, 1714, 368, true);
        mWorldContainer.getWorld().getSpawnList().add(bossTentacle1);

        final BossTentacle bossTentacle2 = new BossTentacle(mWorldContainer, 1952, 368, false);
        mWorldContainer.getWorld().getSpawnList().add(bossTentacle2);

        bossTentacle1.createChildren(mWorldContainer.getBitmapManager().getLevel(TENTACLE), mWorldContainer.getBitmapManager().getLevel(TENTACLE_BASE), mWorldContainer.getBitmapManager().getLevel(TENTACLE_END));
        bossTentacle2.createChildren(mWorldContainer.getBitmapManager().getLevel(TENTACLE), mWorldContainer.getBitmapManager().getLevel(TENTACLE_BASE), mWorldContainer.getBitmapManager().getLevel(TENTACLE_END));

        // One combined event, fired when the player's x exceeds 1833, sets both tentacles active
        // and starts the boss music.
        LevelEventMultiple bossEvent = new LevelEventMultiple();
        bossEvent.add(new LevelEvent()
        {
            @Override
            public void fire(WorldContainer worldContainer)
            {
                bossTentacle1.setActive(true);
            }
        }, 1500);
        bossEvent.add(new LevelEvent()
        {
            @Override
            public void fire(WorldContainer worldContainer)
            {
                bossTentacle2.setActive(true);
            }
        }, 0);
        bossEvent.add(new LevelEventMusic(AppBoss.MUSIC_BOSS), 1000);
        LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1833, bossEvent);
        mTriggers.add(trigger);

        // Fires once the tentacle's ID no longer resolves to a world object. Each tentacle has its
        // own ID, so every kill is counted once.
        LevelTrigger trigger1 = new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, bossTentacle1.getID(), new LevelEvent()
        {
            @Override
            public void fire(WorldContainer worldContainer)
            {
                onBossDestroyed(bossTentacle1);
            }
        });
        mTriggers.add(trigger1);

        LevelTrigger trigger2 = new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, bossTentacle2.getID(), new LevelEvent()
        {
            @Override
            public void fire(WorldContainer worldContainer)
            {
                onBossDestroyed(bossTentacle2);
            }
        });
        mTriggers.add(trigger2);
    }

    /**
     * Two kills are needed. The first call leaves the count at 1 and does nothing more; the second
     * reaches 2, unlocks the tentacle achievement and schedules the win.
     */
    private void onBossDestroyed(BossTentacle bossTentacle)
    {
        mBossKilledCount++;
        if (mBossKilledCount >= 2)
        {
            GoogleGames.queueAction(mWorldContainer.getActivity(), new GoogleGames.Action(GoogleGames.ACTION_ACHIEVEMENT_UNLOCK, Integer.valueOf(R.string.achievement_defeat_boss_tentacles)));
            // The 750 is a countdown: each check subtracts the frame delta, so with a delta of 250
            // the win fires on the third check.
            mNewTriggers.add(new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 750, new LevelEventWin()));
        }
    }

}
