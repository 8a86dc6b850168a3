/*
 * Stand-in for the real market-data server that the app's BackService connects to (res array ts_server,
 * 127.0.0.1:18600). It speaks the app's binary market socket protocol: 8-byte header (little-endian
 * body length, protocol id bytes, 0x01, flags with 0x80 = zlib body), text bodies (fields split by 0x01,
 * records by 0x06) and binary quote/deal/time-sharing/K-line records, varints as unsigned LEB128.
 *
 * It serves, for every connection: heartbeat (header-only 0000 → empty 0000), login 01F0 (DATE=today),
 * boards 12F0, trade-day index 14F0, board trade dates 15F0, wares 13F0; on 51F0 the subscriptions
 * Kind=0 quotes (00F1 full snapshot, then updates), Kind=6 sorted quotes (01F1: up to PAGE rows from Start,
 * ordered by SortBy/SortDir, within BkID), Kind=2 deals (10F1, last RcdCnt), Kind=3 time-sharing (20F1),
 * Kind=4 today's minute K (30F1, bars from MinIdx), Opt=Only replacing that kind and Opt=Cls dropping all;
 * history minute K 31F1 (Index = trade day, 14F0 gives today's) and day/week/month K 40F1 (days before End,
 * last Count). A timer adds one trade per ware each tick and pushes what each connection subscribes to.
 * All data is computed by MarketData from the seeded trade series in market-data.txt (beside this file).
 *
 * Run by hand from the repository root (the data file is read from the classpath, else from DATA_FILE):
 *   javac -d /tmp/md stubs/server/com/quarilia/mit_atrade/stub/server/Market*.java
 *   java -cp /tmp/md com.quarilia.mit_atrade.stub.server.MarketDataServer [port, default 18600]
 */
package com.quarilia.mit_atrade.stub.server;

import com.quarilia.mit_atrade.stub.server.MarketData.Bar;
import com.quarilia.mit_atrade.stub.server.MarketData.Board;
import com.quarilia.mit_atrade.stub.server.MarketData.Ware;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class MarketDataServer implements Closeable {

	public static final int DEFAULT_PORT = 18600;
	/** Rows of one 01F1 reply: a page of the app's quote lists (ATradeApp.pageSize). */
	static final int PAGE = 15;
	static final String DATA_FILE = "stubs/server/com/quarilia/mit_atrade/stub/server/market-data.txt";
	/** Quote fields of a full snapshot and of an update (indexes into MarketData.quote). */
	private static final int[] SNAPSHOT = range(0, 13, 15, 20, 23, 27, 30, 40);
	private static final int[] UPDATE = range(0, 13, 15, 20, 23, 24, 27, 27, 30, 37, 40, 40);
	/** Replies the app inflates when flag 0x80 is set (it does not for 01F0). */
	private static final Set<Integer> ZIPPED = Set.of(0x12F0, 0x13F0, 0x14F0, 0x15F0, 0x00F1, 0x10F1, 0x20F1,
			0x30F1, 0x31F1, 0x40F1, 0x01F1);

	final MarketData data;
	private final ServerSocket server;
	private final long tickMillis;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final Timer timer = new Timer("market-data-tick", true);

	public MarketDataServer(int port) throws IOException {
		this(port, 0);
	}

	/** @param port 0 = any free port; @param tickMillis 0 = the data file's tick */
	public MarketDataServer(int port, long tickMillis) throws IOException {
		InputStream in = MarketDataServer.class.getResourceAsStream("market-data.txt");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				in != null ? in : new FileInputStream(DATA_FILE), StandardCharsets.UTF_8))) {
			data = new MarketData(r);
		}
		this.tickMillis = tickMillis > 0 ? tickMillis : data.tickMillis;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		MarketDataServer s = new MarketDataServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
		System.out.println("market-data stand-in listening on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public MarketDataServer start() {
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(server.accept());
					conns.add(c);
					Thread reader = new Thread(c, "market-data-conn");
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException closed) {
				// server socket closed
			}
		}, "market-data-accept");
		t.setDaemon(true);
		t.start();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		}, tickMillis, tickMillis);
		return this;
	}

	@Override
	public void close() {
		timer.cancel();
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	private synchronized void tick() {
		if (data.tick()) {
			for (Conn c : conns) {
				try {
					c.push();
				} catch (IOException e) {
					c.close();
				}
			}
		}
	}

	/** One client connection and its subscriptions. */
	private final class Conn implements Runnable {
		final Socket socket;
		final Set<Ware> quotes = new LinkedHashSet<>();
		Map<String, String> sort;
		Ware deals, times, kline;
		int period;

		Conn(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
				byte[] head = new byte[8];
				while (true) {
					in.readFully(head);
					byte[] body = new byte[(head[0] & 0xFF) | (head[1] & 0xFF) << 8];
					in.readFully(body);
					synchronized (MarketDataServer.this) {
						handle((head[2] & 0xFF) << 8 | head[3] & 0xFF, fields(body));
					}
				}
			} catch (IOException gone) {
				// client closed (the welcome screen's probe connects and closes at once)
			} finally {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		private void handle(int id, Map<String, String> f) throws IOException {
			LocalDate today = data.dates[data.history];
			String fd = today.format(DateTimeFormatter.BASIC_ISO_DATE);
			List<String> records = new ArrayList<>();
			switch (id) {
			case 0x0000: // heartbeat
				send(0x0000, new byte[0]);
				break;
			case 0x01F0: // login
				long ts = data.wares.get(0).today.get(data.wares.get(0).today.size() - 1).ts;
				send(id, text("DATE=" + today + "\u0001SVRTIME=" + String.format("%06d", ts % 86400 / 3600 * 10000
						+ ts % 3600 / 60 * 100 + ts % 60)));
				break;
			case 0x12F0: // boards
				for (Board b : data.boards.values()) {
					List<String> codes = new ArrayList<>();
					b.wares.forEach(w -> codes.add(w.code()));
					records.add("BID=" + b.bid + "\u0001BN=" + b.name + "\u0001SL=" + b.sessions + "\u0001LV=" + b.levels
							+ "\u0001WL=" + String.join(",", codes));
				}
				send(id, text(String.join("\u0006", records)));
				break;
			case 0x14F0: // trade-day index of each ware: today's
				data.wares.forEach(w -> records.add(w.code() + "=" + data.history));
				send(id, text(String.join("\u0006", records)));
				break;
			case 0x15F0: // board trade dates: TD previous, FD current trade date
				String td = data.dates[Math.max(0, data.history - 1)].format(DateTimeFormatter.BASIC_ISO_DATE);
				data.boards.values().forEach(b -> records.add("BID=" + b.bid + "\u0001TD=" + td + "\u0001FD=" + fd));
				send(id, text(String.join("\u0006", records)));
				break;
			case 0x13F0: // wares
				data.wares.forEach(w -> records.add("KEY=" + w.key + "\u0001WID=" + w.wid + "\u0001BID=" + w.bid
						+ "\u0001WN=" + w.name + "\u0001CP=" + w.cp));
				send(id, text(String.join("\u0006", records)));
				break;
			case 0x51F0:
				subscribe(f);
				break;
			case 0x31F1: { // history minute K of one trade day
				Ware w = data.byCode.get(f.get("BlockID") + f.get("WareID"));
				int day = Integer.parseInt(f.get("Index")), p = Integer.parseInt(f.get("Period"));
				if (w != null) {
					boolean known = day >= 0 && day <= data.history;
					List<Bar> bars = known ? data.bars(w, day, p) : List.of();
					ByteBuffer b = buffer(27 + 36 * bars.size()).putInt(day)
							.putInt(known ? (int) (data.dates[day].toEpochDay() * 86400) : 0);
					send(id, putBars(ids(b, w).put((byte) p), bars));
				}
				break;
			}
			case 0x40F1: { // day/week/month K
				Ware w = data.byCode.get(f.get("BlockID") + f.get("WareID"));
				String end = f.getOrDefault("End", "");
				char p = f.getOrDefault("Period", "D").charAt(0);
				if (w != null) {
					List<Bar> bars = data.kBars(w, p, end.length() == 8
							? LocalDate.parse(end, DateTimeFormatter.BASIC_ISO_DATE) : null);
					int count = Integer.parseInt(f.getOrDefault("Count", "56"));
					bars = bars.subList(Math.max(0, bars.size() - count), bars.size());
					send(id, putBars(ids(buffer(19 + 36 * bars.size()), w).put((byte) p), bars));
				}
				break;
			}
			default: // not a request of the app
			}
		}

		private void subscribe(Map<String, String> f) throws IOException {
			if ("Cls".equals(f.get("Opt"))) {
				quotes.clear();
				sort = null;
				deals = times = kline = null;
				return;
			}
			Ware w = data.byCode.get(f.getOrDefault("WareList", ""));
			switch (f.getOrDefault("Kind", "")) {
			case "0":
				quotes.clear();
				for (String bid : f.getOrDefault("BkList", "").split(",")) {
					if (data.boards.containsKey(bid)) {
						quotes.addAll(data.boards.get(bid).wares);
					}
				}
				for (String code : f.getOrDefault("WareList", "").split(",")) {
					if (data.byCode.containsKey(code)) {
						quotes.add(data.byCode.get(code));
					}
				}
				send(0x00F1, quoteRecords(quotes, SNAPSHOT));
				break;
			case "6":
				sort = f;
				sendSort();
				break;
			case "2":
				deals = w;
				if (w != null) {
					int n = Integer.parseInt(f.getOrDefault("RcdCnt", "12"));
					sendDeals(w.today.subList(Math.max(0, w.today.size() - n), w.today.size()));
				}
				break;
			case "3":
				times = w;
				if (w != null) {
					sendTimes(data.bars(w, data.history, 1));
				}
				break;
			case "4":
				kline = w;
				period = Integer.parseInt(f.getOrDefault("KPeriod", "1"));
				if (w != null) {
					List<Bar> bars = data.bars(w, data.history, period);
					int from = Math.max(0, Integer.parseInt(f.getOrDefault("MinIdx", "-1")));
					sendKLine(bars.subList(Math.min(from, bars.size()), bars.size()));
				}
				break;
			default:
			}
		}

		/** After a tick: updates of everything this connection subscribes to. */
		void push() throws IOException {
			if (!quotes.isEmpty()) {
				send(0x00F1, quoteRecords(quotes, UPDATE));
			}
			if (sort != null) {
				sendSort();
			}
			if (deals != null) {
				sendDeals(deals.today.subList(deals.today.size() - 1, deals.today.size()));
			}
			if (times != null) {
				List<Bar> bars = data.bars(times, data.history, 1);
				sendTimes(bars.subList(bars.size() - 1, bars.size()));
			}
			if (kline != null) {
				List<Bar> bars = data.bars(kline, data.history, period);
				sendKLine(bars.subList(bars.size() - 1, bars.size()));
			}
		}

		private void sendSort() throws IOException {
			String bk = sort.getOrDefault("BkID", "*");
			int by = Integer.parseInt(sort.getOrDefault("SortBy", "0"));
			List<Ware> list = new ArrayList<>();
			Map<Ware, Double> value = new HashMap<>();
			for (Ware w : data.wares) {
				if ("*".equals(bk) || bk.isEmpty() || List.of(bk.split(",")).contains(w.bid)) {
					list.add(w);
					value.put(w, data.sortValue(w, data.quote(w), by));
				}
			}
			Comparator<Ware> order = Comparator.comparing(value::get);
			if ("D".equals(sort.get("SortDir"))) {
				order = order.reversed();
			}
			list.sort(order.thenComparingInt(w -> w.key));
			int start = Math.min(list.size(), Integer.parseInt(sort.getOrDefault("Start", "0")));
			int stop = sort.containsKey("Stop") ? Integer.parseInt(sort.get("Stop")) : start + PAGE;
			send(0x01F1, quoteRecords(list.subList(start, Math.max(start, Math.min(stop, list.size()))), SNAPSHOT));
		}

		private void sendDeals(List<Bar> trades) throws IOException {
			ByteBuffer b = ids(buffer(18 + 13 * trades.size()), deals);
			for (Bar t : trades) {
				b.putInt((int) t.ts).putFloat((float) t.c).putInt((int) t.vol).put((byte) (t.sell ? 'S' : 'B'));
			}
			send(0x10F1, b.array());
		}

		private void sendTimes(List<Bar> minutes) throws IOException {
			Bar y = data.dayBar(times, data.history - 1);
			ByteBuffer b = buffer(34 + 24 * minutes.size()).putInt((int) (data.dates[data.history].toEpochDay() * 86400));
			ids(b, times).putFloat((float) y.c).putFloat((float) y.h).putFloat((float) y.l);
			for (Bar m : minutes) {
				b.putInt((int) m.ts).putFloat((float) m.c).putInt((int) m.vol).putDouble(m.amt).putInt((int) m.oi);
			}
			send(0x20F1, b.array());
		}

		private void sendKLine(List<Bar> bars) throws IOException {
			send(0x30F1, putBars(ids(buffer(19 + 36 * bars.size()), kline).put((byte) period), bars));
		}

		private byte[] quoteRecords(Iterable<Ware> wares, int[] fields) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Ware w : wares) {
				long[] q = data.quote(w);
				int pairs = fields[fields.length - 1] / 15 + 1;
				byte[] map = new byte[2 * pairs]; // presence bitmap: 7 + 8 fields a byte pair
				for (int i : fields) {
					map[i / 15 * 2 + (i % 15 < 7 ? 0 : 1)] |= i % 15 < 7 ? 0x40 >> i % 15 : 0x80 >> (i % 15 - 7);
				}
				for (int p = 0; p < pairs - 1; p++) {
					map[2 * p] |= 0x80; // another pair follows
				}
				out.write(map, 0, map.length);
				for (int i : fields) {
					for (long v = q[i];; v >>>= 7) {
						if (v < 0x80) {
							out.write((int) v);
							break;
						}
						out.write((int) (v & 0x7F) | 0x80);
					}
				}
			}
			return out.toByteArray();
		}

		private synchronized void send(int id, byte[] body) throws IOException {
			int flags = 0;
			if (ZIPPED.contains(id) && body.length > 1024) {
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater())) {
					d.write(body);
				}
				body = z.toByteArray();
				flags = 0x80;
			}
			ByteBuffer p = buffer(8 + body.length).putShort((short) body.length).put((byte) (id >> 8)).put((byte) id)
					.put((byte) 1).put((byte) flags).putShort((short) 0).put(body);
			OutputStream out = socket.getOutputStream();
			out.write(p.array());
			out.flush();
		}
	}

	private static Map<String, String> fields(byte[] body) {
		Map<String, String> f = new HashMap<>();
		for (String s : new String(body, StandardCharsets.UTF_8).split("\u0001")) {
			int eq = s.indexOf('=');
			if (eq > 0) {
				f.put(s.substring(0, eq), s.substring(eq + 1));
			}
		}
		return f;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** mid[2] (board id) and wid[16] (ware id, space padded). */
	private static ByteBuffer ids(ByteBuffer b, Ware w) {
		return b.put(w.bid.getBytes(StandardCharsets.UTF_8)).put(String.format("%-16s", w.wid).getBytes(StandardCharsets.UTF_8));
	}

	/** 36-byte bars: time, open, high, low, close, volume, amount, open interest. */
	private static byte[] putBars(ByteBuffer b, List<Bar> bars) {
		for (Bar k : bars) {
			b.putInt((int) k.ts).putFloat((float) k.o).putFloat((float) k.h).putFloat((float) k.l).putFloat((float) k.c)
					.putInt((int) k.vol).putDouble(k.amt).putInt((int) k.oi);
		}
		return b.array();
	}

	/** Indexes of the inclusive ranges from-to given in pairs. */
	private static int[] range(int... bounds) {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < bounds.length; i += 2) {
			for (int v = bounds[i]; v <= bounds[i + 1]; v++) {
				list.add(v);
			}
		}
		return list.stream().mapToInt(Integer::intValue).toArray();
	}
}
