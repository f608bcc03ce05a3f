/* Stand-in for the sign-in service of the bundled sign-in toolkit (com.zendesk.api2 and
 * toolkit.signin), which can't be had here: the REST calls the toolkit makes to https://<subdomain>.<suffix>/,
 * answered by StandInServer for the accounts of accounts.json (an account's "subdomain" is the first
 * label of the Host the app asks):
 *   GET    /api/mobile/account/lookup.json  the account and its agents' sign-in option (email and password), 404 when unknown;
 *   POST   /access/oauth_mobile             email and password of an agent of that account: a new access token, 401 otherwise;
 *   POST   /auth/api/mobile/sso             Authorization "Bearer <access token>", client_id = the product: a new application
 *                                           token, which the chat socket then accepts in "sso" with that subdomain
 *                                           (StandInServer's sso check); 403 AccountDoesNotHaveAnyRequiredProduct when the
 *                                           account lacks the product (accounts.json "products", default chat);
 *   DELETE /api/mobile/devices/logout       revokes the access token.
 * The app reaches it through the run's JVM proxy setting (StandInServer.proxyPort()), whose tunnel ends here;
 * the stand-in's certificate names the hosts of the toolkit's subdomain suffixes. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SignInService {

    /** What a sign-in answers: the HTTP status and its JSON body. */
    static final class Answer {
        final int code;
        final JsonObject body;

        Answer(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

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

    SignInService(List<Account> accounts) {
        this.accounts = accounts;
    }

    static boolean handles(String path) {
        return path.equals("/api/mobile/account/lookup.json") || path.equals("/access/oauth_mobile")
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
            JsonObject login = Account.o("service", "zendesk", "url", url + "/access/oauth_mobile");
            JsonObject lookup = Account.o("url", url);
            com.google.gson.JsonArray logins = new com.google.gson.JsonArray();
            logins.add(login);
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
            String token = newToken();
            accessTokens.put(token, new Grant(account, agent));
            return new Answer(200, Account.o("authentication", Account.o("access_token", token,
                    "account_id", String.valueOf(account.id), "user_id", agent.id, "user_role", agent.role,
                    "username", agent.email)));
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
