/*
 * Models a sparse little-endian address space as a list of fixed-size MemoryBlock segments. The
 * constructor lays out data segments from Assets, zero-filled and preset scalar slots, and six
 * segments seeded from the savegame arrays. exportSegments later copies those same six back by
 * start address. Each read or write finds the block that contains the address and passes the
 * absolute address on, and the block subtracts its own start.
 */
package app.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class Memory
{
	/**
	 * Searched in insertion order by findSegment. Ranges must not overlap, so each address maps to
	 * at most one block.
	 */
	private ArrayList<MemoryBlock> segments = new ArrayList<MemoryBlock>();

	/**
	 * savegame must hold at least six arrays, at indexes 0 to 5. A null entry leaves its segment
	 * zero-filled, and a non-null one is expected to match the segment size.
	 */
	public Memory(byte[][] savegame)
	{
		// add data segments (initialized global variables)
		for (SegmentSpec ss : Assets.getDataBlocks())
		{
			addSegment(ss.info, ss.start, ss.size, ss.data);
		}
		
		addSegment("", 0x08000000, 0x00010000, null);
		
		// add heap segments with possible savegame data (otherwise zero-filled)
		addSegment("", 0x0072BCE0, 0x00000190, savegame[0]);
		addSegment("", 0x0072BF80, 0x00005000, savegame[1]);
		addSegment("", 0x00731090, 0x00000401, savegame[2]);
		addSegment("", 0x007314A8, 0x000001E8, savegame[3]);
		addSegment("", 0x007317B0, 0x000000C0, savegame[4]);
		addSegment("", 0x007318A0, 0x00000528, savegame[5]);
		
		addSegment("", 0x0072BCC0, 0x00000004, null);
		addSegment("", 0x0072BCC4, 0x00000004, null);
		addSegment("", 0x0072BCC8, 0x00000004, null);
		addSegment("", 0x0072BCCC, 0x00000004, null);
		
		addSegment("", 0x0072BE70, 0x00000040, null);
		addSegment("", 0x0072BEB0, 0x00000040, null);
		addSegment("", 0x0072BEF0, 0x00000040, null);
		addSegment("", 0x0072BF30, 0x00000040, null);
		
		addSegment("", 0x00730F80, 0x00000100, null);
		
		addSegment("", 0x00731690, 0x00000010, null);
		addSegment("", 0x007316A0, 0x00000040, null);
		addSegment("", 0x00731870, 0x00000020, null);
		addSegment("", 0x00731DC8, 0x00000004, null);
		
		addSegment("", 0x00731DCC, 0x00000004, null);
		addSegment("", 0x00731DD0, 0x00000004, null);
		
		addSegment("", 0x00731DD4, 0x00000004, null);
		
		addSegment("", 0x00731DD8, 0x00000028, null);
		addSegment("", 0x00731E00, 0x00000040, null);
		
		addSegment("", 0x00731E40, 0x000000A0, null);
		addSegment("", 0x00731EE0, 0x00000004, null);
		addSegment("", 0x00731EE4, 0x00000004, null);
		addSegment("", 0x00731EE8, 0x00000004, null);
		
		// Only the even indexes are set; the odd bytes stay zero.
		byte[] f_device_memory = new byte[0x00000008];
		f_device_memory[0] = (byte) 0xA3;
		f_device_memory[2] = (byte) 0x08;
		f_device_memory[4] = (byte) 0xB7;
		f_device_memory[6] = (byte) 0x1D;
		addSegment("", 0x006A3D80, 0x00000008, f_device_memory);
		
		addSegment("", 0x007281B0, 0x00000080, null);
		addSegment("", 0x0077D840, 0x00000004, null);
		
		addIntSegment("", 0x0078884C, 0x00000004, 0);
		addDoubleSegment("", 0x00650D00, 0x00000008, Math.PI); // pi
		addDoubleSegment("", 0x00650D08, 0x00000008, 1.00D);
		addSegment("", 0x00650D10, 0x00000008, new byte[] { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, (byte) 0xD5, (byte) 0x3F });
		addDoubleSegment("", 0x00650D18, 0x00000004, 100D); // stored as float
		addDoubleSegment("", 0x00650D20, 0x00000008, 2.00D); // 2
		addDoubleSegment("", 0x00650D28, 0x00000008, 0.50D); // 0.5
		
		// Segments at +0x24, +0x28 and +0x54 are placed relative to this base, and the base value
		// itself is stored in memory at 0x0075D7E8.
		int heapSegmentBase = 0x01010000;
		addIntSegment("", 0x0075D7E8, 0x00000004, heapSegmentBase); // base pointer
		addIntSegment("", heapSegmentBase + 0x24, 0x00000004, 0);
		// Integer slots hold four little-endian bytes; for example, 225 becomes E1 00 00 00.
		addIntSegment("", heapSegmentBase + 0x28, 0x00000004, 225);
		addSegment("", heapSegmentBase + 0x54, 0x000001C6, Assets.getLookupTable()); // static lookup table
		addIntSegment("", 0x0082C8E4, 0x00000004, 0x01000000);
		
		addSegment("", 0x01000008, 0x00000004, null);
		addSegment("", 0x01000010, 0x00000004, null);
		
		addSegment("", 0x0075D810, 0x00000004, null);
	}

	/**
	 * savegame is filled in place with fresh copies, so later memory writes do not change the
	 * exported arrays.
	 */
	public final void exportSegments(byte[][] savegame)
	{
		savegame[0] = findSegment(0x0072BCE0).copyData();
		savegame[1] = findSegment(0x0072BF80).copyData();
		savegame[2] = findSegment(0x00731090).copyData();
		savegame[3] = findSegment(0x007314A8).copyData();
		savegame[4] = findSegment(0x007317B0).copyData();
		savegame[5] = findSegment(0x007318A0).copyData();
	}
	
	//----------------------------------------------------

	private void addSegment(String info, int start, int size, byte[] backBuffer)
	{
		// check if the memory segment is already defined
		int newEnd = start + size;
		// Ranges are half-open, [start, start+size).
		assert (null == segments.stream().filter(mb -> {
			int j1 = mb.getStart(), j2 = j1 + mb.getSize();
			// Two half-open ranges intersect when the later start is below the earlier end. For
			// example, [0x10,0x14) and [0x14,0x18) give 0x14 < 0x14, which is false, so adjacent
			// segments are allowed. The check runs only with assertions enabled.
			return Math.max(start, j1) < Math.min(newEnd, j2);
			}).findAny().orElse(null)); // are segments intersecting? if yes assertion fails
		
		segments.add(new MemoryBlock(start, size, backBuffer));
	}
	
	private void addIntSegment(String info, int start, int size, int value)
	{
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.LITTLE_ENDIAN); // important: little endian!
		// The absolute put leaves the position at zero, so the bulk get below copies all four
		// bytes from the start.
		bb.putInt(0, value);
	
		byte[] backBuffer = new byte[4];
		bb.get(backBuffer);
		
		addSegment(info, start, 4, backBuffer); // adds integer in little-endian
	}

	private void addDoubleSegment(String info, int start, int size, double value)
	{
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.order(ByteOrder.LITTLE_ENDIAN); // important: little endian!
		// Size 8 stores a double. Any other size narrows the value to a float, which fills four
		// bytes.
		if(size == 8)
		{
			bb.putDouble(0, value);
		}
		else
		{
			bb.putFloat(0, (float)value);
		}
	
		byte[] backBuffer = new byte[size];
		bb.get(backBuffer);
		
		addSegment(info, start, size, backBuffer); // adds double in little-endian
	}

	//----------------------------------------------------
	
	private MemoryBlock findSegment(int addr)
	{
		// A linear scan that returns the first match, run again on every read and write.
		Iterator<MemoryBlock> it = segments.iterator();
		while (it.hasNext())
		{
			MemoryBlock mb = it.next();
			if (mb.getStart() <= addr && addr < mb.getStart() + mb.getSize())
				return mb;
		}
		// The read and write methods below use the result directly, so an unmapped address throws
		// NullPointerException.
		return null; // not found
	}

	//----------------------------------------------------

	public final int readByte(int addr)
	{
		return findSegment(addr).readByte(addr);
	}
	
	public final int readShort(int addr)
	{
		return findSegment(addr).readShort(addr);
	}
	
	/**
	 * An access must fit inside the one segment that holds addr. An int starting in the last three
	 * bytes of a block throws IndexOutOfBoundsException rather than reading into the next block.
	 */
	public final int readInt(int addr)
	{
		return findSegment(addr).readInt(addr);
	}

	public final double readDouble(int addr)
	{
		return findSegment(addr).readDouble(addr);
	}

	//----------------------------------------------------
	
	public final void writeByte(int addr, int value)
	{
		findSegment(addr).writeByte(addr, value);
	}
	
	public final void writeShort(int addr, int value)
	{
		findSegment(addr).writeShort(addr, value);
	}
	
	public final void writeInt(int addr, int value)
	{
		findSegment(addr).writeInt(addr, value);
	}
	
}
