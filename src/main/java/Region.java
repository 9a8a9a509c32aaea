import javax.microedition.lcdui.Graphics;

/**
 * Window area
 *
 */
public abstract class Region {

	/**
	 * Region width and height
	 */
    protected int width;
    /**
     * draw implementations may store the last drawn size here. GradientBar stores its width minus
     * one.
     */
    protected int height;

    /**
     * Drawing method
     * 
     * @param xTemp
     * @param yTemp
     * @param widthTmp
     * @param heightTmp
     * @param g
     */
    public abstract void draw(final int xTemp, final int yTemp, final int widthTmp, final int heightTmp, final Graphics g);
     
}
