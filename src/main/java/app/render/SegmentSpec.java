package app.render;

/**
 * Plain holder for a segment definition. type is passed on as the segment's start address.
 */
public final class SegmentSpec
{
	public String info;
	public int type;
	public int size;
	public byte[] data;

	public SegmentSpec(String info, int type, int size, byte[] data)
	{
		this.info = info;
		this.type = type;
		this.size = size;
		this.data = data;
	}
}
