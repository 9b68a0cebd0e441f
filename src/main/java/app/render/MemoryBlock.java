/*
 * Stores one segment's bytes in a heap ByteBuffer and turns absolute addresses into offsets from
 * the block's start.
 */
package app.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fixed-size memory block starting at a given address.
 * 
 * All methods use little endian format. Negative integral values are stored
 * using Java two's complement representation.
 *
 */
public class MemoryBlock
{
	private int start, size;
	private ByteBuffer buffer;

	public MemoryBlock(int s, int sz, byte[] data)
	{
		// Null data leaves the buffer zero-filled. With assertions off, an array longer than sz
		// makes put throw BufferOverflowException.
		assert(data == null || data.length == sz); // integrity check
		
		start = s;
		size = sz;
		buffer = ByteBuffer.allocate(sz);
		buffer.order(ByteOrder.LITTLE_ENDIAN); // important: little endian!
		
		if (data != null)
		{
			buffer.put(data);
			buffer.rewind(); // must rewind
		}
	}

	//----------------------------------------------------

	public final byte[] copyData()
	{
		// Cloning the backing array hands the caller a snapshot that later writes do not touch.
		return buffer.array().clone();
	}
	
	//----------------------------------------------------

	public final int getStart()
	{
		return start;
	}

	public final int getSize()
	{
		return size;
	}

	//----------------------------------------------------

	public final int readByte(int addr)
	{
		// Masking gives 0 to 255 instead of a signed byte; a stored 0xFF reads as 255, not -1.
		return buffer.get(addr - start) & 0xFF;
	}
	
	public final int readShort(int addr)
	{
		return buffer.getShort(addr - start) & 0xFFFF;
	}
	
	public final int readInt(int addr)
	{
		// Unlike the byte and short reads, the int is returned signed.
		return buffer.getInt(addr - start);
	}

	public final double readDouble(int addr)
	{
		return buffer.getDouble(addr - start);
	}

	//----------------------------------------------------

	public final void writeByte(int addr, int value)
	{
		// Callers pass the unsigned form. The assert is the only range guard, and without it the
		// cast keeps the low 8 bits.
		assert(value >= 0 && value < 256);
		
		buffer.put(addr - start, (byte)value);
	}

	public final void writeShort(int addr, int value)
	{
		assert(value >= 0 && value < 65536);
		
		buffer.putShort(addr - start, (short)value);
	}
	
	public final void writeInt(int addr, int value)
	{
		buffer.putInt(addr - start, value);
	}
}
