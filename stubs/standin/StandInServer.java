/* Stand-in for the chat back end, which can't be had here: a small TLS server on 127.0.0.1 that
 * speaks the app's chat socket protocol (app.socket.WebSocketConnection framing over a WebSocket
 * on any /s/d/ws/* path; the login / cookie / sso auth of chatauth.* with the status codes
 * app.chat.session.AgentSession and the login screens handle; the data nodes and raw replies of
 * com.zopim.model.*, see Account) and its HTTPS side: GET /s/geo and /s/keys/android_rsa.pub
 * (transport.TransportManagerImpl, PublicKeyFetcherImpl), GET /resetpassword?email= (chat.PasswordResetClient),
 * POST /client/dashboard/uploads (attachment uploads) and GET /files/... (the uploaded files).
 * It also answers two outside services the app asks: Remote Config's fetch (POST remoteConfigUrl(), the
 * values a run sets with setRemoteConfig) and the feature-flag SDK's configuration fetch (POST
 * /device/get_configuration/..., the configuration a run sets per app key with setFlagConfiguration;
 * the SDK's own addresses *.flagcloud.example reach it through the proxy port below).
 * A plain HTTP proxy port (proxyPort()) tunnels CONNECT to any host into this server, so an app
 * call to a fixed https address (the reset URL) reaches it through the run's JVM proxy settings
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<proxyPort()> (its certificate names those hosts).
 * Plain JDK 17 (RFC 6455 written here, no WebSocket library) plus Gson.
 *
 * Data: stubs/standin/ (or -Dstandin.dir): accounts.json, standin_rsa_private.pem (the private half
 * of src/main/assets/android_rsa.pub), tls-keystore.p12 (self-signed localhost/127.0.0.1 certificate,
 * password "standin") and tls-truststore.p12 (that certificate, password "standin").
 *
 * A run trusts the server only through settings of the JVM that runs the app:
 *   -Djavax.net.ssl.trustStore=<repo>/stubs/standin/tls-truststore.p12
 *   -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
 * and points the app at it with the SharedPreferences string CLUSTER_KEY = clusterSeed(), e.g.
 *   {"CLUSTERS":{"US":["127.0.0.1:PORT"]},"NEAR_MAP":{"DEFAULT":"US"}}
 *
 * Command line: java -cp <classes>:<gson.jar> standin.StandInServer [port] [data dir] */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import standin.Account.Agent;

public final class StandInServer {

    public static final String STORE_PASSWORD = "standin";
    /** Sent in the new-connection frame; the app keeps the socket alive at this interval. */
    static final long KEEP_ALIVE_MS = 15000;
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final byte[] CLOSE_MARK = new byte[0];

    /** One message the app sent over the socket, as received. */
    public record Received(String agentId, String wsid, JsonObject payload) { }

    /** A logged-in agent session; it outlives its socket so the app can resume it with a cookie login. */
    static final class Session {
        final Account account;
        final Agent agent;
        final String wsid;
        String status;
        Conn conn;
        final Set<String> sentVisitors = new HashSet<>(), sentChannels = new HashSet<>();
        final List<String> pending = new ArrayList<>();
        JsonObject pushRegistration;
        boolean pushEnabled;

        Session(Account account, Agent agent, String wsid, String status) {
            this.account = account;
            this.agent = agent;
            this.wsid = wsid;
            this.status = status;
        }

        void line(String path, JsonElement update) {
            pending.add(Account.line(path, update));
        }

        void add(String path, String id, JsonElement value) {
            JsonObject u = new JsonObject();
            Account.put(u, id, value);
            line(path, u);
        }
    }

    private final Path dir;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessionsByWsid = new HashMap<>();
    private final List<Received> requests = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    /** Remote Config values served at remoteConfigUrl() (FirebaseRemoteConfig's fetch). */
    private final Map<String, String> remoteConfig = new LinkedHashMap<>();
    private int remoteConfigFetches;
    /** Feature-flag configuration (the data text) per app key, served at /device/get_configuration/. */
    private final Map<String, String> flagConfigurations = new HashMap<>();
    private final List<JsonObject> flagRequests = new ArrayList<>();
    private final Map<String, String[]> fileMeta = new ConcurrentHashMap<>();
    private final Map<String, byte[]> fileData = new ConcurrentHashMap<>();
    private final SignInService signIn = new SignInService(accounts);
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private KeyPair rsa;
    private String nextLoginStatus;
    private boolean acceptPlaintext = true;
    private String geo = "US";
    volatile String lastDashboardStatus;
    /** Request types taken in but neither acted on nor answered (a back end that stalls). */
    final Set<String> unanswered = ConcurrentHashMap.newKeySet();
    private volatile boolean verbose = Boolean.getBoolean("standin.verbose");
    private SSLServerSocket listener;
    private ServerSocket proxyListener;
    private ExecutorService pool;
    private int port;
    private long fileCounter;

    /** Loads accounts.json and the keys from the default data directory (see dataDir()). */
    public StandInServer() throws IOException {
        this(dataDir());
    }

    public StandInServer(Path dir) throws IOException {
        this(dir, JsonParser.parseString(Files.readString(dir.resolve("accounts.json"))).getAsJsonObject());
    }

    /** Takes the accounts from the caller (same shape as accounts.json), the keys from dir. */
    public StandInServer(Path dir, JsonObject data) throws IOException {
        this.dir = dir;
        this.rsa = loadRsa(dir.resolve("standin_rsa_private.pem"));
        for (JsonElement a : data.getAsJsonArray("accounts")) accounts.add(new Account(this, a.getAsJsonObject()));
    }

    /** -Dstandin.dir, else stubs/standin under the working directory or one of its parents, else next to the classes. */
    public static Path dataDir() {
        String p = System.getProperty("standin.dir");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path c = d.resolve("stubs").resolve("standin");
            if (Files.isRegularFile(c.resolve("accounts.json"))) return c;
        }
        try {
            Path classes = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path d = classes; d != null; d = d.getParent()) {
                Path c = d.resolve("stubs").resolve("standin");
                if (Files.isRegularFile(c.resolve("accounts.json"))) return c;
            }
        } catch (Exception ignored) {
            // fall through
        }
        throw new IllegalStateException("stubs/standin not found; set -Dstandin.dir");
    }

    // ------------------------------------------------------------------ life cycle

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        if (listener != null) return this.port;
        SSLContext tls;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dir.resolve("tls-keystore.p12"))) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            tls = sslContext();
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed", e);
        }
        listener = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.port = listener.getLocalPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + this.port);
            t.setDaemon(true);
            return t;
        });
        final SSLServerSocket ss = listener;
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    if (!ss.isClosed()) log("accept failed: " + e);
                }
            }
        });
        proxyListener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final ServerSocket ps = proxyListener;
        pool.execute(() -> {
            while (!ps.isClosed()) {
                try {
                    Socket s = ps.accept();
                    pool.execute(() -> tunnel(s));
                } catch (IOException e) {
                    if (!ps.isClosed()) log("proxy accept failed: " + e);
                }
            }
        });
        log("listening on " + host() + ", proxy on port " + proxyPort());
        return this.port;
    }

    /** CONNECT host:port (any host) on the proxy port: the bytes go to and from this server's TLS port. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String requestLine = readLine(in);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                // headers of the CONNECT request are not needed
            }
            if (requestLine == null || !requestLine.startsWith("CONNECT ")) {
                respond(c.getOutputStream(), 400, "text/plain", "CONNECT only".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            log("proxy " + requestLine);
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            pool.execute(() -> pipe(in, server));
            pipe(server.getInputStream(), c);
        } catch (IOException e) {
            // either side went away
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.read(buf)) >= 0; ) {
                to.getOutputStream().write(buf, 0, n);
                to.getOutputStream().flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    /** The first provider's TLS: under Robolectric that is Conscrypt (whose EC parameters break the
     * JDK's own TLS classes if those start after it is installed), elsewhere the JDK's. */
    private static SSLContext sslContext() throws Exception {
        return SSLContext.getInstance("TLS");
    }

    public synchronized void stop() {
        if (listener == null) return;
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        try {
            proxyListener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Conn c : conns) c.closeNow();
        pool.shutdownNow();
        listener = null;
    }

    public int port() { return port; }

    /** The plain HTTP proxy port that tunnels CONNECT (any host) to this server. */
    public int proxyPort() { return proxyListener.getLocalPort(); }

    /** host:port as the app's transport uses it. */
    public String host() { return "127.0.0.1:" + port; }

    /** Value for the app's CLUSTER_KEY preference (the routing seed) that routes it here. */
    public String clusterSeed() {
        return "{\"CLUSTERS\":{\"US\":[\"" + host() + "\"]},\"NEAR_MAP\":{\"DEFAULT\":\"US\"}}";
    }

    void log(String s) {
        if (verbose) System.err.println("[standin] " + s);
    }

    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    // ------------------------------------------------------------------ connections

    /** One socket: a WebSocket after the upgrade, otherwise one HTTP request. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            String[] rl = requestLine.split(" ");
            if (rl.length < 2) return;
            String host = headers.getOrDefault("host", host());
            if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && rl[1].startsWith("/s/d/ws/")) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Conn c = new Conn(s, out, host);
                conns.add(c);
                try {
                    if (c.run(in)) c.written.await(2, TimeUnit.SECONDS); // let the close echo go out
                } finally {
                    conns.remove(c);
                    c.closeNow();
                    onClosed(c);
                }
            } else {
                http(rl[0], rl[1], headers, in, out, host);
            }
        } catch (SocketException | EOFException e) {
            // peer went away
        } catch (Exception e) {
            log("connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (b.size() > 16384) throw new IOException("header line too long");
            b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** The server end of one app socket: RFC 6455 frames carrying the app's newline framing. */
    final class Conn {
        final Socket socket;
        final String host;
        private final OutputStream out;
        private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        private long outSeq;
        volatile long peerSeq;
        volatile Session session;
        private volatile boolean closed;
        final CountDownLatch written = new CountDownLatch(1);

        Conn(Socket socket, OutputStream out, String host) {
            this.socket = socket;
            this.out = out;
            this.host = host;
        }

        /** Reads until the peer closes; true for a close handshake, false for a dropped socket. */
        boolean run(InputStream in) throws IOException {
            pool.execute(this::writeLoop);
            sendFrame("n", String.valueOf(KEEP_ALIVE_MS));
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (!closed) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return false;
                int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) len = (readByte(in) << 8) | readByte(in);
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | readByte(in);
                }
                if (len > 16 * 1024 * 1024) throw new IOException("frame too large");
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) readFully(in, mask);
                byte[] payload = new byte[(int) len];
                readFully(in, payload);
                if ((b1 & 0x80) != 0) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i & 3];
                switch (opcode) {
                    case 0x8: // close: answer and stop
                        enqueue(wsFrame(0x8, payload.length >= 2 ? new byte[] {payload[0], payload[1]} : new byte[0]));
                        queue.add(CLOSE_MARK);
                        return true;
                    case 0x9:
                        enqueue(wsFrame(0xA, payload));
                        break;
                    case 0xA:
                        break;
                    default: // text, binary, continuation
                        message.write(payload);
                        if ((b0 & 0x80) != 0) {
                            String text = message.toString(StandardCharsets.UTF_8);
                            message.reset();
                            onText(this, text);
                        }
                }
            }
            return false;
        }

        private void writeLoop() {
            try {
                while (true) {
                    byte[] f = queue.take();
                    if (f == CLOSE_MARK) break;
                    out.write(f);
                    out.flush();
                }
            } catch (Exception e) {
                // socket gone or server stopping
            }
            written.countDown();
            closeNow();
        }

        private void enqueue(byte[] frame) {
            if (!closed) queue.add(frame);
        }

        /** One app frame: time, latency, our sequence number, the last one we saw, command, payload lines. */
        synchronized void sendFrame(String cmd, String body) {
            String text = System.currentTimeMillis() + "\n0\n" + (outSeq++) + "\n" + peerSeq + "\n" + cmd + "\n" + body;
            enqueue(wsFrame(0x1, text.getBytes(StandardCharsets.UTF_8)));
        }

        /** A data frame; each line is one single-line JSON message. */
        void sendData(List<String> lines) {
            if (!lines.isEmpty()) sendFrame("d", String.join("\n", lines));
        }

        /** Closes the socket after the frames queued so far, after the given delay. */
        void closeLater(long millis) {
            pool.execute(() -> {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException ignored) {
                    // close now
                }
                enqueue(wsFrame(0x8, new byte[] {0x03, (byte) 0xe8}));
                queue.add(CLOSE_MARK);
            });
        }

        void closeNow() {
            closed = true;
            queue.add(CLOSE_MARK);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) throw new EOFException();
            off += n;
        }
    }

    private static byte[] wsFrame(int opcode, byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream(payload.length + 10);
        b.write(0x80 | opcode);
        if (payload.length < 126) {
            b.write(payload.length);
        } else if (payload.length < 65536) {
            b.write(126);
            b.write(payload.length >>> 8);
            b.write(payload.length & 0xff);
        } else {
            b.write(127);
            for (int i = 7; i >= 0; i--) b.write((int) (((long) payload.length >>> (8 * i)) & 0xff));
        }
        b.write(payload, 0, payload.length);
        return b.toByteArray();
    }

    // ------------------------------------------------------------------ socket messages and auth

    private void onText(Conn c, String text) {
        String[] parts = text.split("\n", 6);
        if (parts.length < 6) return;
        try {
            c.peerSeq = Long.parseLong(parts[2].trim());
        } catch (NumberFormatException ignored) {
            // not a number: keep the last one
        }
        String payload = parts[5].trim();
        if (!"d".equals(parts[4].trim()) || payload.equals("null") || payload.isEmpty()) return;
        JsonObject req;
        try {
            req = JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            log("not a JSON object: " + payload);
            return;
        }
        log("<- " + payload);
        synchronized (this) {
            Session s = c.session;
            String type = String.valueOf(Account.str(req, "__type"));
            requests.add(new Received(s == null ? null : s.agent.id, s == null ? null : s.wsid, req.deepCopy()));
            if (type.equals("login") || type.equals("cookie") || type.equals("sso")) {
                auth(c, type, req);
            } else if (s != null) {
                s.account.handle(s, req);
            } else if (req.has("__messageID")) {
                c.sendData(List.of(Account.o("raw", Account.o("__messageID", req.get("__messageID"), "__status", "failed")).toString()));
            }
        }
    }

    private void fail(Conn c, String code) {
        log("login refused: " + code);
        c.sendData(List.of(Account.line("connection", Account.o("status_code$string", code))));
    }

    private void auth(Conn c, String type, JsonObject req) {
        String status = Account.strOr(req, "status", "online");
        if (!Account.STATUSES.contains(status)) status = "online";
        if (nextLoginStatus != null) {
            String code = nextLoginStatus;
            nextLoginStatus = null;
            fail(c, code);
            return;
        }
        String sha1 = Account.str(req, "sha1");
        if (sha1 != null && !sha1.isEmpty() && !keyHash().startsWith(sha1.toLowerCase(Locale.ROOT))) {
            fail(c, "INVALID_ENCRYPTION_HASH");
            return;
        }
        if (c.session != null) { // a second login on the same socket replaces the first
            Session old = c.session;
            c.session = null;
            old.account.detached(old);
        }
        if (type.equals("cookie")) {
            String raw = Account.str(req, "wsid");
            String wsid = raw == null ? null : decrypt(raw);
            Session s = sessionsByWsid.get(wsid != null ? wsid : raw);
            if (s == null) {
                fail(c, "SESSION_EXPIRED");
                return;
            }
            Conn previous = s.conn;
            if (previous != null && previous != c) {
                previous.session = null;
                previous.closeNow();
            }
            s.status = status;
            c.session = s;
            s.account.attach(s, c);
            return;
        }
        Agent agent = null;
        Account account = null;
        if (type.equals("login")) {
            String email = Account.str(req, "email"), sent = Account.str(req, "password");
            String password = sent == null ? null : decrypt(sent);
            if (password == null && !acceptPlaintext) {
                fail(c, "DECRYPTION_ERROR");
                return;
            }
            if (password == null) password = sent;
            for (Account a : accounts) {
                Agent x = email == null ? null : a.agentByEmail(email);
                if (x != null && x.password != null && x.password.equals(password)) {
                    agent = x;
                    account = a;
                }
            }
            if (agent == null || !agent.enabled) {
                fail(c, "BAD_USER_PASS");
                return;
            }
            if (agent.passwordRotation) {
                fail(c, "REQUIRED_PASSWORD_ROTATION");
                return;
            }
        } else {
            String token = Account.str(req, "token"), sub = Account.str(req, "subdomain");
            for (Account a : accounts) {
                if (!a.subdomain.equalsIgnoreCase(String.valueOf(sub))) continue;
                for (Agent x : a.agents.values()) {
                    if ((x.ssoToken != null && x.ssoToken.equals(token) || signIn.agentOfApplicationToken(a, token) == x) && x.enabled) {
                        agent = x;
                        account = a;
                    }
                }
            }
            if (agent == null) {
                fail(c, "SSO_AUTH_FAILURE");
                return;
            }
        }
        // the same agent logged in elsewhere: the older session is told and dropped
        for (Session old : new ArrayList<>(account.sessions)) {
            if (old.agent != agent) continue;
            Conn oc = old.conn;
            if (oc != null) {
                oc.session = null;
                oc.sendData(List.of(Account.line("connection", Account.o("status_code$string", "NO_CONCURRENT"))));
                oc.closeLater(5000);
            }
            sessionsByWsid.remove(old.wsid);
            account.ended(old, false);
        }
        byte[] id = new byte[18];
        random.nextBytes(id);
        Session s = new Session(account, agent, Base64.getUrlEncoder().withoutPadding().encodeToString(id), status);
        sessionsByWsid.put(s.wsid, s);
        c.session = s;
        account.attach(s, c);
        log("logged in " + agent.email + " wsid=" + s.wsid);
    }

    private synchronized void onClosed(Conn c) {
        Session s = c.session;
        c.session = null;
        if (s != null && s.conn == c) s.account.detached(s);
    }

    /** Logout: the session ends and its wsid is no longer accepted. */
    synchronized void endSession(Session s, boolean tellOthers) {
        sessionsByWsid.remove(s.wsid);
        Conn c = s.conn;
        if (c != null) c.session = null;
        s.account.ended(s, tellOthers);
    }

    // ------------------------------------------------------------------ HTTP

    private void http(String method, String target, Map<String, String> headers, InputStream in, OutputStream out, String host)
            throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String kv : target.substring(q + 1).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) query.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = readBody(in, headers);
        log(method + " " + target);
        if (method.equals("GET") && path.equals("/s/geo")) {
            respond(out, 200, "application/json", Account.o("geo", geo).toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.equals("/s/keys/android_rsa.pub")) {
            respond(out, 200, "text/plain", publicKeyPem().getBytes(StandardCharsets.US_ASCII));
        } else if (method.equals("GET") && path.equals("/resetpassword")) {
            String email = query.get("email");
            boolean known = false;
            synchronized (this) {
                resetRequests.add(email);
                for (Account a : accounts) known |= email != null && a.agentByEmail(email) != null;
            }
            JsonObject r = known ? Account.o("__status", "ok") : Account.o("__status", "failed", "error", "unknown email");
            respond(out, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/client/dashboard/uploads")) {
            upload(headers, body, out, host);
        } else if (method.equals("POST") && path.equals(REMOTE_CONFIG_PATH)) {
            JsonObject entries = new JsonObject();
            synchronized (this) {
                remoteConfigFetches++;
                remoteConfig.forEach(entries::addProperty);
            }
            JsonObject r = Account.o("entries", entries, "state", entries.size() == 0 ? "NO_TEMPLATE" : "UPDATE");
            respond(out, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.startsWith("/device/get_configuration/")) {
            flagConfiguration(body, out);
        } else if (SignInService.handles(path)) {
            SignInService.Answer a;
            synchronized (this) {
                a = signIn.answer(method, path, query, host, headers, body);
            }
            a.write(out);
        } else if (method.equals("GET") && path.startsWith("/files/")) {
            String[] p = path.split("/");
            String[] meta = p.length > 2 ? fileMeta.get(p[2]) : null;
            if (meta == null) respond(out, 404, "text/plain", "no such file".getBytes(StandardCharsets.US_ASCII));
            else respond(out, 200, meta[1], fileData.get(p[2]));
        } else {
            respond(out, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (true) { String t = readLine(in); if (t == null || t.isEmpty()) break; }
                    break;
                }
                byte[] chunk = new byte[n];
                readFully(in, chunk);
                b.write(chunk);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            byte[] all = new byte[Integer.parseInt(headers.get("content-length"))];
            readFully(in, all);
            b.write(all);
        }
        return b.toByteArray();
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String reason = code == 200 ? "OK" : code == 403 ? "Forbidden" : code == 400 ? "Bad Request" : "Not Found";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** Feature-flag configuration fetch (io.rollout ConfigurationFetcher, API entry): the JSON body names the
     * app_key; the answer carries that key's configuration as the data text, or {"result":404} when none. */
    private void flagConfiguration(byte[] body, OutputStream out) throws IOException {
        JsonObject params = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String data;
        synchronized (this) {
            flagRequests.add(params);
            data = params.has("app_key") ? flagConfigurations.get(params.get("app_key").getAsString()) : null;
        }
        JsonObject r;
        if (data == null) {
            r = Account.o("result", 404);
        } else {
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            r = Account.o("data", data, "signed_date", utc.format(new java.util.Date()));
        }
        respond(out, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** POST /client/dashboard/uploads: X-Zopim-WSID names the session, X-Zopim-Nick the chat; body multipart (part "file") or raw. */
    private void upload(Map<String, String> headers, byte[] body, OutputStream out, String host) throws IOException {
        String name = "upload", mime = headers.getOrDefault("content-type", "application/octet-stream");
        byte[] data = body;
        String ct = headers.getOrDefault("content-type", "");
        int bi = ct.indexOf("boundary=");
        if (ct.startsWith("multipart/") && bi >= 0) {
            String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
            String[] part = multipartFile(body, boundary);
            if (part == null) {
                respond(out, 400, "text/plain", "no file part".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            name = part[0];
            mime = part[1];
            data = java.util.Arrays.copyOfRange(body, Integer.parseInt(part[2]), Integer.parseInt(part[3]));
        }
        String url;
        synchronized (this) {
            String wsid = headers.get("x-zopim-wsid");
            Session s = wsid == null ? null : sessionsByWsid.get(wsid);
            Account.Chat c = s == null ? null : s.account.chats.get(headers.get("x-zopim-nick"));
            if (c == null || !c.members.contains(s.agent.nick())) {
                respond(out, 403, "application/json", "{\"__status\":\"failed\"}".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            url = storeFile(name, mime, data, host);
            s.account.fileEntry(c, s.agent.nick(), s.agent.displayName, name, mime, data.length, url);
            s.account.flush();
        }
        respond(out, 200, "application/json", Account.o("__status", "ok", "url", url).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {file name, content type, start, end} of the part named "file" (or the first part with a file name). */
    private static String[] multipartFile(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte keeps offsets
        String delim = "--" + boundary;
        String[] found = null;
        for (int at = text.indexOf(delim); at >= 0; ) {
            int headersStart = at + delim.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delim, headersEnd < 0 ? headersStart : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String h = text.substring(headersStart, headersEnd);
            String lower = h.toLowerCase(Locale.ROOT);
            int fn = lower.indexOf("filename=\"");
            if (fn >= 0) {
                String fileName = h.substring(fn + 10, h.indexOf('"', fn + 10));
                String type = "application/octet-stream";
                int ti = lower.indexOf("content-type:");
                if (ti >= 0) type = h.substring(ti + 13).split("\r\n")[0].trim();
                String[] part = {fileName, type, String.valueOf(headersEnd + 4), String.valueOf(next)};
                if (lower.contains("name=\"file\"")) return part;
                if (found == null) found = part;
            }
            at = next + 2;
        }
        return found;
    }

    String storeFile(String name, String mime, byte[] data) {
        return storeFile(name, mime, data, host());
    }

    synchronized String storeFile(String name, String mime, byte[] data, String host) {
        String id = String.valueOf(++fileCounter);
        fileMeta.put(id, new String[] {name, mime == null ? "application/octet-stream" : mime});
        fileData.put(id, data.clone());
        return "https://" + host + "/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ------------------------------------------------------------------ keys

    private static KeyPair loadRsa(Path pem) throws IOException {
        try {
            String text = Files.readString(pem);
            int begin = text.indexOf("-----BEGIN PRIVATE KEY-----"), end = text.indexOf("-----END PRIVATE KEY-----");
            String b64 = text.substring(begin + 27, end).replaceAll("\\s", ""); // text before BEGIN is a comment
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) priv;
            PublicKey pub = kf.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
            return new KeyPair(pub, priv);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad RSA key " + pem, e);
        }
    }

    /** Base64 of the X.509 public key, as the asset android_rsa.pub and the pref raw_public_key hold it. */
    public synchronized String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    public String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(
                rsaPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n";
    }

    private synchronized PublicKey rsaPublic() {
        return rsa.getPublic();
    }

    /** Lower-case hex SHA-1 of the public key (the app sends its first 7 characters as "sha1"). */
    public synchronized String keyHash() {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(rsa.getPublic().getEncoded())) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RSA-OAEP (SHA-1, MGF1-SHA-1) of Base64 text with the private key, as the app's RSA/NONE/OAEPPadding; null if it isn't. */
    synchronized String decrypt(String base64) {
        try {
            Cipher cipher;
            try {
                cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
            } catch (Exception e) {
                cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            }
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate(), new OAEPParameterSpec("SHA-1", "MGF1",
                    MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Replaces the RSA key pair by a new one (kept in memory only): the app's key hash no longer
     * matches, so its next login gets INVALID_ENCRYPTION_HASH and it fetches the new key. */
    public synchronized void rotateKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ test API

    /** The first account of the data (the visitor-side API lives on Account). */
    public Account account() {
        return accounts.get(0);
    }

    public Account account(long id) {
        for (Account a : accounts) if (a.id == id) return a;
        throw new IllegalArgumentException("no account " + id);
    }

    /** The next login (any kind) is refused with this status code, e.g. SERVER_ERROR. */
    public synchronized void setNextLoginStatus(String statusCode) { nextLoginStatus = statusCode; }

    /** When false, a login password that doesn't decrypt gets DECRYPTION_ERROR instead of being compared as plain text. */
    public synchronized void setAcceptPlaintextPasswords(boolean accept) { acceptPlaintext = accept; }

    public synchronized void setGeo(String geo) { this.geo = geo; }

    /** All socket messages the app sent (auth payloads and requests), oldest first. */
    public synchronized List<Received> requests() { return new ArrayList<>(requests); }

    public synchronized List<JsonObject> requests(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (Received r : requests) if (type.equals(Account.str(r.payload(), "__type"))) out.add(r.payload().deepCopy());
        return out;
    }

    /** The status of the last set_dashboard_status received (any agent), or null. */
    public String lastDashboardStatus() { return lastDashboardStatus; }

    /** From now on requests of this type are recorded but get no change and no reply. */
    public void leaveUnanswered(String type) { unanswered.add(type); }

    /** The agent's current status (offline when no session of it is connected). */
    public synchronized String agentStatus(String agentIdOrEmail) {
        for (Account a : accounts) for (Agent x : a.agents.values()) {
            if (x.id.equals(agentIdOrEmail) || agentIdOrEmail.equalsIgnoreCase(x.email)) return x.status;
        }
        return null;
    }

    /** The agent's last android.push.register payload, or null (none, or unregistered). */
    public synchronized JsonObject pushRegistration(String agentIdOrEmail) {
        for (Account a : accounts) for (Agent x : a.agents.values()) {
            if (x.id.equals(agentIdOrEmail) || agentIdOrEmail.equalsIgnoreCase(x.email)) return x.pushRegistration();
        }
        return null;
    }

    /** Whether a socket of the agent is logged in now. */
    public synchronized boolean isConnected(String agentIdOrEmail) {
        for (Account a : accounts) for (Agent x : a.agents.values()) {
            if (x.id.equals(agentIdOrEmail) || agentIdOrEmail.equalsIgnoreCase(x.email)) return a.connected(x);
        }
        return false;
    }

    static final String REMOTE_CONFIG_PATH = "/v1/namespaces/firebase:fetch";

    /** Where FirebaseRemoteConfig fetches (the run sets it as the system property remoteconfig.fetch.url). */
    public String remoteConfigUrl() { return "https://" + host() + REMOTE_CONFIG_PATH; }

    /** Sets (or, with null, removes) a Remote Config value. */
    public synchronized void setRemoteConfig(String key, String value) {
        if (value == null) remoteConfig.remove(key); else remoteConfig.put(key, value);
    }

    /** How often Remote Config values were fetched. */
    public synchronized int remoteConfigFetches() { return remoteConfigFetches; }

    /** Sets the feature-flag configuration of an app key: {"application", "experiments", "targetGroups"} as text. */
    public synchronized void setFlagConfiguration(String appKey, String data) { flagConfigurations.put(appKey, data); }

    /** The parameters of each feature-flag configuration request (app_key, distinct_id, platform, ...). */
    public synchronized List<JsonObject> flagConfigurationRequests() { return new ArrayList<>(flagRequests); }
    /** The second-factor codes the sign-in service has sent: {email, code}. */
    public synchronized List<String[]> signInCodesSent() { return signIn.codesSent(); }

    /** The agents' emails the sign-in service's password help page took a reset request for. */
    public synchronized List<String> signInPasswordHelpRequests() { return signIn.passwordHelpRequests(); }

    /** E-mail addresses GET /resetpassword was called with. */
    public synchronized List<String> passwordResetRequests() { return new ArrayList<>(resetRequests); }

    /** Ends every session: connected ones get SESSION_EXPIRED; their wsids are no longer accepted. */
    public synchronized void expireSessions() {
        for (Session s : new ArrayList<>(sessionsByWsid.values())) {
            Conn c = s.conn;
            if (c != null) c.sendData(List.of(Account.line("connection", Account.o("status_code$string", "SESSION_EXPIRED"))));
            endSession(s, true);
        }
    }

    /** Drops every socket without a close handshake (a network loss); sessions stay resumable by cookie. */
    public void dropConnections() {
        for (Conn c : conns) c.closeNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = args.length > 1 ? new StandInServer(Paths.get(args[1])) : new StandInServer();
        server.setVerbose(true);
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Path dir = server.dir.toAbsolutePath();
        System.out.println("stand-in chat server on " + server.host());
        System.out.println("CLUSTER_KEY pref: " + server.clusterSeed());
        System.out.println("reset proxy: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.proxyPort());
        System.out.println("trust: -Djavax.net.ssl.trustStore=" + dir.resolve("tls-truststore.p12")
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Map<String, String> logins = new LinkedHashMap<>();
        for (Account a : server.accounts) for (Agent x : a.agents.values()) logins.put(x.email, x.password);
        System.out.println("agents: " + logins);
        new CountDownLatch(1).await();
    }
}
