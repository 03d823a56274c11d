/*
 * Drives both console programs as child processes against a StandIn scanner, typing menu choices
 * and waiting for each expected line. pageTwoAndVoice and decoding hold the steps both sessions
 * share; each test first gets its program connected, the serial one by choosing a listed port and
 * a baud rate, the HID one through SCANNER_PORT, and then runs both helpers. Because
 * ConsoleProgram.expect only searches text after its previous match, the expected lines must
 * appear in the order written.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** A user's session with each console program against the scanner stand-in: decoding, page 2 and voice. */
class ProgramSessionTest {
    /**
     * Walks page 2 of the menu: sets block number 5, answers a number prompt with "two" to get the
     * retry message, reads 16 bytes of 0x11 and a 4-byte UID, changes the card key with type 1 so
     * the next read fails, plays the voice, then quits and expects exit status 1.
     */
    static void pageTwoAndVoice(ConsoleProgram program) throws Exception {
        program.type("8");
        program.expect("3: NFC写扇区(BLOCK)数据");
        program.type("1");
        program.expect("8:改卡密钥");
        program.type("4");
        program.expect("块号");
        program.type("5");
        program.expect("set block num[5]: succ");
        program.type("3");
        program.type("two");
        program.expect("请输入数字");
        program.type("2");
        program.expect("set write group:2");
        program.type("2");
        program.type("1");
        program.expect("read data: 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11 0x11");
        program.type("2");
        program.type("0");
        program.expect("read data: 0x04 0xA1 0xB2 0xC3");
        program.type("1");
        program.type("8");
        program.type("4");
        program.expect("请输入更改密钥方式 1~3");
        program.type("1");
        program.type("8");
        program.type("1");
        program.expect("set change type[1]: succ");
        program.type("2");
        program.type("1");
        program.expect("ts_scan_nfc_cmd_read_data FAIL!!!");
        program.type("q");
        program.type("7");
        program.type("f");
        program.expect("ts_scan_play_voice succ");
        program.type("q");
        program.type("q");
        assertEquals(1, program.exitCode());
    }

    /** A barcode with bytes past 0x7F, read while decoding, is printed whole. */
    static void decoding(ConsoleProgram program, StandIn standIn, String start, String stop) throws Exception {
        program.type(start);
        program.expect("start\r\n");
        // CAFÉ-7 is six characters but seven UTF-8 bytes, since É takes two, so the printed len:7
        // shows the length is counted in bytes.
        standIn.present("CAFÉ-7");
        program.expect("len:7, buf:CAFÉ-7");
        program.type(stop);
        program.expect("stop\r\n");
    }

    @Test
    void serialProgramSession() throws Exception {
        try (StandIn standIn = new StandIn("/dev/ttyUSB73");
             ConsoleProgram main = new ConsoleProgram("com.company.Main", Map.of(), null)) {
            main.expect("q:退出");
            main.type("1");
            main.expect(":ttyUSB73");
            // The listing prints an index before each port name; find() must run before group(1),
            // and the captured index is what option 2 receives after the refused 99 and -1.
            Matcher port = Pattern.compile("(\\d+):ttyUSB73").matcher(main.printed());
            port.find();
            main.type("2");
            main.type("99");
            main.expect("输入的端口不正确");
            main.type("2");
            main.type("-1");
            main.expect("输入的端口不正确");
            main.type("2");
            main.type(port.group(1));
            main.type("115200");
            main.expect("product name:TS-SCAN-M1");
            main.expect("uart open ok");
            decoding(main, standIn, "5", "6");
            pageTwoAndVoice(main);
        }
    }

    @Test
    void hidProgramSession() throws Exception {
        try (StandIn standIn = new StandIn("/dev/ttyUSB74");
             ConsoleProgram demo = new ConsoleProgram("com.Demo.Tstest", Map.of("SCANNER_PORT", "/dev/ttyUSB74"), null)) {
            demo.expect("product name:TS-SCAN-M1");
            demo.expect("COMPLEX SN:");
            decoding(demo, standIn, "1", "2");
            pageTwoAndVoice(demo);
        }
    }
}
