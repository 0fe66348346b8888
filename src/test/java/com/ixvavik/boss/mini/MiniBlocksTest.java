/*
 * Robolectric test of the sliding-blocks minigame behind the warehouse's first gate: the
 * explanation and buttons, help keeping the same board, a fail when the clock runs out, a block
 * dropped on another block going back, and a win by solving the board. board reads each block's
 * cell and home row by reflection, solve searches with A* for a shortest list of slides over those
 * boards, and drag turns each slide into touch events. The board is 3 columns by 4 rows with one
 * gap, and it counts as solved when every block sits in its home row.
 */
package com.ixvavik.boss.mini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ixvavik.boss.Host;
import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.item.ItemGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", application = Host.FullApp.class)
public class MiniBlocksTest {
	/**
	 * Cell i of a board array is column i % 3, row i / 3.
	 */
	private static final int COLS = 3, ROWS = 4;

	/** The warehouse's first gate: the clock runs out on a shuffled board; sliding the rows home wins. */
	@Test
	public void warehouseGateBlocksFailsAndWins() throws Exception {
		ActivityGame game = MiniHost.open(6);
		ItemGate gate = (ItemGate) MiniHost.at(game, 501);
		MiniHost.dismount(game);
		MiniBlocks mini = (MiniBlocks) MiniHost.interact(game, 490);
		MiniHost.button(game, 0);
		String texts = MiniHost.texts(mini);
		assertTrue(texts, texts.contains(MiniHost.explain(game, R.string.mini_game_blocks_explain, 1)));
		assertTrue(texts, texts.contains("START CANCEL"));
		MiniHost.button(game, 0);
		assertTrue(MiniHost.texts(mini).contains("HELP CANCEL"));
		// help shows the explanation again; start goes on with the same board
		int[] cells = board(mini);
		MiniHost.button(game, 0);
		assertEquals(mini.STATUS_EXPLAIN, mini.mStatus);
		assertTrue(MiniHost.texts(mini).contains("START CANCEL"));
		MiniHost.button(game, 0);
		assertEquals(mini.STATUS_PLAYING, mini.mStatus);
		assertEquals(1, mini.getAttemptCount());
		assertArrayEquals(cells, board(mini));

		// Playing without any move for up to 30 seconds lets the clock run out.
		MiniHost.runWhilePlaying(game, mini, 30000);
		assertEquals(mini.STATUS_FAIL, mini.mStatus);
		assertEquals(0f, mini.getMainBarPercentage(), 0f);
		assertTrue(MiniHost.texts(mini).contains("RESET CANCEL"));
		assertFalse(MiniHost.isOpened(gate));

		MiniHost.button(game, 0);
		assertEquals(2, mini.getAttemptCount());
		// a block dropped on another block goes back to its cell
		cells = board(mini);
		// Picks the first cell holding a block and drops it on the cell below, or beside it when
		// the one below is the gap; with the gap at 0 it takes cell 1 and drops it on 4.
		int from = indexOf(cells, -1) == 0 ? 1 : 0, onto = from + COLS;
		if (cells[onto] < 0) onto = from + 1;
		drag(game, new int[] {from % COLS, from / COLS, onto % COLS, onto / COLS});
		// An unchanged board shows the block went back.
		assertArrayEquals(cells, board(mini));
		// Each move slides a block into the gap; solve starts from cells, which must match the
		// game's board.
		for (int[] move : solve(cells))
			drag(game, move);
		Host.play(game, 200);
		assertEquals(mini.STATUS_WIN, mini.mStatus);
		assertTrue(MiniHost.hits(game).contains("action=WIN-1"));
		assertTrue(MiniHost.isOpened(gate));
		MiniHost.button(game, 1);
		assertNull(MiniHost.level(game).getActiveMiniGame());
	}

	/** Drags the block in one cell {x, y} to another {x, y}, and lets go. */
	private static void drag(ActivityGame game, int[] move) {
		// Cells are 39 pixels apart from 177, 54, so cell (1, 2) is pressed at 216, 132.
		Host.touch(game, MotionEvent.ACTION_DOWN, 177 + 39 * move[0], 54 + 39 * move[1]);
		Host.touch(game, MotionEvent.ACTION_MOVE, 177 + 39 * move[2], 54 + 39 * move[3]);
		Host.touch(game, MotionEvent.ACTION_UP, 177 + 39 * move[2], 54 + 39 * move[3]);
	}

	/** Home row of the block in each cell (row by row), -1 for the gap, read from the game. */
	private static int[] board(MiniBlocks mini) throws Exception {
		int[] cells = new int[COLS * ROWS];
		// Reads private fields by reflection: a block's current cell is mLastX, mLastY and its
		// home row is mY.
		for (Object b : (Object[]) MiniHost.field(mini, "mBlocks")) {
			int x = MiniHost.field(b, "mLastX"), y = MiniHost.field(b, "mLastY");
			cells[y * COLS + x] = (Boolean) MiniHost.field(b, "mEmpty") ? -1 : (Integer) MiniHost.field(b, "mY");
		}
		return cells;
	}

	/** A shortest list of slides {fromX, fromY, toX, toY} that brings every block to its home row. */
	private static Iterable<int[]> solve(int[] start) {
		// from maps each board's key to the key of the board it came from (null for the start);
		// boards maps keys back to their cells.
		Map<String, String> from = new HashMap<>();
		Map<String, int[]> boards = new HashMap<>();
		// Entries are {estimate, key, steps taken}, polled lowest estimate first.
		PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> (Integer) a[0] - (Integer) b[0]);
		String key = java.util.Arrays.toString(start);
		from.put(key, null);
		boards.put(key, start);
		open.add(new Object[] {cost(start), key, 0});
		while (!open.isEmpty()) {
			Object[] top = open.poll();
			int[] cells = boards.get((String) top[1]);
			if (cost(cells) == 0) {
				ArrayDeque<int[]> moves = new ArrayDeque<>();
				// Walks back to the start, rebuilding each slide from the gap in two boards: the
				// block moves from the later gap's cell into the earlier one.
				for (String k = (String) top[1]; from.get(k) != null; k = from.get(k)) {
					int[] a = boards.get(from.get(k)), b = boards.get(k);
					int gapA = indexOf(a, -1), gapB = indexOf(b, -1);
					moves.addFirst(new int[] {gapB % COLS, gapB / COLS, gapA % COLS, gapA / COLS});
				}
				return moves;
			}
			// Neighbours are up to four boards, with the gap swapped with an adjacent cell.
			int gap = indexOf(cells, -1), steps = (Integer) top[2] + 1;
			for (int d : new int[] {-1, 1, -COLS, COLS}) {
				int n = gap + d;
				// Skips cells off the board and left or right steps that would wrap rows, such as
				// gap 2 to cell 3.
				if (n < 0 || n >= cells.length || (Math.abs(d) == 1 && n / COLS != gap / COLS)) continue;
				int[] next = cells.clone();
				next[gap] = next[n];
				next[n] = -1;
				String k = java.util.Arrays.toString(next);
				// A board already reached is never queued again, so its first parent is the one
				// kept.
				if (boards.containsKey(k)) continue;
				boards.put(k, next);
				from.put(k, (String) top[1]);
				// Priority is steps so far plus the remaining cost.
				open.add(new Object[] {steps + cost(next), k, steps});
			}
		}
		throw new AssertionError("no solution");
	}

	/**
	 * Sum over blocks of how many rows each is from home, with columns ignored; a row-0 block in
	 * cell 9 (row 3) adds 3. A slide moves one block by at most one row, so this never exceeds the
	 * slides left, and solve's first board at cost 0 comes by a shortest path.
	 */
	private static int cost(int[] cells) {
		int c = 0;
		for (int i = 0; i < cells.length; i++)
			if (cells[i] >= 0) c += Math.abs(cells[i] - i / COLS);
		return c;
	}

	/**
	 * First index holding v, or -1 if none.
	 */
	private static int indexOf(int[] cells, int v) {
		for (int i = 0; i < cells.length; i++)
			if (cells[i] == v) return i;
		return -1;
	}
}
