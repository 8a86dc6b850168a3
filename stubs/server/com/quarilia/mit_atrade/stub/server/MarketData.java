/*
 * Stand-in for the real market-data server (its data part), used by MarketDataServer: the boards, wares and the
 * seeded trade series of market-data.txt, and everything computed from that series — quotes (last price, high/low,
 * volume, amount, depth), deals, time-sharing points and K-line bars of any period.
 * Times are the local wall clock written as if it were UTC (the app formats them in GMT).
 */
package com.quarilia.mit_atrade.stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.LongUnaryOperator;

final class MarketData {

	static final LongUnaryOperator DAY = ts -> ts - ts % 86400;
	static final LongUnaryOperator WEEK = ts -> LocalDate.ofEpochDay(ts / 86400).with(DayOfWeek.MONDAY).toEpochDay() * 86400;
	static final LongUnaryOperator MONTH = ts -> LocalDate.ofEpochDay(ts / 86400).withDayOfMonth(1).toEpochDay() * 86400;
	/** Quote fields whose values are prices, sent as round(price * 10^decimals of CP). */
	private static final long SCALED = bits(1, 2, 3, 7, 8, 9, 15, 16, 20, 21, 22, 23, 24, 25, 26, 29, 30, 31, 34, 35);
	/** SortBy code (the header tags of the quote lists) → quote field; -2 = RAISELOSE, -3 = ZDF. */
	private static final int[] SORT_FIELD = { 0, 15, -2, -3, 25, 26, 23, 24, 18, 1, 4, 7, 10, 16, 17, 20 };

	static final class Board {
		String bid, name, sessions;
		int levels;
		int[] minutes; // minute of day of every trading minute
		final List<Ware> wares = new ArrayList<>();
	}

	/** One trade, or trades merged into a bar. */
	static final class Bar {
		long ts, vol, oi;
		double o, h, l, c, amt;
		boolean sell;

		Bar(long ts, double price, long vol, long oi, boolean sell) {
			this.ts = ts;
			o = h = l = c = price;
			this.vol = vol;
			amt = price * vol;
			this.oi = oi;
			this.sell = sell;
		}

		Bar copy(long ts) {
			Bar b = new Bar(ts, o, vol, oi, sell);
			b.h = h;
			b.l = l;
			b.c = c;
			b.amt = amt;
			return b;
		}

		void merge(Bar b) {
			h = Math.max(h, b.h);
			l = Math.min(l, b.l);
			c = b.c;
			vol += b.vol;
			amt += b.amt;
			oi = b.oi;
		}
	}

	static final class Ware {
		int key, decimals, maxSteps, maxVol;
		String wid, bid, name, cp;
		double step;
		long ticks, low, high, oi;
		Board board;
		Random random;
		final List<List<Bar>> days = new ArrayList<>(); // one-minute bars of the earlier trade days
		final List<Bar> today = new ArrayList<>(); // today's trades

		String code() {
			return bid + wid;
		}
	}

	final int history, perMinute;
	final long tickMillis;
	final Map<String, Board> boards = new LinkedHashMap<>();
	final List<Ware> wares = new ArrayList<>();
	final Map<String, Ware> byCode = new HashMap<>();
	/** dates[0 .. history-1]: earlier trade days (weekdays), dates[history]: today. */
	final LocalDate[] dates;

	MarketData(BufferedReader in) throws IOException {
		long seed = 0;
		int history = 0, open = 1, perMinute = 1;
		long tick = 1000;
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.trim().split("\\s+");
			if ("series".equals(f[0])) {
				seed = Long.parseLong(f[1]);
				history = Integer.parseInt(f[2]);
				open = Integer.parseInt(f[3]);
				perMinute = Integer.parseInt(f[4]);
				tick = Long.parseLong(f[5]);
			} else if ("board".equals(f[0])) {
				Board b = new Board();
				b.bid = f[1];
				b.name = f[2];
				b.sessions = f[3];
				b.levels = Integer.parseInt(f[4]);
				b.minutes = sessionMinutes(f[3]);
				boards.put(b.bid, b);
			} else if ("ware".equals(f[0])) {
				Ware w = new Ware();
				w.key = Integer.parseInt(f[1]);
				w.wid = f[2];
				w.bid = f[3];
				w.name = f[4];
				w.cp = f[5];
				w.step = Double.parseDouble(f[5]);
				w.decimals = f[5].contains(".") ? f[5].length() - f[5].indexOf('.') - 1 : 0;
				w.ticks = Math.round(Double.parseDouble(f[6]) / w.step);
				w.low = w.ticks * 7 / 10;
				w.high = w.ticks * 13 / 10;
				w.maxSteps = Integer.parseInt(f[7]);
				w.maxVol = Integer.parseInt(f[8]);
				w.oi = Long.parseLong(f[9]);
				w.board = boards.get(w.bid);
				w.board.wares.add(w);
				w.random = new Random(seed * 31 + w.key);
				wares.add(w);
				byCode.put(w.code(), w);
			}
		}
		this.history = history;
		this.perMinute = perMinute;
		this.tickMillis = tick;
		dates = new LocalDate[history + 1];
		LocalDate d = LocalDate.now();
		dates[history] = d;
		for (int i = history - 1; i >= 0; i--) {
			do {
				d = d.minusDays(1);
			} while (d.getDayOfWeek().getValue() > 5);
			dates[i] = d;
		}
		for (Ware w : wares) {
			for (int i = 0; i < history; i++) {
				List<Bar> trades = new ArrayList<>();
				for (int n = 0; n < w.board.minutes.length * perMinute; n++) {
					trades.add(trade(w, i, n));
				}
				w.days.add(group(trades, ts -> ts - ts % 60));
			}
			for (int n = 0; n < open * perMinute; n++) {
				w.today.add(trade(w, history, n));
			}
		}
	}

	private static int[] sessionMinutes(String sessions) {
		List<Integer> list = new ArrayList<>();
		for (String s : sessions.split(",")) {
			String[] r = s.split("[-:]");
			for (int m = Integer.parseInt(r[0]) * 60 + Integer.parseInt(r[1]); m < Integer.parseInt(r[2]) * 60
					+ Integer.parseInt(r[3]); m++) {
				list.add(m);
			}
		}
		return list.stream().mapToInt(Integer::intValue).toArray();
	}

	/** The n-th trade of trade day {@code day}: a random walk in CP steps kept within ±30% of the first price. */
	private Bar trade(Ware w, int day, int n) {
		int steps = w.random.nextInt(2 * w.maxSteps + 1) - w.maxSteps;
		if (w.ticks + steps < w.low || w.ticks + steps > w.high) {
			steps = -steps;
		}
		boolean sell = steps < 0 || (steps == 0 && w.random.nextBoolean());
		long vol = 1 + w.random.nextInt(w.maxVol);
		w.ticks += steps;
		w.oi += sell ? -vol / 2 : vol / 2;
		long ts = dates[day].toEpochDay() * 86400 + w.board.minutes[n / perMinute] * 60L + n % perMinute * 60 / perMinute;
		return new Bar(ts, w.ticks * w.step, vol, w.oi, sell);
	}

	/** Adds the next trade of every ware while its sessions last; false once all are closed. */
	boolean tick() {
		boolean moved = false;
		for (Ware w : wares) {
			if (w.today.size() < w.board.minutes.length * perMinute) {
				w.today.add(trade(w, history, w.today.size()));
				moved = true;
			}
		}
		return moved;
	}

	/** Merges consecutive bars with the same key; each result carries its key as time. */
	static List<Bar> group(List<Bar> src, LongUnaryOperator key) {
		List<Bar> out = new ArrayList<>();
		Bar cur = null;
		for (Bar b : src) {
			long k = key.applyAsLong(b.ts);
			if (cur != null && cur.ts == k) {
				cur.merge(b);
			} else {
				out.add(cur = b.copy(k));
			}
		}
		return out;
	}

	/** Bars of {@code period} minutes of trade day {@code day} (0 .. history; history = today). */
	List<Bar> bars(Ware w, int day, int period) {
		List<Bar> minutes = day < history ? w.days.get(day) : w.today;
		return group(minutes, ts -> ts - ts % (period * 60L));
	}

	Bar dayBar(Ware w, int day) {
		List<Bar> b = group(day < history ? w.days.get(day) : w.today, DAY);
		return b.isEmpty() ? null : b.get(0);
	}

	/** Day ('D'), week ('W') or month ('M') bars of the trade days before {@code end} (null: all). */
	List<Bar> kBars(Ware w, char period, LocalDate end) {
		List<Bar> days = new ArrayList<>();
		for (int i = 0; i <= history && (end == null || dates[i].isBefore(end)); i++) {
			Bar b = dayBar(w, i);
			if (b != null) {
				days.add(b);
			}
		}
		return period == 'W' ? group(days, WEEK) : period == 'M' ? group(days, MONTH) : days;
	}

	/** Settlement price of a day: its average price, on the CP grid. */
	static double settle(Ware w, Bar day) {
		return Math.round(day.amt / day.vol / w.step) * w.step;
	}

	/** The 41 quote fields of 00F1/01F1 (MarketSocketUtils' field list), prices already scaled. */
	long[] quote(Ware w) {
		long[] q = new long[41];
		double scale = Math.pow(10, w.decimals);
		List<Bar> t = w.today;
		int n = t.size();
		Bar last = t.get(n - 1);
		Bar day = dayBar(w, history);
		q[0] = w.key;
		for (int k = 1; k <= 5; k++) {
			int buy = k <= 3 ? k : 26 + k, sell = k <= 3 ? 6 + k : 30 + k; // BUYPRICEk, SALPRICEk
			q[buy] = Math.round((last.c - k * w.step) * scale);
			q[buy + (k <= 3 ? 3 : 2)] = (n - k >= 0 ? t.get(n - k).vol : 1) + k; // BUYQTYk
			q[sell] = Math.round((last.c + k * w.step) * scale);
			q[sell + (k <= 3 ? 3 : 2)] = (n - k - 1 >= 0 ? t.get(n - k - 1).vol : 1) + k; // SALQTYk
		}
		long vol5 = 0;
		int days5 = Math.min(5, history);
		for (int i = history - days5; i < history; i++) {
			vol5 += dayBar(w, i).vol;
		}
		double minutes = Math.ceil(n / (double) perMinute);
		q[13] = Math.round(day.vol / minutes / (vol5 / (days5 * (double) w.board.minutes.length)) * 100); // NumRate
		q[15] = Math.round(last.c * scale);
		q[16] = Math.round(settle(w, day) * scale);
		q[17] = day.vol;
		q[18] = last.vol;
		for (Bar b : t) {
			q[19] += b.sell ? b.vol : 0; // INSIDENUM
		}
		q[20] = Math.round(day.amt * scale);
		q[23] = Math.round(day.h * scale);
		q[24] = Math.round(day.l * scale);
		q[25] = Math.round(day.o * scale);
		q[26] = Math.round(settle(w, dayBar(w, history - 1)) * scale);
		q[27] = last.oi;
		q[38] = n < w.board.minutes.length * perMinute ? 1 : 0;
		LocalDateTime time = LocalDateTime.ofEpochSecond(last.ts, 0, ZoneOffset.UTC);
		q[39] = time.getYear() * 10000 + time.getMonthValue() * 100 + time.getDayOfMonth();
		q[40] = time.getHour() * 10000 + time.getMinute() * 100 + time.getSecond();
		return q;
	}

	/** Value a quote list is sorted by, for a SortBy code (unknown codes sort by KEY). */
	double sortValue(Ware w, long[] q, int sortBy) {
		int f = sortBy > 0 && sortBy < SORT_FIELD.length ? SORT_FIELD[sortBy] : 0;
		if (f < 0) {
			double change = q[15] - q[26];
			return f == -2 ? change / Math.pow(10, w.decimals) : change / q[26];
		}
		return (SCALED >> f & 1) == 1 ? q[f] / Math.pow(10, w.decimals) : q[f];
	}

	private static long bits(int... fields) {
		long b = 0;
		for (int f : fields) {
			b |= 1L << f;
		}
		return b;
	}
}
