package app.render;

/**
 * Plain holder for a segment definition: its name, start address, size and bytes.
 */
public final class SegmentSpec
{
	public String info;
	public int start;
	public int size;
	public byte[] data;

	public SegmentSpec(String info, int start, int size, byte[] data)
	{
		this.info = info;
		this.start = start;
		this.size = size;
		this.data = data;
	}
}
