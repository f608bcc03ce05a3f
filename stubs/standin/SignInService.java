/* Stand-in for the sign-in service of the bundled sign-in toolkit (com.zendesk.api2 and
 * toolkit.signin), which can't be had here: the REST calls the toolkit makes to https://<subdomain>.<suffix>/,
 * answered by StandInServer for the accounts of accounts.json (an account's "subdomain" is the first
 * label of the Host the app asks):
 *   GET    /api/mobile/account/lookup.json  the account and its agents' sign-in options ("sign_in" below), 404 when unknown;
 *   POST   /access/oauth_mobile             email and password of an agent of that account: a new access token, 401 otherwise;
 *                                           for an agent with a second factor ("two_factor": app, sms, email) 202 with a
 *                                           verification id, and a code is sent to the agent (codesSent());
 *   POST   /auth/one_time_password          the verification id (User-Id) and the code sent: the access token; a wrong
 *                                           code 202 again (the same verification), an unknown verification 401;
 *   POST   /auth/api/mobile/sso             Authorization "Bearer <access token>", client_id = the product: a new application
 *                                           token, which the chat socket then accepts in "sso" with that subdomain
 *                                           (StandInServer's sso check); 403 AccountDoesNotHaveAnyRequiredProduct when the
 *                                           account lacks the product (accounts.json "products", default chat);
 *   GET    /access/sso/<service>            the browser step of a sign-in the account offers besides email and password
 *                                           (accounts.json "sign_in", default ["zendesk"]; google, office_365, remote):
 *                                           HTTP Basic email and password of an agent, then a redirect to the app's scheme
 *                                           with a new access token;
 *   GET    /access/help                     the password help page ("forgot password"): a form; POST with a known agent's
 *                                           email takes a reset request (passwordHelpRequests());
 *   DELETE /api/mobile/devices/logout       revokes the access token.
 * The app reaches it through the run's JVM proxy setting (StandInServer.proxyPort()), whose tunnel ends here;
 * the stand-in's certificate names the hosts of the toolkit's subdomain suffixes. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SignInService {

    /** What the sign-in service answers: the HTTP status, its body (JSON or a page) and extra headers. */
    static final class Answer {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int code, JsonObject body) {
            this(code, "application/json", body.toString());
        }

        Answer(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        void write(OutputStream out) throws IOException {
            byte[] b = body;
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + REASONS.getOrDefault(code, "Error") + "\r\n");
            head.append("Content-Type: ").append(type).append("\r\nContent-Length: ").append(b.length).append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> h : headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            out.write(b);
            out.flush();
        }
    }

    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 302, "Found", 401, "Unauthorized",
            403, "Forbidden", 404, "Not Found");
    /** The apps registered with the sign-in service: client id -> where the browser step sends its result. */
    private static final Map<String, String> REDIRECTS = Map.of("zendesk_chat_android", "zendeskchat://authenticate");

    private static final class Grant {
        final Account account;
        final Account.Agent agent;

        Grant(Account account, Account.Agent agent) {
            this.account = account;
            this.agent = agent;
        }
    }

    private final List<Account> accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> applicationTokens = new HashMap<>();
    /** verification id -> {code, agent id, channel} of a sign-in waiting for its second factor */
    private final Map<String, String[]> pendingCodes = new HashMap<>();
    private final List<String[]> codesSent = new ArrayList<>();
    private final List<String> passwordHelpRequests = new ArrayList<>();

    SignInService(List<Account> accounts) {
        this.accounts = accounts;
    }

    static boolean handles(String path) {
        return path.equals("/api/mobile/account/lookup.json") || path.equals("/access/oauth_mobile") || path.startsWith("/access/sso/")
                || path.equals("/auth/one_time_password") || path.equals("/access/help")
                || path.equals("/auth/api/mobile/sso") || path.equals("/api/mobile/devices/logout");
    }

    /** Called under the server's lock. */
    Answer answer(String method, String path, Map<String, String> query, String host, Map<String, String> headers,
            byte[] body) {
        Account account = accountOf(host);
        if (account == null) {
            return new Answer(404, Account.o("error", "RecordNotFound", "description", "Not found"));
        }
        if (method.equals("GET") && path.equals("/api/mobile/account/lookup.json")) {
            String url = "https://" + hostName(host);
            JsonObject lookup = Account.o("url", url);
            com.google.gson.JsonArray logins = new com.google.gson.JsonArray();
            for (String service : account.signIn) {
                logins.add(Account.o("service", service, "url", service.equals("zendesk") ? url + "/access/oauth_mobile"
                        : url + "/access/sso/" + service));
            }
            lookup.add("agent_logins", logins);
            return new Answer(200, Account.o("lookup", lookup));
        }
        if (method.equals("POST") && path.equals("/access/oauth_mobile")) {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String email = Account.str(request, "email"), password = Account.str(request, "password");
            Account.Agent agent = email == null ? null : account.agentByEmail(email);
            if (agent == null || !agent.enabled || agent.password == null || !agent.password.equals(password)) {
                return new Answer(401, Account.o("error", "invalid_grant", "description", "Invalid email or password"));
            }
            if (agent.twoFactor != null) {
                // the second factor: a code sent to the agent (see codesSent), asked for under a verification id
                String verification = newToken(), code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
                pendingCodes.put(verification, new String[] {code, agent.id, agent.twoFactor});
                codesSent.add(new String[] {agent.email, code});
                return new Answer(202, Account.o("authentication_channel", agent.twoFactor)).header("User-Id", verification);
            }
            return authenticated(account, agent);
        }
        if (method.equals("POST") && path.equals("/auth/one_time_password")) {
            String[] pending = pendingCodes.get(String.valueOf(headers.get("user-id")));
            if (pending == null) {
                return new Answer(401, Account.o("error", "invalid_code", "description", "Unknown verification"));
            }
            if (!pending[0].equals(query.get("password"))) {
                // a wrong code: the same verification asks for the code again
                return new Answer(202, Account.o("authentication_channel", pending[2])).header("User-Id", headers.get("user-id"));
            }
            pendingCodes.remove(headers.get("user-id"));
            return authenticated(account, account.agents.values().stream().filter(x -> x.id.equals(pending[1])).findFirst().get());
        }
        if (path.equals("/access/help")) {
            return passwordHelp(account, method, body);
        }
        if (method.equals("GET") && path.startsWith("/access/sso/")) {
            return browserSignIn(account, path.substring("/access/sso/".length()), query, headers);
        }
        Grant grant = accessTokens.get(bearer(headers));
        if (grant == null || grant.account != account) {
            return new Answer(401, Account.o("error", "invalid_token", "description", "Invalid token"));
        }
        if (method.equals("POST") && path.equals("/auth/api/mobile/sso")) {
            if (!account.products.contains(query.get("client_id"))) {
                return new Answer(403, Account.o("error", "AccountDoesNotHaveAnyRequiredProduct",
                        "description", "The account has no " + query.get("client_id")));
            }
            String token = newToken();
            applicationTokens.put(token, grant);
            return new Answer(200, Account.o("token", token));
        }
        if (method.equals("DELETE") && path.equals("/api/mobile/devices/logout")) {
            accessTokens.remove(bearer(headers));
            return new Answer(200, new JsonObject());
        }
        return new Answer(404, Account.o("error", "RecordNotFound", "description", "Not found"));
    }

    /**
     * The browser step of a third-party sign-in (Google, Office 365, the account's own SSO): the
     * provider's page asks the browser for the agent's email and password (HTTP Basic), then sends
     * the browser to the app's registered redirect with a new access token.
     */
    private Answer browserSignIn(Account account, String service, Map<String, String> query, Map<String, String> headers) {
        String redirect = REDIRECTS.get(query.get("client_id"));
        if (!account.signIn.contains(service) || service.equals("zendesk") || redirect == null) {
            return new Answer(404, Account.o("error", "RecordNotFound", "description", "Not found"));
        }
        String basic = headers.get("authorization");
        Account.Agent agent = null;
        if (basic != null && basic.startsWith("Basic ")) {
            String[] user = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            agent = account.agentByEmail(user[0]);
            if (agent != null && (!agent.enabled || user.length < 2 || !user[1].equals(agent.password))) agent = null;
        }
        if (agent == null) {
            return new Answer(401, Account.o("error", "unauthorized", "description", "Sign in to " + service))
                    .header("WWW-Authenticate", "Basic realm=\"" + service + "\"");
        }
        String token = newToken();
        accessTokens.put(token, new Grant(account, agent));
        String location = redirect + "?access_token=" + token + "&account_id=" + account.id + "&user_id=" + agent.id
                + "&user_role=" + URLEncoder.encode(String.valueOf(agent.role), StandardCharsets.UTF_8)
                + "&email=" + URLEncoder.encode(agent.email, StandardCharsets.UTF_8);
        return new Answer(302, new JsonObject()).header("Location", location);
    }

    /**
     * The account's password help page (the toolkit's "forgot password"): a form for the email; a
     * known agent's email is taken as a reset request (passwordHelpRequests).
     */
    private Answer passwordHelp(Account account, String method, byte[] body) {
        if (method.equals("POST")) {
            String form = new String(body, StandardCharsets.UTF_8), email = null;
            for (String kv : form.split("&")) {
                if (kv.startsWith("email=")) email = java.net.URLDecoder.decode(kv.substring(6), StandardCharsets.UTF_8);
            }
            Account.Agent agent = email == null ? null : account.agentByEmail(email);
            if (agent != null) passwordHelpRequests.add(agent.email);
            return new Answer(200, "text/html", "<html><body><p>"
                    + (agent != null ? "We sent you an email to reset your password." : "No agent has this email.")
                    + "</p></body></html>");
        }
        return new Answer(200, "text/html", "<html><body><h1>Reset your password</h1>"
                + "<form method=\"post\" action=\"/access/help\"><input type=\"email\" name=\"email\">"
                + "<button type=\"submit\">Send</button></form></body></html>");
    }

    /** The agents' emails the password help page took a reset request for. */
    List<String> passwordHelpRequests() {
        return new ArrayList<>(passwordHelpRequests);
    }

    private Answer authenticated(Account account, Account.Agent agent) {
        String token = newToken();
        accessTokens.put(token, new Grant(account, agent));
        return new Answer(200, Account.o("authentication", Account.o("access_token", token,
                "account_id", String.valueOf(account.id), "user_id", agent.id, "user_role", agent.role,
                "username", agent.email)));
    }

    /** The second-factor codes sent so far: {email, code}. */
    List<String[]> codesSent() {
        return new ArrayList<>(codesSent);
    }

    /** The agent an application token of the given subdomain was issued to (the chat socket's "sso"), or null. */
    Account.Agent agentOfApplicationToken(Account account, String token) {
        Grant grant = token == null ? null : applicationTokens.get(token);
        return grant != null && grant.account == account ? grant.agent : null;
    }

    private Account accountOf(String host) {
        String name = hostName(host);
        int dot = name.indexOf('.');
        if (dot <= 0) {
            return null;
        }
        String subdomain = name.substring(0, dot);
        for (Account a : accounts) {
            if (a.subdomain.equalsIgnoreCase(subdomain)) return a;
        }
        return null;
    }

    private static String hostName(String host) {
        int colon = host.lastIndexOf(':');
        return (colon > 0 && host.indexOf(']') < colon ? host.substring(0, colon) : host).toLowerCase(Locale.ROOT);
    }

    private static String bearer(Map<String, String> headers) {
        String value = headers.get("authorization");
        return value != null && value.startsWith("Bearer ") ? value.substring(7).trim() : null;
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
