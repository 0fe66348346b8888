/*
 * Builds the second warehouse level: two keypad gates, blocking containers, waves of drones and
 * turrets, burning barrels, a fire-fighting boss and a transporter exit, all placed in the world's
 * spawn list and wired together through position and destruction triggers. Most encounters start
 * when the player passes an x position, and some enemies stay idle until another enemy's
 * activation chain reaches them. Scrolling is capped and an invisible wall blocks the transporter
 * until the boss is destroyed. Stepping into the beam removes the player and wins the level, and
 * the mBeamed flag keeps that removal from counting as a failure.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropComponent;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDrone;
import com.ixvavik.boss.item.BaddieDroneBomb;
import com.ixvavik.boss.item.BaddieDroneHeavy;
import com.ixvavik.boss.item.BaddieDropper;
import com.ixvavik.boss.item.BaddieFixedLaser;
import com.ixvavik.boss.item.BaddieSwarmParent;
import com.ixvavik.boss.item.BaddieTurretMounted;
import com.ixvavik.boss.item.BossFireball;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemBlockingInvisible;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.ItemFireAlarmWarehouse;
import com.ixvavik.boss.item.ItemGateWarehouse;
import com.ixvavik.boss.item.ItemInteractive;
import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniBlocks;
import com.ixvavik.boss.mini.MiniGame;

import java.util.List;

public class LevelWarehouse_2 extends LevelWarehouse 
{
	private static final int TARGET_TIME = 210;
	private static final int WIDTH = 2570;
	
	/**
	 * Held in a field because later triggers need it: one activates it, another fires on its ID
	 * being destroyed.
	 */
	private BossFireball mBossFireball;
	/**
	 * Read by isSprinklerZone, so that method depends on createObjects having run first.
	 */
	private ItemFireAlarmWarehouse mFireAlarm;
	/**
	 * Set only by the transporter event and checked by isFail.
	 */
	private boolean mBeamed = false;

	public LevelWarehouse_2(WorldContainer aWorldContainer) {
		// Passes this level's ID and LEVEL_ID_SHIP_0 to the warehouse parent.
		super(aWorldContainer, LEVEL_ID_WAREHOUSE_2, LEVEL_ID_SHIP_0);
	}
	
	@Override
	public int getWidth() { return WIDTH; }
	
	@Override
	public int getHumanStartX() { return 96; }
	
	@Override
	public int getGumballStartX() { return 96; }
	
	@Override
	public int getTargetTime() { return TARGET_TIME; }
	
	@Override
	protected void createInteractives(boolean aReset) {
		// Everything added here enters the world through its spawn list. Gates are also put in
		// mInteractives.
		List<WorldObject> spawns = mWorldContainer.getWorld().getSpawnList();

		{
			// The gate must exist before its unlocker is built, because the mini game's win event
			// refers back to it.
			ItemGateWarehouse lGate = new ItemGateWarehouse(mWorldContainer, 501, -1,
					ITEM_DOOR_PIECE, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
			// Opening the gate runs a MiniBlocks game at LEVEL_3, and winning that game fires
			// LevelEventInteractive on this same gate.
			lGate.setUnlocker(new LevelEventMiniGame(
					new MiniBlocks(mWorldContainer, MiniGame.LEVEL_3)
					.setWinEvent(new LevelEventInteractive(lGate))));
			mInteractives.add(lGate);
			spawns.add(lGate);
		}
		{
			// Second gate, set up like the first, placed near the end of the level at x 2043.
			ItemGateWarehouse lGate = new ItemGateWarehouse(mWorldContainer, 2043, -1,
					ITEM_DOOR_PIECE, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
			lGate.setUnlocker(new LevelEventMiniGame(
					new MiniBlocks(mWorldContainer, MiniGame.LEVEL_3)
					.setWinEvent(new LevelEventInteractive(lGate))));
			mInteractives.add(lGate);
			spawns.add(lGate);
		}
	}
	
	@Override
	protected void createObjects(boolean aReset) {
		List<WorldObject> spawns = mWorldContainer.getWorld().getSpawnList();

		spawns.add(new ItemBlockingBasic(mWorldContainer, 320, 184,
				mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_1)));
		spawns.add(new ItemBlockingBasic(mWorldContainer, 350, 184,
				mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_0)));  
		// Calls activate() directly, so these two bomb drones are live from the start.
		spawns.add(new BaddieDroneBomb(mWorldContainer, 470, 96).activate());
		spawns.add(new BaddieDroneBomb(mWorldContainer, 500, 116).activate());

		spawns.add(new ItemBlockingBasic(mWorldContainer, 816, 184,
				mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_2)));
		spawns.add(new ItemCrate(mWorldContainer, 924, 174,
				new DropComponent(mWorldContainer, 0, 0, DropComponent.COMPONENT_BALLISTIC),
				true));

		{
			AttackingObject lBaddieDropper = new BaddieDropper(mWorldContainer, 460);
			// Auto-activation is off, so this dropper stays idle until the player passes x 680.
			lBaddieDropper.setAutoActivate(false);
			mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 680, new LevelEventActivate(lBaddieDropper)));
			spawns.add(lBaddieDropper);
		}
		
		spawns.add(new BaddieSwarmParent(mWorldContainer, 920, 100).spawnSwarm());

		spawns.add(new ItemBlockingBasic(mWorldContainer, 1112, 184,
				mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_SIDE_0)));

		AttackingObject lBaddieDrone0 = new BaddieDrone(mWorldContainer, 860, 0);
		AttackingObject lBaddieDrone1 = new BaddieDrone(mWorldContainer, 810, 0);
		// Both drones start idle. Activation reaches them through the chain heavy drone, then
		// drone 0, then drone 1.
		lBaddieDrone0.setAutoActivate(false);
		lBaddieDrone1.setAutoActivate(false);
		lBaddieDrone0.setActivateChainTarget(lBaddieDrone1);
		spawns.add(lBaddieDrone0);
		spawns.add(lBaddieDrone1);
		
		{
			AttackingObject lBaddie = new BaddieDroneHeavy(mWorldContainer, 1398, 112);
			spawns.add(lBaddie);
			// Registers a trigger from createBaddieDrop that ties an armor drop to this heavy
			// drone.
			mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, lBaddie, DropComponent.COMPONENT_ARMOR));
			lBaddie.setActivateChainTarget(lBaddieDrone0);
		}
		
		createBurningBarrel(ITEM_BARREL, 1478, 184);
		// The barrel pods, three of them at the barrel's position, are released only when the
		// player passes x 1364, which is 114 before the barrel.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1364, createBarrelPods(1478, 184, 3)));

		spawns.add(new ItemBlockingBasic(mWorldContainer, 1658, 184,
				mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_SIDE_1)));
		spawns.add(new ItemBlockingBasic(mWorldContainer, 1644, 152,
				mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_1)));
		spawns.add(new ItemBlockingBasic(mWorldContainer, 1676, 152,
				mWorldContainer.getBitmapManager().getLevel(ITEM_SEA_CAN_END_1)));

		spawns.add(new BaddieTurretMounted(mWorldContainer, 1636, 120));
		spawns.add(new BaddieTurretMounted(mWorldContainer, 1684, 120));
		
		{
			AttackingObject lBaddie0 = new BaddieDroneBomb(mWorldContainer, 1814, 90);
			AttackingObject lBaddie1 = new BaddieDroneBomb(mWorldContainer, 1854, 112);
			// The first bomb drone wakes normally and passes activation to the second, whose own
			// auto-activation is off.
			lBaddie0.setActivateChainTarget(lBaddie1);
			lBaddie1.setAutoActivate(false);
			spawns.add(lBaddie0);
			spawns.add(lBaddie1);
		}
		
		{
			AttackingObject lBaddie0 = new BaddieDroneBomb(mWorldContainer, 2374, 90);
			AttackingObject lBaddie1 = new BaddieDroneBomb(mWorldContainer, 2414, 116);
			lBaddie0.setActivateChainTarget(lBaddie1);
			lBaddie1.setAutoActivate(false);
			
			// Same pairing as above, but the lead drone also carries an electronic component drop.
			mTriggers.add(LevelTrigger.createBaddieDrop(mWorldContainer, lBaddie0, DropComponent.COMPONENT_ELECTRONIC));
			spawns.add(lBaddie0);
			spawns.add(lBaddie1);
		}
		
		spawns.add(new BaddieFixedLaser(mWorldContainer, 1974));
		spawns.add(new BaddieFixedLaser(mWorldContainer, 2006));

		// Kept in a final local so the fire alarm can use it as a second sound source.
		final WorldObject lLift = new ItemBlockingBasic(mWorldContainer, 2072, 184,
				mWorldContainer.getBitmapManager().getLevel(ITEM_FORKLIFT_0));
		spawns.add(lLift);
		
		createBurningBarrel(ITEM_BARREL, 2356, 184);
		// The boss stands on a burning barrel at the same x of 2356. It does not activate by
		// itself.
		mBossFireball = new BossFireball(mWorldContainer, 2356, 172);
		mBossFireball.setAutoActivate(false);
		spawns.add(mBossFireball);
		
		{
			LevelEventMultiple lEvent = new LevelEventMultiple();
			// Both parts are added with 0, so the boss wakes and the boss music starts from the
			// same trigger at x 2206.
			lEvent.add(new LevelEventActivate(mBossFireball), 0);
			lEvent.add(new LevelEventMusic(AppBoss.MUSIC_BOSS), 0);
			mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 2206, lEvent));
		}
		
		mFireAlarm = new ItemFireAlarmWarehouse(mWorldContainer, 2389, 176);
		mFireAlarm.setSecondarySoundSource(lLift);
		mFireAlarm.setZIndex(WorldObject.Z_INDEX_BEHIND);
		spawns.add(mFireAlarm);
		mInteractives.add(mFireAlarm);
		
		// Caps scrolling at 2026 during the boss fight. The destroyed-boss event later sets it to
		// -1.
		setScrollMax(2026);
		
		// An 8-by-128 invisible wall at 2460 keeps the player from reaching the transporter at
		// 2504 until the boss falls.
		ItemInteractive lBlocking = new ItemBlockingInvisible(mWorldContainer, 2460, 184, 8, 128);
		spawns.add(lBlocking);
		
		{
			LevelEventMultiple lEvent = new LevelEventMultiple();
			lEvent.add(new LevelEventScrollMax(-1), 0);
			lEvent.add(new LevelEventRemove(lBlocking), 0);
			lEvent.add(new LevelEventAchievement(R.string.achievement_defeat_boss_fireball), 0);
			// Unlike the other three parts, the return to the normal level music is added with
			// 250.
			lEvent.add(new LevelEventMusic(getLevelMusic()), 250);
			// Keyed on the boss's ID, so mBossFireball must already be constructed here.
			mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_DESTROYED, mBossFireball.getID(), lEvent));
		}
		
		spawns.add(new TransporterBeam(mWorldContainer, 2504,
				mWorldContainer.getBitmapManager().getLevel(ITEM_TRANSPORTER)));
		
		{
			LevelEventMultiple lEvent = new LevelEventMultiple();
			lEvent.add(new LevelEvent() {
				@Override public void fire(WorldContainer aWorld) {
					// Set first so isFail ignores the player destruction that follows.
					mBeamed = true;
					Player lPlayer = aWorld.getWorld().getPlayer();
					// Health is read before destroy() and added back afterwards, so the player
					// keeps the same health into the win.
					int lHealth = lPlayer.getHealth();
					lPlayer.setMovement(0, 0);
					lPlayer.setMovementCache(0);
					lPlayer.setDeathUp(true);
					lPlayer.destroy();
					lPlayer.addHealth(lHealth);

					// Locks manual actions so no input reaches the player after beaming.
					aWorld.getScreen().setManualActionLock(true);
				}
			}, 0);
			// Added with 1500, unlike the beam event's 0.
			lEvent.add(new LevelEventWin(), 1500);
			// Fires on the suit's x reaching 2504, the transporter's own x.
			mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_SUIT_X, 2504, lEvent));
		}
	}
	
	@Override public boolean isSprinklerZone(int aX) {
		// Sprinklers count only while the alarm is active. Otherwise the alarm's own zone test
		// decides.
		if (!mFireAlarm.isActive()) return false;
		return mFireAlarm.isSprinklerZone(aX); }

	public ItemFireAlarmWarehouse getFireAlarm() {
		return mFireAlarm;
	}
	
	@Override
	protected void createTriggers(boolean aReset) {
		LevelEvent lEvent;
		LevelTrigger lTrigger;

		// The level ID is shifted left by four bits and a per-level number is added. For example,
		// level ID 5 gives dialog IDs 81 and 82.
		lEvent = new LevelEventDialog((mLevelID << 4) + 0x01,
				LevelEventDialog.MODE_MULTIPLE,
				R.array.ui_dialog_level_warehouse_2_msg_0,
				R.array.ui_dialog_level_warehouse_2_ico_0,
				R.string.ui_dialog_ok, null);
		// First dialog shows once the player passes x 410. The second shows at x 1048.
		lTrigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 410, lEvent);
		mTriggers.add(lTrigger);
		
		lEvent = new LevelEventDialog((mLevelID << 4) + 0x02,
				LevelEventDialog.MODE_MULTIPLE,
				R.array.ui_dialog_level_warehouse_2_msg_1,
				R.array.ui_dialog_level_warehouse_2_ico_1,
				R.string.ui_dialog_ok, null);
		lTrigger = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1048, lEvent);
		mTriggers.add(lTrigger);
	}
	
	@Override public boolean isFail() {
		// After beaming, the player has been destroyed on purpose, so failure is never reported.
		if (mBeamed) return false;
		return super.isFail(); }
}
