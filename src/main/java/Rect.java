/**
 * A rectangle: the banner's saved clip and the clip of its pulse animations.
 */
final class Rect {

    /** Left edge */
    int x;

    /** Top edge */
    int y;

    /** Width */
    int width;

    /** Height */
    int height;
}
