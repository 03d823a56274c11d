/*
 * Starts each console program in an empty temporary folder with no device reachable, checks its
 * startup lines and menu, tries an option that needs test_round.wav, then closes standard input
 * and expects exit status 1.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both console programs start, show their menus and leave at the end of their input, with no
 * device attached, in a folder without test_round.wav.
 */
class ProgramStartTest {
    @Test
    void serialProgramStartsAndQuits(@TempDir Path dir) throws Exception {
        try (ConsoleProgram main = new ConsoleProgram("com.company.Main", Map.of(), dir.toFile())) {
            main.expect("hello c++ hidpos scan demo");
            main.expect("scan dll ver:1.4.3 [0]");
            main.expect("set nor mode");
            main.expect("q:退出");
            // Option 4 with no port opened only prints that the UART is closed.
            main.type("4");
            main.expect("uart is close");
            main.type("7");
            main.type("f");
            main.expect("音频文件不存在");
            main.endInput();
            assertEquals(1, main.exitCode());
        }
    }

    @Test
    void hidProgramStartsAndQuits(@TempDir Path dir) throws Exception {
        // SCANNER_PORT names a path that nothing creates, so the HID program finds no device.
        try (ConsoleProgram demo = new ConsoleProgram("com.Demo.Tstest", Map.of("SCANNER_PORT", "/dev/ttyUSB-none"), dir.toFile())) {
            demo.expect("scan dll ver:1.4.4 [0]");
            demo.expect("q:退出");
            demo.type("7");
            demo.type("f");
            demo.expect("音频文件不存在");
            demo.endInput();
            assertEquals(1, demo.exitCode());
        }
    }
}
