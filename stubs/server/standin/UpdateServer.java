/*
 * Stand-in for the update server CheckVersionThread asks (update.example, HTTP on update.port):
 * GET /version -> the newest version name (text/plain, UTF-8, no newline);
 * GET /app.apk -> the APK bytes: the file update.apk if it exists, otherwise a small zip generated
 * from the version (one entry "version.txt") so the download still works.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    public final int port;
    public volatile String version;
    public volatile File apk;
    private final HttpServer srv;

    public UpdateServer(Properties p) throws IOException {
        port = StandIns.num(p, "update.port", 8089);
        version = p.getProperty("update.version", "1.0").trim();
        apk = new File(p.getProperty("update.apk", "stubs/pc/app.apk"));
        srv = HttpServer.create(new InetSocketAddress(port), 0);
        srv.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { serve(x); }
        });
        srv.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) { Thread t = new Thread(r, "update-http"); t.setDaemon(true); return t; }
        }));
        srv.start();
    }

    public void stop() { srv.stop(0); }

    /** The bytes served as /app.apk. */
    public byte[] apkBytes() throws IOException {
        File f = apk;
        if (f != null && f.isFile()) return Files.readAllBytes(f.toPath());
        // When the update.apk file is missing, the body is a zip holding only version.txt. The
        // phone can download it but not install it, unlike a real APK, which carries a manifest
        // and code.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(bo);
        z.putNextEntry(new ZipEntry("version.txt"));
        z.write(("BlinkP2P stand-in package, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
        z.close();
        return bo.toByteArray();
    }

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        System.out.println("[update] <- " + x.getRequestMethod() + " " + path);
        byte[] body;
        int code = 200;
        if (path.equals("/version")) {
            body = version.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        } else if (path.equals("/app.apk")) {
            body = apkBytes();
            x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        } else {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            code = 404;
        }
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(code, head ? -1 : body.length);
        OutputStream o = x.getResponseBody();
        if (!head) o.write(body);
        o.close();
        System.out.println("[update] -> " + code + " (" + body.length + " B)");
    }
}
