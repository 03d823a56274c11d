/*
 * Checks TsHidScan end to end against a StandIn device reached through the port in SCANNER_PORT.
 * One scanner object and one StandIn are shared by all tests: attach opens them, the callbacks
 * record delivered barcodes, reported states and the product name seen at each state report, and
 * detach releases both. Tests that switch scanning or signing off restore it before finishing so
 * later tests can still decode.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * TsHidScan against the scanner stand-in through the hidapi stand-in (SCANNER_PORT, set by the
 * build), joined as com.Demo.Tstest joins it.
 */
class TsHidScanTest {
    /**
     * Written inside the state callback while tests poll them; names holds the product name the
     * SDK returned at the moment of each state report.
     */
    static final List<Byte> states = new CopyOnWriteArrayList<>();
    static final List<String> names = new CopyOnWriteArrayList<>();
    static final LinkedBlockingQueue<String> data = new LinkedBlockingQueue<>();
    static StandIn standIn;
    static TsHidScan scan;

    @BeforeAll
    static void attach() throws Exception {
        standIn = new StandIn(System.getenv("SCANNER_PORT"));
        scan = new TsHidScan();
        // The callback turns each payload into a UTF-8 string and answers 0 once it is queued.
        scan.ts_scan_get_data_fun_register(null, (p, buf, len) -> data.add(new String(buf, 0, len, StandardCharsets.UTF_8)) ? 0 : -1);
        scan.ts_scan_init();
        // With no state callback registered the device is opened all the same: when it attaches,
        // and when the SDK is released and loaded again while it stays attached.
        StandIn.waitFor(() -> scan.ts_scan_get_product_name(new byte[128], 128) > 0, "the device to open");
        // Both calls must return 0, and the device state query must answer 0 right after the
        // reload, without waiting.
        assertEquals(0, scan.ts_scan_deinit());
        assertEquals(0, scan.ts_scan_init());
        assertEquals(0, scan.ts_scan_get_device_state());
        // Registered after the reload, so states holds only reports that arrive during the tests;
        // reading the product name inside the callback shows whether the device is already open
        // when state 1 arrives.
        scan.ts_scan_state_fun_register(null, (p, state) -> {
            byte[] buf = new byte[128];
            int len = scan.ts_scan_get_product_name(buf, 128);
            names.add(len < 0 ? "" : new String(buf, 0, len, StandardCharsets.US_ASCII));
            return states.add(state) ? 0 : -1;
        });
    }

    @AfterAll
    static void detach() throws Exception {
        scan.ts_scan_deinit();
        standIn.close();
    }

    @Test
    void deviceIsOpenedWhenAttachedAndReportedWhenDetached() throws Exception {
        byte[] buf = new byte[128];
        assertEquals("HW1.2-2026-08-R", new String(buf, 0, scan.ts_scan_get_hardware_version(buf, 128), StandardCharsets.US_ASCII));
        // Stopping StandIn unplugs the device, expected as state 0; restarting it must end with
        // state 1 and the product name already readable from within the callback.
        standIn.stop();
        StandIn.waitFor(() -> states.contains((byte) 0), "state 0");
        standIn.start();
        StandIn.waitFor(() -> states.get(states.size() - 1) == 1, "state 1");
        assertEquals("TS-SCAN-M1", names.get(names.size() - 1));
        assertEquals(0, scan.ts_scan_get_device_state());
    }

    @Test
    void barcodeReadWhileDecodingReachesDataCallback() throws Exception {
        assertEquals(0, scan.ts_scan_decode_start());
        standIn.present("HID-0042");
        assertEquals("HID-0042", data.poll(10, TimeUnit.SECONDS));
        assertEquals(1, scan.ts_scan_decode_status_request());
        assertEquals(0, scan.ts_scan_decode_stop());
        assertEquals(0, scan.ts_scan_decode_status_request());
    }

    @Test
    void keyboardOutputSwitches() throws Exception {
        assertEquals(0, scan.ts_scan_kbw_enable((byte) 0));
        assertEquals(0, scan.ts_scan_kbw_enable((byte) 1));
    }

    @Test
    void customDataOverManyReportsReadsBack() throws Exception {
        // (byte) (i * 7) gives 0, 7, 14 up to 252, then 259 wraps to 3, so the pattern repeats
        // every 256 bytes across the 2048.
        byte[] written = new byte[2048];
        for (int i = 0; i < written.length; i++) {
            written[i] = (byte) (i * 7);
        }
        byte[] read = new byte[2048];
        assertEquals(0, scan.ts_scan_custom_data_write(written, 2048));
        assertEquals(2048, scan.ts_scan_custom_data_read(read, 2048));
        assertArrayEquals(written, read);
    }

    @Test
    void pageOneSettingsAndAnswers() throws Exception {
        assertEquals(0, scan.ts_scan_set_light_mode((byte) 2, (byte) 0));
        assertEquals(2, scan.ts_scan_get_light_mode());
        assertEquals(0, scan.ts_scan_set_one_scan_time(30, (byte) 0));
        assertEquals(30, scan.ts_scan_get_one_scan_time());
        byte[] buf = new byte[64];
        assertEquals(0, scan.ts_scan_set_Prefix("PRE".getBytes(), 3, (byte) 0));
        // The read-back buffer length is 10, more than the three prefix bytes, and the returned
        // count bounds the string.
        assertEquals("PRE", new String(buf, 0, scan.ts_scan_get_Prefix(buf, 10), StandardCharsets.US_ASCII));
        assertEquals(0, scan.ts_scan_set_Suffix("S".getBytes(), 1, (byte) 0));
        assertEquals("S", new String(buf, 0, scan.ts_scan_get_Suffix(buf, 10), StandardCharsets.US_ASCII));
        assertEquals(0, scan.ts_scan_beep_play((byte) 1));
        byte[] wav = Files.readAllBytes(Path.of("test_round.wav"));
        assertEquals(0, scan.ts_scan_play_voice(wav, wav.length));
        // A hundred zero bytes are refused, while the bytes of test_round.wav are accepted.
        assertEquals(-1, scan.ts_scan_play_voice(new byte[100], 100));
        // With scanning switched off decode_start is refused; scanning is switched back on before
        // the test ends.
        assertEquals(0, scan.ts_scan_sw((byte) 0));
        assertEquals(-1, scan.ts_scan_decode_start());
        assertEquals(0, scan.ts_scan_sw((byte) 1));
    }

    @Test
    void nfcBlockWriteReadAndSettings() throws Exception {
        byte[] group = new byte[16];
        Arrays.fill(group, (byte) 0x99);
        byte[] key1 = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        byte[] buf = new byte[512];
        assertEquals(0, scan.ts_scan_set_nfc_block_num((byte) 2, (byte) 0));
        assertEquals(2, scan.ts_scan_get_nfc_block_num());
        assertEquals(0, scan.ts_scan_set_nfc_key_type((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_nfc_key_type());
        assertEquals(0, scan.ts_scan_nfc_block_data_write(group, 16));
        assertEquals(16, scan.ts_scan_nfc_cmd_read_data((byte) 1, buf, 512));
        assertArrayEquals(group, Arrays.copyOf(buf, 16));
        // Changing the card key with type 1 makes reads fail until the reader's key B is set to
        // the same six bytes.
        assertEquals(0, scan.ts_scan_nfc_change_mf1_key((byte) 1, key1, 6));
        assertEquals(-1, scan.ts_scan_nfc_cmd_read_data((byte) 1, buf, 512));
        assertEquals(0, scan.ts_scan_set_nfc_key_b(key1, 6, (byte) 0));
        assertEquals(6, scan.ts_scan_get_nfc_key_b(buf, 6));
        assertEquals(16, scan.ts_scan_nfc_cmd_read_data((byte) 1, buf, 512));
        assertEquals(0, scan.ts_scan_set_nfc_key_a(key1, 6, (byte) 0));
        assertEquals(6, scan.ts_scan_get_nfc_key_a(buf, 6));
        assertEquals(0, scan.ts_scan_set_nfc_work_mode((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_nfc_work_mode());
        assertEquals(0, scan.ts_scan_set_nfc_id_format((byte) 4, (byte) 0));
        assertEquals(4, scan.ts_scan_get_nfc_id_format());
        assertEquals(0, scan.ts_scan_set_nfc_data_format((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_nfc_data_format());
        assertEquals(0, scan.ts_scan_set_nfc_en_write_ctrl((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_nfc_en_write_ctrl());
        // Read type 0 answers with 4 bytes, as the UID read in the serial test does.
        assertEquals(4, scan.ts_scan_nfc_cmd_read_data((byte) 0, buf, 512));
    }

    @Test
    void triggerAndCommunicationModeReadBack() throws Exception {
        assertEquals(0, scan.ts_scan_set_trigger_mode((byte) 3, (byte) 0));
        assertEquals(3, scan.ts_scan_get_trigger_mode());
        assertEquals(0, scan.ts_scan_set_comm_mode((byte) 1, (byte) 0));
        assertEquals(1, scan.ts_scan_get_comm_mode());
    }

    @Test
    void heartbeatsSwitchedOnByTheLinkAreCounted() throws Exception {
        int before = scan.ts_scan_get_heartbeat_cnt();
        // Nothing is sent here: the count must rise on its own within StandIn.waitFor's 30
        // seconds.
        StandIn.waitFor(() -> scan.ts_scan_get_heartbeat_cnt() > before, "a heartbeat");
    }

    @Test
    void signatureCheckRefusesDecodingUntilItSucceeds() throws Exception {
        // Switched back off in finally so a failed assertion cannot leave decoding refused for the
        // other tests.
        scan.ts_scan_set_en_sign(true);
        try {
            assertFalse(scan.ts_scan_get_sign_auth_is_succ());
            assertEquals(-1, scan.ts_scan_decode_start());
        } finally {
            scan.ts_scan_set_en_sign(false);
        }
    }
}
