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
		SAVE.delete();
	}

	private static void click(ExecTracer t, int button, int x, int y)
	{
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
		t.tick();
	}

	private static void clickTile(ExecTracer t, int button, int x, int y)
	{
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
		byte[][] s = new byte[6][];
		t.mem.exportSegments(s);
		return s;
	}

	private static String text(String key, Object... args)
	{
		return String.format(Assets.getString(key), args);
	}

	// an empty world around the player at (x, y), on plains, with no monster in it
	private static ExecTracer game(int x, int y)
	{
		ExecTracer t = new ExecTracer(null, 1);
		for (int i = 0; i < MONSTERS * 8; i++)
		{
			t.mem.writeByte(MONS + i, 0);
		}
		for (int j = y - 6; j <= y + 6; j++)
		{
			for (int i = x - 7; i <= x + 7; i++)
			{
				t.mem.writeShort(MAP + (j * W + i) * 2, 0);
			}
		}
		t.mem.writeShort(PLAYER + P_X, x);
		t.mem.writeShort(PLAYER + P_Y, y);
		t.messages.clear();
		return t;
	}

	private static void monster(ExecTracer t, int slot, int kind, int x, int y, int hp, int state)
	{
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
		assertFalse(Arrays.deepEquals(a, segments(new ExecTracer(null, 8))));
	}

	@Test
	public void closingSavesAndNextStartResumes()
	{
		ExecTracer t = new ExecTracer(null, 3);
		clickTile(t, MouseEvent.BUTTON1, t.mem.readShort(PLAYER + P_X) + 2, t.mem.readShort(PLAYER + P_Y));
		run(t, 20);
		JFrame frame = new JFrame();
		frame.setContentPane(t);
		new WindowCloser(frame).windowClosing(null);
		assertTrue(SAVE.exists());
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
			clickTile(t, i % 3 == 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1, t.viewX() + i, t.viewY() + 10 - i);
			run(t, 15);
		}
		ExecTracer replay = new ExecTracer(LOG.getPath(), 0);
		run(replay, t.tick);
		assertTrue(Arrays.deepEquals(segments(t), segments(replay)));
		assertEquals(t.messages, replay.messages);
	}
}
