/*
 * Stand-in for the PC agent (the program on the PC the phone logs into) and for the relay's TCP
 * sub-server, which here speaks the PC's TCP dialect itself. UDP on agent.udpPort, TCP on
 * agent.tcpPort; formats as in the shared PROTOCOL.md (sections 2, 3, 4b, 6, 7).
 *
 * Paths (look 5, file request 9, set upload path 30) are relative to the share folder with '/'
 * separators; "" or "/" is the share itself, a leading '/' and '\' separators are accepted, and an
 * absolute path inside the share works too. Nothing outside the share is listed or served (the
 * upload path may be set to any existing folder, share-relative first, then absolute).
 *
 * Look replies: one 264-byte 5 per entry (subtype 1 folder, 2 file; folders first, by name), then
 * subtype 3 (end). An empty (or missing) folder gets only the end item: the phone's receivers
 * ignore every subtype but 1/2/3/5, so the empty-folder toast (MainHandler case 4) can only come
 * from the file screen seeing "end (uiHandler 14) with no items"; an end is also what stops the
 * 8 s look timeout (115). A missing file for a 9 gets no answer (the phone times out with 112).
 *
 * Test controls: silent (no answers to commands, looks, downloads, uploads; hellos, heartbeats and
 * the TCP 109 login still answered), ignoreHello (no 4 to a hello, as behind an unpunchable NAT),
 * mute (no answers at all), refuse (the TCP 109 login refused), kick() (UDP 8 to the last phone address), dropTcp(); log holds the
 * recorded events ("shutdown 5", "restart 0", "lock 5", "pcinfo", "getpath P", "setpath P ok|fail",
 * "pcpw ok|fail", "download REL SIZE", "download-end NAME", "upload-done NAME SIZE", ...).
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import static standin.StandIns.*;

public class PcAgent {
    public final int udpPort, tcpPort;
    /** Address advertised by the relay for the agent (agent.host). */
    public final String host;
    public volatile boolean silent, ignoreHello, mute, refuse;
    public final File share;
    public volatile File uploadDir;
    public volatile String password;
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** uuids the relay handed out (accepted by the TCP 109 login). */
    public final Set<String> uuids = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public volatile SocketAddress lastPhone;

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final List<Socket> conns = Collections.synchronizedList(new ArrayList<Socket>());
    private final Map<String, File> downloads = new ConcurrentHashMap<String, File>();
    private volatile File lastDownload;
    private final Map<String, Up> uploads = new ConcurrentHashMap<String, Up>();

    interface Out { void send(byte[] m) throws IOException; }

    static class Up { int total, lastId = -1, lastLen = -1; long lastCrc; BitSet got = new BitSet(); boolean done; }

    public PcAgent(Properties p) throws IOException {
        udpPort = num(p, "agent.udpPort", 7070);
        tcpPort = num(p, "agent.tcpPort", 7071);
        host = p.getProperty("agent.host", "127.0.0.1").trim();
        ignoreHello = Boolean.parseBoolean(p.getProperty("agent.ignoreHello", "false").trim());
        share = new File(p.getProperty("agent.share", "stubs/pc/share")).getAbsoluteFile();
        uploadDir = new File(p.getProperty("agent.uploadPath", "stubs/pc/upload")).getAbsoluteFile();
        password = p.getProperty("agent.password", "pcpass");
        share.mkdirs();
        uploadDir.mkdirs();
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(udpPort));
        try {
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(tcpPort));
        } catch (IOException e) { udp.close(); throw e; }
        daemon("agent-udp", new Runnable() { public void run() { udpLoop(); } });
        daemon("agent-tcp", new Runnable() { public void run() { acceptLoop(); } });
    }

    public void addUuid(String u) { uuids.add(u); }

    /** Sends the UDP forced disconnect 8 to the last phone address; false if none known. */
    public boolean kick() throws IOException {
        SocketAddress a = lastPhone;
        if (a == null) return false;
        udp.send(new DatagramPacket(new byte[]{8, 0, 0, 0}, 4, a));
        say("-> 8 (kick) to " + a);
        log.add("kick");
        return true;
    }

    /** Closes every TCP connection (TCP has no kick message). */
    public void dropTcp() {
        synchronized (conns) { for (Socket s : conns) close(s); conns.clear(); }
    }

    public void stop() {
        udp.close();
        try { tcp.close(); } catch (IOException ignored) { }
        dropTcp();
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(Socket s) { try { s.close(); } catch (IOException ignored) { } }

    private static void say(String s) { System.out.println("[agent] " + s); }

    // ---------------- UDP ----------------
    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            final DatagramPacket dp = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(dp);
                final SocketAddress from = dp.getSocketAddress();
                lastPhone = from;
                byte[] b = Arrays.copyOf(dp.getData(), dp.getLength());
                if (b.length == 0) continue;
                say("<- udp " + (b[0] & 0xFF) + " (" + b.length + " B) from " + from);
                handle(b, false, "udp " + from, new Out() {
                    public void send(byte[] m) throws IOException {
                        udp.send(new DatagramPacket(m, m.length, from));
                    }
                });
            } catch (Exception e) {
                if (!udp.isClosed()) say("udp error " + e);
            }
        }
    }

    // ---------------- TCP ----------------
    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Socket s = tcp.accept();
                conns.add(s);
                daemon("agent-tcp-conn", new Runnable() { public void run() { serve(s); } });
            } catch (IOException e) {
                if (!tcp.isClosed()) say("accept error " + e);
            }
        }
    }

    /** Body size after the 4-byte header for each phone TCP message (PROTOCOL.md section 3); 30 is read specially. */
    private static int body(int t) {
        switch (t) {
            case 5: case 9: case 12: return 256;
            case 13: case 25: return 4;
            case 31: return 100;
            case 71: return 260;
            case 79: return 1296;
            default: return 0;
        }
    }

    private void serve(Socket s) {
        String peer = "tcp " + s.getRemoteSocketAddress();
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            final OutputStream os = s.getOutputStream();
            Out out = new Out() {
                public void send(byte[] m) throws IOException { synchronized (os) { os.write(m); os.flush(); } }
            };
            byte[] h = new byte[40];
            in.readFully(h);
            String uuid = str(h, 8, 32);
            boolean ok = (h[0] & 0xFF) == 109 && uuids.contains(uuid) && !refuse;
            say("<- tcp 109 uuid " + uuid + (ok ? " ok" : " unknown") + " from " + peer);
            if (!mute) {
                out.send(new byte[]{110, 0, 0, 0, (byte) (ok ? 0 : 1), 0, 0, 0});
                say("-> tcp 110 st " + (ok ? 0 : 1));
            }
            if (!ok) { close(s); return; }
            byte[] hd = new byte[4];
            while (true) {
                in.readFully(hd);
                int t = hd[0] & 0xFF;
                byte[] m;
                if (t == 30) {                      // no length: take what one read returns
                    byte[] x = new byte[1024];
                    s.setSoTimeout(500);
                    int n;
                    try { n = in.read(x); } catch (SocketTimeoutException e) { n = 0; }
                    s.setSoTimeout(0);
                    if (n < 0) break;
                    m = new byte[4 + n];
                    System.arraycopy(x, 0, m, 4, n);
                } else {
                    m = new byte[4 + body(t)];
                    in.readFully(m, 4, m.length - 4);
                }
                System.arraycopy(hd, 0, m, 0, 4);
                say("<- tcp " + t + " (" + m.length + " B)");
                handle(m, true, peer, out);
            }
        } catch (IOException e) {
            say("tcp closed " + peer + " (" + e.getClass().getSimpleName() + ")");
        } finally {
            conns.remove(s);
            close(s);
        }
    }

    // ---------------- both transports ----------------
    private void handle(byte[] b, boolean tcp, String peer, Out out) throws IOException {
        int t = b[0] & 0xFF;
        String tr = tcp ? "tcp " : "udp ";
        if (mute) { say("muted, no answer to " + t); return; }
        if (t == 3) {
            if (ignoreHello) { say("hello ignored"); return; }
            reply(out, tr, new byte[]{4, 0, 0, 0});
            return;
        }
        if (t == 4) return;                          // the phone's acks
        if (t == 7) { reply(out, tr, tcp ? new byte[]{7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0} : new byte[]{7, 0, 0, 0}); return; }
        if (silent) { say("silent, no answer to " + t); return; }
        switch (t) {
            case 5: look(str(b, 4, 256), out, tr); break;
            case 9: fileRequest(str(b, 4, 256), peer, out, tr); break;
            case 71: block(b, peer, out, tr); break;
            case 12: log.add("download-end " + str(b, 4, b.length - 4)); break;
            case 79: upload(b, peer, out, tr); break;
            case 13: case 25: case 27: {
                int delay = le32(b, 4);
                log.add((t == 13 ? "shutdown " : t == 25 ? "restart " : "lock ") + delay);
                reply(out, tr, new byte[]{(byte) (t == 13 ? 74 : t == 25 ? 75 : 85), 0, 0, 0});
                break;
            }
            case 26: {
                byte[] r = new byte[516];
                r[0] = 88;
                put(r, 4, pcInfo(), 500);
                log.add("pcinfo");
                reply(out, tr, r);
                break;
            }
            case 29: {
                String p = uploadDir.getPath();
                byte[] r = new byte[tcp ? 260 : 516];
                r[0] = 87;
                put(r, 4, p, r.length - 4);
                log.add("getpath " + p);
                reply(out, tr, r);
                break;
            }
            case 30: {
                String p = str(b, 4, b.length - 4);
                File d = p.length() == 0 ? null : resolve(p);
                if (d == null || !d.isDirectory()) d = new File(p).isAbsolute() ? new File(p) : null;
                boolean ok = d != null && d.isDirectory();
                if (ok) uploadDir = d.getAbsoluteFile();
                log.add("setpath " + p + (ok ? " ok" : " fail"));
                if (ok) reply(out, tr, new byte[]{86, 0, 0, 0});
                else if (!tcp) reply(out, tr, new byte[]{(byte) 0xE0, 0, 0, 0});
                break;
            }
            case 31: {
                String nw = str(b, 4, 50), old = str(b, 54, 50);
                boolean ok = old.equals(password) && nw.length() > 0;
                if (ok) password = nw;
                log.add("pcpw " + (ok ? "ok" : "fail"));
                reply(out, tr, new byte[]{(byte) (ok ? 89 : 40), 0, 0, 0});
                break;
            }
            default: say("ignored " + tr + t);
        }
    }

    private static void reply(Out out, String tr, byte[] m) throws IOException {
        out.send(m);
        say("-> " + tr + (m[0] & 0xFF) + " (" + m.length + " B)");
    }

    /** Share-relative path to a file inside the share, or null. */
    File resolve(String p) throws IOException {
        String s = p.replace('\\', '/').trim();
        File f = new File(s);
        if (!(f.isAbsolute() && inside(f))) {
            while (s.startsWith("/")) s = s.substring(1);
            f = s.length() == 0 ? share : new File(share, s);
        }
        return inside(f) ? f.getCanonicalFile() : null;
    }

    private boolean inside(File f) throws IOException {
        String root = share.getCanonicalPath(), c = f.getCanonicalPath();
        return c.equals(root) || c.startsWith(root + File.separator);
    }

    private void look(String path, Out out, String tr) throws IOException {
        File d = resolve(path);
        File[] list = d != null && d.isDirectory() ? d.listFiles() : null;
        List<File> dirs = new ArrayList<File>(), files = new ArrayList<File>();
        if (list != null) for (File f : list) (f.isDirectory() ? dirs : files).add(f);
        int n = 0;
        for (List<File> group : Arrays.asList(dirs, files)) {
            Collections.sort(group);
            for (File f : group) {
                if (f.getName().getBytes(StandardCharsets.UTF_8).length > 255) continue;
                out.send(item(group == dirs ? 1 : 2, f.getName()));
                if (++n % 32 == 0) sleep(2);
            }
        }
        out.send(item(3, ""));
        say("-> " + tr + "5 x " + n + " + end for '" + path + "'" + (list == null ? " (no such folder)" : ""));
    }

    private static byte[] item(int sub, String name) {
        byte[] r = new byte[264];
        r[0] = 5;
        r[4] = (byte) sub;
        put(r, 8, name, 256);
        return r;
    }

    private static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException ignored) { } }

    private void fileRequest(String name, String peer, Out out, String tr) throws IOException {
        File f = resolve(name);
        if (f == null || !f.isFile()) { log.add("download-missing " + name); say("no file '" + name + "', no answer"); return; }
        downloads.put(peer, f);
        lastDownload = f;
        long size = f.length();
        byte[] r = new byte[272];
        r[0] = 9;
        le(r, 4, (size + 1023) / 1024, 4);
        le(r, 8, size, 8);
        put(r, 16, f.getName(), 256);
        log.add("download " + name + " " + size);
        reply(out, tr, r);
    }

    private void block(byte[] b, String peer, Out out, String tr) throws IOException {
        int id = le32(b, 4);
        File f = downloads.get(peer);
        if (f == null) { f = resolve(str(b, 8, 256)); if (f == null || !f.isFile()) f = lastDownload; }
        if (f == null) { say("block " + id + " without a download"); return; }
        long size = f.length(), off = (long) id * 1024;
        if (id < 0 || off >= size) { say("block " + id + " out of range"); return; }
        int len = (int) Math.min(1024, size - off);
        byte[] r = new byte[1296];
        r[0] = 71;
        le(r, 4, id + 1, 4);
        le(r, 8, len, 4);
        put(r, 12, f.getName(), 256);
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try { raf.seek(off); raf.readFully(r, 268, len); } finally { raf.close(); }
        int cs = 0;
        for (int i = 0; i < 1292; i++) cs += r[i];
        cs &= 0xFF;
        r[1292] = (byte) cs;
        if (cs >= 0x80) r[1293] = r[1294] = r[1295] = (byte) 0xFF;
        out.send(r);
        say("-> " + tr + "71 id " + (id + 1) + " len " + len);
    }

    private void upload(byte[] b, String peer, Out out, String tr) throws IOException {
        if (b.length < 1300) { say("short 79 (" + b.length + " B)"); return; }
        int cs = 0;
        for (int i = 0; i < 1296; i++) cs += b[i];
        if ((cs & 0xFF) != (b[1296] & 0xFF)) { say("79 bad checksum, no ack"); return; }
        int id = le32(b, 4), total = Math.max(1, le32(b, 8)), len = Math.max(0, le32(b, 12));
        if (id < 0 || len > 1024) { say("79 bad id/len"); return; }
        String name = str(b, 16, 256).replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.length() == 0 || name.equals("..") || name.equals(".")) name = "upload.bin";
        File f = new File(uploadDir, name);
        CRC32 crc = new CRC32();
        crc.update(b, 12, 4 + 256 + 1024);
        String key = peer + "|" + name;
        boolean write;
        synchronized (uploads) {
            Up u = uploads.get(key);
            // the phone resends only the block it waits for, so a duplicate is a repeat of the last block
            if (u != null && u.lastId == id && u.lastCrc == crc.getValue() && u.total == total && f.exists()) {
                write = false;                                        // duplicate: re-ack only
            } else {
                if (u == null || u.got.get(id) || u.total != total || !f.exists()) {   // a new upload
                    u = new Up();
                    u.total = total;
                    uploads.put(key, u);
                    Files.write(f.toPath(), new byte[0]);
                }
                RandomAccessFile raf = new RandomAccessFile(f, "rw");
                try {
                    raf.seek((long) id * 1024);
                    raf.write(b, 272, len);
                    u.got.set(id);
                    u.lastId = id;
                    u.lastCrc = crc.getValue();
                    if (id == total - 1) u.lastLen = len;
                    if (!u.done && u.got.cardinality() >= total && u.lastLen >= 0) {
                        u.done = true;
                        long size = (long) (total - 1) * 1024 + u.lastLen;
                        raf.setLength(size);
                        log.add("upload-done " + name + " " + size);
                    }
                } finally { raf.close(); }
                write = true;
            }
        }
        byte[] r = new byte[264];
        r[0] = 80;
        le(r, 4, id + 1, 4);
        put(r, 8, name, 256);
        out.send(r);
        say("-> " + tr + "80 id " + (id + 1) + (write ? "" : " (duplicate, not written)"));
    }

    /** The 88 text: "1username:..\nsystem:..\nCPU freqcy:..\nphysical storge:.. runtime:.. ". */
    public String pcInfo() {
        String cpu = null, mem = null, up = null;
        String ci = read("/proc/cpuinfo"), mi = read("/proc/meminfo"), ut = read("/proc/uptime");
        for (String l : ci.split("\n")) {
            if (cpu == null && l.startsWith("cpu MHz")) cpu = Math.round(Double.parseDouble(l.substring(l.indexOf(':') + 1).trim())) + "MHz";
        }
        for (String l : ci.split("\n")) if (cpu == null && l.startsWith("model name")) cpu = l.substring(l.indexOf(':') + 1).trim();
        if (cpu == null) cpu = Runtime.getRuntime().availableProcessors() + " cores";
        for (String l : mi.split("\n")) {
            if (l.startsWith("MemTotal:")) {
                long kb = Long.parseLong(l.replaceAll("[^0-9]", ""));
                mem = String.format(java.util.Locale.ROOT, "%.1fGB", kb / 1048576.0);
            }
        }
        if (mem == null) mem = (Runtime.getRuntime().maxMemory() >> 20) + "MB";
        long sec = ut.length() > 0 ? (long) Double.parseDouble(ut.trim().split("\\s+")[0])
                : java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime() / 1000;
        up = (sec / 3600) + "h" + (sec / 60 % 60) + "m";
        return "1username:" + System.getProperty("user.name") + "\nsystem:" + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + "\nCPU freqcy:" + cpu + "\nphysical storge:" + mem + " runtime:" + up + " ";
    }

    private static String read(String path) {
        try { return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8); } catch (Exception e) { return ""; }
    }
}
