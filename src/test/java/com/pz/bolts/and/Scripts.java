/*
 * Drives the bridge from the script's side for the tests. call runs an AppActivity static on the
 * engine thread, settle and await let the main and engine threads work, and evaluated reads back
 * the scripts the engine ran. evaluated reads them from ShadowLog under the bridge's tag, so
 * ShadowLog.clear also empties it.
 */
package com.pz.bolts.and;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The game's side of the bridge, for the start and the tests: calls in, evaluated scripts out. */
public final class Scripts {
    private Scripts() {
    }

    /** Every script the engine stand-in has evaluated so far, in order. */
    public static List<String> evaluated() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Calls AppActivity's static method as the script does: by name, on the engine thread, with
     * no argument or one String. Answers what the method returns.
     */
    public static Object call(String method, String argument) throws Exception {
        Method target = null;
        // If several static methods share the name and parameter count, the last one getMethods
        // lists is used.
        for (Method m : AppActivity.class.getMethods()) {
            if (m.getName().equals(method) && java.lang.reflect.Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == (argument == null ? 0 : 1)) {
                target = m;
            }
        }
        if (target == null) {
            throw new NoSuchMethodException(method);
        }
        Method found = target;
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        // Arrays carry the result and error out of the lambda, since captured locals must be
        // effectively final.
        Cocos2dxHelper.runOnGLThread(() -> {
            try {
                result[0] = argument == null ? found.invoke(null) : found.invoke(null, argument);
            } catch (Exception e) {
                error[0] = e;
            }
            done.countDown();
        });
        // The main looper is idled while waiting, so main-thread work the called method waits on
        // can still run instead of deadlocking.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (error[0] != null) {
            // Reflection errors, and the InvocationTargetException that wraps the method's own
            // exception, are rethrown on the test thread.
            throw error[0];
        }
        return result[0];
    }

    /** Lets the main thread and the engine thread run for the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs one round even for 0 ms. Each round idles the main looper, waits up to
        // a second for the engine thread to run a no-op, then sleeps 5 ms for other threads.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch glIdle = new CountDownLatch(1);
            Cocos2dxHelper.runOnGLThread(glIdle::countDown);
            glIdle.await(1, TimeUnit.SECONDS);
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to ten seconds for a script starting with the prefix; answers it, or null. */
    public static String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Scans every script so far, not just new ones, so an answer evaluated before the call
            // also matches.
            for (String script : evaluated()) {
                if (script.startsWith(prefix)) {
                    return script;
                }
            }
            settle(10);
        }
        return null;
    }
}
