/*
 * Runs a tile-based game on a Swing timer and records its input so that a game can be replayed.
 * The constructor loads state either from a replay log or from the save file, wraps the six
 * segments in a Memory, and, when not replaying, starts a new log with the seed and segments it
 * actually used. Each timer step calls tick, which applies queued clicks, runs a game turn every
 * TURN_TICKS ticks, ages effects and messages, and repaints. All game state lives in the Memory
 * image at fixed addresses, and all randomness goes through rnd on one seeded Random.
 */
package app.render;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Random;
import java.util.function.IntPredicate;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The game, and the tracer of its input: every click is logged with the tick at which it was
 * taken, so that a logged game can be replayed exactly.
 */
public class ExecTracer extends JPanel implements ActionListener
{
	/**
	 * Relative paths, so java.io.File resolves both against the process's working directory.
	 */
	static final File SAVE = new File("owz.dat");
	static final File LOG = new File("owz.log");
	/**
	 * Timer period in milliseconds; with TURN_TICKS of 2, a game turn runs every 200 ms.
	 */
	static final int STEP_MS = 100;
	static final int TURN_TICKS = 2;
	/**
	 * A message lives for 80 ticks, which is 8 seconds at 100 ms a tick.
	 */
	static final int MESSAGE_TICKS = 80;
	/**
	 * Ticks left that a new effect starts with; tick counts it down and it is drawn while above
	 * zero.
	 */
	static final int EFFECT_TICKS = 6;
	/**
	 * After a death, clicks are ignored and the end screen is held back until P_MODETICKS reaches
	 * this.
	 */
	static final int OVER_TICKS = 10;
	/**
	 * Only the newest six messages are drawn, even when more are still alive.
	 */
	static final int MESSAGE_LINES = 6;
	/**
	 * MAP_Y is the pixel top of the map, TILE the pixel size of one tile, and LINE the spacing of
	 * text lines.
	 */
	static final int MAP_Y = 8;
	static final int TILE = 24;
	static final int LINE = 12;

	// the owz data block: header {view columns, view rows, map x, message y}, the tables and keys
	static final int HEADER = 0x6A5C30;
	// terrain, 10 records: [0] steps of each patch (sites: least distance apart), [1] chance in
	// percent that a site brings monsters, [2] 1 where one may walk, [3] patches in a new world
	static final int TERRAIN = 0x6A5C68;
	// treasure, 5 classes of 8 chances in percent, one for each loot kind
	static final int TREASURE = 0x6A5C98;
	// monster kinds, 20 records: [0] 1 for a kind, [1] chance to act in a turn, [2..3] gold carried,
	// [4]d[5]+[6] hit points, [8]d[9]+[10] damage, [12] armour, [13] experience, [14] to hit,
	// [15] sight, [16] chance to leave loot, [17] treasure class, [18] 0x80 for people, [19] group
	static final int STATS = 0x6A5CF0;
	// two icons {x1, y1, x2, y2}: the potion and the spell scroll
	static final int ICONS = 0x6A5F40;
	// spells, 3 records: [0]d[1] damage per level, [2] effect image, [3] reach beyond the nearest foe
	static final int SPELLS = 0x6A5F50;
	/**
	 * LETTERS holds two addresses, of the consonant and vowel strings, and FONT holds the address
	 * of the font record that drawText reads.
	 */
	static final int LETTERS = 0x6A6080;
	static final int FONT = 0x0075D7E8;

	// the six save segments, as Memory gives them
	static final int MSTATS = 0x0072BCE0;
	static final int MAP = 0x0072BF80;
	static final int MONS = 0x00731090;
	static final int ACTS = 0x007314A8;
	static final int PLAYER = 0x007317B0;
	static final int SCORES = 0x007318A0;
	// OW Map: 128 x 80 tiles of two bytes, the terrain and 1 + the kind of loot lying there
	static final int W = 128, H = 80;
	// OW Monsters: 128 records {x, y shorts, kind, hit points, 0 wandering / 1 hunting / 2 talked}
	static final int MONSTERS = 128;
	// OW Actions: 61 effects {x, y shorts, image, ticks left}
	static final int EFFECTS = 61;
	// OW Player fields
	static final int P_X = 0, P_Y = 2, P_TX = 4, P_TY = 6, P_HP = 8, P_MAXHP = 10, P_GOLD = 12,
			P_XP = 16, P_LEVEL = 20, P_POTIONS = 21, P_AC = 22, P_BONUS = 23, P_QX = 24, P_QY = 26,
			P_MODE = 28, P_SPELLS = 29, P_PRAY = 30, P_PENDING = 31, P_MODETICKS = 32, P_SEED = 36,
			P_QUEST = 40, P_KILLER = 41, P_RANK = 42, P_STARTED = 43, P_TURN = 44, P_MOVING = 48;
	// OWScores: 10 entries {score, text of 128 bytes}
	static final int SCORE_SIZE = 132, SCORE_TEXT = 128;
	/**
	 * Values of the P_MODE byte; clearing the player record resets it to PLAY.
	 */
	static final int PLAY = 0, OVER = 1, WON = 2, TABLE = 3;
	static final int PLAINS = 0, CITY = 4, TEMPLE = 5, VILLAGE = 6, CAMP = 7, SHRINE = 8;
	static final int GOLD = 0, POTION = 3;
	/**
	 * At a new world, SETTLE_TURNS calls of spawn give camp attempts at turns 0 and 100 and
	 * monster attempts at every tenth turn.
	 */
	static final int SETTLE_TURNS = 200, SPAWN_TURNS = 10, CAMP_TURNS = 100, PRAY_TURNS = 10;
	/**
	 * One plains tile in LOOT_ODDS gets loot; MAX_POTIONS caps both potions and spell scrolls.
	 */
	static final int LOOT_ODDS = 64, MAX_POTIONS = 9, PRICE = 10;

	/**
	 * Holds every piece of saved game state; tick, messages and the images are not part of it.
	 */
	final Memory mem;
	final Random rng;
	final int seed;
	/**
	 * When set, clicks come only from the log, nothing is logged and saveGame writes nothing.
	 */
	private final boolean replay;
	private PrintWriter log;
	// clicks {tick, button, x, y}; a user's click waits with tick -1 for the next tick
	private final ArrayDeque<int[]> input = new ArrayDeque<int[]>();
	/**
	 * Starts at 0 on each run and is not saved, so a log's click ticks count from the start of the
	 * run that wrote it.
	 */
	int tick;
	final ArrayList<String> messages = new ArrayList<String>();
	/**
	 * Runs parallel to messages; since each entry is the current tick plus a constant and tick
	 * only grows, expiries ascend and tick can drop them from the front.
	 */
	private final ArrayList<Integer> expiry = new ArrayList<Integer>();
	private final Timer timer = new Timer(STEP_MS, this);
	private final HashMap<String, BufferedImage> images = new HashMap<String, BufferedImage>();
	private final BufferedImage background = Assets.getGameBackground();
	private final BufferedImage font = Assets.loadFontImage();

	/**
	 * Loading, seeding and logging are ordered so that the log header records exactly the seed and
	 * segments the game starts from.
	 */
	public ExecTracer(String strReplayLog, int seed)
	{
		// A segment left null here goes to Memory as null; with no save file and no replay all six
		// stay null.
		byte[][] savegame = new byte[6][];
		replay = strReplayLog != null;
		try
		{
			if (replay)
			{
				BufferedReader in = new BufferedReader(new FileReader(strReplayLog));
				// In a replay the seed argument is replaced by the log's first line.
				seed = Integer.parseInt(in.readLine());
				for (int i = 0; i < 6; i++)
				{
					String s = in.readLine();
					// A dash stands for a null segment, the same mark the logger writes below.
					savegame[i] = s.equals("-") ? null : HexFormat.of().parseHex(s);
				}
				// Every later line is one click as four space-separated integers: tick, button, x,
				// y, in the order they were applied.
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					String[] f = line.split(" ");
					input.add(new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[1]),
							Integer.parseInt(f[2]), Integer.parseInt(f[3]) });
				}
				in.close();
			}
			else if (SAVE.exists())
			{
				// the segments' sizes are those that a blank Memory exports
				new Memory(savegame).exportSegments(savegame);
				// The segments are read in order into the sized arrays; a file too short makes
				// readFully throw, which surfaces as GameError.
				DataInputStream in = new DataInputStream(new FileInputStream(SAVE));
				for (byte[] segment : savegame)
				{
					in.readFully(segment);
				}
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new GameError(e);
		}
		mem = new Memory(savegame);
		// a saved game goes on with the generator's seed that was saved with it
		if (!replay && savegame[0] != null)
		{
			// Only a loaded save fills savegame[0] here, so a fresh game keeps the seed argument
			// while a saved one resumes from the seed stored with it.
			seed = mem.readInt(PLAYER + P_SEED);
		}
		this.seed = seed;
		rng = new Random(seed);
		if (!replay)
		{
			try
			{
				// Auto-flushing on println keeps every logged click on disk as it happens.
				log = new PrintWriter(new FileWriter(LOG), true);
			}
			catch (IOException e)
			{
				throw new GameError(e);
			}
			log.println(seed);
			for (byte[] segment : savegame)
			{
				log.println(segment == null ? "-" : HexFormat.of().formatHex(segment));
			}
		}
		// A blank or fresh image has P_STARTED 0 and gets a new world; a loaded one just greets
		// the player.
		if (pb(P_STARTED) == 0)
		{
			newWorld();
			say(text(0x6A66A4));
		}
		else
		{
			say(text(0x6A66B4));
		}
		setPreferredSize(new Dimension(background.getWidth(), background.getHeight()));
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// in a replay only the log's clicks count
				if (!replay)
				{
					// The -1 tick marks a live click; tick takes every queued live click on its
					// next run.
					input.add(new int[] { -1, e.getButton(), e.getX(), e.getY() });
				}
			}
		});
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// The timer starts once the panel joins a displayable hierarchy, so ticks never run before
		// there is something to paint.
		timer.start();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		tick();
	}

	/**
	 * Writes owz.dat, with a seed for the generator when the game goes on (not in a replay).
	 */
	public void saveGame()
	{
		// Stopping first means no tick changes the image while it is being written.
		timer.stop();
		if (replay)
		{
			return;
		}
		// A fresh value from the generator becomes the next session's seed, read back by the
		// constructor.
		mem.writeInt(PLAYER + P_SEED, rng.nextInt());
		byte[][] savegame = new byte[6][];
		mem.exportSegments(savegame);
		try (FileOutputStream out = new FileOutputStream(SAVE))
		{
			for (byte[] segment : savegame)
			{
				out.write(segment);
			}
		}
		catch (IOException e)
		{
			throw new GameError(e);
		}
		log.close();
	}

	// one fixed step of the game
	void tick()
	{
		// Incremented before clicks are applied, so the first tick is 1 and logged ticks start at
		// 1.
		tick++;
		// Live play applies every queued click now; a replay applies only clicks logged for this
		// tick, and since the log is in order the loop stops at the first later one.
		while (!input.isEmpty() && (replay ? input.peek()[0] == tick : true))
		{
			int[] c = input.poll();
			if (!replay)
			{
				// The click is logged with the tick it was actually applied at, which a replay
				// then matches exactly.
				log.println(tick + " " + c[1] + " " + c[2] + " " + c[3]);
			}
			click(c[1], c[2], c[3]);
		}
		// Turns run only in PLAY mode and on even ticks.
		if (pb(P_MODE) == PLAY && tick % TURN_TICKS == 0)
		{
			turn();
		}
		// Counts ticks since end reset it; click and paintEnd compare it with OVER_TICKS.
		mem.writeInt(PLAYER + P_MODETICKS, mem.readInt(PLAYER + P_MODETICKS) + 1);
		for (int i = 0; i < EFFECTS; i++)
		{
			int a = ACTS + i * 8;
			// Byte 5 of an effect record is its ticks left; once it reaches 0 the slot is free
			// again for free(ACTS, EFFECTS, 5).
			if (mem.readByte(a + 5) > 0)
			{
				mem.writeByte(a + 5, mem.readByte(a + 5) - 1);
			}
		}
		// Drops every expired message from the front of both parallel lists together.
		while (!expiry.isEmpty() && expiry.get(0) <= tick)
		{
			expiry.remove(0);
			messages.remove(0);
		}
		repaint();
	}

	//----------------------------------------------------
	// memory, text and numbers

	private int pb(int field)
	{
		// pb and ps read a byte and a short of the player record; setPb and setPs write them.
		return mem.readByte(PLAYER + field);
	}

	private int ps(int field)
	{
		return mem.readShort(PLAYER + field);
	}

	private void setPb(int field, int value)
	{
		mem.writeByte(PLAYER + field, value);
	}

	private void setPs(int field, int value)
	{
		mem.writeShort(PLAYER + field, value);
	}

	/**
	 * Reads the working copy in MSTATS, 20 bytes per kind, which newWorld copies from STATS.
	 */
	private int stat(int kind, int field)
	{
		return mem.readByte(MSTATS + kind * 20 + field);
	}

	/**
	 * Terrain records are 4 bytes each, indexed by terrain number.
	 */
	private int terrainField(int t, int field)
	{
		return mem.readByte(TERRAIN + t * 4 + field);
	}

	// a zero-terminated string of the memory image
	String str(int addr)
	{
		// One char per byte until a zero byte; there is no length limit.
		StringBuilder sb = new StringBuilder();
		for (int c; (c = mem.readByte(addr)) != 0; addr++)
		{
			sb.append((char) c);
		}
		return sb.toString();
	}

	// the C patterns name two digits as %2.2d
	private String cformat(String pattern, Object... args)
	{
		// Only the %2.2d form is rewritten; every other conversion passes to String.format as
		// written.
		return String.format(pattern.replace("%2.2d", "%02d"), args);
	}

	// the key at addr, numbered where it ends in XX, X or _
	private String key(int addr, int n)
	{
		// For example "abcXX" with n 3 gives "abc03", "abcX" gives "abc3", and any other key gets
		// the pattern stored at 0x6A6160 formatted with n appended.
		String k = str(addr);
		if (k.endsWith("XX"))
		{
			return k.substring(0, k.length() - 2) + String.format("%02d", n);
		}
		if (k.endsWith("X"))
		{
			return k.substring(0, k.length() - 1) + n;
		}
		return k + cformat(str(0x6A6160), n);
	}

	private String text(int addr, Object... args)
	{
		// The string at addr is a lookup key; Assets supplies the format that args fill in.
		return String.format(Assets.getString(str(addr)), args);
	}

	private String textN(int addr, int n, Object... args)
	{
		return String.format(Assets.getString(key(addr, n)), args);
	}

	void say(String s)
	{
		messages.add(s);
		expiry.add(tick + MESSAGE_TICKS);
	}

	/**
	 * For n of 0 or less it returns 0 without drawing from the generator, so such calls leave the
	 * random sequence unchanged.
	 */
	private int rnd(int n)
	{
		return n <= 0 ? 0 : rng.nextInt(n);
	}

	/**
	 * Sums count rolls of 1..sides, for example dice(2, 4) gives 2 to 8; a count of 0 gives 0.
	 */
	private int dice(int count, int sides)
	{
		int sum = 0;
		for (int i = 0; i < count; i++)
		{
			sum += 1 + rnd(sides);
		}
		return sum;
	}

	private String monsterName(int kind)
	{
		return Assets.getString(key(0x6A6040, kind));
	}

	//----------------------------------------------------
	// the world

	private int tileAddr(int x, int y)
	{
		// Row-major with two bytes a tile, for example tile (3, 2) is at MAP + (2 * 128 + 3) * 2 =
		// MAP + 518.
		return MAP + (y * W + x) * 2;
	}

	int terrain(int x, int y)
	{
		return mem.readByte(tileAddr(x, y));
	}

	int loot(int x, int y)
	{
		// A zero loot byte means no loot and gives -1, so gold, kind 0, is stored as 1.
		return mem.readByte(tileAddr(x, y) + 1) - 1;
	}

	private boolean inWorld(int x, int y)
	{
		return x >= 0 && y >= 0 && x < W && y < H;
	}

	private boolean walkable(int x, int y)
	{
		// Out-of-world tiles are never walkable, which bounds both the player's and the monsters'
		// moves.
		return inWorld(x, y) && terrainField(terrain(x, y), 2) == 1;
	}

	private boolean isTown(int t)
	{
		return t == CITY || t == VILLAGE;
	}

	// a town is named from its place, with the data's consonants and vowels
	String townName(int x, int y)
	{
		String consonants = str(mem.readInt(LETTERS)), vowels = str(mem.readInt(LETTERS + 4));
		// The name depends only on the place, so a town keeps its name; the largest h, at (127,
		// 79), is about 9.3 million, so it stays positive within int.
		int h = x * 7919 + y * 104729;
		StringBuilder sb = new StringBuilder();
		// Two syllables when h is even and three when odd, for example (1, 0) gives h 7919 and
		// three; h is divided by 7 after each syllable.
		for (int i = 0; i < 2 + h % 2; i++, h /= 7)
		{
			// Both letter strings must be non-empty, or the modulo throws ArithmeticException.
			sb.append(consonants.charAt(h % consonants.length()));
			sb.append(vowels.charAt((h / 3) % vowels.length()));
		}
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

	/**
	 * Builds a world in a fixed order: stats copy, cleared tables, terrain, loot, the player, then
	 * settling turns, all from the one generator.
	 */
	private void newWorld()
	{
		// the stat table's copy in OW MStats is the one the game uses
		for (int i = 0; i < 20 * 20; i++)
		{
			mem.writeByte(MSTATS + i, mem.readByte(STATS + i));
		}
		clear(MAP, W * H * 2);
		clear(MONS, MONSTERS * 8);
		clear(ACTS, EFFECTS * 8);
		// Zeroing the player record also sets P_MODE to PLAY and clears the quest, pending levels
		// and turn count.
		clear(PLAYER, 0xC0);
		for (int t = 0; t < 10; t++)
		{
			for (int p = 0; p < terrainField(t, 3); p++)
			{
				int x = rnd(W), y = rnd(H);
				// Terrains from CITY up are single-tile sites, skipped when another site stands
				// within field 0 in any direction.
				if (t >= CITY)
				{
					if (siteNear(x, y, terrainField(t, 0)))
					{
						continue;
					}
					mem.writeByte(tileAddr(x, y), t);
					continue;
				}
				for (int s = 0; s < terrainField(t, 0); s++)
				{
					mem.writeByte(tileAddr(x, y), t);
					// Lower terrains are random walks of field 0 steps, each moving -1, 0 or +1 on
					// each axis and clamped to the world's edges.
					x = Math.max(0, Math.min(W - 1, x + rnd(3) - 1));
					y = Math.max(0, Math.min(H - 1, y + rnd(3) - 1));
				}
			}
		}
		for (int y = 0; y < H; y++)
		{
			for (int x = 0; x < W; x++)
			{
				// Loot lies only on plains, with a loot byte of 1..8, that is kinds 0..7.
				if (terrain(x, y) == PLAINS && rnd(LOOT_ODDS) == 0)
				{
					mem.writeByte(tileAddr(x, y) + 1, 1 + rnd(8));
				}
			}
		}
		// This loop ends only once it draws a plains tile, so the world needs at least one.
		int x, y;
		do
		{
			x = rnd(W);
			y = rnd(H);
		}
		while (terrain(x, y) != PLAINS);
		setPs(P_X, x);
		setPs(P_Y, y);
		setPs(P_HP, 20);
		setPs(P_MAXHP, 20);
		mem.writeInt(PLAYER + P_GOLD, 10);
		setPb(P_LEVEL, 1);
		setPb(P_POTIONS, 1);
		setPb(P_RANK, 10);
		// Marks the image as started so that the constructor will not build a new world after a
		// reload.
		setPb(P_STARTED, 1);
		// the world starts as it is after some turns of camps and monsters coming
		for (int i = 0; i < SETTLE_TURNS; i++)
		{
			// Runs after the player is placed, since spawn keeps new camps and monsters out of the
			// player's view.
			spawn(i);
		}
	}

	private void clear(int addr, int size)
	{
		for (int i = 0; i < size; i++)
		{
			mem.writeByte(addr + i, 0);
		}
	}

	// the tiles (y * W + x) that pass the test
	private ArrayList<Integer> tiles(IntPredicate test)
	{
		ArrayList<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < W * H; i++)
		{
			if (test.test(i))
			{
				found.add(i);
			}
		}
		return found;
	}

	/**
	 * Scans the square of Chebyshev radius distance, clipped to the world, including the tile
	 * itself.
	 */
	private boolean siteNear(int x, int y, int distance)
	{
		for (int j = Math.max(0, y - distance); j <= Math.min(H - 1, y + distance); j++)
		{
			for (int i = Math.max(0, x - distance); i <= Math.min(W - 1, x + distance); i++)
			{
				if (terrain(i, j) >= CITY)
				{
					return true;
				}
			}
		}
		return false;
	}

	private boolean inView(int x, int y)
	{
		// The view rectangle is half-open, cols() by rows() tiles from viewX, viewY.
		return x >= viewX() && y >= viewY() && x < viewX() + cols() && y < viewY() + rows();
	}

	// new camps and monsters come where the player does not see
	private void spawn(int turn)
	{
		// A camp is tried every CAMP_TURNS turns, on plains out of view and away from other sites.
		if (turn % CAMP_TURNS == 0)
		{
			int x = rnd(W), y = rnd(H);
			if (terrain(x, y) == PLAINS && !inView(x, y) && !siteNear(x, y, terrainField(CAMP, 0)))
			{
				mem.writeByte(tileAddr(x, y), CAMP);
			}
		}
		if (turn % SPAWN_TURNS != 0)
		{
			return;
		}
		// Sites are all tiles whose terrain has a nonzero monster chance in field 1.
		ArrayList<Integer> sites = tiles(i -> terrainField(mem.readByte(MAP + i * 2), 1) > 0);
		if (sites.isEmpty())
		{
			return;
		}
		int site = sites.get(rnd(sites.size())), x = site % W, y = site / W, t = terrain(x, y);
		// a site brings monsters while none of them stands near it
		if (inView(x, y) || rnd(100) >= terrainField(t, 1) || monsterNear(x, y, terrainField(t, 0), false))
		{
			// No monsters when the site is in view, the chance roll fails, or a monster already
			// stands within the site's field 0 distance.
			return;
		}
		ArrayList<Integer> kinds = new ArrayList<Integer>();
		for (int k = 1; k < 20; k++)
		{
			// Cities bring talking kinds, temples bring dragons, and other sites bring kinds that
			// are neither; the list must not come out empty, since get(0) on it would throw.
			if (stat(k, 0) == 1 && (t == CITY ? talks(k) : t == TEMPLE ? isDragon(k) : !talks(k) && !isDragon(k)))
			{
				kinds.add(k);
			}
		}
		int kind = kinds.get(rnd(kinds.size()));
		// A group of 1 to field 19 monsters is placed on the 3 by 3 square around the site, with
		// at most 20 tries, so crowded or full tables place fewer.
		for (int n = 1 + rnd(stat(kind, 19)), tries = 0; n > 0 && tries < 20; tries++)
		{
			int i = x + rnd(3) - 1, j = y + rnd(3) - 1;
			if (walkable(i, j) && monsterAt(i, j) < 0 && !(i == ps(P_X) && j == ps(P_Y)) && addMonster(i, j, kind))
			{
				n--;
			}
		}
	}

	private boolean addMonster(int x, int y, int kind)
	{
		// Hit points are field 4 dice of field 5 sides plus field 6; a full table makes free
		// return -1 and nothing is added.
		return put(free(MONS, MONSTERS, 4), x, y, kind, dice(stat(kind, 4), stat(kind, 5)) + stat(kind, 6));
	}

	// the first record of OW Monsters or OW Actions whose field is 0, or -1
	private int free(int table, int count, int field)
	{
		// A record is free when its given byte is 0: byte 4, the kind, for monsters and byte 5,
		// ticks left, for effects.
		for (int i = 0; i < count; i++)
		{
			if (mem.readByte(table + i * 8 + field) == 0)
			{
				return table + i * 8;
			}
		}
		return -1;
	}

	private boolean put(int a, int x, int y, int b4, int b5)
	{
		// With -1 from a full table, nothing is written and false goes back, so extra effects and
		// monsters are simply dropped.
		if (a < 0)
		{
			return false;
		}
		mem.writeShort(a, x);
		mem.writeShort(a + 2, y);
		// One int write stores b4 and b5 as the bytes that readers take at offsets 4 and 5: kind
		// and hit points for a monster, image and ticks for an effect.
		mem.writeInt(a + 4, b4 | b5 << 8);
		return true;
	}

	/**
	 * Returns the first live monster on the tile, or -1.
	 */
	int monsterAt(int x, int y)
	{
		for (int m = 0; m < MONSTERS; m++)
		{
			int a = MONS + m * 8;
			if (kindOf(m) != 0 && mem.readShort(a) == x && mem.readShort(a + 2) == y)
			{
				return m;
			}
		}
		return -1;
	}

	/**
	 * Uses Chebyshev distance; with dragons set only dragon kinds count.
	 */
	private boolean monsterNear(int x, int y, int d, boolean dragons)
	{
		for (int m = 0; m < MONSTERS; m++)
		{
			int a = MONS + m * 8;
			if (kindOf(m) != 0 && (!dragons || isDragon(kindOf(m))) && distance(x, y, mem.readShort(a), mem.readShort(a + 2)) <= d)
			{
				return true;
			}
		}
		return false;
	}

	private int kindOf(int m)
	{
		return mem.readByte(MONS + m * 8 + 4);
	}

	private boolean isDragon(int kind)
	{
		// Dragons are the kinds with treasure class 4.
		return stat(kind, 17) == 4;
	}

	private boolean talks(int kind)
	{
		return (stat(kind, 18) & 0x80) != 0;
	}

	private int distance(int x1, int y1, int x2, int y2)
	{
		// Chebyshev distance, so a diagonal step counts as 1, for example (0, 0) to (3, 1) is 3.
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
	}

	private void effect(int x, int y, int image)
	{
		put(free(ACTS, EFFECTS, 5), x, y, image, EFFECT_TICKS);
	}

	//----------------------------------------------------
	// input

	private int cols()
	{
		return mem.readShort(HEADER);
	}

	private int rows()
	{
		return mem.readShort(HEADER + 2);
	}

	private int mapX()
	{
		return mem.readShort(HEADER + 4);
	}

	// the view follows the player and stays in the world
	int viewX()
	{
		// Centres the view on the player and clamps it; with 20 columns, x 5 gives 0 and x 125
		// gives 108.
		return Math.max(0, Math.min(W - cols(), ps(P_X) - cols() / 2));
	}

	int viewY()
	{
		return Math.max(0, Math.min(H - rows(), ps(P_Y) - rows() / 2));
	}

	private boolean inIcon(int icon, int x, int y)
	{
		// Icon rectangles are half-open, x1 and y1 inside and x2 and y2 outside.
		int a = ICONS + icon * 8;
		return x >= mem.readShort(a) && y >= mem.readShort(a + 2) && x < mem.readShort(a + 4)
				&& y < mem.readShort(a + 6);
	}

	private void click(int button, int x, int y)
	{
		int mode = pb(P_MODE);
		// For the first OVER_TICKS ticks after a death clicks are ignored; after that the first
		// click shows the score table and the next starts a new world.
		if (mode == OVER && mem.readInt(PLAYER + P_MODETICKS) < OVER_TICKS)
		{
			return;
		}
		if (mode == OVER || mode == WON)
		{
			setPb(P_MODE, TABLE);
			return;
		}
		if (mode == TABLE)
		{
			// newWorld clears the player record, which puts P_MODE back to PLAY.
			newWorld();
			say(text(0x6A64C0));
			return;
		}
		// The icons are checked before the map, so a click on one never counts as a map click.
		if (inIcon(0, x, y))
		{
			drink();
			return;
		}
		if (inIcon(1, x, y))
		{
			cast();
			return;
		}
		// floorDiv rounds down, so a click left of or above the map gives a negative tile and is
		// rejected; 50 pixels in gives tile 2.
		int tx = viewX() + Math.floorDiv(x - mapX(), TILE), ty = viewY() + Math.floorDiv(y - MAP_Y, TILE);
		if (x < mapX() || y < MAP_Y || !inView(tx, ty))
		{
			return;
		}
		// The right button identifies; any other button sets a walking target.
		if (button == MouseEvent.BUTTON3)
		{
			identify(tx, ty);
		}
		else if (!walkable(tx, ty))
		{
			say(text(0x6A63A0));
		}
		else
		{
			setPs(P_TX, tx);
			setPs(P_TY, ty);
			// step moves toward the target one tile a turn while P_MOVING stays set.
			setPb(P_MOVING, 1);
		}
	}

	private void drink()
	{
		if (pb(P_POTIONS) == 0)
		{
			say(text(0x6A64D0));
			return;
		}
		setPb(P_POTIONS, pb(P_POTIONS) - 1);
		// Heals half the maximum, capped, for example 5 of 20 becomes 15.
		setPs(P_HP, Math.min(ps(P_MAXHP), ps(P_HP) + ps(P_MAXHP) / 2));
	}

	private void cast()
	{
		// With no scrolls the click does nothing and says nothing.
		if (pb(P_SPELLS) == 0)
		{
			return;
		}
		setPb(P_SPELLS, pb(P_SPELLS) - 1);
		// A random one of the three spell records; a points at its four bytes.
		int n = rnd(3), a = SPELLS + n * 4, nearest = Integer.MAX_VALUE;
		say(textN(0x6A63F4, n));
		for (int m = 0; m < MONSTERS; m++)
		{
			// The nearest hostile monster in view, or MAX_VALUE when there is none.
			nearest = Math.min(nearest, foeDistance(m));
		}
		for (int m = 0; m < MONSTERS; m++)
		{
			int d = foeDistance(m);
			// Strikes every hostile in view within the larger of the nearest distance and the
			// spell's reach; with nearest 3 and reach 1, all at distance 3 or less are hit.
			if (d < Integer.MAX_VALUE && d <= Math.max(nearest, mem.readByte(a + 3)))
			{
				effect(mem.readShort(MONS + m * 8), mem.readShort(MONS + m * 8 + 2), mem.readByte(a + 2));
				hurt(m, dice(mem.readByte(a) * pb(P_LEVEL), mem.readByte(a + 1)));
			}
		}
	}

	// how far a foe in view stands from the player
	private int foeDistance(int m)
	{
		int x = mem.readShort(MONS + m * 8), y = mem.readShort(MONS + m * 8 + 2);
		// Empty slots, talking kinds and monsters out of view all count as infinitely far.
		return kindOf(m) == 0 || talks(kindOf(m)) || !inView(x, y) ? Integer.MAX_VALUE : distance(ps(P_X), ps(P_Y), x, y);
	}

	private void identify(int x, int y)
	{
		int m = monsterAt(x, y), t = terrain(x, y);
		// Checks go in priority order: the player, a dragon, another monster, gold, other loot, a
		// town, a camp, then bare terrain.
		if (x == ps(P_X) && y == ps(P_Y))
		{
			say(text(0x6A64F0, monsterName(0), pb(P_LEVEL)));
			say(pb(P_QUEST) != 0 ? text(0x6A6524, pb(P_AC), townName(ps(P_QX), ps(P_QY))) : text(0x6A650C, pb(P_AC)));
			say(text(0x6A6544, pb(P_BONUS)));
			say(text(0x6A6560, pb(P_LEVEL)));
		}
		else if (m >= 0 && isDragon(kindOf(m)))
		{
			// max is the highest roll of the dragon's hit points; its current hit points fall in
			// bucket 0..2, for example 25 of 30 gives 2 and 9 gives 0.
			int k = kindOf(m), max = stat(k, 4) * stat(k, 5) + stat(k, 6);
			say(textN(0x6A657C, Math.min(2, mem.readByte(MONS + m * 8 + 5) * 3 / max)));
		}
		else if (m >= 0)
		{
			say(text(0x6A6594, monsterName(kindOf(m)), mem.readByte(MONS + m * 8 + 5)));
		}
		else if (loot(x, y) == GOLD)
		{
			say(text(0x6A65B8));
		}
		else if (loot(x, y) > 0)
		{
			say(textN(0x6A65D0, loot(x, y)));
		}
		else if (isTown(t))
		{
			say(text(0x6A661C, townName(x, y)));
		}
		else if (t == CAMP)
		{
			say(text(0x6A6634));
		}
		else
		{
			say(text(0x6A65F8, Assets.getString(key(0x6A65DC, t))));
		}
	}

	//----------------------------------------------------
	// a turn

	private void turn()
	{
		// The turn count is saved in the player record and drives spawn's timing.
		int turn = mem.readInt(PLAYER + P_TURN) + 1;
		mem.writeInt(PLAYER + P_TURN, turn);
		step();
		// The loop stops as soon as the mode leaves PLAY, for example when the player is killed.
		for (int m = 0; m < MONSTERS && pb(P_MODE) == PLAY; m++)
		{
			if (kindOf(m) != 0 && rnd(100) < stat(kindOf(m), 1))
			{
				act(m);
			}
		}
		spawn(turn);
	}

	private void step()
	{
		// Each of dx and dy is -1, 0 or +1, so the player may step diagonally.
		int px = ps(P_X), py = ps(P_Y), dx = Integer.signum(ps(P_TX) - px), dy = Integer.signum(ps(P_TY) - py);
		// Standing still, or having arrived, stops the walk and counts a prayer turn.
		if (pb(P_MOVING) == 0 || dx == 0 && dy == 0)
		{
			setPb(P_MOVING, 0);
			pray(px, py);
			return;
		}
		// Any step resets the prayer count, so praying needs unbroken turns.
		setPb(P_PRAY, 0);
		int m = monsterAt(px + dx, py + dy);
		// Bumping a monster talks or attacks in place of moving; after an attack P_MOVING stays
		// set, so the player strikes again next turn.
		if (m >= 0)
		{
			if (talks(kindOf(m)))
			{
				talk(m);
				setPb(P_MOVING, 0);
			}
			else
			{
				attack(m);
			}
			return;
		}
		if (!walkable(px + dx, py + dy))
		{
			// round an obstacle by one of the two straight steps
			if (dx != 0 && walkable(px + dx, py) && monsterAt(px + dx, py) < 0)
			{
				// Tries the horizontal step first, then the vertical, and gives up when neither is
				// free.
				dy = 0;
			}
			else if (dy != 0 && walkable(px, py + dy) && monsterAt(px, py + dy) < 0)
			{
				dx = 0;
			}
			else
			{
				say(text(0x6A63A0));
				setPb(P_MOVING, 0);
				return;
			}
		}
		setPs(P_X, px + dx);
		setPs(P_Y, py + dy);
		enter(px + dx, py + dy);
	}

	private void enter(int x, int y)
	{
		int kind = loot(x, y), t = terrain(x, y);
		// Loot is always picked up on entering a tile, clearing its loot byte first.
		if (kind >= 0)
		{
			mem.writeByte(tileAddr(x, y) + 1, 0);
			pickUp(kind);
		}
		if (isTown(t))
		{
			town(x, y);
		}
		else if (t == CAMP)
		{
			// Entering a camp turns it into a shrine for good.
			mem.writeByte(tileAddr(x, y), SHRINE);
			say(text(0x6A6470));
		}
		// the temple is free once no dragon stands near it
		else if (t == TEMPLE && monsterNear(x, y, terrainField(t, 0), true))
		{
			// The temple is refused while a dragon stands within its field 0 distance.
			say(text(0x6A6480));
		}
		else if (t == TEMPLE)
		{
			say(text(0x6A60C0));
			// Winning ends the game with no killer, so the tomb lines are not drawn.
			end(WON, 0x6A60D4, 0);
		}
	}

	private void pickUp(int kind)
	{
		if (kind == GOLD)
		{
			// Gold found ranges from 5 to 4 + 10 times the level.
			int gold = 5 + rnd(pb(P_LEVEL) * 10);
			addGold(gold);
			say(text(0x6A63CC, gold));
			return;
		}
		// the potion has a line of its own
		say(kind == POTION ? text(0x6A64E0) : textN(0x6A63B0, kind));
		// Kinds 1 to 6 each change one player field; 7 and any other value give 50 experience.
		switch (kind)
		{
		case 1:
			setPs(P_HP, Math.min(ps(P_MAXHP), ps(P_HP) + dice(2, 4)));
			break;
		case 2:
			setPb(P_BONUS, pb(P_BONUS) + 1);
			break;
		case POTION:
			setPb(P_POTIONS, Math.min(MAX_POTIONS, pb(P_POTIONS) + 1));
			break;
		case 4:
			setPb(P_AC, pb(P_AC) + 1);
			break;
		case 5:
			setPs(P_MAXHP, ps(P_MAXHP) + 2);
			break;
		case 6:
			setPb(P_SPELLS, Math.min(MAX_POTIONS, pb(P_SPELLS) + 1));
			break;
		default:
			gainXp(50);
		}
	}

	private void town(int x, int y)
	{
		String name = townName(x, y);
		if (pb(P_QUEST) != 0 && ps(P_QX) == x && ps(P_QY) == y)
		{
			// Reaching the quest town pays 20 gold and 10 experience per level.
			int reward = 20 * pb(P_LEVEL);
			setPb(P_QUEST, 0);
			addGold(reward);
			say(text(0x6A64B0, name, reward));
			gainXp(10 * pb(P_LEVEL));
		}
		else if (pb(P_QUEST) == 0)
		{
			// With no quest, a new one names a random town tile other than this one; a world with
			// a single town gives none.
			ArrayList<Integer> towns = tiles(i -> isTown(mem.readByte(MAP + i * 2)) && i != y * W + x);
			if (!towns.isEmpty())
			{
				int target = towns.get(rnd(towns.size()));
				setPb(P_QUEST, 1);
				setPs(P_QX, target % W);
				setPs(P_QY, target / W);
				say(text(0x6A64A4, name, townName(target % W, target / W)));
			}
		}
		// Healing costs one gold per missing hit point and happens in full or not at all.
		int cost = ps(P_MAXHP) - ps(P_HP), gold = mem.readInt(PLAYER + P_GOLD);
		if (cost > 0 && gold < cost)
		{
			say(text(0x6A6424));
		}
		else if (cost > 0)
		{
			addGold(-cost);
			setPs(P_HP, ps(P_MAXHP));
			say(text(0x6A640C, cost));
		}
	}

	// a level earned is taken by praying at a shrine for some turns
	private void pray(int x, int y)
	{
		// Only a player standing on a shrine with a level pending prays.
		if (terrain(x, y) != SHRINE || pb(P_PENDING) == 0)
		{
			return;
		}
		int pray = pb(P_PRAY) + 1;
		if (pray == 1)
		{
			say(text(0x6A6448));
		}
		// The level comes after ten counted turns; with more pending the count restarts at 2, so
		// the next takes nine more and skips the opening message.
		if (pray > PRAY_TURNS)
		{
			setPb(P_LEVEL, pb(P_LEVEL) + 1);
			setPb(P_PENDING, pb(P_PENDING) - 1);
			setPs(P_MAXHP, ps(P_MAXHP) + dice(1, 8));
			setPs(P_HP, ps(P_MAXHP));
			say(text(0x6A6214, pb(P_LEVEL)));
			say(text(pb(P_PENDING) > 0 ? 0x6A6458 : 0x6A6464));
			pray = pb(P_PENDING) > 0 ? 2 : 0;
		}
		setPb(P_PRAY, pray);
	}

	private void addGold(int gold)
	{
		mem.writeInt(PLAYER + P_GOLD, mem.readInt(PLAYER + P_GOLD) + gold);
	}

	private void gainXp(int xp)
	{
		// The threshold counts pending levels, so level 1 with none pending needs 20 total; one
		// call adds at most one pending level.
		int total = mem.readInt(PLAYER + P_XP) + xp, level = pb(P_LEVEL) + pb(P_PENDING);
		mem.writeInt(PLAYER + P_XP, total);
		say(text(0x6A623C, xp));
		if (total >= 10 * level * (level + 1))
		{
			setPb(P_PENDING, pb(P_PENDING) + 1);
			say(text(0x6A6248));
		}
	}

	private void talk(int m)
	{
		int kind = kindOf(m), a = MONS + m * 8, person = 0;
		// person counts the talking kinds below this one, so the first talking kind gets case 0,
		// the next case 1, and so on.
		for (int k = 1; k < kind; k++)
		{
			person += talks(k) ? 1 : 0;
		}
		// State 2 marks a monster already talked to; it only gives the short reply.
		if (mem.readByte(a + 6) == 2)
		{
			say(text(0x6A6380));
			return;
		}
		mem.writeByte(a + 6, 2);
		switch (person)
		{
		case 0:
			say(text(0x6A62F0));
			say(textN(0x6A62FC, rnd(3)));
			say(text(0x6A6308));
			break;
		case 1:
			say(text(0x6A6318));
			say(textN(0x6A6324, rnd(3)));
			break;
		case 2:
			say(text(0x6A6334));
			int gold = mem.readInt(PLAYER + P_GOLD);
			// The third talking kind sells one potion at PRICE, refusing when the player already
			// has nine.
			if (pb(P_POTIONS) >= MAX_POTIONS)
			{
				say(text(0x6A6350));
			}
			else if (gold >= PRICE)
			{
				addGold(-PRICE);
				setPb(P_POTIONS, pb(P_POTIONS) + 1);
				say(text(0x6A6340, PRICE));
			}
			else
			{
				say(text(0x6A6360, PRICE));
			}
			break;
		default:
			say(text(0x6A6370));
			say(text(0x6A6378));
		}
	}

	private void attack(int m)
	{
		int kind = kindOf(m), a = MONS + m * 8, x = mem.readShort(a), y = mem.readShort(a + 2);
		String name = monsterName(kind);
		// The player hits with level as to-hit, for 1d6 plus bonus less the monster's armour.
		int damage = blow(monsterName(0), name, pb(P_LEVEL), 1, 6, pb(P_BONUS) - stat(kind, 12), x, y);
		if (damage > 0)
		{
			hurt(m, damage);
		}
		// the others of its kind that see it come for the player
		boolean roused = false;
		// Wandering monsters of the same kind within sight of the struck one start hunting; a
		// killed target has kind 0 and is skipped.
		for (int o = 0; o < MONSTERS; o++)
		{
			int b = MONS + o * 8;
			if (kindOf(o) == kind && mem.readByte(b + 6) == 0
					&& distance(x, y, mem.readShort(b), mem.readShort(b + 2)) <= stat(kind, 15))
			{
				mem.writeByte(b + 6, 1);
				// Only others being roused brings the message.
				roused |= o != m;
			}
		}
		if (roused)
		{
			say(text(0x6A6430, name));
		}
	}

	private void hurt(int m, int damage)
	{
		// Hit points live in one byte of the record.
		int kind = kindOf(m), a = MONS + m * 8, hp = mem.readByte(a + 5) - damage;
		if (hp > 0)
		{
			mem.writeByte(a + 5, hp);
			return;
		}
		int x = mem.readShort(a), y = mem.readShort(a + 2);
		// Kind 0 frees the slot, so the kill is removed before its rewards are given.
		mem.writeByte(a + 4, 0);
		effect(x, y, 3);
		say(isDragon(kind) ? text(0x6A60B0) : text(0x6A6294, monsterName(kind)));
		gainXp(stat(kind, 13));
		// The gold field is read as a short over bytes 2 and 3; the drop is 0 to that amount.
		int gold = rnd(mem.readShort(MSTATS + kind * 20 + 2) + 1);
		if (gold > 0)
		{
			addGold(gold);
			say(text(0x6A63CC, gold));
		}
		// Loot is dropped only on a tile without loot, from the kind's treasure class.
		if (rnd(100) < stat(kind, 16) && loot(x, y) < 0)
		{
			int roll = rnd(100), loot = 0, t = TREASURE + stat(kind, 17) * 8;
			// Subtracts each chance from a 0..99 roll until it goes negative; with chances 50 and
			// 30, a roll of 60 gives loot 1; anything left over gives 7.
			while (loot < 7 && (roll -= mem.readByte(t + loot)) >= 0)
			{
				loot++;
			}
			mem.writeByte(tileAddr(x, y) + 1, 1 + loot);
		}
	}

	private void act(int m)
	{
		int kind = kindOf(m), a = MONS + m * 8, x = mem.readShort(a), y = mem.readShort(a + 2);
		int px = ps(P_X), py = ps(P_Y), d = distance(x, y, px, py);
		// A wandering hostile that comes within sight starts hunting, with a warning.
		if (!talks(kind) && mem.readByte(a + 6) == 0 && d <= stat(kind, 15))
		{
			mem.writeByte(a + 6, 1);
			say(isDragon(kind) ? text(0x6A6220) : text(0x6A643C, monsterName(kind)));
		}
		if (!talks(kind) && mem.readByte(a + 6) == 1)
		{
			// A hunter next to the player, Chebyshev distance 1, strikes instead of moving.
			if (d == 1)
			{
				defend(kind);
				return;
			}
			x += Integer.signum(px - x);
			y += Integer.signum(py - y);
		}
		else
		{
			x += rnd(3) - 1;
			y += rnd(3) - 1;
		}
		// A move happens only onto a free walkable tile that is not the player's.
		if (walkable(x, y) && monsterAt(x, y) < 0 && !(x == px && y == py))
		{
			mem.writeShort(a, x);
			mem.writeShort(a + 2, y);
		}
	}

	// a blow that hits when d20 + to hit beats 10, for count d sides + bonus; the damage done, or 0
	private int blow(String attacker, String target, int toHit, int count, int sides, int bonus, int x, int y)
	{
		// With to-hit 3 a blow misses on rolls 1 to 7, that is 35 percent of the time.
		if (1 + rnd(20) + toHit <= 10)
		{
			say(text(0x6A62C8, attacker, target));
			effect(x, y, 0);
			return 0;
		}
		// A hit doing no damage after the bonus counts as blocked.
		int damage = dice(count, sides) + bonus;
		if (damage <= 0)
		{
			say(text(0x6A62E0, attacker, target));
			effect(x, y, 1);
			return 0;
		}
		say(text(0x6A627C, attacker, target, damage));
		effect(x, y, 2);
		return damage;
	}

	// a monster's blow at the player
	private void defend(int kind)
	{
		int damage = blow(monsterName(kind), monsterName(0), stat(kind, 14), stat(kind, 8), stat(kind, 9),
				stat(kind, 10) - pb(P_AC), ps(P_X), ps(P_Y));
		if (damage == 0)
		{
			return;
		}
		int hp = ps(P_HP) - damage;
		// Hit points never go below 0, and at 0 the player is no longer drawn.
		setPs(P_HP, Math.max(0, hp));
		if (hp <= 0)
		{
			setPb(P_KILLER, kind);
			say(text(0x6A6264));
			end(OVER, 0x6A60F4, kind);
		}
	}

	// the end of a game: its entry in the score table
	private void end(int mode, int entry, int killer)
	{
		// Zeroing the mode ticks starts the OVER delay.
		setPb(P_MODE, mode);
		setPb(P_MOVING, 0);
		mem.writeInt(PLAYER + P_MODETICKS, 0);
		// The score is experience plus gold.
		int score = mem.readInt(PLAYER + P_XP) + mem.readInt(PLAYER + P_GOLD), rank = 0;
		String line = text(entry, score, pb(P_LEVEL), monsterName(killer));
		// Finds the first slot that is empty or scores lower; ties go below older entries, and 10
		// means the score does not enter the table.
		while (rank < 10 && mem.readByte(SCORES + rank * SCORE_SIZE + 4) != 0
				&& mem.readInt(SCORES + rank * SCORE_SIZE) >= score)
		{
			rank++;
		}
		setPb(P_RANK, rank);
		if (rank == 10)
		{
			return;
		}
		// Shifts lower entries down one slot, dropping the tenth.
		for (int i = 9; i > rank; i--)
		{
			for (int j = 0; j < SCORE_SIZE; j++)
			{
				mem.writeByte(SCORES + i * SCORE_SIZE + j, mem.readByte(SCORES + (i - 1) * SCORE_SIZE + j));
			}
		}
		int a = SCORES + rank * SCORE_SIZE;
		mem.writeInt(a, score);
		for (int j = 0; j < SCORE_TEXT; j++)
		{
			// Stores at most 127 characters as their low bytes, zero-padded, so the text always
			// ends with a zero byte.
			mem.writeByte(a + 4 + j, j < Math.min(line.length(), SCORE_TEXT - 1) ? line.charAt(j) & 0xFF : 0);
		}
	}

	//----------------------------------------------------
	// painting

	private BufferedImage image(String name)
	{
		// Each image is loaded once per name and then cached.
		return images.computeIfAbsent(name, n -> Assets.loadImage(n + ".png"));
	}

	private void drawTile(Graphics g, BufferedImage img, int x, int y)
	{
		if (inView(x, y))
		{
			g.drawImage(img, mapX() + (x - viewX()) * TILE, MAP_Y + (y - viewY()) * TILE, TILE, TILE, null);
		}
	}

	// text with the font image: glyph c spans the offsets of c and c + 1
	private int drawText(Graphics g, String s, int x, int y)
	{
		// The font record gives the first and last character at 0x24 and 0x28 and a table of short
		// offsets at 0x54, one more than the glyphs.
		int f = mem.readInt(FONT), first = mem.readInt(f + 0x24), last = mem.readInt(f + 0x28);
		for (char c : s.toCharArray())
		{
			// Characters outside the font are skipped and take no space.
			if (c < first || c > last)
			{
				continue;
			}
			// Glyph first + 2 spans from offset[2] to offset[3] in the font image.
			int x1 = mem.readShort(f + 0x54 + (c - first) * 2), x2 = mem.readShort(f + 0x54 + (c - first + 1) * 2);
			g.drawImage(font, x, y, x + x2 - x1, y + font.getHeight(), x1, 0, x2, font.getHeight(), null);
			x += x2 - x1;
		}
		return x;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(background, 0, 0, null);
		int vx = viewX(), vy = viewY(), mode = pb(P_MODE);
		// The animation frame letter switches between a and b every 4 ticks.
		char frame = (char) ('a' + tick / 4 % 2);
		String terrains = str(0x6A6668), loots = str(0x6A6690), monsters = str(0x6A6650);
		for (int y = vy; y < vy + rows(); y++)
		{
			for (int x = vx; x < vx + cols(); x++)
			{
				drawTile(g, image(cformat(terrains, terrain(x, y))), x, y);
				if (loot(x, y) >= 0)
				{
					drawTile(g, image(cformat(loots, loot(x, y))), x, y);
				}
			}
		}
		for (int m = 0; m < MONSTERS; m++)
		{
			int a = MONS + m * 8;
			if (kindOf(m) != 0)
			{
				drawTile(g, image(cformat(monsters, kindOf(m), frame)), mem.readShort(a), mem.readShort(a + 2));
			}
		}
		if (ps(P_HP) > 0)
		{
			drawTile(g, image(cformat(monsters, 0, frame)), ps(P_X), ps(P_Y));
		}
		for (int i = 0; i < EFFECTS; i++)
		{
			int a = ACTS + i * 8;
			if (mem.readByte(a + 5) > 0)
			{
				drawTile(g, image(cformat(str(0x6A667C), mem.readByte(a + 4))), mem.readShort(a), mem.readShort(a + 2));
			}
		}
		int y = MAP_Y;
		int hp = ps(P_HP), max = ps(P_MAXHP);
		// The low-health line is shown when hit points are a quarter of the maximum or less.
		drawText(g, text(hp * 4 <= max ? 0x6A6170 : 0x6A6190, hp, max), 8, y);
		drawText(g, text(0x6A61A8, mem.readInt(PLAYER + P_GOLD)), 8, y += LINE);
		drawText(g, text(pb(P_PENDING) > 0 ? 0x6A61C0 : 0x6A61DC, pb(P_LEVEL)), 8, y += LINE);
		drawText(g, text(0x6A61F8, mem.readInt(PLAYER + P_XP)), 8, y += LINE);
		int[] counts = { pb(P_POTIONS), pb(P_SPELLS) };
		for (int i = 0; i < 2; i++)
		{
			int a = ICONS + i * 8;
			g.drawImage(image(cformat(loots, i == 0 ? POTION : 6)), mem.readShort(a), mem.readShort(a + 2),
					mem.readShort(a + 4) - mem.readShort(a), mem.readShort(a + 6) - mem.readShort(a + 2), null);
			// Counts are drawn 16 pixels left of their icons.
			drawText(g, cformat(str(0x6A6160), counts[i]), mem.readShort(a) - 16, mem.readShort(a + 2));
		}
		y = mem.readShort(HEADER + 6);
		// Draws at most the newest MESSAGE_LINES messages, oldest first.
		for (int i = Math.max(0, messages.size() - MESSAGE_LINES); i < messages.size(); i++, y += LINE)
		{
			drawText(g, messages.get(i), 8, y);
		}
		paintEnd(g, mode);
	}

	// the end screens over the map: game over or won, then the tomb and the score table
	private void paintEnd(Graphics g, int mode)
	{
		int x = mapX() + 8, y = MAP_Y + 8, x2 = mapX() + cols() * TILE, y2 = MAP_Y + rows() * TILE;
		// Nothing covers the map during play or during the first OVER_TICKS ticks after a death.
		if (mode == OVER && mem.readInt(PLAYER + P_MODETICKS) < OVER_TICKS || mode == PLAY)
		{
			return;
		}
		// the end screens stand on the background, in place of the map
		g.drawImage(background, mapX(), MAP_Y, x2, y2, mapX(), MAP_Y, x2, y2, null);
		if (mode != TABLE)
		{
			drawText(g, text(mode == WON ? 0x6A6124 : 0x6A613C), x, y);
			drawText(g, text(0x6A648C), x, y + 2 * LINE);
			return;
		}
		// The four tomb lines are drawn only when a killer was recorded.
		for (int i = 0; i < 4 && pb(P_KILLER) != 0; i++, y += LINE)
		{
			drawText(g, textN(0x6A6154, i, pb(P_LEVEL), monsterName(pb(P_KILLER)), mem.readInt(PLAYER + P_GOLD)), x, y);
		}
		int rank = pb(P_RANK);
		// The heading tells whether the score came first, entered the table or missed it.
		drawText(g, text(rank == 0 ? 0x6A3FB4 : rank < 10 ? 0x6A3FD0 : 0x6A3FEC), x, y += LINE);
		for (int i = 0; i < 10 && mem.readByte(SCORES + i * SCORE_SIZE + 4) != 0; i++)
		{
			y += LINE;
			// The rank number is drawn first and the entry text starts at the x that drawText
			// returns.
			drawText(g, str(SCORES + i * SCORE_SIZE + 4), drawText(g, cformat(str(0x6A4000), i + 1), x, y), y);
		}
		drawText(g, text(0x6A648C), x, y + 2 * LINE);
	}
}
