/*
 * Opens one TsUartScan in RS-485 network mode on its own StandIn port, with a data callback that
 * queues every delivered payload as a string. The tests fetch decode data by slave address and
 * check both the payload and how long a miss takes; the last one uses a fresh object left in
 * normal mode.
 */
package com.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TsUartScan in RS-485 network mode, set before ts_scan_init as Main's ucrnmode = 1 does. */
class Rs485NetModeTest {
    static final LinkedBlockingQueue<String> data = new LinkedBlockingQueue<>();
    static StandIn standIn;
    static TsUartScan scan;

    @BeforeAll
    static void open() throws Exception {
        standIn = new StandIn("/dev/ttyUSB75");
        scan = new TsUartScan();
        // The callback answers 0 once the UTF-8 string has been queued.
        scan.ts_scan_get_data_fun_register(null, (p, buf, len) -> data.add(new String(buf, 0, len, StandardCharsets.UTF_8)) ? 0 : -1);
        scan.ts_scan_set_rs485_net_mode((byte) 1);
        scan.ts_scan_init();
        assertEquals(0, scan.ts_scan_uart_open("ttyUSB75", 115200));
    }

    @AfterAll
    static void close() throws Exception {
        scan.ts_scan_deinit();
        standIn.close();
    }

    @Test
    void slaveHandsOverItsDecodeDataBehindItsAddress() throws Exception {
        standIn.present("RN-0001");
        assertEquals(0, scan.ts_scan_get_fixe_rn_add_decode_data(0xfe10));
        // The payload arrives prefixed by the address as four lowercase hex digits, 0xfe10 giving
        // fe10, and the second poll checks it is delivered only once.
        assertEquals("fe10RN-0001", data.poll(10, TimeUnit.SECONDS));
        assertEquals(null, data.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void addressNoDeviceHoldsFailsAfterTheWait() throws Exception {
        long start = System.currentTimeMillis();
        assertEquals(-1, scan.ts_scan_get_fixe_rn_add_decode_data(0x0012));
        // Nothing answers at 0x0012, so -1 comes back only after roughly two seconds.
        assertTrue(System.currentTimeMillis() - start >= 1900);
    }

    @Test
    void normalModeRefusesAtOnce() throws Exception {
        long start = System.currentTimeMillis();
        assertEquals(-1, new TsUartScan().ts_scan_get_fixe_rn_add_decode_data(0xfe10));
        assertTrue(System.currentTimeMillis() - start < 500);
    }
}
