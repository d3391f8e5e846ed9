/*
 * Part of the backend stand-in (see BackendServer): the account and TV-provider services, from data/accounts.json
 * (accounts with SHA-256 hashes of their passwords, and the providers). /secure/authenticate signs an account in
 * (a new JSESSIONID cookie and a device token) or answers "loginfailed"; /service/sessionpoll tells whether the
 * session is signed in; /service/logout ends it; /service/prefupdate/unlinkdevice drops a device token;
 * /service/sendresetpassword records a reset for a known address and answers "usernotfound" for others.
 * TV providers: /mvpd/list (the list), /mvpd/oauth (the redirect to the provider page), /provider.html (a plain
 * page whose button calls back the AndroidFunction bridge; a purchase page always reports unpaid),
 * /secure/oauth/{id} (a known provider's sign-in, or a refresh token's, on a new session) and /account/subscriptions
 * (no subscription unless a test called subscribe).
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Accounts implements BackendServer.Service {

    private final BackendServer server;
    /** Addresses a password reset was sent to, in order. */
    public final List<String> resetsSent = new CopyOnWriteArrayList<>();
    /** Device token -> user name, for token sign-in. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Provider refresh token -> provider id. */
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** User names (or provider ids) with a subscription, which PublishPoint.mayWatch reads (only tests add one). */
    final Set<String> subscribed = ConcurrentHashMap.newKeySet();

    Accounts(BackendServer server) {
        this.server = server;
    }

    /** Gives an account or provider sign-in a subscription; only tests call it. */
    public void subscribe(String user) {
        subscribed.add(user);
    }

    @Override
    public String answer(String path, Map<String, String> params, String session) throws IOException {
        switch (path) {
            case "/secure/authenticate":
                return authenticate(params);
            case "/service/sessionpoll":
                String user = server.sessions.get(session);
                return "<result><code>ok</code><currentDate>"
                        + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date())
                        + "</currentDate><isLoggedIn>" + (user != null) + "</isLoggedIn>"
                        + (user != null ? "<uid>" + BackendServer.xml(user) + "</uid>" : "") + "</result>";
            case "/service/logout":
                server.sessions.remove(session);
                return code("logout");
            case "/service/prefupdate/unlinkdevice":
                return code(params.containsKey("token") && tokens.remove(params.get("token")) == null
                        ? "failedupdate" : "updatesuccess");
            case "/service/sendresetpassword":
                String name = params.get("username");
                if (account(name) == null) {
                    return code("usernotfound");
                }
                resetsSent.add(name);
                return code("resetpasswordsent");
            case "/account/subscriptions":
                String who = server.sessions.get(session);
                if (who == null || !subscribed.contains(who)) {
                    return code("noaccess");
                }
                return "<result><code>success</code><mvpdSubs><games><game>all</game></games></mvpdSubs></result>";
            case "/provider.html":
                return providerPage(params.get("id"), params.containsKey("purchase"));
            case "/mvpd/list":
                return providers();
            case "/mvpd/oauth":
            case "/mvpd/mvpd":
                return "<result><data><style>0</style><width>600</width><height>500</height><redirectUrl>"
                        + server.getHost() + "/provider.html?id=" + BackendServer.xml(params.get("id"))
                        + (params.containsKey("purchase") ? "&amp;purchase=true" : "") + "</redirectUrl></data></result>";
            default:
                if (path.startsWith("/secure/oauth/")) {
                    return oauth(path.substring("/secure/oauth/".length()), params, session);
                }
                return null;
        }
    }

    private String authenticate(Map<String, String> params) {
        String user = null;
        if (params.containsKey("token")) {
            user = tokens.get(params.get("token"));
        } else {
            Map<String, Object> account = account(params.get("username"));
            if (account != null && sha256(params.get("password")).equals(account.get("password"))) {
                user = params.get("username");
            }
        }
        if (user == null) {
            return code("loginfailed");
        }
        startSession(user);
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return "<result><code>loginsuccess</code><data><token>" + token + "</token><username>"
                + BackendServer.xml(user) + "</username><firstName>"
                + BackendServer.xml(Json.string(account(user).get("firstName"))) + "</firstName><hasSubscription>"
                + subscribed.contains(user) + "</hasSubscription></data></result>";
    }

    /** Signs the user (or provider id) in on a new session, whose cookie goes with the answer. */
    private void startSession(String user) {
        String session = UUID.randomUUID().toString();
        server.sessions.put(session, user);
        server.current.get().getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
    }

    /** A provider sign-in (after the provider page, or with a refresh token) signs a new session in. */
    private String oauth(String id, Map<String, String> params, String session) {
        String refresh = params.get("refreshtoken");
        boolean ok = refresh != null ? id.equals(refreshTokens.remove(refresh)) : provider(id);
        if (!ok) {
            return "<result><code>mvpderror</code><data><error>notsignedin</error>"
                    + "<description>Not signed in with this provider.</description></data></result>";
        }
        startSession(id);
        String token = UUID.randomUUID().toString();
        refreshTokens.put(token, id);
        return "<result><code>loginsuccess</code><data><mvpdId>" + BackendServer.xml(id) + "</mvpdId><firstName>"
                + BackendServer.xml(id) + "</firstName><refreshToken>" + token + "</refreshToken></data></result>";
    }

    /** The page a provider shows: its button calls the app back through the AndroidFunction bridge. */
    public String providerPage(String id, boolean purchase) {
        String call = purchase ? "AndroidFunction.WebViewCallback('purchase', 'failed', 'unpaid', 'Purchases are not available.')"
                : "AndroidFunction.WebViewCallback('mvpd', 'success', '" + id + "', '" + id + "')";
        return "<html><body><h1>" + BackendServer.xml(id) + "</h1><button onclick=\"" + call + "\">Sign in</button>"
                + "</body></html>";
    }

    private String providers() throws IOException {
        StringBuilder xml = new StringBuilder("<mvpds>");
        for (Object p : Json.array(Json.object(Json.parse(server.data("accounts.json"))).get("providers"))) {
            Map<String, Object> provider = Json.object(p);
            xml.append("<mvpd");
            for (String key : new String[] {"id", "name", "type", "status"}) {
                xml.append(' ').append(key).append("=\"").append(BackendServer.xml(Json.string(provider.get(key)))).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</mvpds>").toString();
    }

    private boolean provider(String id) {
        try {
            for (Object p : Json.array(Json.object(Json.parse(server.data("accounts.json"))).get("providers"))) {
                if (Json.string(Json.object(p).get("id")).equals(id)) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private Map<String, Object> account(String name) {
        try {
            for (Object a : Json.array(Json.object(Json.parse(server.data("accounts.json"))).get("accounts"))) {
                if (Json.string(Json.object(a).get("username")).equalsIgnoreCase(String.valueOf(name))) {
                    return Json.object(a);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    static String code(String code) {
        return "<result><code>" + code + "</code></result>";
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
