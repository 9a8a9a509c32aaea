/*
 * Paints a background whose top half is a vertical gradient blended over a solid tint and whose
 * bottom half is the plain tint. The blended row colours are cached in an array and rebuilt only
 * when half the height changes, so repeated draws at one size just replay the cached lines.
 */
import javax.microedition.lcdui.Graphics;

public final class GradientBar extends Region {

    private int tint;

    private int gradientFrom;

    private int gradientTo;

    private int[] gradientColors;

    /**
	 * 构建一个渐变window，int tint(底部颜色）、int gradientFrom（渐变顶部颜色）、
	 * int gradientTo（渐变底部颜色）
	 *
	 * @param tint
	 * @param gradientFrom
	 * @param gradientTo
	 */
	    public GradientBar(int tint, int gradientFrom, int gradientTo) {
        this.tint = tint;
        this.gradientFrom = gradientFrom;
        this.gradientTo = gradientTo;
    }

	    /* (non-Javadoc)
	     * @see Region#draw(int, int, int, int, javax.microedition.lcdui.Graphics)
	     */
	    public final void draw(int tempX, int tempY, int width, int height, final Graphics g) {
        // drawLine includes both end points, so one is taken off here to make each line exactly
        // the region's width; the fill below adds it back.
        width--;
        this.width = width;
        this.height = height;

        // Half the height, rounded down; e.g. height 21 gives 10 gradient rows and an 11-row tint
        // fill.
        final int h = height >> 1;

        // 生成缓冲渐变颜色数组，然后与底色混合
        if (gradientColors == null || gradientColors.length != h) {
            // Built when missing or when the row count changed, so the per-channel blending runs
            // only on size changes.
            gradientColors = GradientFactory.create(gradientFrom, gradientTo, h);
            // 计算渐变颜色数组
            final int tintBgA = tint >>> 24;
            final int tintBgR = (tint >>> 16) & 0xFF;
            final int tintBgG = (tint >>> 8) & 0xFF;
            final int tintBgB = tint & 0xFF;
            for (int i = 0; i < gradientColors.length; i++) {
                final int a = gradientColors[i] >>> 24;
                final int r = (gradientColors[i] >>> 16) & 0xFF;
                final int gf = (gradientColors[i] >>> 8) & 0xFF;
                final int b = gradientColors[i] & 0xFF;
                // Each channel is the alpha-weighted mean of gradient and tint, kept in 8.8 fixed
                // point and shifted into place; the result is always opaque. E.g. red 255 at alpha
                // 255 over tint red 136 at alpha 255 gives 50048/256, so red 195.
                gradientColors[i] = (0xFF << 24) |
                                        (((a * r << 8) / (tintBgA + a) + (
                                            (tintBgA * tintBgR << 8) / (tintBgA + a))) << 8) & 0xFF0000 |
                                        ((a * gf << 8) / (tintBgA + a) + ((tintBgA * tintBgG << 8) / (
                                            tintBgA + a))) & 0xFF00 |
                                        (((a * b << 8) / (tintBgA + a) + ((tintBgA * tintBgB << 8) / (
                                            tintBgA + a))) >>> 8);
            }
        }
		// 绘制渐变
		for (int i = 0; i < gradientColors.length; ++i) {
            // One horizontal line per cached row, top to bottom.
            g.setColor(gradientColors[i]);
            g.drawLine(tempX, tempY + i, tempX + width, tempY + i);
        }

		g.setColor(tint);
        // The rest of the height, which holds the extra row when the height is odd.
        g.fillRect(tempX, tempY + h, width + 1, height - h);
    }

}
