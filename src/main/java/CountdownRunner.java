import java.util.Timer;

public class CountdownRunner implements Runnable {

    private Timer timer = new Timer();

    private CountdownTick countdown = null;

    private boolean running = true;
    
    int time = 0;

    public void run() {
        // This counts 300 seconds, ticking every 1000 ms and starting immediately.
        countdown = new CountdownTick(300);
        timer.schedule(countdown, 0, 1000);

        /* Keep the thread running and monitor time left */
        while (running) {
            time = countdown.getSecondsLeft();

            // The timer is cancelled when the time is up, so its thread ends with this one.
            if (time == 0) {
                // This is reached once, because the loop ends right after.
                timer.cancel();
                AdManager.onTimeout();
                /* Time is up, so stop the thread. */
                running = false;
            }

            /* We cannot run at full speed */
            try {
                Thread.sleep(100);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts a separate thread with its own timer.
     */
    public void start() {
    	new Thread(this).start();
    }
}
