/*
 * Stand-in for the SDK's backend (the game's server and its sign-in service), used by the tests and the
 * example: a small JDK HttpServer on 127.0.0.1 that keeps accounts, sessions and orders in memory.
 * start() points the dalmeza.baseurl setting at it. Orders stay unpaid unless a test calls markPaid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkBackend {
    private static SdkBackend instance;

    private final Map<String, String[]> accounts = new HashMap<>(); // name -> uid, password, birthday
    private final Map<String, String> sessions = new HashMap<>(); // token -> uid
    private final Set<String> paidOrders = new HashSet<>();
    private final Set<String> liveIds = new HashSet<>();
    /** The path of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The liveid of every accepted play-time report, in order. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public volatile String notice = "<p>Server maintenance at 02:00.</p>";
    public volatile int intervalSec = 60;
    private HttpServer server;
    private int port;
    private int nextUid = 10001;

    /** Starts the stand-in once and points dalmeza.baseurl at it. */
    public static synchronized SdkBackend start() throws IOException {
        if (instance == null) {
            instance = new SdkBackend();
            instance.open(0);
            System.setProperty("dalmeza.baseurl", instance.baseUrl());
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public synchronized void restart() throws IOException {
        open(port);
    }

    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** Plays the login page's part: asks the stand-in for an account and gives the JSON the page hands on. */
    public String pageLogin(String userName, String password, String birthday) throws IOException {
        String body = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8") + "&birthday=" + URLEncoder.encode(birthday, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + "sdk/account").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.getBytes("UTF-8"));
        return read(conn.getInputStream());
    }

    private void open(int wanted) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        port = server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> form = parse("POST".equals(exchange.getRequestMethod())
                        ? read(exchange.getRequestBody()) : query == null ? "" : query);
                String answer;
                try {
                    answer = answer(path, form);
                } catch (Exception e) {
                    answer = null;
                }
                byte[] bytes = (answer == null ? "not found" : answer).getBytes("UTF-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    private synchronized String answer(String path, Map<String, String> form) throws Exception {
        String uid = form.get("uid");
        boolean session = uid != null && uid.equals(sessions.get(form.get("token")));
        if (path.equals("/")) {
            return "ok";
        } else if (path.equals("/sdk/account")) {
            return account(form.get("username"), form.get("password"), form.get("birthday"));
        } else if (path.equals("/sdk/userinfo")) {
            return session ? "{\"err_code\":0}" : "{\"err_code\":1,\"err_msg\":\"session expired\"}";
        } else if (path.startsWith("/sdk/notice")) {
            if (!session) {
                return "{\"err_code\":1,\"err_msg\":\"session expired\"}";
            }
            return new JSONObject().put("err_code", 0).put("err_msg", "success").put("data", notice).toString();
        } else if (path.equals("/sdk/online_v2")) {
            if (!session) {
                return "{\"err_code\":201,\"err_msg\":\"登录已失效，请重新进入游戏\"}";
            }
            String liveid = form.get("liveid");
            if (liveid == null || !liveIds.contains(liveid)) {
                liveid = UUID.randomUUID().toString();
                liveIds.add(liveid);
            }
            reports.add(liveid);
            return new JSONObject().put("err_code", 0).put("interval_sec", intervalSec).put("liveid", liveid).toString();
        } else if (path.equals("/data/order_status")) {
            return "{\"status\":" + (paidOrders.contains(form.get("orderid")) ? 2 : 1) + "}";
        }
        return null;
    }

    private String account(String name, String password, String birthday) throws Exception {
        String[] account = accounts.get(name);
        boolean created = account == null;
        if (created) {
            account = new String[]{String.valueOf(nextUid++), password, birthday == null ? "" : birthday};
            accounts.put(name, account);
        } else if (!account[1].equals(password)) {
            return "{\"err_code\":1,\"err_msg\":\"wrong password\"}";
        }
        // one session an account: a new login ends the one before
        sessions.values().removeAll(Collections.singleton(account[0]));
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account[0]);
        return new JSONObject().put("uid", account[0]).put("token", token).put("username", name)
                .put("password", password).put("birthday", account[2]).put("rg", created ? "1" : "0").toString();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
