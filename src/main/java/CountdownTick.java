/*
 * Counts seconds down: each timer run lowers a volatile count by one, which another thread polls.
 */
import java.util.TimerTask;

public class CountdownTick extends TimerTask {

    private volatile int secondsLeft = 60;

    public CountdownTick() {
    }

    public CountdownTick(int seconds) {
        secondsLeft = seconds;
    }

    public void run() {
        secondsLeft--;

    }

    public int getSecondsLeft() {
        return secondsLeft;
    }
}
