/*
 * Replacement for the store's server (the hosts ias-server.example, nov.vendor.example and themes.example the app calls),
 * for runs and tests on 127.0.0.1. JDK com.sun.net.httpserver only; state in memory; themes from a folder
 * (stubs/server/themes/<code>/ with theme.properties, t_banner.png, t_icon.png, t_preview.png, t_head.png, destfile;
 * a theme bundled in the app has content=local, its images as .gif and no destfile).
 * Requests and answers are the XML shapes of the store protocol: <request><name>value</name>...</request> in,
 * <response><status>success|fail</status><message>..</message><List>row</List>...</response> out.
 */
package iec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.helpers.DefaultHandler;

public class StoreServer {

	/** theme_list row properties, in the index order the client reads. */
	static final String[] THEME_FIELDS = { "code", "type", "name_en", "name_cn", "name_th", "price", "url_small", "url_banner",
			"url_large", "url_content", "filemd5", "update_time", "status", "appcode", "enauthor", "cnauthor", "thauthor",
			"endescription", "cndescription", "thdescription", "authoricon", "authorsite", "feature_time", "content_filesize" };
	/** coin_list row properties, in index order. */
	static final String[] COIN_FIELDS = { "record_id", "email", "theme_code", "coins", "deviceid", "appcode", "buytime", "source" };
	static final List<String> FILES = Arrays.asList("t_banner.png", "t_icon.png", "t_preview.png", "t_head.png", "destfile",
			"t_banner.gif", "t_icon.gif", "t_preview.gif");
	static final int PAGE_SIZE = 10;

	static class Theme {
		String code;
		Properties p = new Properties();
		String md5;
		long size;
	}

	static class Account {
		String key;
		String pw;
		int coins;
		int monthDays;
		List<String[]> purchases = new ArrayList<String[]>();
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final File themesDir;
	private final String base;
	private final List<Theme> themes = new ArrayList<Theme>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Set<String> orders = new HashSet<String>();
	private final Set<String> missingContent = new HashSet<String>();
	private int nextRecordId = 1;

	private StoreServer(int port, File themesDir) throws IOException {
		this.themesDir = themesDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		loadThemes();
		http.createContext("/project/ias/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleApi(ex);
			}
		});
		http.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleFile(ex);
			}
		});
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
	}

	public static StoreServer start(int port, File themesDir) throws IOException {
		StoreServer s = new StoreServer(port, themesDir);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- test-only hooks ----

	public synchronized void credit(String email, int coins) {
		account(email).coins += coins;
	}

	public synchronized void setMonthDays(String account, int days) {
		account(account).monthDays = days;
	}

	/** While missing, the content file (destfile) of theme code is not found (404). */
	public synchronized void setContentMissing(String code, boolean missing) {
		if (missing) missingContent.add(code);
		else missingContent.remove(code);
	}

	/** The balance of the account, -1 when there is none. */
	public synchronized int coins(String email) {
		Account a = accounts.get(email);
		return a == null ? -1 : a.coins;
	}

	// ---- themes ----

	private void loadThemes() throws IOException {
		File[] dirs = themesDir.listFiles();
		if (dirs == null) return;
		Arrays.sort(dirs);
		for (File d : dirs) {
			File props = new File(d, "theme.properties");
			if (!props.isFile()) continue;
			Theme t = new Theme();
			t.code = d.getName();
			Reader r = new InputStreamReader(new FileInputStream(props), StandardCharsets.UTF_8);
			try {
				t.p.load(r);
			} finally {
				r.close();
			}
			File dest = new File(d, "destfile");
			if (dest.isFile()) {
				byte[] b = Files.readAllBytes(dest.toPath());
				t.size = b.length;
				t.md5 = md5(b);
			} else {
				t.md5 = "";
			}
			themes.add(t);
		}
	}

	private String url(Theme t, String name) {
		return base + "/files/" + t.code + "/" + name;
	}

	/** The URL of image name (t_icon...) of the theme: its .gif when it has one, else its .png. */
	private String image(Theme t, String name) {
		return url(t, new File(new File(themesDir, t.code), name + ".gif").isFile() ? name + ".gif" : name + ".png");
	}

	private String[] themeRow(Theme t, Map<String, String> req) {
		String[] row = new String[THEME_FIELDS.length];
		for (int i = 0; i < row.length; i++) {
			row[i] = t.p.getProperty(THEME_FIELDS[i], "");
		}
		row[0] = t.code;
		boolean local = "local".equals(t.p.getProperty("content"));
		row[6] = image(t, "t_icon");
		row[7] = image(t, "t_banner");
		row[8] = image(t, "t_preview");
		row[9] = local ? "local" : url(t, "destfile");
		row[10] = t.md5;
		if (row[13].length() == 0) row[13] = get(req, "appcode");
		row[20] = image(t, "t_head");
		row[23] = local ? "" : String.valueOf(t.size);
		return row;
	}

	/** Themes with update_time after updatetime ("" = all), optionally only featured ones; the month list and the others are apart. */
	private List<Theme> select(String updatetime, boolean featured, boolean month) {
		List<Theme> out = new ArrayList<Theme>();
		for (Theme t : themes) {
			if (featured && !"1".equals(t.p.getProperty("feature"))) continue;
			if (month != "1".equals(t.p.getProperty("month"))) continue;
			if (updatetime.length() > 0 && t.p.getProperty("update_time", "").compareTo(updatetime) <= 0) continue;
			out.add(t);
		}
		final String key = featured ? "feature_time" : "update_time";
		Collections.sort(out, new Comparator<Theme>() {
			public int compare(Theme a, Theme b) {
				int c = b.p.getProperty(key, "").compareTo(a.p.getProperty(key, ""));
				return c != 0 ? c : a.code.compareTo(b.code);
			}
		});
		return out;
	}

	private String page(List<Theme> list, Map<String, String> req) {
		int page = toInt(get(req, "subpage"), 1);
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); page >= 1 && i < list.size() && i < page * PAGE_SIZE; i++) {
			rows.add(themeRow(list.get(i), req));
		}
		return response(true, "", THEME_FIELDS, rows);
	}

	// ---- accounts ----

	private Account account(String key) {
		Account a = accounts.get(key);
		if (a == null) {
			a = new Account();
			a.key = key;
			accounts.put(key, a);
		}
		return a;
	}

	private String loggedIn(Account a) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, a);
		return response(true, "", new String[] { "token", "email", "coin" },
				Collections.singletonList(new String[] { token, a.key, String.valueOf(a.coins) }));
	}

	private Account byToken(Map<String, String> req) {
		String token = get(req, "bookey");
		if (token.length() == 0) token = get(req, "token");
		return tokens.get(token);
	}

	private String balance(Account a) {
		return response(true, "", new String[] { "coin" },
				Collections.singletonList(new String[] { String.valueOf(a.coins) }));
	}

	// ---- HTTP ----

	private void handleApi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> req = parseRequest(readAll(ex.getRequestBody()));
		String xml;
		synchronized (this) {
			xml = answer(name, req);
		}
		if (xml == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String name, Map<String, String> req) {
		if (req == null) return fail("bad request");
		String updatetime = get(req, "updatetime");
		if (name.equals("themelistcount.html")) {
			return response(true, "", new String[] { "ListCount" },
					Collections.singletonList(new String[] { String.valueOf(select(updatetime, false, false).size()) }));
		} else if (name.equals("themelistnew.html")) {
			return page(select(updatetime, false, false), req);
		} else if (name.equals("themelist.html")) {
			return page(select("2".equals(get(req, "position")) ? "" : updatetime, "2".equals(get(req, "position")), false), req);
		} else if (name.equals("monthlythemelist.html")) {
			return page(select(updatetime, false, true), req);
		} else if (name.equals("register.html")) {
			String email = get(req, "email");
			if (email.length() == 0 || get(req, "pw").length() == 0) return fail("email and password needed");
			Account a = accounts.get(email);
			if (a != null && a.pw != null) return fail("This email is already registered");
			a = account(email);
			a.pw = get(req, "pw");
			return loggedIn(a);
		} else if (name.equals("login.html")) {
			Account a = accounts.get(get(req, "email"));
			if (a == null || a.pw == null || !a.pw.equalsIgnoreCase(get(req, "pw"))) return fail("Wrong email or password");
			return loggedIn(a);
		} else if (name.equals("indosatlogin.html")) {
			String phone = get(req, "phone");
			if (phone.length() == 0 || get(req, "pw").length() == 0) return fail("phone number and password needed");
			Account a = account("phone:" + phone);
			if (a.pw == null) a.pw = get(req, "pw"); // the first login sets the password
			if (!a.pw.equalsIgnoreCase(get(req, "pw"))) return fail("wrong phone number or password");
			return loggedIn(a);
		}
		Account a = byToken(req);
		if (name.equals("usecoin.html")) {
			if (a == null) return fail("not logged in");
			String spendText = get(req, "spend");
			if (spendText.length() > 0) {
				int spend = toInt(spendText, 1);
				String code = get(req, "theme_code");
				if (spend > 0 || code.length() == 0) return fail("bad spend");
				for (String[] p : a.purchases) {
					if (p[2].equals(code)) return balance(a); // already bought: not charged again
				}
				if (a.coins + spend < 0) return fail("Need More Coins");
				a.coins += spend;
				a.purchases.add(new String[] { String.valueOf(nextRecordId++), a.key, code, String.valueOf(spend),
						get(req, "deviceid"), get(req, "appcode"), now("yyyy-MM-dd HH:mm:ss"), get(req, "source") });
			}
			return balance(a);
		} else if (name.equals("usecoinlist.html")) {
			if (a == null) return fail("not logged in");
			return response(true, "", COIN_FIELDS, a.purchases);
		} else if (name.equals("addcoin.html")) {
			if (a == null) return fail("not logged in");
			int coins = toInt(get(req, "coins"), 0);
			if (coins <= 0) return fail("bad coins");
			String order = get(req, "orderid");
			if (order.length() == 0 || orders.add(order)) a.coins += coins; // an order is credited once
			return balance(a);
		} else if (name.equals("monthlycheck.html")) {
			if (a == null) return fail("not logged in");
			boolean valid = a.monthDays > 0;
			String end = "";
			if (valid) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, a.monthDays);
				end = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			}
			return response(true, "", new String[] { "monthlystatus", "endtime", "days" }, Collections.singletonList(
					new String[] { valid ? "Vaid" : "Invalid", end, String.valueOf(Math.max(0, a.monthDays)) }));
		}
		return null;
	}

	private void handleFile(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		// "", "files", code, name
		File f = null;
		boolean missing;
		synchronized (this) {
			missing = parts.length == 4 && parts[3].equals("destfile") && missingContent.contains(parts[2]);
		}
		if (parts.length == 4 && FILES.contains(parts[3]) && !missing) {
			for (Theme t : themes) {
				if (t.code.equals(parts[2])) f = new File(new File(themesDir, t.code), parts[3]);
			}
		}
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// ---- XML ----

	/** The request's child elements by name; an empty body gives an empty map, unparsable XML null. */
	static Map<String, String> parseRequest(byte[] body) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (body.length == 0) return m;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler());
			Element root = db.parse(new ByteArrayInputStream(body)).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) m.put(n.getNodeName(), n.getTextContent().trim());
			}
			return m;
		} catch (Exception e) {
			return null;
		}
	}

	static String response(boolean ok, String message, String[] names, List<String[]> rows) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>");
		sb.append(ok ? "success" : "fail").append("</status><message>").append(esc(message)).append("</message>");
		for (String[] row : rows) {
			sb.append("<List>");
			for (int i = 0; i < names.length; i++) {
				sb.append('<').append(names[i]).append('>').append(esc(row[i])).append("</").append(names[i]).append('>');
			}
			sb.append("</List>");
		}
		return sb.append("</response>").toString();
	}

	static String fail(String message) {
		return response(false, message, new String[0], Collections.<String[]>emptyList());
	}

	static String esc(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- small helpers ----

	static String get(Map<String, String> req, String name) {
		String v = req.get(name);
		return v == null ? "" : v;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
