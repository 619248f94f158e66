/*
 * Stand-in for the relay/login server (relay-server.example, p2p-relay.example, p2p-server.example,
 * relay.example and feedback.example, all UDP 6060). It checks logins (want 0 -> answer 2 pointing
 * at the PcAgent's UDP port), hands out TCP relay tickets (108 -> 110 pointing at the PcAgent's TCP
 * sub-server, uuid registered with the agent), changes account passwords (82 -> 82, in memory) and
 * stores feedback (10 -> 10, one "contact<TAB>text" line per message in feedback.file, newlines in
 * the text written as \n). Accounts: account.<ID>=<password>,<pcName>; PC states: pc.<pcName>=
 * online|offline|inuse (default online).
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static standin.StandIns.*;

public class RelayServer {
    public final int port;
    /** Answer nothing at all. */
    public volatile boolean silent;
    /** ID (upper case) -> {password, pcName}. */
    public final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
    /** pcName -> online | offline | inuse. */
    public final Map<String, String> pcState = new ConcurrentHashMap<String, String>();
    /** Phone "ip:port" -> ID, for every successful want. */
    public final Map<String, String> wants = new ConcurrentHashMap<String, String>();
    /** Phone "ip:port" -> uuid handed out by 110. */
    public final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    /** Recorded events: "login ID st", "relay ID uuid", "passwd ID st", "feedback contact". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final File feedbackFile;

    private final PcAgent agent;
    /** The TCP sub-server port handed out in 110 (the agent's, unless a test points it elsewhere). */
    public volatile int subPort;
    private final DatagramSocket sock;

    public RelayServer(Properties p, PcAgent agent) throws IOException {
        this.agent = agent;
        subPort = agent.tcpPort;
        port = num(p, "relay.port", 6060);
        feedbackFile = new File(p.getProperty("feedback.file", "target/feedback.txt"));
        for (String k : p.stringPropertyNames()) {
            String v = p.getProperty(k).trim();
            if (k.startsWith("account.")) {
                String[] a = v.split(",", 2);
                accounts.put(k.substring(8).toUpperCase(), new String[]{a[0].trim(), a.length > 1 ? a[1].trim() : ""});
            } else if (k.startsWith("pc.")) {
                pcState.put(k.substring(3), v.toLowerCase().replace(" ", ""));
            }
        }
        sock = new DatagramSocket(null);
        sock.setReuseAddress(true);
        sock.bind(new InetSocketAddress(port));
        Thread t = new Thread(new Runnable() { public void run() { loop(); } }, "relay-udp");
        t.setDaemon(true);
        t.start();
    }

    /** Current password of an account, or null. */
    public String password(String id) {
        String[] a = accounts.get(id.toUpperCase());
        return a == null ? null : a[0];
    }

    public void stop() { sock.close(); }

    private void loop() {
        byte[] buf = new byte[2048];
        while (!sock.isClosed()) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            try {
                sock.receive(dp);
                handle(Arrays.copyOf(dp.getData(), dp.getLength()), dp.getSocketAddress());
            } catch (Exception e) {
                if (!sock.isClosed()) System.out.println("[relay] error " + e);
            }
        }
    }

    private static String key(SocketAddress a) {
        InetSocketAddress i = (InetSocketAddress) a;
        return i.getAddress().getHostAddress() + ":" + i.getPort();
    }

    private void send(byte[] m, SocketAddress to) throws IOException {
        sock.send(new DatagramPacket(m, m.length, to));
        System.out.println("[relay] -> " + (m[0] & 0xFF) + " (" + m.length + " B) to " + key(to));
    }

    private void handle(byte[] b, SocketAddress from) throws IOException {
        if (b.length < 4) return;
        int t = b[0] & 0xFF;
        String who = key(from);
        System.out.println("[relay] <- " + t + " (" + b.length + " B) from " + who + (silent ? " [silent]" : ""));
        if (silent) return;
        if (t == 0) {                                   // want: uid@4 (48), pw@52 (16)
            String id = str(b, 4, 48).toUpperCase(), pw = str(b, 52, 16);
            String[] a = accounts.get(id);
            int st;
            if (a == null) st = 4;
            else if (!a[0].equals(pw)) st = 1;
            else {
                String s = pcState.get(a[1]);
                st = "offline".equals(s) ? 2 : "inuse".equals(s) ? 3 : 0;
            }
            if (st == 0) wants.put(who, id);
            log.add("login " + id + " " + st);
            byte[] r = new byte[20];
            r[0] = 2;
            r[4] = (byte) st;
            byte[] ip = ipLE(agent.host);
            System.arraycopy(ip, 0, r, 8, 4);
            System.arraycopy(ip, 0, r, 12, 4);
            le(r, 16, agent.udpPort, 2);
            le(r, 18, agent.udpPort, 2);
            send(r, from);
        } else if (t == 108) {                          // ask relay: no identity, match by ip:port
            String id = wants.get(who);
            if (id == null) { System.out.println("[relay] 108 without a prior login from " + who + ", no answer"); return; }
            String uuid = tickets.get(who);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                tickets.put(who, uuid);
            }
            agent.addUuid(uuid);
            log.add("relay " + id + " " + uuid);
            byte[] r = new byte[42];
            r[0] = 110;
            System.arraycopy(ipLE(agent.host), 0, r, 4, 4);
            le(r, 8, subPort, 2);
            System.arraycopy(uuid.getBytes(StandardCharsets.US_ASCII), 0, r, 10, 32);
            send(r, from);
        } else if (t == 82) {                           // change password: uid@4, orig@52, new@68
            String id = str(b, 4, 48).toUpperCase(), orig = str(b, 52, 16), nw = str(b, 68, 16);
            int st = 1;
            synchronized (accounts) {
                String[] a = accounts.get(id);
                if (a != null && a[0].equals(orig) && nw.length() > 0) {
                    accounts.put(id, new String[]{nw, a[1]});
                    st = 0;
                }
            }
            log.add("passwd " + id + " " + st);
            send(new byte[]{82, 0, 0, 0, (byte) st, 0, 0, 0}, from);
        } else if (t == 10) {                           // feedback: contact@4 (64), text@68 (256)
            String contact = str(b, 4, 64), text = str(b, 68, 256);
            File f = feedbackFile.getAbsoluteFile();
            f.getParentFile().mkdirs();
            String line = contact + "\t" + text.replace("\r", "").replace("\n", "\\n") + "\n";
            synchronized (this) {
                FileOutputStream o = new FileOutputStream(f, true);
                try { o.write(line.getBytes(StandardCharsets.UTF_8)); } finally { o.close(); }
            }
            log.add("feedback " + contact);
            send(new byte[]{10, 0, 0, 0}, from);
        }
    }
}
