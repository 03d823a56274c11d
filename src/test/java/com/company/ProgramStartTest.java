package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;

/** Both console programs start, show their menus and leave on q, with no device attached. */
class ProgramStartTest {
    @Test
    void serialProgramStartsAndQuits() throws Exception {
        try (ConsoleProgram main = new ConsoleProgram("com.company.Main", Map.of())) {
            main.expect("hello c++ hidpos scan demo");
            main.expect("scan dll ver:1.4.3 [0]");
            main.expect("set nor mode");
            main.expect("q:退出");
            main.type("4");
            main.expect("uart is close");
            main.type("q");
            assertEquals(1, main.exitCode());
        }
    }

    @Test
    void hidProgramStartsAndQuits() throws Exception {
        try (ConsoleProgram demo = new ConsoleProgram("com.Demo.Tstest", Map.of("SCANNER_PORT", "/dev/ttyUSB-none"))) {
            demo.expect("scan dll ver:1.4.4 [0]");
            demo.expect("q:退出");
            demo.type("q");
            assertEquals(1, demo.exitCode());
        }
    }
}
