// Stand-in for the Cocos2d-x engine helper: runOnGLThread runs each task, in order, on one engine
// thread, as the engine's GL thread would.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs on a daemon executor; Cocos2d-x queues onto its render thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
