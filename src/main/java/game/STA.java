/*
 * Starts the application by showing the menu screen while MenuScreen.menuActive is set, and sends
 * pauses to whichever screen is active. On startGame it puts itself in instance, shows a new
 * GameScreen and runs that screen on its own thread.
 */
package game;

import app.game.GameScreen;
import app.game.Logger;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {

    MenuScreen menuScreen;
    GameScreen gameCanvas;
    public static STA instance;

    public STA() {
        menuScreen = new MenuScreen(this);
    }

    public void startApp() {
        if (MenuScreen.menuActive) {
            Display.getDisplay(this).setCurrent(menuScreen);
        }
    }

    public void pauseApp() {
        Logger.log("pauseApp!");
        // menuActive picks which screen gets hideNotify. Either reference may be null, because
        // gameCanvas is set only in startGame.
        if (MenuScreen.menuActive) {
            if(menuScreen != null) menuScreen.hideNotify();
        } else {
            if(gameCanvas != null) gameCanvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {}

    public void startGame() {
        instance = this; 
        
        // インスタンス生成
        gameCanvas = new GameScreen();
        Display.getDisplay(this).setCurrent(gameCanvas);
        
        // スレッド開始
        new Thread(gameCanvas).start();
    }
}
