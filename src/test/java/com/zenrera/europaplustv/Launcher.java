package com.zenrera.europaplustv;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the older UI under Robolectric from its launcher StartActivity:
 * mvn -q test-compile exec:java -Dexec.mainClass=com.zenrera.europaplustv.Launcher -Dscreenshot.path=target/older-ui.png
 */
public class Launcher {
    public static void main(String[] args) {
        // Running the class through JUnitCore applies its Robolectric runner and @Config, which a
        // plain main could not.
        Result result = new JUnitCore().run(AppMain.class);
        for (Failure failure : result.getFailures()) {
            // JUnitCore.run prints nothing by itself, so failures would otherwise go unseen.
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "older UI ran OK" : "older UI FAILED");
        // Robolectric keeps a non-daemon main thread alive; exec:java would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
