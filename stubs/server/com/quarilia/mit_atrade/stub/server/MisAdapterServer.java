/*
 * STAND-IN for the real MIS-Adapter HTTP server (which cannot be had here); test scope, 127.0.0.1 only.
 * Start by hand from the project root: java -cp target/test-classes com.quarilia.mit_atrade.stub.server.MisAdapterServer [port=18080] [dataFile]
 * Data: mis-adapter.txt beside this class (settings; seed accounts' holdings, orders, deals, packages) and the market socket
 * stand-in's market-data.txt (wares; quotes computed by its MarketData from the seeded series, kept in step with the clock).
 *
 * GET /MIS-Adapter/<x>Adapter.<action|ylsoft>?ADAPTER=<code>&K=V... -> JSON {"STATE","MSG","DATAS":[rows],...}, all values strings.
 * STATE "0" ok; "1" bad or missing parameter / refused action (MSG says why); "2" unknown code. The code alone picks the
 * handler (so OtcService.request's commonAdapter.action works too). No credential check (the app has no login):
 * TRADERID/TRADEPWD are ignored; each pattern's tables are its one account's. Devices are kept by DEVICEID.
 * GET /xieyi/agree.html = agreement page; GET /apk/ATrade.apk = the update (DOWNURL). Dates yyyy-MM-dd, times HH:mm:ss.
 * State lives in memory: cancel, transfer, buy, apply and close change it, the next list shows it.
 *
 * Code table (* = chosen here, the sources name no code for it):
 * commonAdapter.action MT1006     probe -> STATE 0
 *                      MT1001*    register device (DeviceInfo fields; DEVICEID kept) -> SIGNATURE, RISKFLAG "0", IS_BIND "0", AGREEFLAG "B"
 *                      MT1002*    update check TYPE, VERSION -> UPDATEFLG "A" none/"B" optional/"C" forced (VERSION < minversion),
 *                                 CURVER, RELEASEDATE, UPDATELOG (JS escape(), %uXXXX), DOWNURL
 * marketAdapter.ylsoft MT2002     all quote rows (SUBMARKET = board id filters, optional)
 *                      MT2005     quote rows of board SUBMARKET (required)      MT2008  quote row of WAREID (required)
 * jqAdapter.action     MTJQ1001*  pre-orders summary per WAREID (msg 10004): BHOLDNUM BAVGPRICE SHOLDNUM SAVGPRICE NETNUM HOLDLOSE NEWPRICE
 *                      MTJQ1002*  pre-orders detail page PAGENO (1-based; PAGESIZE 20), MSG = page count (msg 10009):
 *                                 CONTNO CONTDATE WAREID WARENAME BUYORSAL PRICE NUM NEWPRICE BAILMONEY HOLDLOSS
 *                      MTJQ1003*  transfer WAREID CONTNO CONTDATE PRICE NUM BUYORSAL(opposite side): contract shrinks or goes
 * tzpAdapter.action    MTTZP1001  holdings (OrderDetailAdapter)      MTTZP1005 today's deals (DealDetailAdapter)
 *                      MTTZP1012  deal history (HisDealAdapter)     MTTZP1013 order history (HisOrderAdapter)
 *                      MTTZP1019  subscription query (ApplyQueryAdapter)   MTTZP1020 subscription orders (ApplyOrderDetailAdapter)
 *                      MTTZP1021  allotment (DisOrderAdapter)      other MTTZP codes: unknown
 * nfxgAdapter.ylsoft   011001 packages (ComboDoAdapter)            011002 my packages (MyComboAdapter)
 *                      011003 buy package TAOCANID (msg 10002)      011007 condition orders (CondListAdapter; STATE Y/N/C)
 *                      011008 cancel condition order SERIALNO [WAREID FDATE] (msg 10004, STATE N -> C)
 *                      011029 financeable holdings (FinancialApplyAdapter)  011035 financing records (FinancialQueryAdapter)
 *                      011036 apply for financing WAREID [NUM ZULINDAYS] (msg 10008)  011037 today's applications (TodayApplyAdapter)
 *                      011038 cancel applications SERIALNO=a,b,... (msg 10010 set; STATE A -> D, NUM back to the holding)
 * otcAdapter.action    MTOTC1004  holdings (OwnCollectAdapter, SimpleOwnCollectAdapter; + BUILD_NO BUILD_DATE)
 *                      MTOTC1005  deals (DealListAdapter)   MTOTC1016* market close BUILD_NO (OtcService.request): holding goes, a deal comes
 */
package com.quarilia.mit_atrade.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MisAdapterServer {
	public static final int DEFAULT_PORT = 18080;
	public static final String DEFAULT_DATA = "stubs/server/com/quarilia/mit_atrade/stub/server/mis-adapter.txt";
	static final int PAGE_SIZE = 20;

	final Map<String, String> set = new HashMap<>();
	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	final Map<String, MarketData.Ware> wares = new LinkedHashMap<>();
	private final MarketData market;
	private final long started = System.currentTimeMillis();
	private final HttpServer http;
	private final Map<String, Map<String, String>> quoted = new HashMap<>(); // this call's quotes
	private int seq;
	private long ticked;

	static class Bad extends RuntimeException {
		Bad(String msg) { super(msg); }
	}

	/** @param port 0 = any free port; @param dataFile null = mis-adapter.txt beside this class */
	public MisAdapterServer(int port, String dataFile) throws IOException {
		market = new MarketData(new BufferedReader(new StringReader(read(null, "market-data.txt", MarketDataServer.DATA_FILE))));
		for (MarketData.Ware w : market.wares) wares.put(w.wid, w);
		load(read(dataFile, "mis-adapter.txt", DEFAULT_DATA));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public MisAdapterServer(int port) throws IOException { this(port, null); }

	public void start() { http.start(); }

	public void stop() { http.stop(0); }

	public int getPort() { return http.getAddress().getPort(); }

	public static void main(String[] args) throws IOException {
		MisAdapterServer s = new MisAdapterServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				args.length > 1 ? args[1] : null);
		s.start();
		System.out.println("MIS-Adapter stand-in on http://127.0.0.1:" + s.getPort() + "/MIS-Adapter/");
	}

	private static String read(String file, String resource, String path) throws IOException {
		InputStream in = MisAdapterServer.class.getResourceAsStream(resource);
		byte[] b = file == null && in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get(file == null ? path : file));
		return new String(b, StandardCharsets.UTF_8);
	}

	// ---- data file: "key=value" settings, then tables "@name COL COL..." with space-separated rows ("_" = empty)
	private void load(String text) {
		List<Map<String, String>> rows = null;
		String[] cols = null;
		set.put("date", LocalDate.now().toString());
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\s+");
			if (line.startsWith("@")) {
				cols = Arrays.copyOfRange(f, 1, f.length);
				tables.put(f[0].substring(1), rows = new ArrayList<>());
			} else if (rows == null) {
				set.put(line.substring(0, line.indexOf('=')), day(line.substring(line.indexOf('=') + 1)));
			} else {
				Map<String, String> r = new LinkedHashMap<>();
				for (int i = 0; i < cols.length; i++) r.put(cols[i], i < f.length && !f[i].equals("_") ? day(f[i]) : "");
				MarketData.Ware w = wares.get(r.getOrDefault("WAREID", r.get("WARE_ID")));
				for (Map.Entry<String, String> e : r.entrySet()) {
					Matcher m = Pattern.compile("P([+-]\\d+)").matcher(e.getValue());
					StringBuffer b = new StringBuffer();
					while (m.find()) m.appendReplacement(b, String.format(Locale.ROOT, "%." + w.decimals + "f",
							MarketData.settle(w, market.dayBar(w, market.history - 1)) + Integer.parseInt(m.group(1)) * w.step));
					e.setValue(m.appendTail(b).toString());
				}
				rows.add(r);
			}
		}
		seq = Integer.parseInt(set.get("seq"));
		for (Map<String, String> h : t("otc.hold")) t("otc.deal").add(otcDeal(h, "1", null));
	}

	/** "T" = today, "T-n" = n days before; other values as they are. */
	private static String day(String v) {
		return v.matches("T(-\\d+)?") ? LocalDate.now().minusDays(v.length() > 1 ? Integer.parseInt(v.substring(2)) : 0).toString() : v;
	}

	List<Map<String, String>> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

	// ---- quotes: MarketData (the market socket stand-in's data) kept in step with the wall clock like that server's timer
	private static final String[] QUOTE = {"WAREID", "BUYPRICE1", "BUYPRICE2", "BUYPRICE3", "BUYQTY1", "BUYQTY2", "BUYQTY3",
			"SALPRICE1", "SALPRICE2", "SALPRICE3", "SALQTY1", "SALQTY2", "SALQTY3", null, null, "NEWPRICE", "AVGPRICE",
			"CONTNUM", "NOWNUM", null, "COUNTMONEY", null, null, "HIGHPRICE", "LOWPRICE", "OPENPRICE", "SETPRICE", "HODENUM",
			null, null, "BUYPRICE4", "BUYPRICE5", "BUYQTY4", "BUYQTY5", "SALPRICE4", "SALPRICE5", "SALQTY4", "SALQTY5"};

	private Map<String, String> quote(MarketData.Ware w) {
		for (long due = (System.currentTimeMillis() - started) / market.tickMillis; ticked < due; ticked++) market.tick();
		long[] v = market.quote(w);
		double scale = Math.pow(10, w.decimals);
		String fmt = "%." + w.decimals + "f";
		Map<String, String> q = new LinkedHashMap<>();
		q.put("EXCHANGEID", w.bid);
		q.put("WAREID", w.wid);
		q.put("WARENAME", w.name);
		q.put("KEY", "" + w.key);
		for (int i = 1; i < QUOTE.length; i++)
			if (QUOTE[i] != null) q.put(QUOTE[i], QUOTE[i].contains("PRICE") || i == 20 ? String.format(Locale.ROOT, fmt, v[i] / scale) : "" + v[i]);
		double rl = (v[15] - v[26]) / scale;
		q.put("RAISELOSE", String.format(Locale.ROOT, fmt, rl));
		q.put("ZDF", f2(rl / (v[26] / scale) * 100));
		q.put("COUNTDATE", "" + v[39]);
		q.put("HQTIME", String.format("%02d:%02d:%02d", v[40] / 10000, v[40] / 100 % 100, v[40] % 100));
		q.put("SYSTIME", now());
		q.put("COUNTTIME", q.get("HQTIME"));
		for (String k : new String[] {"MODE", "FN", "FMVE", "MV", "HN"}) q.put(k, "0");
		return q;
	}

	// ---- HTTP
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		if (path.matches("/MIS-Adapter/\\w+Adapter\\.(action|ylsoft)")) {
			Map<String, String> p = new LinkedHashMap<>();
			String qs = ex.getRequestURI().getRawQuery();
			for (String kv : qs == null ? new String[0] : qs.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
			p.put("HOST", String.valueOf(ex.getRequestHeaders().getFirst("Host")));
			body = json(call(p)).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/xieyi/agree.html")) {
			type = "text/html;charset=UTF-8";
			body = ("<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h3>ATrade 用户协议</h3>"
					+ "<p>本页由测试用的 MIS-Adapter 替身服务器提供。</p><p>行情数据仅供参考，交易有风险，入市需谨慎。</p>"
					+ "<p>点击同意即表示您已阅读并接受本协议。</p></body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/apk/ATrade.apk")) {
			type = "application/vnd.android.package-archive";
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The download is a plain zip with a single text entry, sent with the Android package
			// content type. Unlike a real update package, it has no manifest or code, so Android
			// cannot install it. It only lets a download of DOWNURL complete.
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zip.putNextEntry(new ZipEntry("stand-in.txt"));
				zip.write(("ATrade " + set.get("version") + " update stand-in").getBytes(StandardCharsets.UTF_8));
			}
			body = bos.toByteArray();
		} else {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Answers one adapter call; p holds ADAPTER and the request parameters. */
	public synchronized Map<String, Object> call(Map<String, String> p) {
		String code = "";
		quoted.clear();
		try {
			switch (code = req(p, "ADAPTER")) {
				case "MT1006": return ok(null, "OK");
				case "MT1001": return register(p);
				case "MT1002": return update(p);
				case "MT2002": return ok(board(p.get("SUBMARKET")), "");
				case "MT2005": return ok(board(req(p, "SUBMARKET")), "");
				case "MT2008": return ok(Collections.singletonList(ware(req(p, "WAREID"))), "");
				case "MTJQ1001": return ok(jqSummary(), "");
				case "MTJQ1002": return jqDetail(p);
				case "MTJQ1003": return jqTransfer(p);
				case "MTTZP1001": return ok(rows("tzp.hold", null, null, "WAREID"), "");
				case "MTTZP1005": return ok(rows("tzp.deal", "FDATE", set.get("date"), "WAREID"), "");
				case "MTTZP1012": return ok(rows("tzp.deal", "FDATE", "!" + set.get("date"), "WAREID"), "");
				case "MTTZP1013": return ok(rows("tzp.order", null, null, "WAREID"), "");
				case "MTTZP1019":
				case "MTTZP1020": return ok(rows("tzp.apply", null, null, "WAREID"), "");
				case "MTTZP1021": return ok(rows("tzp.match", null, null, "WAREID"), "");
				case "011001": return ok(rows("nfxg.combo", null, null, null), "");
				case "011002": return ok(rows("nfxg.mycombo", null, null, null), "");
				case "011003": return nfxgBuy(p);
				case "011007": return ok(rows("nfxg.cond", null, null, "WAREID"), "");
				case "011008": return nfxgCancelCond(p);
				case "011029": return ok(rows("nfxg.hold", null, null, "WAREID"), "");
				case "011035": return ok(rows("nfxg.fin", null, null, "WAREID"), "");
				case "011036": return nfxgApply(p);
				case "011037": return ok(rows("nfxg.fin", "FDATE", set.get("date"), "TODAY"), "");
				case "011038": return nfxgCancelApply(p);
				case "MTOTC1004": return ok(rows("otc.hold", null, null, "WARE_ID"), "");
				case "MTOTC1005": return ok(rows("otc.deal", null, null, null), "");
				case "MTOTC1016": return otcClose(p);
				default: return fail("2", "未知的接口编号：" + code);
			}
		} catch (Bad e) {
			return fail("1", e.getMessage());
		} catch (RuntimeException e) {
			return fail("1", "参数错误：" + e.getMessage());
		}
	}

	private Map<String, Object> register(Map<String, String> p) {
		String id = req(p, "DEVICEID");
		Map<String, String> dev = find("device", "DEVICEID", id);
		if (dev == null) t("device").add(dev = new LinkedHashMap<>());
		dev.putAll(p);
		dev.remove("ADAPTER");
		dev.remove("HOST");
		Map<String, Object> r = ok(null, "注册成功");
		r.put("SIGNATURE", String.format("SIG%08X", id.hashCode()));
		r.put("RISKFLAG", "0");
		r.put("IS_BIND", "0");
		r.put("AGREEFLAG", "B");
		return r;
	}

	private Map<String, Object> update(Map<String, String> p) {
		req(p, "TYPE");
		String v = req(p, "VERSION");
		Map<String, Object> r = ok(null, "");
		r.put("UPDATEFLG", cmp(v, set.get("version")) >= 0 ? "A" : cmp(v, set.get("minversion")) < 0 ? "C" : "B");
		r.put("CURVER", set.get("version"));
		r.put("RELEASEDATE", set.get("releasedate"));
		r.put("UPDATELOG", escape(set.get("updatelog").replace("\\n", "\n")));
		r.put("DOWNURL", "http://" + p.get("HOST") + "/apk/ATrade.apk");
		return r;
	}

	private List<Map<String, String>> board(String bid) {
		List<Map<String, String>> l = new ArrayList<>();
		for (MarketData.Ware w : wares.values())
			if (bid == null || bid.isEmpty() || bid.equals(w.bid)) l.add(quote(w));
		if (l.isEmpty()) throw new Bad("没有该板块：" + bid);
		return l;
	}

	private Map<String, String> ware(String wid) {
		if (!wares.containsKey(wid)) throw new Bad("没有该商品：" + wid);
		return new LinkedHashMap<>(quoted.computeIfAbsent(wid, k -> quote(wares.get(k))));
	}

	// ---- JQ: open contracts "jq.cont"
	private List<Map<String, String>> jqRows() {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> c : t("jq.cont")) {
			Map<String, String> r = new LinkedHashMap<>(c);
			Map<String, String> q = ware(c.get("WAREID"));
			double pr = d(c, "PRICE"), n = d(c, "NUM"), np = d(q, "NEWPRICE");
			r.put("WARENAME", q.get("WARENAME"));
			r.put("NEWPRICE", q.get("NEWPRICE"));
			r.put("BAILMONEY", f2(pr * n * Double.parseDouble(set.get("bail"))));
			r.put("HOLDLOSS", f2((np - pr) * n * ("B".equals(c.get("BUYORSAL")) ? 1 : -1)));
			l.add(r);
		}
		return l;
	}

	private List<Map<String, String>> jqSummary() {
		Map<String, double[]> sum = new LinkedHashMap<>(); // bnum, bcost, snum, scost, loss
		for (Map<String, String> r : jqRows()) {
			double[] s = sum.computeIfAbsent(r.get("WAREID"), k -> new double[5]);
			int o = "B".equals(r.get("BUYORSAL")) ? 0 : 2;
			s[o] += d(r, "NUM");
			s[o + 1] += d(r, "NUM") * d(r, "PRICE");
			s[4] += d(r, "HOLDLOSS");
		}
		List<Map<String, String>> l = new ArrayList<>();
		for (Map.Entry<String, double[]> e : sum.entrySet()) {
			double[] s = e.getValue();
			Map<String, String> r = new LinkedHashMap<>();
			r.put("WAREID", e.getKey());
			r.put("WARENAME", ware(e.getKey()).get("WARENAME"));
			r.put("NEWPRICE", ware(e.getKey()).get("NEWPRICE"));
			r.put("BHOLDNUM", "" + (long) s[0]);
			r.put("BAVGPRICE", f2(s[0] == 0 ? 0 : s[1] / s[0]));
			r.put("SHOLDNUM", "" + (long) s[2]);
			r.put("SAVGPRICE", f2(s[2] == 0 ? 0 : s[3] / s[2]));
			r.put("NETNUM", "" + (long) (s[0] - s[2]));
			r.put("HOLDLOSE", f2(s[4]));
			l.add(r);
		}
		return l;
	}

	private Map<String, Object> jqDetail(Map<String, String> p) {
		int page = Integer.parseInt(p.getOrDefault("PAGENO", "1"));
		if (page < 1) throw new Bad("页码错误：" + page);
		List<Map<String, String>> all = jqRows();
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return ok(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)), "" + (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private Map<String, Object> jqTransfer(Map<String, String> p) {
		Map<String, String> c = find("jq.cont", "CONTNO", req(p, "CONTNO"));
		if (c == null || !c.get("CONTDATE").equals(req(p, "CONTDATE")) || !c.get("WAREID").equals(req(p, "WAREID")))
			throw new Bad("没有该合同：" + p.get("CONTNO"));
		if (c.get("BUYORSAL").equals(req(p, "BUYORSAL"))) throw new Bad("转让方向错误");
		long n = Long.parseLong(req(p, "NUM")), held = Long.parseLong(c.get("NUM"));
		if (n <= 0 || n > held) throw new Bad("转让数量错误：" + n);
		if (!(Double.parseDouble(req(p, "PRICE")) > 0)) throw new Bad("输入价格错误！");
		if (n == held) t("jq.cont").remove(c);
		else c.put("NUM", "" + (held - n));
		return ok(null, "委托成功！");
	}

	// ---- TZP / NFXG / OTC lists: table rows plus the fields computed from the current price
	private List<Map<String, String>> rows(String table, String col, String val, String ware) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> row : t(table)) {
			if (col != null && (val.startsWith("!") ? val.substring(1).equals(row.get(col)) : !val.equals(row.get(col)))) continue;
			Map<String, String> r = new LinkedHashMap<>(row);
			if ("TODAY".equals(ware)) { // today's financing applications still waiting
				if (!"A".equals(row.get("STATE"))) continue;
				r.put("DATE", row.get("FDATE"));
				r.put("MONEYDAYS", row.get("ZULINDAYS"));
				r.put("MONEYRATE", row.get("SHOUYIRATE"));
			} else if (ware != null) {
				Map<String, String> q = ware(row.get(ware));
				String name = q.get("WARENAME");
				double np = d(q, "NEWPRICE");
				r.put(ware.equals("WARE_ID") ? "WARE_NAME" : "WARENAME", name);
				r.put("NEWPRICE", q.get("NEWPRICE"));
				if (table.equals("tzp.hold")) {
					r.put("MARKETVAL", f2(np * d(row, "WAREREMAIN")));
					r.put("BSFLOAT", f2((np - d(row, "COSTPRICE")) * d(row, "WAREREMAIN")));
				} else if (table.equals("tzp.deal")) {
					r.put("TIME", row.get("FTIME"));
					r.put("CONTPRICE", row.get("PRICE"));
					r.put("CONTNUM", row.get("NUM"));
					r.put("CONTMONEY", f2(d(row, "PRICE") * d(row, "NUM")));
					r.put("COMMMONEY", f2(d(row, "PRICE") * d(row, "NUM") * Double.parseDouble(set.get("comm"))));
				} else if (table.equals("tzp.apply")) {
					r.put("BAILMONEY", f2(d(row, "PRICE") * d(row, "NUM")));
				} else if (table.equals("nfxg.hold")) {
					r.put("SWARENAME", name);
					r.put("CONSULTMARKVAL", f2(np * d(row, "GOODSNUM")));
				} else if (table.equals("nfxg.fin")) {
					r.put("SHOUYIMONEY", f2(d(row, "NUM") * d(row, "PRICE") * d(row, "SHOUYIRATE") / 100 * d(row, "ZULINDAYS") / 365));
				} else if (table.equals("otc.hold")) {
					int side = "1".equals(row.get("BUY_SALE")) ? 1 : -1;
					r.put("COUNT_PRICE", q.get("NEWPRICE"));
					r.put("HOLD_DIFF", f2((np - d(row, "BUILD_PRICE")) * d(row, "HOLD_NUM") * side));
					r.put("HOLD_PRICE", row.get("BUILD_PRICE"));
					r.put("TRADE_BAIL", f2(d(row, "BUILD_PRICE") * d(row, "HOLD_NUM") * Double.parseDouble(set.get("bail"))));
				}
			}
			l.add(r);
		}
		return l;
	}

	private Map<String, Object> nfxgBuy(Map<String, String> p) {
		Map<String, String> c = find("nfxg.combo", "TAOCANID", req(p, "TAOCANID"));
		if (c == null) throw new Bad("没有该套餐：" + p.get("TAOCANID"));
		Map<String, String> m = new LinkedHashMap<>();
		m.put("TAOCANID", c.get("TAOCANID"));
		m.put("TAOCANNAME", c.get("TAOCANNAME"));
		m.put("CONTMONEY", c.get("CONTMONEY"));
		m.put("FDATE", set.get("date"));
		t("nfxg.mycombo").add(m);
		return ok(null, "套餐购买成功");
	}

	private Map<String, Object> nfxgCancelCond(Map<String, String> p) {
		Map<String, String> c = find("nfxg.cond", "SERIALNO", req(p, "SERIALNO"));
		if (c == null || !p.getOrDefault("WAREID", c.get("WAREID")).equals(c.get("WAREID"))
				|| !p.getOrDefault("FDATE", c.get("FDATE")).equals(c.get("FDATE")))
			throw new Bad("没有该条件单：" + p.get("SERIALNO"));
		if (!"N".equals(c.get("STATE"))) throw new Bad("该条件单不能撤销");
		c.put("STATE", "C");
		return ok(null, "撤销成功");
	}

	private Map<String, Object> nfxgApply(Map<String, String> p) {
		Map<String, String> h = find("nfxg.hold", "WAREID", req(p, "WAREID"));
		if (h == null) throw new Bad("没有该持仓：" + p.get("WAREID"));
		long n = Long.parseLong(p.getOrDefault("NUM", h.get("GOODSNUM"))), held = Long.parseLong(h.get("GOODSNUM"));
		if (n <= 0 || n > held) throw new Bad("申请数量错误：" + n);
		h.put("GOODSNUM", "" + (held - n));
		Map<String, String> f = new LinkedHashMap<>();
		f.put("SERIALNO", "" + ++seq);
		f.put("FDATE", set.get("date"));
		f.put("WAREID", h.get("WAREID"));
		f.put("NUM", "" + n);
		f.put("PRICE", ware(h.get("WAREID")).get("NEWPRICE"));
		f.put("ZULINDAYS", p.getOrDefault("ZULINDAYS", set.get("zulindays")));
		f.put("SHOUYIRATE", set.get("shouyirate"));
		f.put("STATE", "A");
		t("nfxg.fin").add(f);
		return ok(null, "融资申请已提交");
	}

	private Map<String, Object> nfxgCancelApply(Map<String, String> p) {
		List<Map<String, String>> fs = new ArrayList<>();
		for (String no : req(p, "SERIALNO").split(",")) {
			Map<String, String> f = find("nfxg.fin", "SERIALNO", no.trim());
			if (f == null || !"A".equals(f.get("STATE")) || !set.get("date").equals(f.get("FDATE")))
				throw new Bad("该申请不能撤销：" + no);
			fs.add(f);
		}
		for (Map<String, String> f : fs) {
			f.put("STATE", "D");
			Map<String, String> h = find("nfxg.hold", "WAREID", f.get("WAREID"));
			h.put("GOODSNUM", "" + (Long.parseLong(h.get("GOODSNUM")) + Long.parseLong(f.get("NUM"))));
		}
		return ok(null, "撤销成功");
	}

	private Map<String, Object> otcClose(Map<String, String> p) {
		Map<String, String> h = find("otc.hold", "BUILD_NO", req(p, "BUILD_NO"));
		if (h == null) throw new Bad("没有该持仓：" + p.get("BUILD_NO"));
		t("otc.hold").remove(h);
		t("otc.deal").add(otcDeal(h, "2", ware(h.get("WARE_ID")).get("NEWPRICE")));
		return ok(null, "平仓成功");
	}

	/** A deal row: the opening deal of holding h (flat null) or its market close at price flat. */
	private Map<String, String> otcDeal(Map<String, String> h, String buildFlat, String flatPrice) {
		Map<String, String> r = new LinkedHashMap<>();
		double bp = d(h, "BUILD_PRICE"), n = d(h, "HOLD_NUM");
		Double flat = flatPrice == null ? null : Double.valueOf(flatPrice);
		r.put("TRANS_NO", "" + ++seq);
		r.put("ORDER_NO", "" + ++seq);
		r.put("TIME_TRANS", flat == null ? h.get("BUILD_DATE") + " 10:00:00" : set.get("date") + " " + now());
		r.put("WARE_ID", h.get("WARE_ID"));
		r.put("WARE_NAME", ware(h.get("WARE_ID")).get("WARENAME"));
		r.put("BUY_SALE", h.get("BUY_SALE"));
		r.put("BUILD_FLAT", buildFlat);
		r.put("BUILD_PRICE", h.get("BUILD_PRICE"));
		r.put("TRANS_NUM", h.get("HOLD_NUM"));
		if (flat != null) r.put("FLAT_PRICE", flatPrice);
		r.put("FLAT_DIFF", flat == null ? "0.0" : f2((flat - bp) * n * ("1".equals(h.get("BUY_SALE")) ? 1 : -1)));
		r.put("TRADE_COMM", f2((flat == null ? bp : flat) * n * Double.parseDouble(set.get("comm"))));
		r.put("BUILD_NO", h.get("BUILD_NO"));
		r.put("BUILD_DATE", h.get("BUILD_DATE"));
		return r;
	}

	// ---- helpers
	private Map<String, String> find(String table, String col, String val) {
		for (Map<String, String> r : t(table)) if (val.equals(r.get(col))) return r;
		return null;
	}

	private static String req(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null || v.isEmpty()) throw new Bad("缺少参数：" + k);
		return v;
	}

	private static double d(Map<String, String> r, String k) { return Double.parseDouble(r.get(k)); }

	private static String f2(double v) { return String.format(Locale.ROOT, "%.2f", v); }

	private static String now() { return new SimpleDateFormat("HH:mm:ss").format(new Date()); }

	private static int cmp(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	/** JavaScript escape(): what CommonUtils.unescape reverses. */
	static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c < 128 && (Character.isLetterOrDigit(c) || "@*_+-./".indexOf(c) >= 0)) b.append(c);
			else b.append(c < 256 ? String.format("%%%02X", (int) c) : String.format("%%u%04X", (int) c));
		}
		return b.toString();
	}

	private static Map<String, Object> ok(List<Map<String, String>> rows, String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("STATE", "0");
		r.put("MSG", msg);
		r.put("DATAS", rows == null ? new ArrayList<>() : new ArrayList<>(rows));
		return r;
	}

	private static Map<String, Object> fail(String state, String msg) {
		Map<String, Object> r = ok(null, msg);
		r.put("STATE", state);
		return r;
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
			return j.toString();
		}
		if (o instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object e : (List<?>) o) j.add(json(e));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 32) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
