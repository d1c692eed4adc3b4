package com.zenrera.evropa;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the current UI under Robolectric against the backend stand-in (see {@link AppMain}):
 * mvn -q test-compile exec:java -Dexec.mainClass=com.zenrera.evropa.Launcher [-Dscreenshot.path=target/current-ui.png]
 * Exit code 0 when the first screen came up with its news.
 */
public class Launcher {
    public static void main(String[] args) {
        // Runs AppMain's single @Test outside any test runner plugin.
        Result result = new JUnitCore().run(AppMain.class);
        // The traces go to stderr; the summary line and exit code follow.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "app ran OK" : "app FAILED");
        // Robolectric keeps a non-daemon main thread alive; exec:java would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
