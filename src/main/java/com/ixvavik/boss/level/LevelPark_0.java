/*
 * Builds the first park level, 2048 units wide, with the player starting at x 112.
 * createInteractives places two gates. The wooden one at 608 has no keypad images. The chain-link
 * one at 1664 is unlocked by a multi-step event: a full-screen tutorial and then a reactor
 * mini-game, whose win event opens that gate. createObjects spawns signs, logs, saws, a building
 * and a fly-over drone. createTriggers queues tutorials by elapsed time and player x, story
 * dialogs, and a win when the player mounts. Triggers come from both createObjects and
 * createTriggers into the shared mTriggers list.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.BaddieDroneFlyOver;
import com.ixvavik.boss.item.BaddieSawStationary;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemGateDoor;
import com.ixvavik.boss.item.ItemInteractive;
import com.ixvavik.boss.item.ItemStatic;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.mini.MiniReactor;
import com.ixvavik.boss.ui.InputHandlerShared;
import com.ixvavik.boss.ui.Tutorial;

import java.util.List;

public class LevelPark_0 extends LevelPark
{
	private static final int TARGET_TIME = 30;
	
	public LevelPark_0(WorldContainer wc)
	{
		super(wc, LEVEL_ID_PARK_0, LEVEL_ID_PARK_1);
	}

	@Override
	public int getHumanStartX()
	{
		return 112;
	}

	@Override
	public int getTargetTime()
	{
		return TARGET_TIME;
	}

	@Override
	public int getGumballStartX()
	{
		// 2048 - 128 puts the gumball start at x 1920, past the chain-link gate.
		return getWidth() - 128;
	}

	@Override
	public int getWidth()
	{
		return 2048;
	}

	@Override
	protected void createObjects(boolean reset)
	{
		List<WorldObject> spawns = mWorldContainer.getWorld().getSpawnList();
		ItemStatic sign1 = new ItemStatic(mWorldContainer, 64, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_SIGN1));
		sign1.positionCenterBottom();
		spawns.add(sign1);
		createLog(256, 184);
		AttackingObject saw1 = new BaddieSawStationary(mWorldContainer, 448, 188);
		spawns.add(saw1);
		createLog(752, 184);
		// Three logs sit close together at 752 and 760, and the last one is 8 units above ground
		// level at 176.
		createLog(760, 184);
		createLog(760, 176);
		ItemInteractive building = new ItemBlockingBasic(mWorldContainer, 786, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_BUILDING1));
		spawns.add(building);
		AttackingObject saw2 = new BaddieSawStationary(mWorldContainer, 840, 188);
		spawns.add(saw2);
		createLog(992, 184);
		ItemStatic sign2 = new ItemStatic(mWorldContainer, 1088, 184, mWorldContainer.getBitmapManager().getLevel(ITEM_SIGN2));
		sign2.positionCenterBottom();
		spawns.add(sign2);
		AttackingObject saw3 = new BaddieSawStationary(mWorldContainer, 1168, 184);
		spawns.add(saw3);
		AttackingObject saw4 = new BaddieSawStationary(mWorldContainer, 1264, 184);
		spawns.add(saw4);
		AttackingObject drone = new BaddieDroneFlyOver(mWorldContainer, 1520, 88);
		spawns.add(drone);
		// Dialog IDs put the level ID in the upper bits and a per-level number in the low 4 bits.
		// This file uses 1, 2 and 3, which leaves room for 16 per level. For example, a level ID
		// of 5 would give 82 here.
		LevelEventDialog dialog = new LevelEventDialog((mLevelID << 4) + 2, LevelEventDialog.MODE_SINGLE, R.string.ui_dialog_level_park_0_msg_1, mWorldContainer.getSave().getPlayerIconResource(), R.string.ui_dialog_ok, null);
		// The trigger is keyed by the drone's ID, so the dialog is tied to the player getting past
		// that specific drone.
		mTriggers.add(new LevelTrigger(LevelTrigger.TYPE_ITEM_BEHIND_PLAYER, drone.getID(), dialog));
	}

	@Override
	protected void createInteractives(boolean reset)
	{
		List<WorldObject> spawns = mWorldContainer.getWorld().getSpawnList();
		// The two -1 values stand in for the lock and open keypad images, which this gate does not
		// use. No unlocker is set here, unlike the chain-link gate below.
		ItemGateDoor gate = new ItemGateDoor(mWorldContainer, 608, ITEM_GATE_POST, ITEM_GATE_DOOR, -1, -1);
		gate.setUnlockSound(SoundManager.FX_DOOR_WOOD);
		mInteractives.add(gate);
		spawns.add(gate);
		
		ItemGateDoor chainGate = new ItemGateDoor(mWorldContainer, 1664, ITEM_GATE_POST_CHAINLINK, 
				   ITEM_GATE_DOOR_CHAINLINK, ITEM_KEYPAD_LOCKED, ITEM_KEYPAD_OPEN);
		chainGate.setUnlockSound(SoundManager.FX_DOOR_CHAIN);
		LevelEventMultiple multiEvent = new LevelEventMultiple();
		multiEvent.add(new LevelEventTutorial(new Tutorial(4, TUTORIAL_4, Tutorial.TYPE_FULL, new int[] { InputHandlerShared.ACTION_ANY })), 0);
		MiniReactor reactor = new MiniReactor(mWorldContainer, MiniGame.LEVEL_1);
		// The win event targets chainGate, so beating the reactor mini-game is what opens the
		// chain-link gate.
		reactor.setWinEvent(new LevelEventInteractive(chainGate));
		multiEvent.add(new LevelEventMiniGame(reactor), 1);
		chainGate.setUnlocker(multiEvent);
		mInteractives.add(chainGate);
		spawns.add(chainGate);
	}

	@Override
	protected void createTriggers(boolean reset)
	{
		// The first Tutorial argument is a per-tutorial number, separate from the image index;
		// here number 1 shows TUTORIAL_0. The elapsed-time value 0 shows the movement tutorial as
		// soon as the level starts.
		LevelEvent eSelect = new LevelEventTutorial(new Tutorial(0, TUTORIAL_1, Tutorial.TYPE_MOVEMENT, new int[] { InputHandlerShared.ACTION_MOVEMENT }));
		LevelTrigger tSelect = new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 0, eSelect);
		mTriggers.add(tSelect);
		
		LevelEvent eSmash = new LevelEventTutorial(new Tutorial(1, TUTORIAL_0, Tutorial.TYPE_FULL, new int[] { InputHandlerShared.ACTION_ANY }));
		LevelTrigger tSmash = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 184, eSmash);
		mTriggers.add(tSmash);
		
		LevelEvent eTap = new LevelEventTutorial(new Tutorial(2, TUTORIAL_2, Tutorial.TYPE_ACTION, new int[] { InputHandlerShared.ACTION_JUMP }));
		LevelTrigger tTap = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 224, eTap);
		mTriggers.add(tTap);
		
		LevelEvent eGate = new LevelEventTutorial(new Tutorial(3, TUTORIAL_3, Tutorial.TYPE_ACTION, new int[] { InputHandlerShared.ACTION_FIRE }));
		// The fire tutorial is placed at x 592, just before the wooden gate at 608.
		LevelTrigger tGate = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 592, eGate);
		mTriggers.add(tGate);
		
		LevelEvent eTap2 = new LevelEventTutorial(new Tutorial(5, TUTORIAL_5, Tutorial.TYPE_ACTION, new int[] { InputHandlerShared.ACTION_JUMP }));
		// x 1872 lies past the chain-link gate at 1664, so this tutorial can only appear after the
		// mini-game has opened it.
		LevelTrigger tTap2 = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1872, eTap2);
		mTriggers.add(tTap2);
		
		LevelEvent eComic = new LevelEventDialog((mLevelID << 4) + 1, LevelEventDialog.MODE_SINGLE, R.string.ui_dialog_level_park_0_msg_0, mWorldContainer.getSave().getPlayerIconResource(), R.string.ui_dialog_ok, null);
		LevelTrigger tComic = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 302, eComic);
		mTriggers.add(tComic);
		
		LevelEvent eComic2 = new LevelEventDialog((mLevelID << 4) + 3, LevelEventDialog.MODE_SINGLE, R.string.ui_dialog_level_park_0_msg_2, mWorldContainer.getSave().getPlayerIconResource(), R.string.ui_dialog_ok, null);
		LevelTrigger tComic2 = new LevelTrigger(LevelTrigger.TYPE_PLAYER_X, 1808, eComic2);
		mTriggers.add(tComic2);
		
		LevelTrigger gumball = new LevelTrigger(LevelTrigger.TYPE_PLAYER_MOUNTED, 0, new LevelEventWin());
		mTriggers.add(gumball);
	}
}
