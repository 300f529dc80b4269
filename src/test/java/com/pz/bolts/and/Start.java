/*
 * Runs one Robolectric test from a plain main method: main starts JUnit on run and exits with
 * status 0 only when it passed. The run method replays a call file against a single AppActivity.
 * After each step it echoes any answer and the scripts evaluated since the last step. Scripts is
 * the link the two sides share: calls go through it, settle lets queued work run, and its
 * evaluated list is read in order using the printed index.
 */
package com.pz.bolts.and;

import android.provider.MediaStore;

import device.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the app: AppActivity under Robolectric, fed the script's calls from a file, one
 * "method argument" line each (the argument is the rest of the line, and may be absent). The
 * lines "pause", "resume" and "destroy" drive the activity, "wait MILLIS" lets work finish. Every
 * script the engine evaluates is printed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
    public static void main(String[] args) {
        // The run happens in Robolectric's own class loader: the file is handed on as a property.
        if (args.length > 0) {
            System.setProperty("calls", args[0]);
        }
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Number of entries of Scripts.evaluated() already echoed; it only grows, so each script is
     * printed once even though the whole list is read again after every line.
     */
    private int printed;

    private void print() {
        List<String> scripts = Scripts.evaluated();
        for (; printed < scripts.size(); printed++) {
            System.out.println(scripts.get(printed));
        }
    }

    @Test
    public void run() throws Exception {
        // The media store provider is registered before the activity is built, so any query the
        // activity makes during setup already finds it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        Scripts.settle(100);
        // Null when main got no argument or another runner started the test; then no line runs and
        // only the start-up scripts are printed at the end.
        String callsFile = System.getProperty("calls");
        List<String> lines = callsFile == null ? List.of()
                : Files.readAllLines(Paths.get(callsFile), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits at the first space only, so "load a b" gives method "load" and argument "a
            // b". A bare "wait" passes a null argument, and Long.parseLong then throws.
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String argument = space < 0 ? null : line.substring(space + 1);
            switch (method) {
                case "pause": app.pause(); break;
                case "resume": app.resume(); break;
                // Goes through pause and stop before destroy, so the lifecycle callbacks arrive in
                // their usual order.
                case "destroy": app.pause().stop().destroy(); break;
                case "wait": Scripts.settle(Long.parseLong(argument)); break;
                default:
                    // Every other word is a script call; only non-null answers are echoed,
                    // prefixed with "//" so they read as comments next to the scripts.
                    Object answer = Scripts.call(method, argument);
                    if (answer != null) {
                        System.out.println("// " + method + " -> " + answer);
                    }
            }
            // A short settle and a print after each line make the scripts a line started appear
            // right after it.
            Scripts.settle(200);
            print();
        }
        Scripts.settle(500);
        print();
    }
}
