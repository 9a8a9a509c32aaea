/**
 * A view whose text may scroll: while scrolling, a thread of its own calls updateScroll with the
 * current time about every 100 ms.
 */
public abstract class BaseView implements Runnable {

    /** The scrolling thread, or null while the view does not scroll */
    private volatile Thread scroller;

    /**
     * Advances the scrolling.
     *
     * @param time the current time in milliseconds
     */
    abstract void updateScroll(long time);

    /**
     * Starts the scrolling thread unless it runs already.
     */
    protected final synchronized void startScrolling() {
        // The null check under the lock keeps a second call from starting a second scroller. A
        // fresh Thread is made each time because a finished thread can't be restarted.
        if (scroller == null) {
            scroller = new Thread(this);
            scroller.start();
        }
    }

    /**
     * Ends the scrolling thread after its current step.
     */
    protected final synchronized void stopScrolling() {
        // Clearing the field is the stop signal. run compares it with its own thread on each pass,
        // so the loop ends after the current sleep, and a later startScrolling makes a new thread.
        scroller = null;
    }

    /* (non-Javadoc)
     * @see Runnable#run()
     */
    public final void run() {
        final Thread self = Thread.currentThread();
        // volatile lets this unsynchronized read see stopScrolling's write. A thread that has been
        // replaced also fails the check and ends.
        while (scroller == self) {
            updateScroll(System.currentTimeMillis());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
