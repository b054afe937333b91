/*
 * STAND-IN, not part of the app: a small web server standing in for the public web services the
 * app's code calls (Yahoo Finance and YQL, MarketBeat, indexq.org, CNW/TMX, Google Finance and News,
 * Stocktwits, the Twitter API that the Twitter Kit stand-in calls, Google Drive). It listens on
 * 127.0.0.1:80 and :443; the JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts.
 * Every answer is computed from the request and the stand-in data in market-data.txt, except an
 * answer that a test gives itself for its own input (answerOnce).
 */
package stubserver;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class StubServer {
	static final ZoneId TZ = ZoneId.of("America/Toronto");
	static final LocalTime OPEN = LocalTime.of(9, 30), CLOSE = LocalTime.of(16, 0);
	static final Map<String, Sec> SECS = new LinkedHashMap<>();
	static final Map<String, Double> FX = new HashMap<>();
	static final Map<String, List<String[]>> ROWS = new HashMap<>();
	static final Map<String, Series> CACHE = new ConcurrentHashMap<>();
	/** Drive files kept in memory: id -> {name, mimeType, content}. */
	static final Map<String, String[]> DRIVE = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, String> UPLOADS = new ConcurrentHashMap<>();
	/** Bodies a test gives as its own input: host + path -> body, each answered once. */
	static final Map<String, String> GIVEN = new ConcurrentHashMap<>();
	static final Pattern EXCH = Pattern.compile("(TSE|CVE|CNSX):(.+)");
	static final String JSON = "application/json;charset=utf-8", NOFILE = "{\"error\":{\"code\":404,\"message\":\"File not found.\"}}";
	private static boolean started;

	static final class Sec {
		String sym, name, longName, exch = "TOR", cur = "CAD", kind = "EQUITY", table = "-", sector = "", industry, web, summary;
		double price, prev, vol, shares, eps, div, rev;
		boolean eq() { return kind.equals("EQUITY"); }
	}

	static final class Series {
		final long[] t; final double[] o, h, l, c, v; final int n;
		Series(int n) { this.n = n; t = new long[n]; o = new double[n]; h = new double[n]; l = new double[n]; c = new double[n]; v = new double[n]; }
	}

	/** Starts the server once per JVM, on daemon threads, so it stops with the JVM. */
	public static synchronized void start() {
		if (started) return;
		try {
			load();
			SSLContext ssl = sslContext();
			ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
			InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
			try {
				listen(lo, ssl, pool);
			} catch (BindException e) {
				// Another JVM on this machine already runs the stand-in server: its answers are the same.
				// This one takes the ports over when that JVM ends.
				System.err.println("stand-in server: 127.0.0.1:80/443 in use, using the server already there");
				Thread standby = new Thread(() -> {
					for (boolean bound = false; !bound; ) try { Thread.sleep(200); listen(lo, ssl, pool); bound = true; } catch (Exception x) { }
				}, "stub-server-standby");
				standby.setDaemon(true);
				standby.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start: " + e, e);
		}
	}

	/** Binds 127.0.0.1:80 and :443 (both or neither) and serves them on daemon threads. */
	static void listen(InetAddress lo, SSLContext ssl, ExecutorService pool) throws IOException {
		ServerSocket plain = new ServerSocket(80, 50, lo), tls;
		try {
			tls = ssl.getServerSocketFactory().createServerSocket(443, 50, lo);
		} catch (IOException e) {
			plain.close();
			throw e;
		}
		for (ServerSocket ss : new ServerSocket[] {plain, tls}) {
			Thread t = new Thread(() -> {
				while (!ss.isClosed()) try { Socket s = ss.accept(); pool.execute(() -> serve(s)); } catch (IOException e) { }
			}, "stub-server-" + ss.getLocalPort());
			t.setDaemon(true);
			t.start();
		}
	}

	/** The next request to this host and path (no query) is answered with the test's own body. */
	public static void answerOnce(String hostAndPath, String body) {
		GIVEN.put(hostAndPath, body);
	}

	/** Content of the Drive file with this id or name (the latest of that name), or null. */
	public static String driveContent(String idOrName) {
		String found = null;
		synchronized (DRIVE) {
			for (Map.Entry<String, String[]> e : DRIVE.entrySet()) if (e.getKey().equals(idOrName) || e.getValue()[0].equals(idOrName)) found = e.getValue()[2];
		}
		return found;
	}

	// ---- data ----

	static void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(open("market-data.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			Sec s = new Sec();
			if (f[0].equals("S") || f[0].equals("I")) {
				s.sym = f[1]; s.name = s.longName = f[2]; s.price = d(f[4]); s.prev = d(f[5]); s.vol = d(f[6]);
				SECS.put(s.sym, s);
			}
			if (f[0].equals("S")) {
				s.longName = f[3]; s.shares = d(f[7]); s.eps = d(f[8]); s.div = d(f[9]); s.rev = d(f[10]); s.sector = f[11]; s.industry = f[12]; s.web = f[13]; s.summary = f[14];
			} else if (f[0].equals("I")) {
				s.exch = f[3]; s.cur = f[7]; s.kind = f[8]; s.table = f[9];
			} else if (f[0].equals("X")) {
				FX.put(f[1], d(f[2]));
			} else {
				ROWS.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			}
		}
	}

	static InputStream open(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/" + name);
		return in != null ? in : new FileInputStream("stubs/server/" + name);
	}

	static List<String[]> rows(String kind) { return ROWS.getOrDefault(kind, List.of()); }
	static double d(String s) { return Double.parseDouble(s.trim()); }
	static String lc(String s) { return s.toLowerCase(Locale.ROOT); }

	/** A listed symbol, or a currency pair "XXXYYY=X" of two listed currencies; null otherwise. */
	static Sec sec(String sym) {
		String u = sym.trim().toUpperCase(Locale.ROOT);
		Sec s = SECS.get(u);
		Matcher m = Pattern.compile("([A-Z]{3})([A-Z]{3})=X").matcher(u);
		if (s != null || !m.matches() || !FX.containsKey(m.group(1)) || !FX.containsKey(m.group(2))) return s;
		s = new Sec();
		s.sym = u; s.name = s.longName = m.group(1) + "/" + m.group(2); s.exch = "CCY"; s.kind = "CURRENCY"; s.cur = m.group(2);
		s.price = FX.get(m.group(1)) / FX.get(m.group(2));
		s.prev = s.price / (1 + (new Random(seed(s)).nextDouble() - 0.5) * 0.008);
		return s;
	}

	/** Stocks and ^ indices whose symbol starts with the query, then those whose name holds it. */
	static List<Sec> find(String query, int max) {
		String q = lc(query.trim());
		List<Sec> first = new ArrayList<>(), rest = new ArrayList<>();
		for (Sec s : SECS.values()) {
			if (q.isEmpty() || !(s.eq() || s.sym.startsWith("^"))) continue;
			if (lc(s.sym).startsWith(q) || lc(s.sym).startsWith("^" + q)) first.add(s);
			else if (lc(s.longName).contains(q)) rest.add(s);
		}
		first.addAll(rest);
		return first.subList(0, Math.min(max, first.size()));
	}

	static long seed(Sec s) { return s.sym.hashCode() * 1000003L; }
	static int mod(Sec s, int n) { return (int) Math.floorMod(seed(s), (long) n); }
	static double vol(Sec s) { return switch (s.kind) { case "EQUITY" -> 0.013; case "INDEX" -> 0.008; case "CURRENCY" -> 0.004; default -> 0.015; }; }
	static String base(String sym) { int i = sym.lastIndexOf('.'); return i > 0 ? sym.substring(0, i) : sym; }

	/** "TSE:BBD.B" gives "BBD-B.TO". */
	static String fromExch(String q) {
		Matcher m = EXCH.matcher(q);
		return m.matches() ? m.group(2).replace('.', '-') + switch (m.group(1)) { case "TSE" -> ".TO"; case "CVE" -> ".V"; default -> ".CN"; } : q;
	}

	// ---- calendar (Toronto market hours, weekdays) ----

	static ZonedDateTime now() { return ZonedDateTime.now(TZ); }
	static long nowSec() { return now().toEpochSecond(); }
	/**
	 * Only Saturday and Sunday count as closed days. Market holidays are treated as trading days
	 * here, though the Toronto exchange closes on them, so quotes, charts and the market status
	 * all treat a holiday as a normal open day.
	 */
	static boolean weekday(LocalDate d) { return d.getDayOfWeek().getValue() < 6; }
	static boolean isOpen() { ZonedDateTime n = now(); return weekday(n.toLocalDate()) && !n.toLocalTime().isBefore(OPEN) && n.toLocalTime().isBefore(CLOSE); }
	static LocalDate lastDay() {
		ZonedDateTime n = now();
		LocalDate d = n.toLocalDate().minusDays(n.toLocalTime().isBefore(OPEN) ? 1 : 0);
		while (!weekday(d)) d = d.minusDays(1);
		return d;
	}
	static long at(LocalDate d, LocalTime t) { return d.atTime(t).atZone(TZ).toEpochSecond(); }
	static LocalDate day(long epoch) { return Instant.ofEpochSecond(epoch).atZone(TZ).toLocalDate(); }
	static long marketTime() { return isOpen() ? nowSec() : at(lastDay(), CLOSE); }
	static String date(long epoch, String pattern) { return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochSecond(epoch).atZone(TZ)); }
	static String utc(long epoch, String pattern) { return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochSecond(epoch).atZone(ZoneOffset.UTC)); }

	// ---- price history: a walk from a seed per symbol that ends at the data's prices ----

	static Series daily(Sec s) {
		String key = s.sym + lastDay();
		Series d = CACHE.get(key);
		if (d != null) return d;
		d = new Series(1600);
		LocalDate day = lastDay();
		for (int i = d.n - 1; i >= 0; i--) {
			d.t[i] = at(day, OPEN);
			do day = day.minusDays(1); while (!weekday(day));
		}
		Random r = new Random(seed(s));
		double vol = vol(s);
		d.c[d.n - 1] = s.price;
		d.c[d.n - 2] = s.prev;
		for (int i = d.n - 3; i >= 0; i--) d.c[i] = d.c[i + 1] * Math.exp(-r.nextGaussian() * vol);
		for (int i = 0; i < d.n; i++) {
			d.o[i] = d.c[Math.max(0, i - 1)] * Math.exp(r.nextGaussian() * vol * 0.3);
			d.h[i] = Math.max(d.o[i], d.c[i]) * (1 + Math.abs(r.nextGaussian()) * vol * 0.5);
			d.l[i] = Math.min(d.o[i], d.c[i]) * (1 - Math.abs(r.nextGaussian()) * vol * 0.5);
			d.v[i] = Math.round(s.vol * (0.6 + 0.8 * r.nextDouble()));
		}
		d.v[d.n - 1] = s.vol;
		Series today = intraday(s, d, d.n - 1, 2);
		d.h[d.n - 1] = max(today.h, 0, today.n);
		d.l[d.n - 1] = min(today.l, 0, today.n);
		CACHE.put(key, d);
		return d;
	}

	/** Bars of day i of d at step minutes, from the open to the close (today: to now). */
	static Series intraday(Sec s, Series d, int i, int step) {
		LocalDate day = day(d.t[i]);
		long start = at(day, OPEN), end = i == d.n - 1 && isOpen() ? nowSec() : at(day, CLOSE) - step * 60L;
		Series x = new Series((int) Math.max(0, (end - start) / (step * 60L)) + 1);
		Random r = new Random(seed(s) ^ day.toEpochDay() * 7919L ^ step);
		double[] w = new double[x.n];
		for (int k = 1; k < x.n; k++) w[k] = w[k - 1] + r.nextGaussian();
		double o = d.o[i], c = d.c[i], p = o, amp = o * vol(s) * 0.8 / Math.sqrt(x.n);
		for (int k = 0; k < x.n; k++) {
			double f = x.n == 1 ? 1 : (double) k / (x.n - 1);
			x.t[k] = start + k * step * 60L;
			x.o[k] = p;
			x.c[k] = p = o + (c - o) * f + (w[k] - f * w[x.n - 1]) * amp;
			x.h[k] = Math.max(x.o[k], p) * (1 + Math.abs(r.nextGaussian()) * vol(s) * 0.05);
			x.l[k] = Math.min(x.o[k], p) * (1 - Math.abs(r.nextGaussian()) * vol(s) * 0.05);
			x.v[k] = Math.round(d.v[i] / x.n * (0.5 + r.nextDouble()));
		}
		return x;
	}

	static double max(double[] a, int from, int to) { double m = -Double.MAX_VALUE; for (int i = Math.max(0, from); i < to; i++) m = Math.max(m, a[i]); return m; }
	static double min(double[] a, int from, int to) { double m = Double.MAX_VALUE; for (int i = Math.max(0, from); i < to; i++) m = Math.min(m, a[i]); return m; }
	static double avg(double[] a, int from, int to) { double t = 0; for (int i = Math.max(0, from); i < to; i++) t += a[i]; return t / (to - Math.max(0, from)); }

	static Series cat(List<Series> parts) {
		Series x = new Series(parts.stream().mapToInt(p -> p.n).sum());
		int j = 0;
		for (Series p : parts) {
			for (int k = 0; k < p.n; k++, j++) { x.t[j] = p.t[k]; x.o[j] = p.o[k]; x.h[j] = p.h[k]; x.l[j] = p.l[k]; x.c[j] = p.c[k]; x.v[j] = p.v[k]; }
		}
		return x;
	}

	/** The bars of a Yahoo chart range ("1d", "5d", "1mo", "6mo", "1y", "ytd", "max", ...) at an interval. */
	static Series chartSeries(Sec s, String range, String interval) {
		Series d = daily(s);
		LocalDate last = lastDay(), start;
		int from = 0;
		if (range.matches("\\d+d")) { from = Math.max(0, d.n - Integer.parseInt(range.replace("d", ""))); start = null; }
		else if (range.equals("max")) start = null;
		else if (range.equals("ytd")) start = last.withDayOfYear(1).minusDays(1);
		else if (range.matches("\\d+mo")) start = last.minusMonths(Integer.parseInt(range.replace("mo", "")));
		else if (range.matches("\\d+y")) start = last.minusYears(Integer.parseInt(range.replace("y", "")));
		else throw new IllegalArgumentException("Invalid range " + range);
		while (start != null && from < d.n && !day(d.t[from]).isAfter(start)) from++;
		List<Series> parts = new ArrayList<>();
		if (interval.matches("\\d+[mh]")) {
			int step = Integer.parseInt(interval.substring(0, interval.length() - 1)) * (interval.endsWith("h") ? 60 : 1);
			for (int i = Math.max(from, d.n - 30); i < d.n; i++) parts.add(intraday(s, d, i, step));
			return cat(parts);
		}
		if (!interval.matches("1d|5d|1wk|1mo|3mo")) throw new IllegalArgumentException("Invalid interval " + interval);
		Object prevKey = null;
		for (int i = from; i < d.n; i++) {
			LocalDate x = day(d.t[i]);
			Object key = switch (interval) {
				case "1wk" -> x.with(DayOfWeek.MONDAY);
				case "1mo" -> x.withDayOfMonth(1);
				case "3mo" -> x.getYear() * 4 + (x.getMonthValue() - 1) / 3;
				case "5d" -> (i - from) / 5;
				default -> x;
			};
			if (key.equals(prevKey)) {
				Series g = parts.get(parts.size() - 1);
				g.h[0] = Math.max(g.h[0], d.h[i]); g.l[0] = Math.min(g.l[0], d.l[i]); g.c[0] = d.c[i]; g.v[0] += d.v[i];
			} else {
				Series g = new Series(1);
				g.t[0] = d.t[i]; g.o[0] = d.o[i]; g.h[0] = d.h[i]; g.l[0] = d.l[i]; g.c[0] = d.c[i]; g.v[0] = d.v[i];
				parts.add(g);
			}
			prevKey = key;
		}
		return cat(parts);
	}

	// ---- figures of a quote ----

	static final class Q { double chg, pct, open, high, low, avgVol, avg10, yLow, yHigh, ma50, ma200, yChange, cap, bid, ask; long time; }

	static Q qv(Sec s) {
		Series d = daily(s);
		int e = d.n;
		Q v = new Q();
		v.chg = s.price - s.prev; v.pct = v.chg / s.prev * 100;
		v.open = d.o[e - 1]; v.high = d.h[e - 1]; v.low = d.l[e - 1];
		v.avgVol = Math.round(avg(d.v, e - 63, e)); v.avg10 = Math.round(avg(d.v, e - 10, e));
		v.yLow = min(d.l, e - 252, e); v.yHigh = max(d.h, e - 252, e);
		v.ma50 = avg(d.c, e - 50, e); v.ma200 = avg(d.c, e - 200, e);
		v.yChange = s.price / d.c[e - 253] - 1;
		v.cap = s.shares * 1e6 * s.price;
		double tick = s.kind.equals("CURRENCY") ? 0.0001 : 0.01;
		v.bid = s.price - tick; v.ask = s.price + tick;
		v.time = marketTime();
		return v;
	}

	static String fill(String text, Sec s) {
		Q v = qv(s);
		return text.replace("{S}", base(s.sym)).replace("{N}", s.longName).replace("{P}", fp(s, s.price)).replace("{C}", (v.chg > 0 ? "+" : "") + df("0.00", v.pct) + "%");
	}

	// ---- formats ----

	static String df(String pattern, double x) { return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(x); }
	static String n(double x) { return BigDecimal.valueOf(x).setScale(Math.abs(x) < 10 ? 6 : 4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }
	static String fp(Sec s, double x) { return df(s.kind.equals("CURRENCY") ? s.price < 0.1 ? "#,##0.000000" : "#,##0.0000" : "#,##0.00", x); }
	static String pct(double fraction) { return df("0.00", fraction * 100) + "%"; }
	static String big(double x) {
		for (int i = 0; i < 4; i++) if (Math.abs(x) >= Math.pow(1000, 4 - i)) return df("0.00", x / Math.pow(1000, 4 - i)) + "TBMk".charAt(i);
		return df("0.##", x);
	}
	static String q(String s) {
		if (s == null) return "null";
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}
	static String rf(double raw, String fmt) { return "{\"raw\":" + n(raw) + ",\"fmt\":" + q(fmt) + "}"; }
	static String rp(Sec s, double raw) { return rf(raw, fp(s, raw)); }
	static String r2(double raw) { return rf(raw, df("0.00", raw)); }
	static String pc(double raw) { return rf(raw, pct(raw)); }
	static String lf(double x) { return "{\"raw\":" + Math.round(x) + ",\"fmt\":" + q(big(x)) + ",\"longFmt\":" + q(df("#,##0", x)) + "}"; }
	static String rd(LocalDate x) { return "{\"raw\":" + x.toEpochDay() * 86400 + ",\"fmt\":" + q(x.toString()) + "}"; }
	static String arr(Collection<?> items) { StringJoiner j = new StringJoiner(",", "[", "]"); for (Object o : items) j.add(String.valueOf(o)); return j.toString(); }
	static String x(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
	static String slug(String s) { return lc(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

	/** A JSON object from name/value pairs; String values are quoted, others written as they are (raw JSON). */
	static String obj(Object... kv) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) j.add(q((String) kv[i]) + ":" + (kv[i + 1] instanceof String str ? q(str) : kv[i + 1]));
		return j.toString();
	}
	/** Marks a string as raw JSON for obj(). */
	static Object raw(String json) { return new Object() { public String toString() { return json; } }; }

	// ---- HTTP ----

	static final class Req {
		String method, host, path;
		final Map<String, String> q = new HashMap<>(), h = new HashMap<>();
		byte[] body = new byte[0];
		String p(String k, String def) { return q.getOrDefault(k, def); }
		int i(String k, int def) { try { return Integer.parseInt(p(k, "")); } catch (NumberFormatException e) { return def; } }
		long l(String k, long def) { try { return Long.parseLong(p(k, "")); } catch (NumberFormatException e) { return def; } }
	}

	record Resp(int status, String type, byte[] body, Map<String, String> h) {
		Resp(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8), new HashMap<>()); }
	}

	static Resp json(String s) { return new Resp(200, JSON, s); }
	static Resp json(int status, String s) { return new Resp(status, JSON, s); }
	static Resp html(String s) { return new Resp(200, "text/html;charset=utf-8", s); }
	static Resp notFound() { return new Resp(404, "text/plain", "Not Found"); }
	static String dec(String s) { try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; } }

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	/** One request per connection: HTTP/1.1 with Content-Length or chunked bodies, gzip, X-HTTP-Method-Override. */
	static void serve(Socket sock) {
		try (Socket s = sock) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String first = line(in);
			if (first == null || first.isEmpty()) return;
			String[] rl = first.split(" ");
			Req r = new Req();
			for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
				int c = h.indexOf(':');
				if (c > 0) r.h.put(lc(h.substring(0, c).trim()), h.substring(c + 1).trim());
			}
			if ("chunked".equalsIgnoreCase(r.h.get("transfer-encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
				while (!line(in).isEmpty()) { }
				r.body = b.toByteArray();
			} else if (r.h.containsKey("content-length")) {
				r.body = in.readNBytes(Integer.parseInt(r.h.get("content-length")));
			}
			if ("gzip".equalsIgnoreCase(r.h.get("content-encoding")) && r.body.length > 0) r.body = new GZIPInputStream(new ByteArrayInputStream(r.body)).readAllBytes();
			r.method = r.h.getOrDefault("x-http-method-override", rl[0]).toUpperCase(Locale.ROOT);
			r.host = lc(r.h.getOrDefault("host", "localhost").replaceFirst(":\\d+$", ""));
			String target = rl[1].replaceFirst("^https?://[^/]+", "");
			int qm = target.indexOf('?');
			r.path = dec((qm < 0 ? target : target.substring(0, qm)).replace("+", "%2B"));
			if (qm >= 0) {
				for (String kv : target.substring(qm + 1).split("&")) {
					int e = kv.indexOf('=');
					r.q.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
				}
			}
			Resp p;
			try {
				p = route(r);
			} catch (IllegalArgumentException e) {
				p = json(400, obj("error", raw(obj("code", "Bad Request", "description", e.getMessage()))));
			} catch (Exception e) {
				p = new Resp(500, "text/plain", String.valueOf(e));
			}
			// Every status gets the reason phrase OK below 300 and Error otherwise, and every
			// connection closes after one exchange. Real HTTP services send the standard phrase
			// for each status, such as Not Found, and keep connections open for further requests.
			StringBuilder head = new StringBuilder("HTTP/1.1 " + p.status() + (p.status() < 300 ? " OK" : " Error") + "\r\nContent-Type: " + p.type()
					+ "\r\nContent-Length: " + p.body().length + "\r\nConnection: close\r\n");
			p.h().forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
			OutputStream out = s.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!rl[0].equals("HEAD")) out.write(p.body());
			out.flush();
		} catch (Exception ignored) {
			// A broken connection ends that exchange only.
		}
	}

	static Resp route(Req r) throws IOException {
		String p = r.path, given = GIVEN.remove(r.host + p);
		if (given != null) return json(given);
		switch (r.host) {
			case "query1.finance.yahoo.com", "query2.finance.yahoo.com" -> {
				if (p.startsWith("/v7/finance/quote")) return v7quote(r);
				if (p.startsWith("/v1/finance/search")) return search(r);
				if (p.startsWith("/v8/finance/chart/")) return chart(r, p.substring(18));
				if (p.matches("/v1[01]/finance/quoteSummary/.+")) return summary(r, p.substring(p.lastIndexOf('/') + 1));
			}
			case "ca.finance.yahoo.com" -> { if (p.endsWith("finance.market-time")) return marketStatus(); }
			case "query.yahooapis.com" -> { if (p.equals("/v1/public/yql")) return yql(r); }
			case "s.yimg.com" -> { if (p.equals("/aq/autoc")) return autoc(r); }
			case "chart.finance.yahoo.com" -> { if (p.equals("/z")) return chartImage(r); }
			case "www.marketbeat.com" -> { if (p.matches("/stocks/TSE/[^/]+/dividend/?")) return dividends(p.split("/")[3] + ".TO"); }
			case "www.indexq.org" -> { if (p.equals("/")) return indexPage(); }
			case "cnw.tmxmoney.com" -> {
				if (p.equals("/ajax/headlines.ajax.php")) return tmxHeadlines(r);
				if (p.equals("/ajax/ampsnews.ajax.php")) return tmxArticle(r);
			}
			case "www.google.ca" -> { if (p.equals("/finance/events")) return events(r); }
			case "finance.google.ca" -> { if (p.equals("/finance/match")) return match(r); }
			case "news.google.com" -> { if (p.equals("/news") || p.startsWith("/rss")) return rss(r); }
			case "api.stocktwits.com" -> { if (p.startsWith("/api/2/streams/symbol/")) return stream(r, p.substring(22).replaceFirst("\\.json$", "")); }
			case "api.twitter.com" -> {
				if (p.equals("/1.1/search/tweets.json")) return tweetSearch(r);
				if (p.equals("/1.1/statuses/user_timeline.json")) return userTimeline(r);
			}
			case "www.googleapis.com" -> { if (p.startsWith("/drive/v3/files") || p.startsWith("/upload/drive/v3/files")) return drive(r); }
			// A fixed token is answered for any request here, with no check of the grant or
			// credentials sent. Google's token endpoint checks them and issues a new token each
			// time.
			case "oauth2.googleapis.com" -> { if (p.equals("/token")) return json(obj("access_token", "stand-in-token", "expires_in", 3599, "token_type", "Bearer")); }
			default -> { }
		}
		// Any .png, .jpg or .gif path on any host gets a flat coloured square here, where the real
		// hosts serve the actual picture or a 404 when there is none.
		return p.matches(".*\\.(png|jpe?g|gif)") ? image(p) : notFound();
	}

	// ---- Yahoo Finance JSON ----

	static Resp v7quote(Req r) {
		List<String> out = new ArrayList<>();
		boolean fmt = r.p("formatted", "false").equals("true");
		for (String sym : r.p("symbols", "").split("[,+ ]")) {
			Sec s = sec(sym);
			if (s == null) continue;
			Q v = qv(s);
			List<Object> f = new ArrayList<>(List.of("quoteType", s.kind, "currency", s.cur, "exchange", s.exch, "shortName", s.name, "longName", s.longName,
					"symbol", s.sym, "marketState", isOpen() ? "REGULAR" : "CLOSED"));
			Object[][] num = {{"regularMarketPrice", s.price, fp(s, s.price)}, {"regularMarketChange", v.chg, fp(s, v.chg)},
				{"regularMarketChangePercent", v.pct, df("0.00", v.pct) + "%"}, {"regularMarketTime", (double) v.time, date(v.time, "h:mma z")},
				{"regularMarketDayHigh", v.high, fp(s, v.high)}, {"regularMarketDayLow", v.low, fp(s, v.low)}, {"regularMarketVolume", s.vol, big(s.vol)},
				{"regularMarketPreviousClose", s.prev, fp(s, s.prev)}, {"regularMarketOpen", v.open, fp(s, v.open)}, {"bid", v.bid, fp(s, v.bid)},
				{"ask", v.ask, fp(s, v.ask)}, {"averageVolume", v.avgVol, big(v.avgVol)}, {"fiftyTwoWeekLow", v.yLow, fp(s, v.yLow)},
				{"fiftyTwoWeekHigh", v.yHigh, fp(s, v.yHigh)}, {"marketCap", s.eq() ? v.cap : null, big(v.cap)},
				{"trailingPE", s.eps > 0 ? s.price / s.eps : null, df("0.00", s.price / s.eps)}};
			for (Object[] e : num) if (e[1] != null) f.addAll(List.of(e[0], raw(fmt ? rf((Double) e[1], (String) e[2]) : n((Double) e[1]))));
			out.add(obj(f.toArray()));
		}
		return json(obj("quoteResponse", raw(obj("result", raw(arr(out)), "error", raw("null")))));
	}

	static Resp search(Req r) {
		List<String> out = new ArrayList<>();
		for (Sec s : find(r.p("q", ""), r.i("quotesCount", 6))) {
			out.add(obj("exchange", s.exch, "shortname", s.name, "quoteType", s.kind, "symbol", s.sym, "longname", s.longName, "isYahooFinance", true));
		}
		return json(obj("count", out.size(), "quotes", raw(arr(out)), "news", raw("[]")));
	}

	static Resp chart(Req r, String sym) {
		Sec s = sec(sym);
		if (s == null) return json(404, "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\",\"description\":\"No data found, symbol may be delisted\"}}}");
		String range = r.p("range", "1mo"), interval = r.p("interval", "1d");
		Series x = chartSeries(s, range, interval);
		StringJoiner[] a = new StringJoiner[6];
		for (int k = 0; k < 6; k++) a[k] = new StringJoiner(",", "[", "]");
		for (int i = 0; i < x.n; i++) {
			a[0].add("" + x.t[i]); a[1].add(n(x.o[i])); a[2].add(n(x.h[i])); a[3].add(n(x.l[i])); a[4].add(n(x.c[i])); a[5].add("" + Math.round(x.v[i]));
		}
		String meta = obj("currency", s.cur, "symbol", s.sym, "exchangeName", s.exch, "instrumentType", s.kind, "regularMarketTime", marketTime(),
				"gmtoffset", now().getOffset().getTotalSeconds(), "exchangeTimezoneName", TZ.getId(), "regularMarketPrice", raw(n(s.price)),
				"previousClose", raw(n(s.prev)), "dataGranularity", interval, "range", range);
		String quote = obj("open", raw(a[1].toString()), "high", raw(a[2].toString()), "low", raw(a[3].toString()), "close", raw(a[4].toString()), "volume", raw(a[5].toString()));
		return json("{\"chart\":{\"result\":[" + obj("meta", raw(meta), "timestamp", raw(a[0].toString()), "indicators", raw("{\"quote\":[" + quote + "]}")) + "],\"error\":null}}");
	}

	static final String[] INC = {"totalRevenue", "costOfRevenue", "grossProfit", "researchDevelopment", "sellingGeneralAdministrative",
		"totalOperatingExpenses", "operatingIncome", "totalOtherIncomeExpenseNet", "ebit", "interestExpense", "incomeBeforeTax",
		"incomeTaxExpense", "netIncomeFromContinuingOps", "netIncome", "netIncomeApplicableToCommonShares"};
	static final String[] BAL = {"cash", "shortTermInvestments", "netReceivables", "inventory", "totalCurrentAssets", "propertyPlantEquipment",
		"goodWill", "totalAssets", "accountsPayable", "shortLongTermDebt", "totalCurrentLiabilities", "longTermDebt", "totalLiab",
		"commonStock", "retainedEarnings", "totalStockholderEquity"};
	static final String[] CF = {"netIncome", "depreciation", "changeToNetincome", "changeToAccountReceivables", "totalCashFromOperatingActivities",
		"capitalExpenditures", "investments", "totalCashflowsFromInvestingActivities", "dividendsPaid", "netBorrowings",
		"totalCashFromFinancingActivities", "changeInCash"};

	static LocalDate periodEnd(boolean quarterly, int k) {
		LocalDate last = lastDay();
		// Every company's fiscal year ends on 31 December here, where real companies have their
		// own year ends; Canadian banks, for one, close theirs at the end of October.
		if (!quarterly) return LocalDate.of(last.getYear() - 1 - k, 12, 31);
		LocalDate end = last.withDayOfMonth(1).withMonth((last.getMonthValue() - 1) / 3 * 3 + 1).minusDays(1);
		return end.minusMonths(3L * k).with(TemporalAdjusters.lastDayOfMonth());
	}

	/** Every statement figure of one period, k years (or quarters) back, scaled from the data's revenue and EPS. */
	static Map<String, Double> figures(Sec s, boolean quarterly, int k) {
		Random r = new Random(seed(s) + k * 31 + (quarterly ? 7 : 0));
		double years = quarterly ? k / 4.0 : k, f = (quarterly ? 0.25 : 1) * Math.pow(0.95, years) * (1 + r.nextGaussian() * 0.03);
		double rev = s.rev * 1e9 * f, ni = s.eps * s.shares * 1e6 * f * (1 + r.nextGaussian() * 0.05);
		double ibt = ni / 0.75, interest = -rev * 0.02, other = rev * 0.004, op = ibt - interest - other, rd = rev * 0.01, sga = rev * 0.12;
		boolean fin = s.sector.startsWith("Financial");
		double at = s.rev * 1e9 * (fin ? 30 : 3) * Math.pow(0.96, years) * (1 + r.nextGaussian() * 0.02);
		double cash = at * 0.08, sti = at * 0.03, rec = at * 0.07, inv = fin ? 0 : at * 0.03, liab = at * (fin ? 0.94 : 0.6), eq = at - liab;
		double dep = rev * 0.06, ocf = ni + dep + rev * 0.005, icf = -rev * 0.1, div = -s.div * s.shares * 1e6 * f, fcf = div + rev * 0.01;
		double[] v = {rev, rev - op - rd - sga, op + rd + sga, rd, sga, rev - op, op, other, op, interest, ibt, ibt - ni, ni, ni, ni,
			cash, sti, rec, inv, cash + sti + rec + inv, at * 0.45, at * 0.1, at, at * 0.06, at * 0.03, at * 0.15, at * 0.25, liab, eq * 0.3, eq * 0.6, eq,
			ni, dep, rev * 0.01, -rev * 0.005, ocf, -rev * 0.08, -rev * 0.02, icf, div, rev * 0.01, fcf, ocf + icf + fcf};
		Map<String, Double> m = new HashMap<>();
		int i = 0;
		for (String[] names : new String[][] {INC, BAL, CF}) for (String name : names) m.put(name, v[i++]);
		return m;
	}

	static String statements(Sec s, String mod, String listKey, String[] fields) {
		List<String> items = new ArrayList<>();
		for (int k = 0; k < 4; k++) {
			boolean quarterly = mod.endsWith("Quarterly");
			Map<String, Double> m = figures(s, quarterly, k);
			List<Object> f = new ArrayList<>(List.of("endDate", raw(rd(periodEnd(quarterly, k)))));
			for (String name : fields) f.addAll(List.of(name, raw(lf(m.get(name)))));
			items.add(obj(f.toArray()));
		}
		return obj(listKey, raw(arr(items)));
	}

	static Resp summary(Req r, String sym) {
		Sec s = sec(sym);
		if (s == null) return json(404, "{\"quoteSummary\":{\"result\":null,\"error\":{\"code\":\"Not Found\",\"description\":\"Quote not found for ticker symbol: " + sym + "\"}}}");
		Q v = qv(s);
		Map<String, Double> a = s.eq() ? figures(s, false, 0) : null;
		List<LocalDate[]> dv = dividendDates(s);
		boolean div = !dv.isEmpty(), pe = s.eps > 0;
		List<Object> out = new ArrayList<>();
		for (String mod : r.p("modules", "price").split(",")) {
			String m = null;
			if (mod.equals("price")) {
				m = obj("symbol", s.sym, "shortName", s.name, "longName", s.longName, "exchange", s.exch, "quoteType", s.kind, "currency", s.cur,
						"regularMarketPrice", raw(rp(s, s.price)), "regularMarketChange", raw(rp(s, v.chg)), "regularMarketChangePercent", raw(pc(v.pct / 100)),
						"regularMarketTime", v.time, "regularMarketOpen", raw(rp(s, v.open)), "regularMarketDayHigh", raw(rp(s, v.high)),
						"regularMarketDayLow", raw(rp(s, v.low)), "regularMarketVolume", raw(lf(s.vol)), "regularMarketPreviousClose", raw(rp(s, s.prev)),
						"marketCap", s.eq() ? raw(lf(v.cap)) : null);
			} else if (mod.equals("summaryDetail")) {
				double beta = 0.6 + mod(s, 80) / 100.0;
				m = obj("previousClose", raw(rp(s, s.prev)), "open", raw(rp(s, v.open)), "dayLow", raw(rp(s, v.low)), "dayHigh", raw(rp(s, v.high)),
						"volume", raw(lf(s.vol)), "averageVolume", raw(lf(v.avgVol)), "averageVolume10days", raw(lf(v.avg10)), "bid", raw(rp(s, v.bid)),
						"ask", raw(rp(s, v.ask)), "fiftyTwoWeekLow", raw(rp(s, v.yLow)), "fiftyTwoWeekHigh", raw(rp(s, v.yHigh)),
						"fiftyDayAverage", raw(rp(s, v.ma50)), "twoHundredDayAverage", raw(rp(s, v.ma200)),
						"marketCap", s.eq() ? raw(lf(v.cap)) : null, "beta", s.eq() ? raw(r2(beta)) : null,
						"priceToSalesTrailing12Months", s.eq() ? raw(r2(v.cap / a.get("totalRevenue"))) : null,
						"trailingPE", pe ? raw(r2(s.price / s.eps)) : null, "forwardPE", pe ? raw(r2(s.price / s.eps / 1.08)) : null,
						"dividendRate", div ? raw(r2(s.div)) : null, "dividendYield", div ? raw(pc(s.div / s.price)) : null,
						"trailingAnnualDividendRate", div ? raw(r2(divAmount(s, 0) * 4)) : null, "trailingAnnualDividendYield", div ? raw(pc(divAmount(s, 0) * 4 / s.prev)) : null,
						"fiveYearAvgDividendYield", div ? raw(r2(s.div / s.price * 95)) : null, "payoutRatio", div && pe ? raw(pc(s.div / s.eps)) : null,
						"exDividendDate", div ? raw(rd(dv.get(0)[1])) : null);
			} else if (!s.eq()) {
				continue;
			} else if (mod.equals("assetProfile")) {
				List<String> officers = new ArrayList<>();
				for (String[] o : rows("O")) {
					if (o[1].equals(s.sym)) officers.add(obj("name", o[2], "title", o[3]));
				}
				// The country is always Canada here, whatever the company, where Yahoo's profile
				// gives each company's own country.
				m = obj("country", "Canada", "website", s.web, "industry", s.industry, "sector", s.sector, "longBusinessSummary", s.summary, "companyOfficers", raw(arr(officers)));
			} else if (mod.equals("defaultKeyStatistics")) {
				double shares = s.shares * 1e6, book = a.get("totalStockholderEquity") / shares, ev = v.cap + a.get("longTermDebt") - a.get("cash");
				double ebitda = a.get("operatingIncome") + a.get("depreciation"), growth = a.get("netIncome") / figures(s, false, 1).get("netIncome") - 1;
				// Insider and institutional holdings and the PEG ratio are the same fixed numbers
				// for every stock here, where Yahoo gives each company's own figures.
				m = obj("enterpriseValue", raw(lf(ev)), "forwardPE", pe ? raw(r2(s.price / s.eps / 1.08)) : null, "profitMargins", raw(pc(a.get("netIncome") / a.get("totalRevenue"))),
						"floatShares", raw(lf(shares * 0.99)), "sharesOutstanding", raw(lf(shares)), "sharesShort", raw(lf(shares * 0.012)), "shortRatio", raw(r2(shares * 0.012 / v.avgVol)),
						"heldPercentInsiders", raw(pc(0.0012)), "heldPercentInstitutions", raw(pc(0.5834)), "bookValue", raw(r2(book)), "priceToBook", raw(r2(s.price / book)),
						"lastFiscalYearEnd", raw(rd(periodEnd(false, 0))), "mostRecentQuarter", raw(rd(periodEnd(true, 0))), "earningsQuarterlyGrowth", raw(pc(growth)),
						"netIncomeToCommon", raw(lf(a.get("netIncome"))), "trailingEps", raw(r2(s.eps)), "pegRatio", raw(r2(1.8)),
						"enterpriseToRevenue", raw(r2(ev / a.get("totalRevenue"))), "enterpriseToEbitda", raw(r2(ev / ebitda)), "52WeekChange", raw(pc(v.yChange)));
			} else if (mod.equals("financialData")) {
				double shares = s.shares * 1e6, rev = a.get("totalRevenue"), ebitda = a.get("operatingIncome") + a.get("depreciation"), ni = a.get("netIncome");
				double debt = a.get("longTermDebt") + a.get("shortLongTermDebt"), eqty = a.get("totalStockholderEquity"), ocf = a.get("totalCashFromOperatingActivities");
				m = obj("totalCash", raw(lf(a.get("cash"))), "totalCashPerShare", raw(r2(a.get("cash") / shares)),
						"ebitda", raw(lf(ebitda)), "totalDebt", raw(lf(debt)), "currentRatio", raw(r2(a.get("totalCurrentAssets") / a.get("totalCurrentLiabilities"))),
						"totalRevenue", raw(lf(rev)), "debtToEquity", raw(r2(debt / eqty * 100)), "revenuePerShare", raw(r2(rev / shares)),
						"returnOnAssets", raw(pc(ni / a.get("totalAssets"))), "returnOnEquity", raw(pc(ni / eqty)), "grossProfits", raw(lf(a.get("grossProfit"))),
						"freeCashflow", raw(lf(ocf + a.get("capitalExpenditures"))), "operatingCashflow", raw(lf(ocf)),
						"revenueGrowth", raw(pc(figures(s, true, 0).get("totalRevenue") / figures(s, true, 4).get("totalRevenue") - 1)), "operatingMargins", raw(pc(a.get("operatingIncome") / rev)),
						"profitMargins", raw(pc(ni / rev)));
			} else if (mod.startsWith("incomeStatementHistory")) {
				m = statements(s, mod, "incomeStatementHistory", INC);
			} else if (mod.startsWith("balanceSheetHistory")) {
				m = statements(s, mod, "balanceSheetStatements", BAL);
			} else if (mod.startsWith("cashflowStatementHistory")) {
				m = statements(s, mod, "cashflowStatements", CF);
			}
			if (m != null) out.addAll(List.of(mod, raw(m)));
		}
		return json("{\"quoteSummary\":{\"result\":[" + obj(out.toArray()) + "],\"error\":null}}");
	}

	static Resp marketStatus() {
		ZonedDateTime t = now();
		long toClose = Duration.between(t.toLocalTime(), CLOSE).toMinutes(), toOpen = Duration.between(t.toLocalTime(), OPEN).toMinutes();
		boolean before = weekday(t.toLocalDate()) && toOpen > 0;
		String status = isOpen() ? "YFT_MARKET_WILL_CLOSE" : before ? "YFT_MARKET_WILL_OPEN" : "YFT_MARKET_CLOSED";
		String msg = isOpen() ? "Toronto markets close in " + toClose / 60 + " hrs " + toClose % 60 + " mins"
				: before ? "Toronto markets open in " + toOpen / 60 + " hrs " + toOpen % 60 + " mins" : "Toronto markets closed";
		return json(obj("data", raw(obj("status", status, "message", msg, "time", t.toOffsetDateTime().toString())), "meta", raw("{}")));
	}

	// ---- YQL (quotes, RSS, HTML) ----

	static Resp yql(Req r) {
		String query = r.p("q", ""), created = utc(nowSec(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
		List<String> items = new ArrayList<>();
		if (query.contains("yahoo.finance.quotes")) {
			Matcher m = Pattern.compile("in\\s*\\((.*)\\)").matcher(query);
			for (String sym : (m.find() ? m.group(1) : "").replace("\"", "").split("[,+\\s]+")) {
				Sec s = sym.isEmpty() ? null : sec(sym);
				if (s == null) {
					if (!sym.isEmpty()) items.add(obj("symbol", sym, "Name", raw("null"), "ErrorIndicationreturnedforsymbolchangedinvalid", "No such ticker symbol."));
					continue;
				}
				Q v = qv(s);
				String sign = v.chg > 0 ? "+" : "", p = "0.00##";
				items.add(obj("symbol", s.sym, "Name", s.longName, "LastTradePriceOnly", df(p, s.price), "Change", sign + df(p, v.chg),
						"ChangeinPercent", sign + df("0.00", v.pct) + "%", "LastTradeDate", date(v.time, "M/d/yyyy"), "LastTradeTime", lc(date(v.time, "h:mma")),
						"Open", df(p, v.open), "PreviousClose", df(p, s.prev), "DaysLow", df(p, v.low), "DaysHigh", df(p, v.high), "YearLow", df(p, v.yLow),
						"YearHigh", df(p, v.yHigh), "Bid", df(p, v.bid), "Ask", df(p, v.ask), "Volume", df("0", s.vol), "AverageDailyVolume", df("0", v.avgVol),
						"MarketCapitalization", s.eq() ? big(v.cap) : null, "EarningsShare", s.eq() ? df("0.00", s.eps) : null,
						"PERatio", s.eps > 0 ? df("0.00", s.price / s.eps) : null, "DividendYield", s.div > 0 ? df("0.00", s.div / s.price * 100) : null,
						"ErrorIndicationreturnedforsymbolchangedinvalid", raw("null")));
			}
			return json(yqlJson(created, "quote", items));
		}
		if (query.contains("from rss")) {
			Matcher m = Pattern.compile("[?&]s=([^\"'&]+)").matcher(query);
			for (String[] f : news(m.find() ? m.group(1) : "")) {
				items.add(obj("title", f[3], "link", "https://finance.yahoo.com/news/" + slug(f[3]) + ".html", "description", f[4], "pubDate", pubDate(f)));
			}
			return json(yqlJson(created, "item", items));
		}
		if (query.contains("from html") && query.contains("advances")) {
			int[] c = new int[5];
			double[] vol = new double[3];
			for (Sec s : SECS.values()) {
				if (!s.eq()) continue;
				Q v = qv(s);
				int k = s.price > s.prev ? 0 : s.price < s.prev ? 1 : 2;
				c[k]++;
				vol[k] += s.vol;
				c[3] += s.price >= v.yHigh ? 1 : 0;
				c[4] += s.price <= v.yLow ? 1 : 0;
			}
			int all = c[0] + c[1] + c[2];
			String[] t = {"Advanced", c[0] + " (" + c[0] * 100 / all + "%)", "Declined", c[1] + " (" + c[1] * 100 / all + "%)", "Unchanged", c[2] + " (" + c[2] * 100 / all + "%)",
				"Up Volume", big(vol[0]), "Down Volume", big(vol[1]), "Unchanged Volume", big(vol[2]), "New Highs", "" + c[3], "New Lows", "" + c[4],
				"Total Issues", "" + all, "Advance/Decline Ratio", df("0.00", c[0] / (double) Math.max(1, c[1])) + ":1"};
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"1\" yahoo:created=\""
					+ created + "\"><results><div id=\"yfiadvdec\"><table><tr><th>Issues</th><th>S&amp;P/TSX</th></tr>");
			for (int i = 0; i < t.length; i += 2) b.append("<tr><td>").append(t[i]).append("</td><td>").append(t[i + 1]).append("</td></tr>");
			return new Resp(200, "text/xml;charset=utf-8", b.append("</table></div></results></query>").toString());
		}
		return json(400, "{\"error\":{\"description\":\"Query syntax error(s)\"}}");
	}

	static String yqlJson(String created, String key, List<String> items) {
		String results = items.isEmpty() ? "null" : obj(key, raw(items.size() == 1 ? items.get(0) : arr(items)));
		return obj("query", raw(obj("count", items.size(), "created", created, "lang", "en-US", "results", raw(results))));
	}

	static Resp autoc(Req r) {
		List<String> out = new ArrayList<>();
		for (Sec s : find(r.p("query", ""), 10)) out.add(obj("symbol", s.sym, "name", s.longName, "exch", s.exch, "type", s.eq() ? "S" : "I"));
		return new Resp(200, "application/javascript;charset=utf-8", r.p("callback", "YAHOO.Finance.SymbolSuggest.ssCallback")
				+ "(" + obj("ResultSet", raw(obj("Query", r.p("query", ""), "Result", raw(arr(out))))) + ");");
	}

	// ---- news ----

	/** News rows, newest first, whose tags or title words hold every word of the term, or of one of its comma-separated parts (Yahoo's "s=A,B"); all rows for "". */
	static List<String[]> news(String term) {
		List<String[]> out = new ArrayList<>();
		for (String[] f : rows("N")) {
			Set<String> words = new HashSet<>(Arrays.asList(lc(f[1] + "," + f[3]).split("[,\\s]+")));
			if (term.isBlank() || Arrays.stream(lc(term).split(",")).anyMatch(t -> words.containsAll(Arrays.asList(t.trim().split("\\s+"))))) out.add(f);
		}
		out.sort(Comparator.comparingDouble(f -> d(f[2])));
		return out;
	}

	static String pubDate(String[] f) { return utc(nowSec() / 3600 * 3600 - (long) (d(f[2]) * 3600), "EEE, dd MMM yyyy HH:mm:ss 'GMT'"); }

	static Resp rss(Req r) {
		String term = fromExch(r.p("q", ""));
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>" + x(term) + " - Google News</title>"
				+ "<link>https://news.google.com/</link><description>Google News</description>");
		for (String[] f : news(term)) {
			String img = "<img src=\"https://s.yimg.com/uu/api/res/1.2/" + slug(f[3]).substring(0, 12) + ".png\" width=\"80\" height=\"80\"/> ";
			b.append("<item><title>").append(x(f[3])).append("</title><link>https://news.google.com/articles/").append(slug(f[3])).append("</link><pubDate>")
					.append(pubDate(f)).append("</pubDate><description>").append(x(img + f[4])).append("</description></item>");
		}
		return new Resp(200, "application/rss+xml;charset=utf-8", b.append("</channel></rss>").toString());
	}

	// ---- dividends, events, index tables, releases ----

	/** {announced, ex-dividend, record, payable} of the last 12 declared quarterly dividends, newest first. */
	static List<LocalDate[]> dividendDates(Sec s) {
		List<LocalDate[]> out = new ArrayList<>();
		LocalDate last = lastDay(), ex = last.plusMonths(3).withDayOfMonth(1);
		while ((ex.getMonthValue() - 1) % 3 != mod(s, 3)) ex = ex.minusMonths(1);
		for (int k = 0; s.div > 0 && out.size() < 12; k++) {
			LocalDate e = ex.minusMonths(3L * k).withDayOfMonth(20 + mod(s, 6));
			while (!weekday(e)) e = e.minusDays(1);
			if (!e.minusDays(35).isAfter(last)) out.add(new LocalDate[] {e.minusDays(35), e, e, e.plusDays(28)});
		}
		return out;
	}

	/** The k-th last quarterly dividend: the yearly rate over four, 5 % less for each year back. */
	static double divAmount(Sec s, int k) { return Math.round(s.div / 4 / Math.pow(1.05, k / 4) * 100) / 100.0; }

	static Resp dividends(String sym) {
		Sec s = sec(sym);
		if (s == null || !s.eq()) return notFound();
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><title>" + x(s.longName) + " Dividend History</title></head><body><table class=\"scroll-table sort-table\">"
				+ "<thead><tr><th>Announced</th><th>Period</th><th>Frequency</th><th>Currency</th><th>Amount</th><th>Yield</th><th>Ex-Dividend Date</th>"
				+ "<th>Record Date</th><th>Payable Date</th></tr></thead><tbody>");
		List<LocalDate[]> dates = dividendDates(s);
		for (int k = 0; k < dates.size(); k++) {
			double amt = divAmount(s, k);
			// Every dividend is listed as a regular quarterly one paid in CAD here, while
			// MarketBeat shows each company's own period, frequency and currency.
			b.append("<tr><td>").append(mdy(dates.get(k)[0])).append("</td><td>Regular</td><td>Quarterly</td><td>CAD</td><td>$").append(df("0.00", amt))
					.append("</td><td>").append(df("0.0", amt * 4 / s.price * 100)).append("%</td>");
			for (int i = 1; i < 4; i++) b.append("<td>").append(mdy(dates.get(k)[i])).append("</td>");
			b.append("</tr>");
		}
		return html(b.append("</tbody></table></body></html>").toString());
	}

	static String mdy(LocalDate d) { return d.format(DateTimeFormatter.ofPattern("M/d/yyyy")); }

	static Resp events(Req r) {
		Sec s = sec(fromExch(r.p("q", "")));
		List<String> out = new ArrayList<>();
		List<Object[]> ev = new ArrayList<>();
		for (int k = -1; s != null && s.eq() && k < 4; k++) {
			LocalDate end = periodEnd(true, k), e = end.plusDays(28 + mod(s, 7));
			while (!weekday(e)) e = e.plusDays(1);
			ev.add(new Object[] {"Q" + ((end.getMonthValue() - 1) / 3 + 1) + " " + end.getYear() + " " + s.longName + " Earnings Release", at(e, LocalTime.of(7, 0))});
			if (k == 0) {
				LocalDate agm = LocalDate.of(lastDay().getYear(), 4, 20 + mod(s, 9));
				ev.add(new Object[] {s.longName + " Annual General Meeting", at(agm.plusDays(weekday(agm) ? 0 : 2), LocalTime.of(10, 0))});
			}
		}
		List<LocalDate[]> dv = s == null ? List.of() : dividendDates(s);
		for (int k = 0; k < Math.min(3, dv.size()); k++) ev.add(new Object[] {s.longName + " Ex-Dividend Date ($" + df("0.00", divAmount(s, k)) + ")", at(dv.get(k)[1], OPEN)});
		ev.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
		for (Object[] e : ev) {
			long t = (Long) e[1];
			out.add(obj("desc", e[0], "localizedinfo", raw(obj("start_date", date(t, "MMM d, yyyy"), "start_time", date(t, "h:mma z"), "is_future_time", t > nowSec()))));
		}
		return json(obj("events", raw(arr(out))));
	}

	static Resp match(Req r) {
		List<String> out = new ArrayList<>();
		// The exchange is always TSE here, even for .V and .CN symbols, where Google Finance named
		// each listing's own exchange (CVE or CNSX, as fromExch reads them).
		for (Sec s : find(r.p("q", ""), 10)) if (s.eq()) out.add(obj("t", base(s.sym).replace('-', '.'), "n", s.longName, "e", "TSE", "id", "" + mod(s, 1000000000)));
		return json(obj("matches", raw(arr(out)), "all_returned", true));
	}

	/** Seven tables of class marketdatatable: one per region of the data's index rows, then all of them. */
	static Resp indexPage() {
		String[] regions = {"Canada", "United States", "Europe", "Asia", "Oceania", "Middle East and Africa", "World"};
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><title>World stock market indices</title></head><body>");
		for (int t = 0; t < regions.length; t++) {
			b.append("<table class=\"marketdatatable\"><tr><th colspan=\"5\">").append(regions[t])
					.append("</th></tr><tr><th>Index</th><th>Last</th><th>Change</th><th>Change %</th><th>Time</th></tr>");
			for (Sec s : SECS.values()) {
				if (s.table.equals("-") || (t < 6 && !s.table.equals("" + t))) continue;
				Q v = qv(s);
				String sign = v.chg > 0 ? "+" : "";
				b.append("<tr><td>").append(x(s.name)).append("</td><td>").append(fp(s, s.price)).append("</td><td>").append(sign).append(fp(s, v.chg))
						.append("</td><td>").append(sign).append(df("0.00", v.pct)).append("%</td><td>").append(date(v.time, "HH:mm")).append("</td></tr>");
			}
			b.append("</table>");
		}
		return html(b.append("</body></html>").toString());
	}

	static long releaseTime(String[] f) { return nowSec() / 60 * 60 - (long) (d(f[2]) * 3600); }
	static String releaseKey(String[] f) { return "C" + date(releaseTime(f), "yyyyMMdd") + Math.floorMod(f[3].hashCode(), 10000); }

	static Resp tmxHeadlines(Req r) {
		List<String[]> rel = new ArrayList<>(rows("R"));
		rel.sort(Comparator.comparingDouble(f -> d(f[2])));
		List<String> out = new ArrayList<>();
		for (String[] f : rel.subList(0, Math.min(r.i("max", 20), rel.size()))) {
			Sec s = sec(f[1]);
			out.add(obj("revDate", releaseTime(f), "headline", f[3], "file", releaseKey(f), "company", s == null ? f[1] : s.longName, "symbol", base(f[1])));
		}
		return new Resp(200, "application/javascript;charset=utf-8", r.p("callback", "jQuery") + "(" + arr(out) + ");");
	}

	static Resp tmxArticle(Req r) {
		for (String[] f : rows("R")) {
			if (releaseKey(f).equals(r.p("news", ""))) return json(obj("content", "<h2>" + x(f[3]) + "</h2><p>" + String.join("</p><p>", x(f[4]).split("\\^")) + "</p>"));
		}
		return json(404, "{\"error\":\"not found\"}");
	}

	// ---- Stocktwits: pages of 10 of 25 messages per symbol, older than ?max= ----

	static Resp stream(Req r, String id) {
		Sec s = null;
		for (String suf : new String[] {".TO", ".V", ".CN"}) if (s == null && id.endsWith(".CA")) s = sec(base(id) + suf);
		if (s == null) s = sec(id);
		if (s == null) return json(404, "{\"response\":{\"status\":404},\"errors\":[{\"message\":\"Sorry, that page does not exist.\"}]}");
		List<String[]> tpl = rows("M");
		long first = 480000000L + mod(s, 100000) * 100L, max = r.l("max", Long.MAX_VALUE), last = max, nowMin = nowSec() / 60 * 60;
		List<String> out = new ArrayList<>();
		boolean more = false;
		for (int i = 0; i < 25; i++) {
			long msgId = first + (25 - i) * 1000L;
			if (msgId >= max) continue;
			if (out.size() == 10) { more = true; break; }
			String[] t = tpl.get((i + mod(s, tpl.size())) % tpl.size());
			int uid = Math.floorMod(t[1].hashCode(), 900000) + 100000;
			out.add(obj("id", msgId, "body", fill(t[2], s), "created_at", utc(nowMin - (i * 53L + 4) * 60, "yyyy-MM-dd'T'HH:mm:ss'Z'"),
					"user", raw(obj("id", uid, "username", t[1], "avatar_url_ssl", "https://avatars.stocktwits.com/production/" + uid + "/thumb.png"))));
			last = msgId;
		}
		String cursor = obj("more", more, "max", last == Long.MAX_VALUE ? first : last);
		return json(obj("response", raw("{\"status\":200}"), "symbol", raw(obj("symbol", id, "title", s.longName)), "cursor", raw(cursor), "messages", raw(arr(out))));
	}

	// ---- Twitter API (search and user timelines) ----

	/** {id, epoch seconds, screen name, text} of every tweet, newest first; "{S}" lines are expanded once per stock. */
	static List<String[]> tweets() {
		List<String[]> out = new ArrayList<>();
		long nowMin = nowSec() / 60 * 60;
		for (String[] f : rows("T")) {
			int j = 0;
			for (Sec s : SECS.values()) {
				if (!s.eq() || (j > 0 && !f[3].contains("{S}"))) continue;
				long t = nowMin - (Long.parseLong(f[2]) + j++ * 47L) * 60;
				out.add(new String[] {"" + (((t * 1000 - 1288834974657L) << 22) + Math.floorMod((f[3] + s.sym).hashCode(), 4096)), "" + t, f[1], fill(f[3], s)});
			}
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(b[0]), Long.parseLong(a[0])));
		return out;
	}

	/** Tweets at or below max_id and above since_id, at most count of them, as a JSON array. */
	static String page(List<String[]> all, Req r) {
		List<String> out = new ArrayList<>();
		for (String[] t : all) {
			long id = Long.parseLong(t[0]);
			// When no count is given, 20 applies to search as well as to timelines here; Twitter's
			// search endpoint returns 15 by default.
			if (id > r.l("max_id", Long.MAX_VALUE) || id <= r.l("since_id", 0) || out.size() >= r.i("count", 20)) continue;
			String name = t[2];
			for (String[] u : rows("U")) if (u[1].equalsIgnoreCase(t[2])) name = u[2];
			int uid = Math.floorMod(t[2].hashCode(), 90000000) + 10000000;
			out.add(obj("created_at", utc(Long.parseLong(t[1]), "EEE MMM dd HH:mm:ss Z yyyy"), "id", raw(t[0]), "id_str", t[0], "text", t[3], "user",
					raw(obj("id", uid, "name", name, "screen_name", t[2], "profile_image_url_https", "https://pbs.twimg.com/profile_images/" + uid + "/" + t[2] + "_normal.png"))));
		}
		return arr(out);
	}

	/** q is cashtags, words or names joined by spaces, "+" or OR; a tweet matches one of them ("$RY.TO" finds "$RY"). */
	static Resp tweetSearch(Req r) {
		Set<String> terms = new HashSet<>();
		for (String t : lc(r.p("q", "")).split("[\\s+]+")) terms.add(t.replaceAll("^[$#@]", "").replaceAll("\\.(to|v|cn|ca|tsx)$", ""));
		terms.remove("or");
		List<String[]> hits = new ArrayList<>();
		for (String[] t : tweets()) {
			Set<String> words = new HashSet<>(Arrays.asList(lc(t[3] + " " + t[2]).split("[^a-z0-9.&/-]+")));
			if (!Collections.disjoint(words, terms)) hits.add(t);
		}
		return json(obj("statuses", raw(page(hits, r)), "search_metadata", raw(obj("count", r.i("count", 20), "query", r.p("q", "")))));
	}

	static Resp userTimeline(Req r) {
		String name = r.p("screen_name", "");
		if (rows("U").stream().noneMatch(u -> u[1].equalsIgnoreCase(name))) return json(404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		List<String[]> mine = new ArrayList<>();
		for (String[] t : tweets()) if (t[2].equalsIgnoreCase(name)) mine.add(t);
		return json(page(mine, r));
	}

	// ---- Google Drive v3: create, metadata, content (multipart, media or resumable upload), download ----

	static Resp drive(Req r) {
		String rest = r.path.replaceFirst("^(/upload)?/drive/v3/files/?", ""), type = r.p("uploadType", ""), meta = null;
		String id = rest.isEmpty() ? null : rest;
		byte[] content = null;
		// The upload_id request must carry the whole file in one body here: Content-Range is never
		// read and no 308 answer is ever sent. Drive's resumable uploads accept a file in several
		// chunks.
		if (r.q.containsKey("upload_id")) {
			id = UPLOADS.get(r.p("upload_id", ""));
			content = r.body;
		} else if (type.equals("multipart")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.h.getOrDefault("content-type", ""));
			String[] parts = m.find() ? new String(r.body, StandardCharsets.ISO_8859_1).split("\r?\n?--" + Pattern.quote(m.group(1))) : new String[0];
			for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
				String part = parts[i].substring(parts[i].indexOf("\r\n\r\n") + 4);
				if (meta == null) meta = new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				else content = part.getBytes(StandardCharsets.ISO_8859_1);
			}
		} else if (type.equals("media")) {
			content = r.body;
		} else {
			meta = new String(r.body, StandardCharsets.UTF_8);
		}
		if (id == null && r.method.equals("POST")) {
			synchronized (DRIVE) {
				// Ids here are sequential strings built from the file count, where Drive gives
				// long random ids.
				id = "1stub" + (DRIVE.size() + 1) + "DriveFileId";
				DRIVE.put(id, new String[] {"Untitled", "application/octet-stream", ""});
			}
		}
		String[] f = id == null ? null : DRIVE.get(id);
		if (f == null) return json(404, NOFILE);
		for (int k = 0; meta != null && k < 2; k++) {
			Matcher m = Pattern.compile("\"" + (k == 0 ? "name" : "mimeType") + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(meta);
			if (m.find()) f[k] = m.group(1).replace("\\\"", "\"").replace("\\\\", "\\");
		}
		if (type.equals("resumable") && !r.q.containsKey("upload_id")) {
			// Upload ids count up from u0 here, where Drive issues long opaque upload ids.
			String up = "u" + UPLOADS.size();
			UPLOADS.put(up, id);
			Resp p = json("");
			p.h().put("Location", "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id=" + up);
			return p;
		}
		if (r.method.equals("GET") && r.p("alt", "").equals("media")) return new Resp(200, f[1], f[2]);
		// Drive keeps the uploaded bytes as they are; here the content is kept as UTF-8 text, so
		// bytes that are not valid UTF-8 come back changed.
		if (content != null) f[2] = new String(content, StandardCharsets.UTF_8);
		return json(obj("kind", "drive#file", "id", id, "name", f[0], "mimeType", f[1]));
	}

	// ---- images ----

	static Resp png(BufferedImage img) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return new Resp(200, "image/png", b.toByteArray(), Map.of());
	}

	/** A small square in a colour taken from the path: the stand-in for news pictures and avatars. */
	static Resp image(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Math.floorMod(path.hashCode(), 0xFFFFFF)));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		return png(img);
	}

	/** Yahoo's old chart image: s = symbol, t = period (1d 5d 1m 3m 6m 1y 2y 5y my), z = size (s, m, l); closes and volumes. */
	static Resp chartImage(Req r) throws IOException {
		Sec s = sec(r.p("s", ""));
		if (s == null) return notFound();
		String[] p = {"1d", "5m"};
		for (String[] e : new String[][] {{"5d", "5d", "15m"}, {"1m", "1mo", "1d"}, {"3m", "3mo", "1d"}, {"6m", "6mo", "1d"}, {"1y", "1y", "1d"},
			{"2y", "2y", "1wk"}, {"5y", "5y", "1wk"}, {"my", "max", "1mo"}}) if (e[0].equals(r.p("t", ""))) p = new String[] {e[1], e[2]};
		Series x = chartSeries(s, p[0], p[1]);
		int w = switch (r.p("z", "s")) { case "l" -> 512; case "m" -> 320; default -> 192; }, h = w * 9 / 16, bottom = h * 3 / 4;
		double lo = min(x.l, 0, x.n), hi = max(x.h, 0, x.n), vmax = Math.max(1, max(x.v, 0, x.n));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < x.n; i++) {
			int x1 = i * (w - 1) / Math.max(1, x.n - 1), y1 = bottom - (int) ((x.c[i] - lo) / (hi - lo) * (bottom - 6));
			g.setColor(new Color(0x9FB7D8));
			g.drawLine(x1, h - 1, x1, h - 1 - (int) (x.v[i] / vmax * (h - bottom - 4)));
			g.setColor(s.price >= s.prev ? new Color(0x2E7D32) : new Color(0xC62828));
			if (i > 0) g.drawLine((i - 1) * (w - 1) / (x.n - 1), bottom - (int) ((x.c[i - 1] - lo) / (hi - lo) * (bottom - 6)), x1, y1);
		}
		g.dispose();
		return png(img);
	}

	// ---- TLS ----

	/** The TLS key of the stand-in hosts (the trust store file), made with the JDK's keytool if the build has not made it. */
	static SSLContext sslContext() throws Exception {
		File ks = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks"));
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
		if (!ks.exists()) {
			StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
			for (String l : new String(open("hosts").readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (l.startsWith("127.0.0.1")) for (String h : l.substring(9).trim().split("\\s+")) san.append(",dns:").append(h);
			}
			ks.getAbsoluteFile().getParentFile().mkdirs();
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=stub-server", "-ext", san.toString(), "-storetype", "JKS", "-keystore", ks.getPath(),
					"-storepass", new String(pass), "-keypass", new String(pass)).inheritIO().start().waitFor();
		}
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(ks)) { store.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(store, pass);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Robolectric puts Conscrypt first, and the JDK's TLS classes fail to load with its EC
		// parameters: they are loaded once here, with Conscrypt set aside for that moment.
		java.security.Provider first = java.security.Security.getProviders()[0];
		if (first.getName().equals("Conscrypt")) {
			java.security.Security.removeProvider(first.getName());
			try { ssl.createSSLEngine(); } finally { java.security.Security.insertProviderAt(first, 1); }
		}
		return ssl;
	}
}
