package com.pritatix.start;

import com.pritatix.testing.StubServerProcess;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The README's start: the stub server, then the app under Robolectric (its host here): ChannelApplication,
 * WelcomeActivity and the screens it leads to, each printed as its visible texts and drawn to target/screens.
 */
public class Start {
    public static void main(String[] args) {
        StubServerProcess.ensureStarted();
        Result result = new JUnitCore().run(StartScreens.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
