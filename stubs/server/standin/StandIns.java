/*
 * Stand-in launcher for the servers the phone talks to (relay/login server, PC agent with its TCP
 * sub-server, update server). Settings: stubs/standins.properties (or -Dstandins.properties=FILE).
 * Host names come from stubs/hosts through -Djdk.net.hosts.file. Wire formats: shared PROTOCOL.md.
 * Also holds the little-endian / NUL-padded string helpers the other stand-ins share.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class StandIns {
    private static StandIns running;

    public final Properties props;
    public final PcAgent agent;
    public final RelayServer relay;
    public final UpdateServer update;

    private StandIns(Properties p) throws IOException {
        props = p;
        PcAgent a = null; RelayServer r = null; UpdateServer u = null;
        try {
            a = new PcAgent(p);
            r = new RelayServer(p, a);
            u = new UpdateServer(p);
        } catch (IOException e) {
            if (a != null) a.stop();
            if (r != null) r.stop();
            throw e;
        }
        agent = a; relay = r; update = u;
    }

    /** Loads the settings file (stubs/standins.properties relative to the working dir) and starts; returns the running set if already started. */
    public static synchronized StandIns start() throws IOException {
        if (running != null) return running;
        return start(load(new File(System.getProperty("standins.properties", "stubs/standins.properties"))));
    }

    /** Starts all three servers with these settings; returns the running set if already started (stop() it first to change settings). */
    public static synchronized StandIns start(Properties p) throws IOException {
        if (running != null) return running;
        running = new StandIns(p);
        System.out.println("[standins] relay udp " + running.relay.port + ", agent udp " + running.agent.udpPort
                + " tcp " + running.agent.tcpPort + ", update http " + running.update.port);
        return running;
    }

    /** Stops all servers and frees their ports. */
    public void stop() {
        relay.stop();
        agent.stop();
        update.stop();
        synchronized (StandIns.class) { if (running == this) running = null; }
    }

    /** Reads a properties file (UTF-8); a missing file gives empty settings (built-in defaults). */
    public static Properties load(File f) throws IOException {
        Properties p = new Properties();
        if (f.isFile()) {
            InputStream in = new FileInputStream(f);
            try { p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)); } finally { in.close(); }
        } else {
            System.out.println("[standins] no settings file " + f.getAbsolutePath() + ", using defaults");
        }
        return p;
    }

    // ---- wire helpers (all numbers little-endian, strings UTF-8 NUL-padded) ----
    static int le32(byte[] b, int o) {
        if (o + 4 > b.length) return 0;
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }

    static void le(byte[] b, int o, long v, int n) {
        for (int i = 0; i < n; i++) b[o + i] = (byte) (v >>> (8 * i));
    }

    /** String at o, up to max bytes or the first NUL or the end of b. */
    static String str(byte[] b, int o, int max) {
        int lim = Math.min(b.length, o + max), e = o;
        if (o >= lim) return "";
        while (e < lim && b[e] != 0) e++;
        return new String(b, o, e - o, StandardCharsets.UTF_8);
    }

    /** Puts s at o in a field of max bytes, keeping at least one NUL. */
    static void put(byte[] b, int o, String s, int max) {
        byte[] x = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(x, 0, b, o, Math.min(x.length, max - 1));
    }

    /** IPv4 address of host as a little-endian uint32 (bytes reversed): 127.0.0.1 -> 01 00 00 7F. */
    static byte[] ipLE(String host) throws IOException {
        byte[] a = InetAddress.getByName(host).getAddress();
        return new byte[]{a[3], a[2], a[1], a[0]};
    }

    static int num(Properties p, String k, int def) {
        return Integer.parseInt(p.getProperty(k, "" + def).trim());
    }
}
