/*
 * Tests one of nine conditions, chosen by mType, against a single integer mArg. That integer is an
 * x threshold, a timer value, a countdown or a world object ID, depending on the type.
 * checkTriggered receives the world and the elapsed delta and dispatches to the matching private
 * check; the event passed to the constructor is handed to the superclass. createBaddieDrop builds
 * the common case of a destroyed-enemy trigger that drops a component.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.WorldObject;

public class LevelTrigger extends Trigger
{
    /**
     * These values run 0 to 8 in declaration order. Insert new types only at the end.
     */
    public static final int TYPE_PLAYER_X = 0;
    public static final int TYPE_SUIT_X = TYPE_PLAYER_X + 1;
    public static final int TYPE_PLAYER_MOUNTED = TYPE_SUIT_X + 1;
    public static final int TYPE_TIME_ELAPSED = TYPE_PLAYER_MOUNTED + 1;
    public static final int TYPE_TIME_DELAY = TYPE_TIME_ELAPSED + 1;
    public static final int TYPE_ITEM_DESTROYED = TYPE_TIME_DELAY + 1;
    public static final int TYPE_DESTROYABLE_NOT_ALIVE = TYPE_ITEM_DESTROYED + 1;
    public static final int TYPE_ITEM_BEHIND_PLAYER = TYPE_DESTROYABLE_NOT_ALIVE + 1;
    public static final int TYPE_ITEM_ASCEND = TYPE_ITEM_BEHIND_PLAYER + 1;

    private final int mType;
    /**
     * Not final because a time-delay trigger counts it down in place. After firing it stays at or
     * below zero, so later checks on the same instance are true again.
     */
    private int mArg;

    public LevelTrigger(int type, int arg, LevelEvent event)
    {
        super(event);
        mType = type;
        mArg = arg;
    }

    public static LevelTrigger createBaddieDrop(WorldContainer worldContainer, AttackingObject baddie, int componentType)
    {
        // Keyed on the baddie's ID with TYPE_ITEM_DESTROYED; the component is created at 0,0 and
        // passed together with the baddie to LevelEventDrop.
        return new LevelTrigger(TYPE_ITEM_DESTROYED, baddie.getID(), new LevelEventDrop(new DropComponent(worldContainer, 0, 0, componentType), baddie));
    }

    @Override
    protected boolean checkTriggered(WorldContainer worldContainer, int delta)
    {
        boolean activate = false;
        // An unknown type matches no case, so activate stays false and the trigger never fires.
        switch (mType)
        {
            case TYPE_PLAYER_X:
                activate = checkForPlayerX(worldContainer);
                break;
            case TYPE_SUIT_X:
                activate = checkForSuitX(worldContainer);
                break;
            case TYPE_PLAYER_MOUNTED:
                activate = checkForPlayerMounted(worldContainer);
                break;
            case TYPE_TIME_ELAPSED:
                activate = checkForTime(worldContainer);
                break;
            case TYPE_TIME_DELAY:
                activate = checkForTimeDelay(worldContainer, delta);
                break;
            case TYPE_ITEM_DESTROYED:
                activate = checkForDestroyed(worldContainer);
                break;
            case TYPE_DESTROYABLE_NOT_ALIVE:
                activate = checkForNotAlive(worldContainer);
                break;
            case TYPE_ITEM_BEHIND_PLAYER:
                activate = checkForBehind(worldContainer);
                break;
            case TYPE_ITEM_ASCEND:
                activate = checkForAscend(worldContainer);
                break;
        }
        return activate;
    }

    private boolean checkForPlayerMounted(WorldContainer worldContainer)
    {
        return worldContainer.getWorld().getHuman().isMounted();
    }

    private boolean checkForPlayerX(WorldContainer worldContainer)
    {
        // Strictly greater: a player standing exactly on mArg does not fire it.
        return worldContainer.getWorld().getPlayer().getLocationX() > mArg;
    }

    private boolean checkForAscend(WorldContainer worldContainer)
    {
        WorldObject item = worldContainer.getWorld().getObjectByID(mArg);
        // A missing object returns false here, so an item removed before climbing above y 0 never
        // fires this trigger.
        return item != null && item.getLocationY() < 0;
    }

    private boolean checkForSuitX(WorldContainer worldContainer)
    {
        return worldContainer.getWorld().getGumball().getLocationX() > mArg;
    }

    private boolean checkForTime(WorldContainer worldContainer)
    {
        // Fires once the level timer reaches mArg, inclusive.
        return worldContainer.getWorld().getLevel().getTimer() >= mArg;
    }

    private boolean checkForTimeDelay(WorldContainer worldContainer, int delta)
    {
        // Mutates state on every call; a delay of 750 checked with deltas of 16 fires on the 47th
        // check, when the value first drops to 0 or below.
        mArg -= delta;
        return mArg <= 0;
    }

    private boolean checkForDestroyed(WorldContainer worldContainer)
    {
        // True both when the object was removed and when the ID never existed.
        return worldContainer.getWorld().getObjectByID(mArg) == null;
    }

    private boolean checkForNotAlive(WorldContainer worldContainer)
    {
        // Starts true, so a missing object counts as not alive, and so does a present object
        // without the destroyable mask; only a destroyable that reports alive returns false.
        boolean destroyed = true;
        WorldObject item = worldContainer.getWorld().getObjectByID(mArg);
        // MASK_DESTROYABLE marks destroyable objects
        if (item != null && Util.masked(item.getType(), WorldObject.MASK_DESTROYABLE))
        {
            DestroyableObject destroyable = (DestroyableObject) item;
            destroyed = !destroyable.isAlive();
        }
        return destroyed;
    }

    private boolean checkForBehind(WorldContainer worldContainer)
    {
        WorldObject item = worldContainer.getWorld().getObjectByID(mArg);
        // Requires the item to exist and sit more than 64 left of the player; with the player at
        // 500, it fires for an item x below 436.
        return item != null && item.getLocationX() < worldContainer.getWorld().getPlayer().getLocationX() - 64;
    }

}
