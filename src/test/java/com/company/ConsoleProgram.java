package com.company;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** One of the console programs run as its own process, typed at line by line as a user would. */
final class ConsoleProgram implements AutoCloseable {
    private final Process process;
    private final StringBuffer output = new StringBuffer();
    private int seen = 0;

    /** Runs in dir, or in the repository root where dir is null. */
    ConsoleProgram(String mainClass, Map<String, String> env, File dir) throws IOException {
        ProcessBuilder pb = new ProcessBuilder("java", "-Djna.library.path=" + System.getProperty("jna.library.path"),
                "-cp", System.getProperty("java.class.path"), mainClass).redirectErrorStream(true).directory(dir);
        pb.environment().putAll(env);
        process = pb.start();
        Thread reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    output.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                output.append(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    void type(String line) throws IOException {
        OutputStream in = process.getOutputStream();
        in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    /** Ends the program's input, as Ctrl-D does at a terminal. */
    void endInput() throws IOException {
        process.getOutputStream().close();
    }

    /** Waits until the program prints text after what earlier calls matched. */
    void expect(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int at;
        while ((at = output.indexOf(text, seen)) < 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" in:\n" + output.substring(seen));
            }
            Thread.sleep(50);
        }
        seen = at + text.length();
    }

    String printed() {
        return output.toString();
    }

    int exitCode() throws InterruptedException {
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            throw new AssertionError("still running:\n" + output);
        }
        return process.exitValue();
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
