import javax.microedition.midlet.MIDlet;

/**
 * Game host
 *
 */
public interface GameHost {

	/**
	 * Returns game panel width
	 * @return game panel width
	 */
    public abstract int getWidth();

    /**
     * Returns game panel height
     * @return game panel height
     */
    public abstract int getHeight();

    /**
     * Adds repaint request
     * 
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public abstract void repaintRegion(int x, int y, int w, int h);

    /**
     * Returns MIDLet
     * @return MIDLet
     */
    public abstract MIDlet getMidlet();
    
    /**
     * It's used to update repaints when there are some changes in update thread
     * 
     * @param isUpdate
     */
    public abstract void requestRepaint(boolean isUpdate);
    
    /**
     * Shows a message
     * 
     * @param code
     * @param message
     */
    public abstract void showMessage(int code, String message);

}
