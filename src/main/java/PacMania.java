import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * startApp runs again after every pause, so the canvas is created only on the first start and is
 * resumed afterwards; the countdown is started on the first start only.
 */
public class PacMania extends MIDlet {
	
	private GameCanvas game;

	/** The countdown to the ad request, running on through pauses */
	private CountdownRunner countdown;

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		if (game == null) {
            Display.getDisplay(this).setCurrent(game = new GameCanvas(this));
        } else {
            game.resume();
            Display.getDisplay(this).setCurrent(game);
        }
		
		AdManager.setAppId("YOUR_APP_ID"); 	//填广告后台申请的应用id
		AdManager.setAppKey("YOUR_APP_KEY");	//填广告后台生成的总接口的key值
		if (countdown == null) {
			countdown = new CountdownRunner();
			countdown.start();				//开启倒计时线程，结束时通知广告管理器
		}
		
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
		// This assumes startApp has already created the canvas.
		game.pause();
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
		game.destroy();
	}
	
	public final void exitApp() {
        notifyDestroyed();
    }
	
}
