/*
 * Holds the ready flag that gates every script CocosBridge.invoke sends, and forwards resume and
 * pause to the JS game only once the flag is set.
 */
package app.jsbridge;

public class GameState {
    private boolean gameReady = false;

    public void setGameReady(boolean gameReady) {
        this.gameReady = gameReady;
    }

    public boolean isGameReady() {
        return this.gameReady;
    }

    public void onResume() {
        if (gameReady)
            CocosBridge.getInstance().invoke("jsbridge_onresume()");
    }

    public void onPause() {
        if (gameReady)
            CocosBridge.getInstance().invoke("jsbridge_onpause()");
    }
}
