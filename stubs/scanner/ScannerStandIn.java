// Stand-in for the barcode and NFC scanner module, not the device: it speaks the module's
// protocol, as TsUartScan and TsHidScan write and read it, on standard input and output.
// Run by start.sh behind a pseudo-terminal. Logs what it does on standard error.
// Usage: java ScannerStandIn.java SETTINGS BARCODE_FILE [PORT_LINK PTY]

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class ScannerStandIn {
    static final OutputStream out = new FileOutputStream(FileDescriptor.out);
    static final Properties cfg = new Properties();
    static final Map<Integer, Integer> params = new HashMap<>();
    static final Map<Integer, byte[]> longParams = new HashMap<>();
    static final Map<Integer, byte[]> blocks = new HashMap<>();
    static final byte[] NO_KEY = {-1, -1, -1, -1, -1, -1};
    static byte[] custom = new byte[0], cardKeyA = NO_KEY, cardKeyB = NO_KEY;
    static volatile boolean decoding = false, scanEnabled = true;
    static int address;
    static Path codes;
    static long codesRead = 0;

    public static void main(String[] args) throws Exception {
        try (Reader r = Files.newBufferedReader(Path.of(args[0]))) {
            cfg.load(r);
        }
        address = Integer.parseInt(cfg.getProperty("rs485.address"), 16);
        codes = Path.of(args[1]);
        if (args.length > 3) {
            Path port = Path.of(args[2]);
            Files.deleteIfExists(port);
            Files.createSymbolicLink(port, Path.of(args[3]).toRealPath());
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try { Files.deleteIfExists(port); } catch (IOException e) { }
            }));
        }
        start(ScannerStandIn::decodeLoop);
        start(ScannerStandIn::heartbeatLoop);
        log("ready");
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(FileDescriptor.in)));
        int b;
        while ((b = in.read()) >= 0) {
            byte[] frame;
            if (b == 0x00) {
                continue;                                       // wake-up byte
            } else if (b == 0xC0) {                             // RS-485 network frame
                byte[] head = {(byte) b, in.readByte(), in.readByte(), in.readByte(), in.readByte()};
                frame = join(head, in.readNBytes(u16(head, 3) - 4));
            } else if (b == 0xFF) {                             // extended frame
                byte[] head = {(byte) b, in.readByte(), in.readByte(), in.readByte()};
                frame = join(head, in.readNBytes(u16(head, 2) - 2));
            } else {                                            // standard frame
                frame = join(new byte[]{(byte) b}, in.readNBytes(b + 1));
            }
            if (b == 0xC0) {
                network(frame);
            } else {
                command(frame, false);
            }
        }
        System.exit(0);
    }

    static void network(byte[] f) throws IOException {
        int len = f.length - 1, addr = u16(f, 1);
        if (xor(f, len) != f[len]) {
            log("network frame: bad check byte");
        } else if (addr != address && addr != 0xFFFF) {
            log(String.format("network frame for %04x: not mine", addr));
        } else if (len > 7 && f[6] == 0x00) {
            command(Arrays.copyOfRange(f, 7, len), true);
        }
    }

    static void command(byte[] f, boolean net) throws IOException {
        boolean ext = (f[0] & 0xFF) == 0xFF;
        int len = ext ? u16(f, 2) : (f[0] & 0xFF), start = ext ? 7 : 4;
        if (f.length < len + 2 || len < start || u16(f, len) != checksum(f, len)) {
            log("frame: bad check bytes, no answer");
            return;
        }
        int op = f[1] & 0xFF;
        byte[] d = Arrays.copyOfRange(f, start, len);
        log(String.format("op %02X, %d data bytes%s", op, d.length, net ? " (network)" : ""));
        switch (op) {
            case 0xC6:
                for (int i = 1; i + 1 < d.length; ) {
                    int num = d[i++] & 0xFF;
                    if (num >= 0xF0 && num <= 0xF8) {
                        num = (num << 8) | (d[i++] & 0xFF);
                    }
                    if (i < d.length) {
                        params.put(num, d[i++] & 0xFF);
                    }
                }
                ack(net);
                break;
            case 0xA1:
                longParams.put(u16(d, 1), Arrays.copyOfRange(d, 3, d.length));
                ack(net);
                break;
            case 0xC7:
                if (d.length == 2 && u16(d, 0) == 0xF407) {
                    send(net, std(0xC6, join(new byte[1], productInfo())));
                } else {
                    int num = d.length == 2 ? u16(d, 0) : d[0] & 0xFF;
                    byte[] value = {(byte) (int) params.getOrDefault(num, 0)};
                    send(net, std(0xC6, join(join(new byte[1], d), value)));
                }
                break;
            case 0xA0:
                send(net, std(0xC6, join(join(new byte[1], d), longParams.getOrDefault(u16(d, 0), new byte[0]))));
                break;
            case 0xE4:
                if (scanEnabled) {
                    decoding = true;
                    ack(net);
                } else {
                    nak(net);
                }
                break;
            case 0xE5:
                decoding = false;
                ack(net);
                break;
            case 0xE9:
            case 0xEA:
                scanEnabled = op == 0xE9;
                ack(net);
                break;
            case 0x54:
                params.put(0x54, d.length > 0 ? d[0] & 0xFF : 0);
                ack(net);
                break;
            case 0xE6:
                ack(net);
                break;
            case 0x80:
                String head = new String(d, 0, Math.min(12, d.length), StandardCharsets.ISO_8859_1);
                if (head.startsWith("RIFF") && head.startsWith("WAVE", 8)) {
                    ack(net);
                } else {
                    nak(net);
                }
                break;
            case 0x97:
                custom = Arrays.copyOf(d, Math.min(d.length, 2048));
                ack(net);
                break;
            case 0x98:
                send(net, ext(0x97, custom));
                break;
            case 0xA3:
                send(net, std(0xA4, cfg.getProperty("firmware.version").getBytes(StandardCharsets.US_ASCII)));
                break;
            case 0xA9:
                send(net, std(0xA8, new byte[]{(byte) (decoding ? 1 : 0)}));
                break;
            case 0xA5:
                if (d.length > 0 && d[0] == 0) {
                    send(net, std(0xA6, hex(cfg.getProperty("nfc.uid"))));
                } else if (d.length > 0 && d[0] == 1 && keyMatches()) {
                    send(net, std(0xA6, blocks.getOrDefault(params.getOrDefault(0xF622, 0), new byte[16])));
                } else {
                    nak(net);
                }
                break;
            case 0xA7:
                if (d.length == 16 && keyMatches()) {
                    blocks.put(params.getOrDefault(0xF622, 0), d);
                    ack(net);
                } else {
                    nak(net);
                }
                break;
            case 0xAA:
                if (d.length > 0 && (d[0] == 0 || d[0] == 2)) {
                    cardKeyA = Arrays.copyOfRange(d, 1, 7);
                }
                if (d.length > 0 && (d[0] == 1 || d[0] == 2)) {
                    cardKeyB = Arrays.copyOfRange(d, d[0] == 1 ? 1 : 7, d[0] == 1 ? 7 : 13);
                }
                ack(net);
                break;
            case 0x90:
                String code = net ? nextCode() : null;
                if (code != null) {
                    log("sends barcode " + code + " as raw data");
                    write(wrap(0x01, join(new byte[1], code.getBytes(StandardCharsets.UTF_8))));
                } else {
                    ack(net);
                }
                break;
            case 0xD0:
            case 0xD1:
                break;
            default:
                nak(net);
        }
    }

    // The reader's key of the kind chosen by F6 23 must equal the card's key of that kind.
    static boolean keyMatches() {
        boolean keyB = params.getOrDefault(0xF623, 0) == 1;
        byte[] reader = longParams.getOrDefault(keyB ? 0xF802 : 0xF801, NO_KEY);
        return Arrays.equals(reader, keyB ? cardKeyB : cardKeyA);
    }

    static byte[] productInfo() {
        String[][] items = {{"Product Name:", "product.name"}, {"Product ID:", "product.id"},
                {"Product Date:", "product.date"}, {"Custom Name:", "custom.name"}, {"Custom ID:", "custom.id"},
                {"Custom Date:", "custom.date"}, {"Hardware version:", "hardware.version"},
                {"Firmware version:", "firmware.version"}};
        StringBuilder s = new StringBuilder();
        for (String[] item : items) {
            s.append(item[0]).append(cfg.getProperty(item[1], "")).append("\r\n");
        }
        return s.toString().getBytes(StandardCharsets.UTF_8);
    }

    // The next line of the barcode file not read yet, or null.
    static synchronized String nextCode() throws IOException {
        while (Files.size(codes) > codesRead) {
            byte[] rest;
            try (InputStream r = Files.newInputStream(codes)) {
                r.skipNBytes(codesRead);
                rest = r.readAllBytes();
            }
            int nl = indexOf(rest, (byte) '\n');
            if (nl < 0) {
                return null;
            }
            codesRead += nl + 1;
            String line = new String(rest, 0, nl, StandardCharsets.UTF_8).strip();
            if (!line.isEmpty()) {
                return line;
            }
        }
        return null;
    }

    static void decodeLoop() throws Exception {
        while (true) {
            String code;
            while (decoding && (code = nextCode()) != null) {
                log("decodes " + code);
                write(ext(0xF4, join(new byte[1], code.getBytes(StandardCharsets.UTF_8))));
            }
            Thread.sleep(100);
        }
    }

    static void heartbeatLoop() throws Exception {
        while (true) {
            int n = params.getOrDefault(0xF2CD, 0);
            Thread.sleep(n > 0 ? n * 1000L : 200);
            if (n > 0 && params.getOrDefault(0xF2CD, 0) > 0) {
                write(std(0x51, new byte[0]));
            }
        }
    }

    interface Task { void run() throws Exception; }

    static void start(Task task) {
        Thread t = new Thread(() -> {
            try { task.run(); } catch (Exception e) { log(e.toString()); }
        });
        t.setDaemon(true);
        t.start();
    }

    static void ack(boolean net) throws IOException { send(net, std(0xD0, new byte[0])); }

    static void nak(boolean net) throws IOException { send(net, std(0xD1, new byte[0])); }

    static void send(boolean net, byte[] frame) throws IOException { write(net ? wrap(0x00, frame) : frame); }

    static synchronized void write(byte[] b) throws IOException {
        out.write(b);
        out.flush();
    }

    static byte[] std(int op, byte[] d) {
        byte[] f = join(new byte[]{(byte) (4 + d.length), (byte) op, 0, 0}, d);
        return join(f, u16bytes(checksum(f, f.length)));
    }

    static byte[] ext(int op, byte[] d) {
        int len = 7 + d.length;
        byte[] f = join(new byte[]{(byte) 0xFF, (byte) op, (byte) (len >> 8), (byte) len, (byte) op, 0, 0}, d);
        return join(f, u16bytes(checksum(f, f.length)));
    }

    // An RS-485 network frame from this device's address.
    static byte[] wrap(int type, byte[] payload) {
        int len = 7 + payload.length;
        byte[] f = join(new byte[]{(byte) 0xC0, (byte) (address >> 8), (byte) address, (byte) (len >> 8),
                (byte) len, 0, (byte) type}, payload);
        return join(f, new byte[]{xor(f, f.length)});
    }

    static int checksum(byte[] f, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += f[i] & 0xFF;
        }
        return -sum & 0xFFFF;
    }

    static byte xor(byte[] f, int len) {
        byte x = 0;
        for (int i = 0; i < len; i++) {
            x ^= f[i];
        }
        return x;
    }

    static int u16(byte[] b, int i) { return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF); }

    static byte[] u16bytes(int v) { return new byte[]{(byte) (v >> 8), (byte) v}; }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static int indexOf(byte[] b, byte v) {
        for (int i = 0; i < b.length; i++) {
            if (b[i] == v) {
                return i;
            }
        }
        return -1;
    }

    static byte[] join(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static void log(String s) { System.err.println("[scanner stand-in] " + s); }
}
