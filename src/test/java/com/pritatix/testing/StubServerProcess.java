package com.pritatix.testing;

import java.io.File;
import java.net.Socket;

/** Starts the stub server (stubs/server) in its own process once, unless one already listens. */
public final class StubServerProcess {
    public static final int PORT = 8765;
    private static Process process;

    public static synchronized void ensureStarted() {
        if (listening()) return;
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "com.pritatix.stub.StubServer", String.valueOf(PORT)).inheritIO().start();
            // gone before this JVM is: the next test JVM must not find it still listening
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                process.destroy();
                try {
                    process.waitFor();
                } catch (InterruptedException ignored) {
                }
            }));
            long end = System.currentTimeMillis() + 30_000;
            while (!listening()) {
                if (System.currentTimeMillis() > end || !process.isAlive()) throw new IllegalStateException("stub server did not start");
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
