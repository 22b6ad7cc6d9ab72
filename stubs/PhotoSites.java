// Stand-in for the photo sites the app reads; not a real site.
// Serves list pages in the markup the app's jsoup selectors expect and small generated
// plain-colour JPEGs for every image address the app builds from them. Listens on 127.0.0.1
// port 80 (http) and 443 (https) and picks the site by the Host header.
// Run: java stubs/PhotoSites.java <keystore> <password>   (stubs/run.sh does this)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request goes through handle. The Host header, with any port removed and lower-cased, picks
 * the Site. The path is tried first as an image address and then, with its query, as a list page;
 * anything else gets 404, and methods other than GET and HEAD get 405. Every size variant of a
 * photo name returns the same 64x40 JPEG, unlike the real sites, where a size suffix gives an
 * image of that size. A list page takes the names containing the search term five at a time, so
 * page 3 of all twelve names lists only sunset and garden.
 */
public class PhotoSites {

    static final String[] NAMES = {"sea", "forest", "mountain", "city", "coffee", "flower",
            "desert", "river", "snow", "bridge", "sunset", "garden"};
    static final int[] COLOURS = {0x1E5AA8, 0x1F7A1F, 0x7A6A55, 0x5A6470, 0x6F4E37, 0xD84C8C,
            0xE0C080, 0x30C0C0, 0xF0F4FA, 0xA02020, 0xFF8C1A, 0x9ACD32};
    static final int PER_PAGE = 5;

    /** Page number in a path: a positive whole number. */
    static final String N = "(?<n>[1-9][0-9]{0,5})";
    /** Search term: one path segment or the value of s. */
    static final String Q = "(?<q>[^/?&]*)";
    /** Photo name inside an image address. */
    static final String P = "(?<p>[a-z]+)";

    static final Map<String, byte[]> JPEGS = new HashMap<>();
    static final Map<String, Site> SITES = new HashMap<>();

    /**
     * One host: the page addresses it answers (matched against path and query), the markup of
     * one listed photo ({p} stands for the photo's name), and the image addresses it answers
     * (matched against the path alone).
     */
    record Site(List<Pattern> pages, String item, Pattern image) {
    }

    static void add(String host, String item, String image, String... pages) {
        List<Pattern> list = new ArrayList<>();
        for (String page : pages) {
            list.add(Pattern.compile(page));
        }
        SITES.put(host, new Site(list, item, image == null ? null : Pattern.compile(image)));
    }

    static {
        add("www.pexels.com",
                "<img height=\"350\" src=\"https://www.pexels.com/photos/{p}-medium.jpg\">",
                "/photos/" + P + "(-medium|-portrait|-large)?\\.jpg",
                "/(search/" + Q + "/)?(\\?page=" + N + ")?");
        add("realisticshots.com",
                "<a class=\"lightbox-button\" href=\"http://realisticshots.com/photos/{p}_1280.jpg\">{p}</a>",
                "/photos/" + P + "_(1280|500|250)\\.jpg",
                "/(page/" + N + ")?");
        for (String host : new String[] {"landscape-photos.example", "jaymantri.com"}) {
            add(host,
                    "<img class=\"mobPhoto\" src=\"http://" + host + "/photos/{p}_500.jpg\">",
                    "/photos/" + P + "_(500|250|1280)\\.jpg",
                    "/(page/" + N + ")?");
        }
        add("foodiesfeed.com",
                "<img class=\"attachment-slider size-slider wp-post-image\" src=\"https://foodiesfeed.com/photos/{p}-660x440.jpg\">",
                "/photos/" + P + "(-660x440|-1024x683|-768x512)?\\.jpg",
                "/(page/" + N + "/)?");
        add("isorepublic.com",
                "<img class=\"attachment-standard size-standard wp-post-image\" src=\"http://isorepublic.com/photos/{p}-700x467.jpg\">",
                "/photos/" + P + "-(700x467|1500x1000|1040x693|468x312)\\.jpg",
                "/(page/" + N + "/)?(\\?s=" + Q + ")?");
        add("kaboompics.com",
                "<div class=\"img\" rel=\"http://kaboompics.com/photos/{p}_new.jpg\"></div>",
                "/photos/" + P + "(_new)?\\.jpg",
                "/(s" + N + "/recent)?");
        add("stocksnap.io",
                "<a class=\"photo-link\" href=\"/photo/{p}\">{p}</a>",
                null,
                "/(page-" + N + ")?",
                "/search/" + Q + "/sort/relevance/desc(/page-" + N + ")?");
        add("snap-photos.s3.amazonaws.com", null, "/img-thumbs/(280h|960w)/" + P + "\\.jpg");
        add("magdeleine.co",
                "<img class=\"attachment-photo-thumb size-photo-thumb wp-post-image\" src=\"http://magdeleine.co/photos/{p}-500x375.jpg\">",
                "/photos/" + P + "(-500x375|-1400x935|-360x270)?\\.jpg",
                "/license/cc0/(page/" + N + "/)?");
        add("www.lifeofpix.com",
                "<img class=\"attachment-thumbnail size-thumbnail wp-post-image\" src=\"http://www.lifeofpix.com/photos/{p}-150x150.jpg\">",
                "/photos/" + P + "(-150x150|-470x470|-360x360|-276x276)?\\.jpg",
                "/free-high-resolution-photos/(page/" + N + "/)?");
        add("picjumbo.com",
                "<img class=\"image\" src=\"//picjumbo.com/photos/{p}.jpg?w=300&amp;fit=crop\">",
                "/photos/" + P + "\\.jpg",
                "/(page/" + N + "/)?(\\?s=" + Q + ")?");
        add("unsplash.com",
                "<a class=\"photo__image-container\" href=\"/photos/{p}\">{p}</a>",
                null,
                "/(\\?page=" + N + ")?");
        add("source.unsplash.com", null, "/" + P + "(/248x140|/1200x800|/890x592|/526x350)?");
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/PhotoSites.java <keystore> <password>");
            System.exit(2);
        }
        for (int i = 0; i < NAMES.length; i++) {
            JPEGS.put(NAMES[i], jpeg(COLOURS[i]));
        }
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(args[0]), password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", PhotoSites::handle);
        https.createContext("/", PhotoSites::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        https.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        https.start();
        System.out.println("ready: http 127.0.0.1:80, https 127.0.0.1:443");
    }

    static byte[] jpeg(int colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, 64, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":[0-9]+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String method = exchange.getRequestMethod();
            if (host.equals("source.unsplash.com") && path.equals("/random")) {
                path = "/" + NAMES[ThreadLocalRandom.current().nextInt(NAMES.length)];
            }

            int status = 404;
            String type = "text/plain; charset=utf-8";
            byte[] body = "not found\n".getBytes(StandardCharsets.UTF_8);
            Site site = SITES.get(host);
            if (!method.equals("GET") && !method.equals("HEAD")) {
                status = 405;
                body = "method not allowed\n".getBytes(StandardCharsets.UTF_8);
            } else if (site != null) {
                byte[] image = image(site, path);
                String page = page(site, host, query == null ? path : path + "?" + query);
                if (image != null) {
                    status = 200;
                    type = "image/jpeg";
                    body = image;
                } else if (page != null) {
                    status = 200;
                    type = "text/html; charset=utf-8";
                    body = page.getBytes(StandardCharsets.UTF_8);
                }
            }

            exchange.getResponseHeaders().set("Content-Type", type);
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
            }
            System.out.println(status + " " + method + " " + host + exchange.getRequestURI());
        } finally {
            exchange.close();
        }
    }

    /** The JPEG of the photo named in an image address of this site, or null. */
    static byte[] image(Site site, String path) {
        if (site.image() == null) {
            return null;
        }
        Matcher m = site.image().matcher(path);
        return m.matches() ? JPEGS.get(m.group("p")) : null;
    }

    /** The list page for a path (with its query), or null when the site has no such page. */
    static String page(Site site, String host, String target) {
        for (Pattern pattern : site.pages()) {
            Matcher m = pattern.matcher(target);
            if (!m.matches()) {
                continue;
            }
            int n = m.group("n") == null ? 1 : Integer.parseInt(m.group("n"));
            String q = pattern.pattern().contains("(?<q>") ? m.group("q") : null;
            List<String> found = new ArrayList<>();
            for (String name : NAMES) {
                if (q == null || name.contains(q.toLowerCase(Locale.ROOT))) {
                    found.add(name);
                }
            }
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE html>\n<html><head><title>").append(host)
                    .append(" page ").append(n).append(" (stand-in)</title></head><body>\n");
            for (int i = (n - 1) * PER_PAGE; i < Math.min(n * PER_PAGE, found.size()); i++) {
                html.append(site.item().replace("{p}", found.get(i))).append('\n');
            }
            return html.append("</body></html>\n").toString();
        }
        return null;
    }
}
