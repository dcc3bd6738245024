/*
 * Stand-in for the operator's recharge server, a billing and sign-in service that can't be had here.
 * A plain HTTP server on 127.0.0.1 and a free port, for the tests only: it hands out nonces, checks the
 * user's hashed password, and answers each recharge unpaid unless the test's own call sets it paid.
 */
package rechargeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public final class RechargeServer implements HttpHandler, AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> nonces = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private boolean paid;
    private volatile boolean dropRecharges;
    private volatile boolean emptyNonces;
    private Map<String, String> lastForm;

    public RechargeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/recharge", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/recharge";
    }

    public synchronized void addUser(String user, String password) {
        passwords.put(user, password);
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** When set, closes the connection on each recharge request (one with a nonce) without answering. */
    public void setDropRecharges(boolean dropRecharges) {
        this.dropRecharges = dropRecharges;
    }

    /** When set, answers each request without a nonce (a nonce request or an online payment) with 204 and no body. */
    public void setEmptyNonces(boolean emptyNonces) {
        this.emptyNonces = emptyNonces;
    }

    /** The last form received, or null when none came. */
    public synchronized Map<String, String> lastForm() {
        return lastForm;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        if (dropRecharges && form.containsKey("nonce")) {
            exchange.close();
            return;
        }
        if (emptyNonces && !form.containsKey("nonce")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(Map<String, String> form) {
        lastForm = form;
        if (form.containsKey("CustomerID")) {
            if (!passwords.containsKey(form.get("CustomerID"))) {
                return "status=109";
            }
            return paid ? "0<br/>" + form.get("Transaction_Ref") : "status=120";
        }
        String user = form.get("user");
        if (!passwords.containsKey(user)) {
            return "status=109";
        }
        if (!form.containsKey("nonce")) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            String nonce = HexFormat.of().formatHex(bytes);
            nonces.put(user, nonce);
            return "status=110,nonce=" + nonce;
        }
        String nonce = form.get("nonce");
        if (!nonce.equals(nonces.get(user))) {
            return "status=106";
        }
        if (!md5Hex(nonce + user + passwords.get(user)).equals(form.get("password"))) {
            return "status=108";
        }
        String type = form.get("type");
        String paymentType = form.get("paymentType");
        if ("balanceTransfer".equals(type) || "recharge".equals(type) && "1".equals(paymentType)) {
            return paid ? "status=118" : "status=120";
        }
        if ("recharge".equals(type) && "3".equals(paymentType)) {
            return paid ? "status=0" : "status=120";
        }
        return "status=114";
    }

    private static String md5Hex(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
