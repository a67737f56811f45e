package com.torsavia.videotomp3;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (mvn -q test-compile exec:java): runs MainActivityTest, or the test classes
 * named in the arguments, in Robolectric; the app starts from SplashActivity and leaves a
 * screenshot of MainActivity as main-screen.png in the build dir (-Dbuild.dir, else target).
 */
public class RunApp {

    public static void main(String[] args) throws Exception {
        Class<?>[] classes = {MainActivityTest.class};
        if (args.length > 0) {
            classes = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                classes[i] = Class.forName(args[i]);
            }
        }
        Result result = JUnitCore.runClasses(classes);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.out.println(result.getRunCount() + " run, " + result.getFailureCount() + " failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
