/*
 * Runs the scanner start script as a child process on a given port, feeding it barcodes through a
 * temporary file and learning it is up from a temporary log. start and stop can be called again to
 * unplug and replug the device, and close stops it.
 */
package com.company;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The scanner stand-in, started by its own start script on a port of the test's own. */
final class StandIn implements AutoCloseable {
    final String port;
    final Path codes;
    private final Path log;
    private Process process;

    StandIn(String port) throws Exception {
        this.port = port;
        codes = Files.createTempFile("barcodes", ".txt");
        log = Files.createTempFile("stand-in", ".log");
        start();
    }

    void start() throws Exception {
        // The log is appended across restarts, so start counts the earlier ready lines first and
        // waits for one more plus the port path, instead of matching an old one.
        int ready = readyCount();
        process = new ProcessBuilder("bash", "stubs/scanner/start.sh", port, codes.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log.toFile())).start();
        waitFor(() -> readyCount() > ready && Files.exists(Path.of(port)), "the stand-in to start");
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        // Waits until the port path is gone so the caller sees the device removed.
        waitFor(() -> !Files.exists(Path.of(port)), "the port to go");
    }

    /** Holds a barcode in front of the scanner. */
    void present(String code) throws Exception {
        Files.writeString(codes, code + "\n", StandardOpenOption.APPEND);
    }

    private int readyCount() {
        try {
            // Counts occurrences of ready: "ready\nready" splits into three pieces, giving 2; the
            // -1 limit keeps a trailing empty piece so a final ready still counts.
            return Files.readString(log, StandardCharsets.ISO_8859_1).split("ready", -1).length - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    @Override
    public void close() throws Exception {
        stop();
    }
}
