import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * 
 * 功能：设置广告样式的类
 * 
 *
 */
public final class Style {
    /**
     * Default style
     */
    static final Style defaultStyle;
    
    /**
     * Style for the focused state
     */
    private static Style focusedStyle;
    
    /**
     * Style defined default font -- small monospace font
     */
    public static final Font defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Style for the pressed state
     */
    private static Style pressedStyle;
    
    static {
        // All three share a gradient from opaque to transparent white. Pressed differs only in its
        // tint.
        defaultStyle = new Style(new GradientBar(0xFF888888, 0xFFFFFFFF, 0x00FFFFFF), defaultFont, 0xFFFFFFFF);
        focusedStyle = new Style(new GradientBar(0xFF888888, 0xFFFFFFFF, 0x00FFFFFF), defaultFont, 0xFFFFFFFF);
        pressedStyle = new Style(new GradientBar(0xFF00B4FF, 0xFFFFFFFF, 0x00FFFFFF), defaultFont, 0xFFFFFFFF);
        // Focused and pressed are reachable only through the default style, under these string
        // keys.
        defaultStyle.setState("FOCUSED", focusedStyle);
        defaultStyle.setState("PRESSED", pressedStyle);
    }

	/**
	 * Background
	 */
	Region background;
	
	/**
	 * 标签字体
	 */
	Font labelFont;
	
	/**
	 * Label color
	 */
	int labelColor;
	
	/**
	 * States
	 */
	private Hashtable states;
	
	/**
	 * This style has no background region.
	 */
	public Style() {
		this(null, defaultFont, 0xFFFFFFFF);
	}
	
	/**
	 * Constructs style depend on background, default font, label color
	 * @param background
	 * @param labelFont
	 * @param labelColor
	 */
	public Style(final Region background, final Font labelFont, final int labelColor) {
        this.background = background;
        this.labelFont = labelFont;
        this.labelColor = labelColor;
    }
	
	/**
	 * Sets up state
	 * @param key
	 * @param value
	 */
    public final void setState(final Object key, final Object value) {
        // The table is created on the first setState. Before that, getState returns null for every
        // key.
        if (states == null) {
            states = new Hashtable(10);
        }
        // Hashtable throws NullPointerException on a null key or value.
        states.put(key, value);
    }

    /**
     * Returns state
     * @param state
     * @return
     */
    public final Object getState(final Object state) {
        if (states == null) {
            return null;
        }
        return states.get(state);
    }

}
