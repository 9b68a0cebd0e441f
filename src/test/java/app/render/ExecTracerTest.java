/*
 * JUnit tests drive an ExecTracer game through synthetic mouse presses and ticks, then check its
 * memory segments, message list, mode byte and the save and log files on disk. The helpers clear a
 * patch of world around the player, place monsters by writing their memory slots, and turn map
 * coordinates into panel pixels so clicks land on chosen tiles. Before each test the save file is
 * deleted, so each constructor builds its world from the seed it is given unless the test itself
 * writes a save first.
 */
package app.render;

import static app.render.ExecTracer.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

public class ExecTracerTest
{
	@Before
	public void noSave()
	{
		// Without this, a save left by closingSavesAndNextStartResumes would make later
		// constructors resume that game and ignore their seeds.
		SAVE.delete();
	}

	private static void click(ExecTracer t, int button, int x, int y)
	{
		// The press goes straight to the component's event queue, and one tick follows so the
		// click is handled before the helper returns.
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
		t.tick();
	}

	private static void clickTile(ExecTracer t, int button, int x, int y)
	{
		// The map area starts at pixel x 154 and y MAP_Y with square tiles of TILE pixels, offset
		// by the view origin; for tile (61, 40) with viewX 53 the x is 154 + 8 * TILE + 1, and the
		// +1 keeps the point inside the tile rather than on its edge.
		click(t, button, 154 + (x - t.viewX()) * TILE + 1, MAP_Y + (y - t.viewY()) * TILE + 1);
	}

	private static void run(ExecTracer t, int ticks)
	{
		for (int i = 0; i < ticks; i++)
		{
			t.tick();
		}
	}

	private static byte[][] segments(ExecTracer t)
	{
		// Arrays.deepEquals over these six segments is how the tests compare whole game states
		// byte by byte.
		byte[][] s = new byte[6][];
		t.mem.exportSegments(s);
		return s;
	}

	private static String text(String key, Object... args)
	{
		// Expected messages are built from the same Assets keys and format arguments, not from
		// literal text.
		return String.format(Assets.getString(key), args);
	}

	// an empty world around the player at (x, y), on plains, with no monster in it
	private static ExecTracer game(int x, int y)
	{
		// Seed 1 generates a full world, which the loops below then partly clear.
		ExecTracer t = new ExecTracer(null, 1);
		// Each monster slot takes 8 bytes, so zeroing MONSTERS * 8 bytes empties every slot.
		for (int i = 0; i < MONSTERS * 8; i++)
		{
			t.mem.writeByte(MONS + i, 0);
		}
		// Clears a 15 by 13 tile window (x ± 7, y ± 6) to tile value 0; map cells are two bytes
		// each, in rows of width W.
		for (int j = y - 6; j <= y + 6; j++)
		{
			for (int i = x - 7; i <= x + 7; i++)
			{
				t.mem.writeShort(MAP + (j * W + i) * 2, 0);
			}
		}
		t.mem.writeShort(PLAYER + P_X, x);
		t.mem.writeShort(PLAYER + P_Y, y);
		// Messages produced while generating the world are dropped so tests can check exact lists.
		t.messages.clear();
		return t;
	}

	private static void monster(ExecTracer t, int slot, int kind, int x, int y, int hp, int state)
	{
		// Slot layout: x as a short at 0, y as a short at 2, kind at 4, hit points at 5, state at
		// 6; byte 7 is left as it was.
		int a = MONS + slot * 8;
		t.mem.writeShort(a, x);
		t.mem.writeShort(a + 2, y);
		t.mem.writeByte(a + 4, kind);
		t.mem.writeByte(a + 5, hp);
		t.mem.writeByte(a + 6, state);
	}

	@Test
	public void unknownArgumentPrintsUsageAndOpensNoWindow()
	{
		// Comparing the frame count before and after shows whether main opened any window for the
		// bad argument.
		int frames = Frame.getFrames().length;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try
		{
			OverworldZero.main(new String[] { "bogus" });
		}
		finally
		{
			// Restored in finally so a throwing main cannot leave System.out redirected for later
			// tests.
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("seed [integer] - game seed (ignored if owz.dat is present)"));
		assertEquals(frames, Frame.getFrames().length);
	}

	@Test
	public void sameSeedMakesSameWorld()
	{
		byte[][] a = segments(new ExecTracer(null, 7));
		assertTrue(Arrays.deepEquals(a, segments(new ExecTracer(null, 7))));
		// A different seed must give a different world, so the equality above is not trivially
		// true.
		assertFalse(Arrays.deepEquals(a, segments(new ExecTracer(null, 8))));
	}

	@Test
	public void closingSavesAndNextStartResumes()
	{
		ExecTracer t = new ExecTracer(null, 3);
		// Clicks two tiles east of the player, then runs 20 ticks so the move is played out before
		// saving.
		clickTile(t, MouseEvent.BUTTON1, t.mem.readShort(PLAYER + P_X) + 2, t.mem.readShort(PLAYER + P_Y));
		run(t, 20);
		JFrame frame = new JFrame();
		frame.setContentPane(t);
		// Calling windowClosing directly with a null event writes SAVE without showing the frame.
		new WindowCloser(frame).windowClosing(null);
		assertTrue(SAVE.exists());
		// Seed 4 differs from 3, yet the state must equal t's, which proves the save was loaded;
		// the stored P_SEED becomes the resumed seed.
		ExecTracer resumed = new ExecTracer(null, 4);
		assertTrue(Arrays.deepEquals(segments(t), segments(resumed)));
		assertEquals(text("ow_resume"), resumed.messages.get(0));
		assertEquals(t.mem.readInt(PLAYER + P_SEED), resumed.seed);
	}

	@Test
	public void loggedGameReplaysToSameState()
	{
		ExecTracer t = new ExecTracer(null, 5);
		for (int i = 0; i < 10; i++)
		{
			// Every third click (i = 0, 3, 6, 9) is a right click, the rest left clicks, on tiles
			// stepping from (viewX, viewY + 10) to (viewX + 9, viewY + 1).
			clickTile(t, i % 3 == 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1, t.viewX() + i, t.viewY() + 10 - i);
			run(t, 15);
		}
		// Built from the recorded log instead of a seed, then run for as many ticks as t counted,
		// so both must end in identical memory and messages.
		ExecTracer replay = new ExecTracer(LOG.getPath(), 0);
		run(replay, t.tick);
		assertTrue(Arrays.deepEquals(segments(t), segments(replay)));
		assertEquals(t.messages, replay.messages);
	}

	@Test
	public void killingMonsterGivesExperienceAndLoot()
	{
		ExecTracer t = game(60, 40);
		// a giant rat that always leaves loot, at one hit point
		t.mem.writeByte(MSTATS + 3 * 20 + 16, 100);
		t.mem.writeByte(PLAYER + P_LEVEL, 10);
		monster(t, 0, 3, 61, 40, 1, 0);
		clickTile(t, MouseEvent.BUTTON1, 61, 40);
		run(t, 1);
		assertEquals(-1, t.monsterAt(61, 40));
		assertEquals(2, t.mem.readInt(PLAYER + P_XP));
		assertTrue(t.messages.contains(text("ow_itdied", "Giant Rat")));
		assertTrue(t.loot(61, 40) >= 0);
	}

	@Test
	public void deathRecordsScoreAndClicksRestartWithTableKept()
	{
		ExecTracer t = game(60, 40);
		t.mem.writeShort(PLAYER + P_HP, 1);
		// Kind 9 is the dragon, with 50 hit points and state 1, against a player left at one hit
		// point.
		monster(t, 0, 9, 61, 40, 50, 1);
		run(t, 40);
		assertEquals(OVER, t.mem.readByte(PLAYER + P_MODE));
		assertTrue(t.messages.contains(text("ow_youdied")));
		String entry = t.str(SCORES + 4);
		assertEquals(text("ow_score_long_lose", 10, 1, "Dragon"), entry);
		// In OVER mode any click goes to the score table; a second click from TABLE restarts play,
		// and the recorded entry must survive the restart.
		click(t, MouseEvent.BUTTON1, 0, 0);
		assertEquals(TABLE, t.mem.readByte(PLAYER + P_MODE));
		click(t, MouseEvent.BUTTON1, 0, 0);
		assertEquals(PLAY, t.mem.readByte(PLAYER + P_MODE));
		assertTrue(t.messages.contains(text("ow_restart")));
		assertEquals(entry, t.str(SCORES + 4));
	}

	@Test
	public void identifySaysWhatIsThere()
	{
		ExecTracer t = game(60, 40);
		monster(t, 0, 4, 61, 40, 7, 0);
		// Right clicks on the player's own tile, the orc's tile and an empty tile give stats,
		// monster and terrain messages in that order.
		clickTile(t, MouseEvent.BUTTON3, 60, 40);
		clickTile(t, MouseEvent.BUTTON3, 61, 40);
		clickTile(t, MouseEvent.BUTTON3, 62, 40);
		assertEquals(Arrays.asList(text("ow_stats_intro", "Hero", 1), text("ow_stats_ac", 0), text("ow_stats_dmg", 0),
				text("ow_stats_thaco", 1), text("ow_id_monst", "Orc", 7), text("ow_id_terr", "Plains")), t.messages);
	}

	@Test
	public void eachPersonTalksThenFallsSilent()
	{
		ExecTracer t = game(60, 40);
		t.mem.writeInt(PLAYER + P_GOLD, 10);
		int[] people = { 10, 17, 18, 19 };
		for (int i = 0; i < people.length; i++)
		{
			// People stand two tiles apart along row 39, at x 58, 60, 62 and 64.
			monster(t, i, people[i], 58 + i * 2, 39, 50, 0);
		}
		for (int i = 0; i < people.length; i++)
		{
			// Moving the player to x under each person in row 40 makes every click target an
			// adjacent tile.
			t.mem.writeShort(PLAYER + P_X, 58 + i * 2);
			clickTile(t, MouseEvent.BUTTON1, 58 + i * 2, 39);
			run(t, 1);
		}
		// The last person, the merchant at x 64, is clicked a second time to check that they fall
		// silent.
		clickTile(t, MouseEvent.BUTTON1, 64, 39);
		run(t, 1);
		String said = String.join("\n", t.messages);
		assertTrue(said.contains(text("ow_hello") + "\nThe wise man says:"));
		assertTrue(said.contains(text("ow_wiseman_bye") + "\n" + text("ow_hello") + "\nThe jester snickers"));
		assertTrue(said.contains(text("ow_merchant_1", 10) + "\n" + text("ow_lb_1") + "\n" + text("ow_lb_2")
				+ "\n" + text("ow_silent")));
		assertEquals(2, t.mem.readByte(PLAYER + P_POTIONS));
	}

	@Test
	public void questIsGivenInOneTownAndDoneInAnother()
	{
		ExecTracer t = game(60, 40);
		// The tile type is the cell's low byte; only that byte is changed here.
		t.mem.writeByte(MAP + (40 * W + 61) * 2, CITY);
		clickTile(t, MouseEvent.BUTTON1, 61, 40);
		run(t, 1);
		int qx = t.mem.readShort(PLAYER + P_QX), qy = t.mem.readShort(PLAYER + P_QY);
		assertTrue(t.messages.contains(text("ow_getquest", t.townName(61, 40), t.townName(qx, qy))));
		t.mem.writeShort(PLAYER + P_X, qx - 1);
		t.mem.writeShort(PLAYER + P_Y, qy);
		// The tile west of the quest town is cleared so the player stands on open ground there.
		t.mem.writeShort(MAP + (qy * W + qx - 1) * 2, 0);
		int gold = t.mem.readInt(PLAYER + P_GOLD);
		clickTile(t, MouseEvent.BUTTON1, qx, qy);
		run(t, 1);
		assertTrue(t.messages.contains(text("ow_doquest", t.townName(qx, qy), 20)));
		assertEquals(gold + 20, t.mem.readInt(PLAYER + P_GOLD));
		assertEquals(0, t.mem.readByte(PLAYER + P_QUEST));
	}

	@Test
	public void templeWinsOnceTheDragonsAreDead()
	{
		ExecTracer t = game(60, 40);
		t.mem.writeByte(MAP + (40 * W + 61) * 2, TEMPLE);
		monster(t, 0, 9, 20, 20, 50, 0);
		monster(t, 1, 9, 68, 48, 50, 0);
		clickTile(t, MouseEvent.BUTTON1, 61, 40);
		run(t, 1);
		assertTrue(t.messages.contains(text("ow_temple")));
		t.mem.writeShort(PLAYER + P_X, 60);
		// Byte 4 of slot 1 is its kind; zeroing it removes the dragon at (68, 48).
		t.mem.writeByte(MONS + 8 + 4, 0);
		t.mem.writeInt(PLAYER + P_XP, 90);
		clickTile(t, MouseEvent.BUTTON1, 61, 40);
		run(t, 1);
		assertTrue(t.messages.contains(text("ow_win")));
		assertEquals(WON, t.mem.readByte(PLAYER + P_MODE));
		assertEquals(text("ow_score_long_win", 100, 1), t.str(SCORES + 4));
	}

	@Test
	public void earnedLevelIsTakenByPrayingAtShrine()
	{
		ExecTracer t = game(60, 40);
		// a golden crown gives the experience of a level
		t.mem.writeByte(MAP + (40 * W + 59) * 2 + 1, 1 + 7);
		clickTile(t, MouseEvent.BUTTON1, 59, 40);
		run(t, 1);
		assertTrue(t.messages.contains(text("ow_goshrine")));
		// A camp is put on tile (60, 40) and then clicked, which must destroy it before praying
		// starts.
		t.mem.writeByte(MAP + (40 * W + 60) * 2, CAMP);
		clickTile(t, MouseEvent.BUTTON1, 60, 40);
		// Runs twice PRAY_TURNS plus eight ticks so the camp fight, the prayer and the level gain
		// all finish.
		run(t, 2 * (PRAY_TURNS + 4));
		assertTrue(t.messages.contains(text("ow_destroycamp")));
		assertTrue(t.messages.contains(text("ow_startpray")));
		assertTrue(t.messages.contains(text("ow_newlevel", 2)));
		assertEquals(2, t.mem.readByte(PLAYER + P_LEVEL));
		assertEquals(t.mem.readShort(PLAYER + P_MAXHP), t.mem.readShort(PLAYER + P_HP));
	}

	@Test
	public void refusals()
	{
		ExecTracer t = game(60, 40);
		// Tile type 1 east of the player must be refused as impassable.
		t.mem.writeByte(MAP + (40 * W + 61) * 2, 1);
		clickTile(t, MouseEvent.BUTTON1, 61, 40);
		t.mem.writeByte(PLAYER + P_POTIONS, 0);
		// Pixel (135, 212) is a side-panel button that, with no potions left, must only report
		// that.
		click(t, MouseEvent.BUTTON1, 135, 212);
		t.mem.writeShort(PLAYER + P_HP, 5);
		t.mem.writeInt(PLAYER + P_GOLD, 14);
		t.mem.writeByte(MAP + (40 * W + 59) * 2, VILLAGE);
		// With 14 gold and 5 hit points the village refuses service and hit points stay at 5.
		clickTile(t, MouseEvent.BUTTON1, 59, 40);
		run(t, 1);
		assertEquals(Arrays.asList(text("ow_impass"), text("ow_nopotion")), t.messages.subList(0, 2));
		assertTrue(t.messages.contains(text("ow_nocash")));
		assertEquals(5, t.mem.readShort(PLAYER + P_HP));
	}

	@Test
	public void spellStrikesFoeInViewWithItsEffect()
	{
		ExecTracer t = game(60, 40);
		t.mem.writeByte(PLAYER + P_SPELLS, 1);
		t.mem.writeByte(PLAYER + P_LEVEL, 40);
		monster(t, 0, 9, 63, 40, 40, 0);
		monster(t, 1, 18, 61, 40, 50, 0);
		click(t, MouseEvent.BUTTON1, 135, 224);
		// Any of three spell messages is accepted as the first message.
		assertTrue(t.messages.get(0).equals(text("ow_spell_0")) || t.messages.get(0).equals(text("ow_spell_1"))
				|| t.messages.get(0).equals(text("ow_spell_2")));
		assertTrue(t.messages.contains(text("ow_dragondead")));
		// The person in slot 1 keeps kind 18, so the spell skipped them and struck the dragon.
		assertEquals(18, t.mem.readByte(MONS + 8 + 4));
		// The first short of ACTS holds the struck dragon's x, 63.
		assertEquals(63, t.mem.readShort(ACTS));
		assertEquals(0, t.mem.readByte(PLAYER + P_SPELLS));
	}
}
