// Stand-in for the shop's backend server, which can't be had here: an in-process HTTP server (okhttp's
// MockWebServer) on 127.0.0.1 that answers every path of the app's ApiService from the in-memory Shop,
// and serves placeholder images, the CMS pages and the payment gateway's result page.
package backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Answers each request while holding the lock on the shared Shop, so requests run one at a time
 * and never interleave their state changes. The path is cut from its query, URL-decoded and must
 * begin with /api/; it is then routed by prefix to images, CMS pages, the payment page or
 * Shop.handle, with query parameters and body fields merged into one Form. A Shop.Refused becomes
 * an error with its own status, and any other failure becomes a 500 carrying the exception text.
 * start must run before baseUrl gives a real port, and start hands that URL to the shop.
 */
public final class ShopBackend {
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    /** The payment page wraps its JSON result the way a browser shows a JSON document; ConfirmationActivity strips exactly this. */
    static final String PAGE_HEAD = "<html><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">", PAGE_TAIL = "</pre></body></html>";

    private final MockWebServer server = new MockWebServer();
    private final Shop shop;
    private final byte[] itemImage, bannerImage;

    /** Loads the seed from the class path resource /backend/seed.json into in-memory state. */
    public ShopBackend() throws IOException {
        shop = new Shop(JSON.fromJson(new String(resource("seed.json"), "UTF-8")));
        itemImage = resource("item.png");
        bannerImage = resource("banner.png");
        LOG.setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    synchronized (shop) {
                        return answer(request);
                    }
                } catch (Shop.Refused e) {
                    return error(e.status, e.getMessage());
                } catch (RuntimeException | IOException e) {
                    return error(500, String.valueOf(e));
                }
            }
        });
    }

    /** Starts the server on 127.0.0.1 at any free port. */
    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        shop.setBase(baseUrl());
    }

    /** The app's Retrofit base URL, "http://127.0.0.1:PORT/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/api/";
    }

    /** The next request that reached the server, or null after the timeout: for tests that check what the app sent. */
    public RecordedRequest takeRequest(long timeoutMillis) throws InterruptedException {
        return server.takeRequest(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) throws IOException {
        String path = request.getPath(), query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        path = decode(path);
        if (!path.startsWith("/api/")) return error(404, "Not found: " + path);
        path = path.substring("/api/".length()).trim();
        Shop.Form form = form(query + "&" + request.getBody().clone().readUtf8());
        if (path.startsWith("img/")) return image(path.substring(4));
        if (path.startsWith("page/")) {
            Shop.Obj page = shop.page(path.substring(5));
            if (page == null) return error(404, "No such page");
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>" + page.get("title") + "</h1>" + page.get("html") + "</body></html>");
        }
        if (path.startsWith("pay/")) {
            String result = request.getMethod().equals("POST") ? form.get("result") : null;
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(PAGE_HEAD + JSON.toJson(shop.pay(path.substring(4), result)) + PAGE_TAIL);
        }
        Shop.Obj answer = shop.handle(path, form);
        if (answer == null) return error(404, "No such endpoint: " + path);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(JSON.toJson(answer));
    }

    /** Any image name is a placeholder (banners have their own colour), except a user's uploaded picture. */
    private MockResponse image(String name) {
        byte[] own = name.matches("u\\d+\\.png") ? shop.userImage(name.substring(1, name.length() - 4)) : null;
        byte[] bytes = own != null ? own : name.startsWith("b") ? bannerImage : itemImage;
        boolean jpeg = bytes[0] == (byte) 0xFF;
        return new MockResponse().setHeader("Content-Type", jpeg ? "image/jpeg" : "image/png").setBody(new Buffer().write(bytes));
    }

    /** An HTTP error with the body the app's ApiError reads: {"code":..,"error":".."}. */
    private static MockResponse error(int code, String message) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJson(Shop.m("code", code, "error", message)));
    }

    /** Form fields and query parameters. */
    private static Shop.Form form(String encoded) throws UnsupportedEncodingException {
        Shop.Form fields = new Shop.Form();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ShopBackend.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new IOException("Missing class path resource /backend/" + name);
            Buffer b = new Buffer();
            b.readFrom(in);
            return b.readByteArray();
        }
    }
}
