/*
 * Checks TsUartScan end to end over a StandIn serial port, comparing answers with the values in
 * stubs/scanner/scanner.properties. One scanner object, opened once with network mode 0, is shared
 * by all tests, so tests that close, unplug, disable or rekey something put it back before they
 * finish. Data and state callbacks feed a queue and a list that the tests wait on, and frame
 * builds raw command frames for ts_scan_send.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TsUartScan against the scanner stand-in, joined as com.company.Main joins it. */
class TsUartScanTest {
    static final String PORT = "/dev/ttyUSB71";
    /**
     * Filled in by open from stubs/scanner/scanner.properties; the tests compare device answers
     * with its keys.
     */
    static final Properties device = new Properties();
    static final List<Byte> states = new CopyOnWriteArrayList<>();
    static final LinkedBlockingQueue<String> data = new LinkedBlockingQueue<>();
    static StandIn standIn;
    static TsUartScan scan;

    @BeforeAll
    static void open() throws Exception {
        try (FileReader r = new FileReader("stubs/scanner/scanner.properties")) {
            device.load(r);
        }
        standIn = new StandIn(PORT);
        scan = new TsUartScan();
        scan.ts_scan_get_data_fun_register(null, (p, buf, len) -> data.add(new String(buf, 0, len, StandardCharsets.UTF_8)) ? 0 : -1);
        scan.ts_scan_state_fun_register(null, (p, state) -> states.add(state) ? 0 : -1);
        // Network mode is set to 0 before init, the opposite of Rs485NetModeTest.
        scan.ts_scan_set_rs485_net_mode((byte) 0);
        scan.ts_scan_init();
        assertEquals(0, scan.ts_scan_uart_open(portName(), 115200));
    }

    static String portName() {
        // findPorts must list the bare name ttyUSB71, PORT without /dev/, and that bare name is
        // what open receives.
        List<String> ports = scan.ts_scan_uart_findPorts();
        assertTrue(ports.contains("ttyUSB71"), ports.toString());
        return "ttyUSB71";
    }

    @AfterAll
    static void close() throws Exception {
        scan.ts_scan_deinit();
        standIn.close();
    }

    static String text(byte[] buf, int len) {
        return new String(buf, 0, len, StandardCharsets.US_ASCII);
    }

    @Test
    void openReportsStateAndDeviceInformation() {
        byte[] buf = new byte[128];
        // Opening sets the UART state to 1 and reports state 1 through the state callback
        // registered in open.
        assertEquals(1, scan.ts_scan_get_uart_state());
        assertTrue(states.contains((byte) 1));
        assertEquals(device.getProperty("product.name"), text(buf, scan.ts_scan_get_product_name(buf, 128)));
        assertEquals(device.getProperty("product.id"), text(buf, scan.ts_scan_get_product_id(buf, 128)));
        assertEquals(device.getProperty("product.date"), text(buf, scan.ts_scan_get_product_date(buf, 128)));
        assertEquals(device.getProperty("custom.name"), text(buf, scan.ts_scan_get_custom_name(buf, 128)));
        assertEquals(device.getProperty("custom.id"), text(buf, scan.ts_scan_get_custom_id(buf, 128)));
        assertEquals(device.getProperty("custom.date"), text(buf, scan.ts_scan_get_custom_date(buf, 128)));
        assertEquals(device.getProperty("firmware.version"), text(buf, scan.ts_scan_get_firmware_version(buf, 128)));
        // The stand-in's hardware version is longer than the SDK keeps: its first 15 characters.
        assertEquals(device.getProperty("hardware.version").substring(0, 15), text(buf, scan.ts_scan_get_hardware_version(buf, 128)));
        // The complex serial number is the product name followed by the product id; a 4-byte
        // buffer is too small for it and yields -2.
        assertEquals(device.getProperty("product.name") + device.getProperty("product.id"),
                text(buf, scan.ts_scan_get_complex_sn(buf, 128)));
        assertEquals(-2, scan.ts_scan_get_complex_sn(buf, 4));
    }

    @Test
    void barcodeReadWhileDecodingReachesDataCallback() throws Exception {
        assertEquals(0, scan.ts_scan_decode_start());
        standIn.present("6901234567892");
        assertEquals("6901234567892", data.poll(10, TimeUnit.SECONDS));
        assertEquals(1, scan.ts_scan_decode_status_request());
        assertEquals(0, scan.ts_scan_decode_stop());
        assertEquals(0, scan.ts_scan_decode_status_request());
        // After decode_stop a presented code must not be delivered within one second.
        standIn.present("HELD-UNTIL-DECODING");
        assertEquals(null, data.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void customDataWrittenReadsBack() throws Exception {
        byte[] written = new byte[2048];
        for (int i = 0; i < written.length; i++) {
            // (byte) i runs 0 to 255 and repeats, eight times over 2048 bytes.
            written[i] = (byte) i;
        }
        byte[] read = new byte[2048];
        assertEquals(0, scan.ts_scan_custom_data_write(written, 2048));
        assertEquals(2048, scan.ts_scan_custom_data_read(read, 2048));
        assertArrayEquals(written, read);
    }

    @Test
    void pageOneSettingsReadBack() throws Exception {
        // Modes 0, 1 and 2 each read back; 3 is refused in ArgumentRulesTest.
        for (byte mode = 0; mode < 3; mode++) {
            assertEquals(0, scan.ts_scan_set_light_mode(mode, (byte) 0));
            assertEquals(mode, scan.ts_scan_get_light_mode());
        }
        assertEquals(0, scan.ts_scan_set_one_scan_time(50, (byte) 0));
        assertEquals(50, scan.ts_scan_get_one_scan_time());
        byte[] buf = new byte[64];
        assertEquals(0, scan.ts_scan_set_Prefix("AB".getBytes(), 2, (byte) 0));
        assertEquals("AB", text(buf, scan.ts_scan_get_Prefix(buf, 10)));
        assertEquals(0, scan.ts_scan_set_Suffix("QR".getBytes(), 2, (byte) 0));
        assertEquals("QR", text(buf, scan.ts_scan_get_Suffix(buf, 10)));
        // With a one-byte buffer the two-byte suffix yields 1, so this getter cuts the answer to
        // fit instead of returning -2 as get_complex_sn does.
        assertEquals(1, scan.ts_scan_get_Suffix(buf, 1));
    }

    @Test
    void beepVoiceAndDeviceAnswer() throws Exception {
        assertEquals(0, scan.ts_scan_beep_play((byte) 0));
        assertEquals(0, scan.ts_scan_beep_play((byte) 1));
        byte[] wav = Files.readAllBytes(Path.of("test_round.wav"));
        assertEquals(0, scan.ts_scan_play_voice(wav, wav.length));
        // Ten bytes that are not a WAV file are refused, while test_round.wav plays.
        assertEquals(-1, scan.ts_scan_play_voice("not a wave".getBytes(), 10));
        assertEquals(0, scan.ts_scan_get_device_state());
    }

    @Test
    void disabledScanningRefusesDecoding() throws Exception {
        // Decoding is refused while scanning is off and accepted once it is back on; it is stopped
        // again so no decoding carries into other tests.
        assertEquals(0, scan.ts_scan_sw((byte) 0));
        assertEquals(-1, scan.ts_scan_decode_start());
        assertEquals(0, scan.ts_scan_sw((byte) 1));
        assertEquals(0, scan.ts_scan_decode_start());
        assertEquals(0, scan.ts_scan_decode_stop());
    }

    @Test
    void initAndDeinitReleaseAndReload() throws Exception {
        // Deinit closes the port, giving UART state 0 and a last callback state of 0; the test
        // then inits and reopens because the other tests reuse scan.
        assertEquals(0, scan.ts_scan_deinit());
        assertEquals(0, scan.ts_scan_get_uart_state());
        assertEquals((byte) 0, states.get(states.size() - 1));
        assertEquals(0, scan.ts_scan_init());
        assertEquals(0, scan.ts_scan_uart_open(portName(), 115200));
        assertEquals(0, scan.ts_scan_get_device_state());
    }

    @Test
    void deviceUnpluggedWhileOpenIsOpenedAgain() throws Exception {
        // Stopping StandIn removes the port under the open scanner, so a query fails with -1;
        // after the restart the test opens the port itself before checking the device state.
        standIn.stop();
        assertEquals(-1, scan.ts_scan_get_light_mode());
        standIn.start();
        assertEquals(0, scan.ts_scan_uart_open(portName(), 115200));
        assertEquals(0, scan.ts_scan_get_device_state());
    }

    @Test
    void nfcBlockWriteReadAndCardKeys() throws Exception {
        byte[] group = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99, 0x00,
                (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};
        byte[] key1 = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        byte[] key2 = {-1, -1, -1, -1, -1, -1};
        byte[] bothKeys = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        byte[] buf = new byte[512];
        // Block 4 and key type 0 with the reader's key A set to key2, all 0xFF bytes, before
        // writing, so the block write and read-back succeed.
        assertEquals(0, scan.ts_scan_set_nfc_block_num((byte) 4, (byte) 0));
        assertEquals(0, scan.ts_scan_set_nfc_key_type((byte) 0, (byte) 0));
        assertEquals(0, scan.ts_scan_set_nfc_key_a(key2, 6, (byte) 0));
        assertEquals(0, scan.ts_scan_nfc_block_data_write(group, 16));
        assertEquals(16, scan.ts_scan_nfc_cmd_read_data((byte) 1, buf, 512));
        assertArrayEquals(group, Arrays.copyOf(buf, 16));
        // Read type 0 gives the 4-byte UID, formatted as eight uppercase hex digits to match
        // nfc.uid.
        assertEquals(4, scan.ts_scan_nfc_cmd_read_data((byte) 0, buf, 512));
        assertEquals(device.getProperty("nfc.uid"), String.format("%02X%02X%02X%02X", buf[0], buf[1], buf[2], buf[3]));
        // The card's key A becomes Key1: the reader's key A (Key2) no longer opens the block.
        assertEquals(0, scan.ts_scan_nfc_change_mf1_key((byte) 0, key1, 6));
        assertEquals(-1, scan.ts_scan_nfc_cmd_read_data((byte) 1, buf, 512));
        assertEquals(-1, scan.ts_scan_nfc_block_data_write(group, 16));
        assertEquals(0, scan.ts_scan_set_nfc_key_a(key1, 6, (byte) 0));
        assertEquals(16, scan.ts_scan_nfc_cmd_read_data((byte) 1, buf, 512));
        // Type 2 with twelve 0xFF bytes sets both card keys back, and the reader's key A returns
        // to key2, so card and reader match again for the other tests.
        assertEquals(0, scan.ts_scan_nfc_change_mf1_key((byte) 2, bothKeys, 12));
        assertEquals(0, scan.ts_scan_set_nfc_key_a(key2, 6, (byte) 0));
    }

    @Test
    void nfcSettingsReadBack() throws Exception {
        byte[] keyA = {1, 2, 3, 4, 5, 6};
        byte[] keyB = {7, 8, 9, 10, 11, 12};
        byte[] buf = new byte[6];
        assertEquals(0, scan.ts_scan_set_nfc_work_mode((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_nfc_work_mode());
        assertEquals(0, scan.ts_scan_set_nfc_id_format((byte) 3, (byte) 0));
        assertEquals(3, scan.ts_scan_get_nfc_id_format());
        assertEquals(0, scan.ts_scan_set_nfc_data_format((byte) 1, (byte) 1));
        assertEquals(1, scan.ts_scan_get_nfc_data_format());
        assertEquals(0, scan.ts_scan_set_nfc_block_num((byte) 9, (byte) 0));
        assertEquals(9, scan.ts_scan_get_nfc_block_num());
        assertEquals(0, scan.ts_scan_set_nfc_key_type((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_nfc_key_type());
        assertEquals(0, scan.ts_scan_set_nfc_en_write_ctrl((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_nfc_en_write_ctrl());
        assertEquals(-1, scan.ts_scan_get_nfc_key_b(buf, 6));      // never set: no value
        assertEquals(0, scan.ts_scan_set_nfc_key_b(keyB, 6, (byte) 0));
        assertEquals(6, scan.ts_scan_get_nfc_key_b(buf, 6));
        assertArrayEquals(keyB, buf);
        assertEquals(0, scan.ts_scan_set_nfc_key_a(keyA, 6, (byte) 0));
        assertEquals(6, scan.ts_scan_get_nfc_key_a(buf, 6));
        assertArrayEquals(keyA, buf);
        // Key type and reader key A go back to 0 and all 0xFF bytes.
        assertEquals(0, scan.ts_scan_set_nfc_key_type((byte) 0, (byte) 0));
        assertEquals(0, scan.ts_scan_set_nfc_key_a(new byte[]{-1, -1, -1, -1, -1, -1}, 6, (byte) 0));
    }

    @Test
    void triggerAndCommunicationModeReadBack() throws Exception {
        // Trigger modes 0 to 6 each read back; 7 is refused in ArgumentRulesTest.
        for (byte mode = 0; mode < 7; mode++) {
            assertEquals(0, scan.ts_scan_set_trigger_mode(mode, (byte) 0));
            assertEquals(mode, scan.ts_scan_get_trigger_mode());
        }
        assertEquals(0, scan.ts_scan_set_comm_mode((byte) 14, (byte) 1));
        assertEquals(14, scan.ts_scan_get_comm_mode());
    }

    /** A frame built by hand: standard frame, source 0x04, check bytes as the SDK makes them. */
    static byte[] frame(int op, int... data) {
        // Layout: length byte (4 plus the data count), op, source 0x04, a zero byte, the data,
        // then two check bytes that bring the 16-bit sum to zero. frame(0xC6, 0x00, 0xF2, 0x02,
        // 0x01) has length 8 and sum 8 + 198 + 4 + 0 + 242 + 2 + 1 = 455 = 0x01C7, so the check
        // bytes are 0xFE 0x39, since 0xFE39 + 0x01C7 = 0x10000.
        byte[] f = new byte[6 + data.length];
        f[0] = (byte) (4 + data.length);
        f[1] = (byte) op;
        f[2] = 0x04;
        int sum = (f[0] & 0xFF) + op + 4;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
            sum += data[i];
        }
        f[f.length - 2] = (byte) (-sum >> 8);
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    @Test
    void packetFormatSerialSettingsAndRawSend() throws Exception {
        assertEquals(0, scan.ts_scan_set_packet_format((byte) 0, (byte) 0));
        assertEquals(0, scan.ts_scan_get_packet_format());
        assertEquals(0, scan.ts_scan_set_packet_format((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_packet_format());
        assertEquals(0, scan.ts_scan_uart_set(115200, 8, 1, 0));
        byte[] raw = frame(0xC6, 0x00, 0xF2, 0x02, 0x01);
        // The hand-built frame goes out through ts_scan_send, and the test expects it to leave
        // light mode at 1.
        assertEquals(0, scan.ts_scan_send(raw, raw.length));
        assertEquals(1, scan.ts_scan_get_light_mode());
    }

    @Test
    void heartbeatsAreAnsweredAndCounted() throws Exception {
        // on and off differ only in their last data byte, 0x01 and 0x00.
        byte[] on = frame(0xC6, 0x00, 0xF2, 0xCD, 0x01);
        byte[] off = frame(0xC6, 0x00, 0xF2, 0xCD, 0x00);
        int before = scan.ts_scan_get_heartbeat_cnt();
        assertEquals(0, scan.ts_scan_send(on, on.length));
        // At least two heartbeats must be counted after on is sent; off is sent afterwards so
        // heartbeats do not keep arriving during other tests.
        StandIn.waitFor(() -> scan.ts_scan_get_heartbeat_cnt() >= before + 2, "two heartbeats");
        assertEquals(0, scan.ts_scan_send(off, off.length));
    }

    @Test
    void signatureCheckRefusesDecodingUntilItSucceeds() throws Exception {
        // Switched back off in finally, as in the HID test; meanwhile both decode_start and
        // decode_stop are refused.
        scan.ts_scan_set_en_sign(true);
        try {
            assertTrue(scan.ts_scan_get_en_sign());
            assertFalse(scan.ts_scan_get_sign_auth_is_succ());
            assertEquals(-1, scan.ts_scan_decode_start());
            assertEquals(-1, scan.ts_scan_decode_stop());
        } finally {
            scan.ts_scan_set_en_sign(false);
        }
    }
}
