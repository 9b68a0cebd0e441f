/*
 * Image filter that makes pixels of one colour fully transparent, comparing colours with alpha
 * forced opaque.
 */
package app.render;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

final class TransparentColorFilter extends RGBImageFilter
{
    private final int rgb;

    TransparentColorFilter(Color color)
    {
        this.rgb = color.getRGB() | 0xff000000;
    }

	@Override
	public final int filterRGB(int x, int y, int color)
	{
		// Clearing the top byte sets alpha to zero and keeps the RGB.
		return (color | 0xff000000) == this.rgb ? color & 0x00ffffff : color;
	}

}
