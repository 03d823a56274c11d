/*
 * Calls setters of both scanner classes on fresh objects that are never initialised or opened,
 * with values just outside the ranges the device tests accept, and expects -1 from each.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The argument rules that both SDK classes apply before anything is sent to the device. */
class ArgumentRulesTest {
    /**
     * Sized to six and twelve bytes, the two lengths the key-change calls below are given.
     */
    private final byte[] key6 = new byte[6];
    private final byte[] key12 = new byte[12];

    @Test
    void uartRefusesOutOfRangeArguments() throws Exception {
        TsUartScan scan = new TsUartScan();
        // Both 4 and 256 are refused, bracketing the 30 and 50 that the device tests set and read
        // back.
        assertEquals(-1, scan.ts_scan_set_one_scan_time(4, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_one_scan_time(256, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_Prefix(new byte[0], 0, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_Prefix(new byte[11], 11, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_Suffix(new byte[11], 11, (byte) 0));
        // A 15-byte block write is refused; the device tests write exactly 16 bytes.
        assertEquals(-1, scan.ts_scan_nfc_block_data_write(new byte[15], 15));
        assertEquals(-1, scan.ts_scan_set_nfc_key_a(new byte[5], 5, (byte) 0));
        // Key type 0 is refused with 12 bytes and types 2 and 3 with 6, while the serial device
        // test accepts type 0 with 6 bytes and type 2 with 12.
        assertEquals(-1, scan.ts_scan_nfc_change_mf1_key((byte) 0, key12, 12));
        assertEquals(-1, scan.ts_scan_nfc_change_mf1_key((byte) 2, key6, 6));
        assertEquals(-1, scan.ts_scan_nfc_change_mf1_key((byte) 3, key6, 6));
        // Each value is one past the highest mode the serial device test reads back: light 0 to 2,
        // trigger 0 to 6, communication up to 14.
        assertEquals(-1, scan.ts_scan_set_light_mode((byte) 3, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_trigger_mode((byte) 7, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_comm_mode((byte) 15, (byte) 0));
        assertEquals(-1, scan.ts_scan_uart_set(9600, 8, 1, 0));
    }

    @Test
    void hidRefusesOutOfRangeArguments() throws Exception {
        TsHidScan scan = new TsHidScan();
        assertEquals(-1, scan.ts_scan_set_one_scan_time(4, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_one_scan_time(256, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_Prefix(new byte[0], 0, (byte) 0));
        assertEquals(-1, scan.ts_scan_set_Prefix(new byte[11], 11, (byte) 0));
        // On the HID side the refused block length is 17, one past the 16 bytes its device test
        // writes.
        assertEquals(-1, scan.ts_scan_nfc_block_data_write(new byte[17], 17));
        assertEquals(-1, scan.ts_scan_nfc_change_mf1_key((byte) 1, key12, 12));
        assertEquals(-1, scan.ts_scan_nfc_change_mf1_key((byte) 2, key6, 6));
        assertEquals(-1, scan.ts_scan_nfc_change_mf1_key((byte) 3, key6, 6));
    }
}
