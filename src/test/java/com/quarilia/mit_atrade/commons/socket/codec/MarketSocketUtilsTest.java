package com.quarilia.mit_atrade.commons.socket.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilia.mit_atrade.ATradeApp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Packet rules of the market socket protocol as MarketSocketUtils builds and decodes them. */
@RunWith(RobolectricTestRunner.class)
public class MarketSocketUtilsTest {

	@Before
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void knownWare() {
		Map ware = new HashMap();
		ware.put("KEY", "1001");
		ware.put("WID", "AG");
		ware.put("BID", "01");
		ware.put("WN", "Silver");
		ware.put("CP", "0.01");
		ATradeApp.quoteCache.clear();
		ATradeApp.quoteCache.put("1001", ware);
		ATradeApp.productMap.put("AG", ware);
	}

	/** 8-byte header: little-endian body length, id bytes, 0x01, flags, two zero bytes. */
	static byte[] packet(int idA, int idB, int flags, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(body.length & 0xFF);
		out.write((body.length >> 8) & 0xFF);
		out.write(idA);
		out.write(idB);
		out.write(1);
		out.write(flags);
		out.write(0);
		out.write(0);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	static void varint(ByteArrayOutputStream out, long v) {
		while ((v & ~0x7FL) != 0) {
			out.write((int) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		out.write((int) v);
	}

	/** One quote record: presence bitmap (15 fields per byte pair, 0x80 = another pair) + varints. */
	static byte[] record(TreeMap<Integer, Long> fields) {
		int pairs = fields.lastKey() / 15 + 1;
		byte[] head = new byte[pairs * 2];
		for (int p = 0; p < pairs; p++) {
			if (p < pairs - 1) {
				head[p * 2] |= (byte) 0x80;
			}
		}
		for (int idx : fields.keySet()) {
			int p = idx / 15, k = idx % 15;
			if (k < 7) {
				head[p * 2] |= (byte) (0x40 >> k);
			} else {
				head[p * 2 + 1] |= (byte) (0x80 >> (k - 7));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head, 0, head.length);
		for (long v : fields.values()) {
			varint(out, v);
		}
		return out.toByteArray();
	}

	private static String text(byte[] b, int from) {
		return new String(Arrays.copyOfRange(b, from, b.length), StandardCharsets.UTF_8);
	}

	@Test
	public void requestsCarryLittleEndianLengthAndTheirIdBytes() {
		byte[] quote = MarketSocketUtils.buildQuotePacket("01AG");
		String body = "Kind=0\u0001Opt=Only\u0001BkList=\u0001WareList=01AG\u0001TickIdx=-1\u0001MinIdx=0";
		assertArrayEquals(new byte[]{(byte) body.length(), 0, 0x51, (byte) 0xF0, 1, 0x0A, 0, 0},
				Arrays.copyOf(quote, 8));
		assertEquals(body, text(quote, 8));

		// BackService hands the sort command over cut at 31, so "ON" lands in the ignored first slot.
		byte[] sort = MarketSocketUtils.buildSortSubscribe(
				"com.quarilia.message_order_ACTION,NEWPRICE,D,15".substring(31));
		assertEquals("Kind=6\u0001Opt=Only\u0001BkID=*\u0001WareList=\u0001SortBy=NEWPRICE\u0001SortDir=D\u0001Start=15",
				text(sort, 8));

		byte[] login = MarketSocketUtils.buildAnonymousLoginPacket();
		assertEquals(0x01, login[2]);
		assertEquals((byte) 0xF0, login[3]);
		assertEquals(login.length - 8, login[0] & 0xFF);
	}

	@Test
	public void heartbeatIsHeaderOnlyAndAnyEmptyReplyIsOk() throws Exception {
		assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 0x0A, 0, 0}, MarketSocketUtils.buildLoginPacket());
		assertEquals("ok", MarketSocketUtils.parsePacket(packet(0x00, 0x00, 0, new byte[0])));
		assertEquals("ok", MarketSocketUtils.parsePacket(packet(0x00, 0xF1, 0, new byte[0])));
	}

	@Test
	public void quoteRecordsDecodeVarintsBitmapsAndPriceScale() throws Exception {
		// the note's example: KEY 1001, NEWPRICE 5678.12, SETPRICE 5610.00 (CP 0.01)
		byte[] example = {(byte) 0xC0, 0x00, 0x40, 0x08, (byte) 0xE9, 0x07,
				(byte) 0x84, (byte) 0xD4, 0x22, (byte) 0xE8, (byte) 0x9E, 0x22};
		TreeMap<Integer, Long> second = new TreeMap<Integer, Long>();
		second.put(0, 1001L);
		second.put(4, 300L);            // BUYQTY1, unscaled
		second.put(20, 123456789012L);  // COUNTMONEY, int64 above 2^32
		second.put(40, 93000L);         // TIME, third bitmap pair
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(example);
		body.write(record(second));

		String r = MarketSocketUtils.parsePacket(packet(0x00, 0xF1, 0, body.toByteArray()));
		JSONArray quotes = new JSONArray(r);
		assertEquals(2, quotes.length());
		JSONObject q = quotes.getJSONObject(0);
		assertEquals("AG", q.getString("WAREID"));
		assertEquals("1001", q.getString("KEY"));
		assertEquals("Silver", q.getString("WARENAME"));
		assertEquals("5678.12", q.getString("NEWPRICE"));
		assertEquals("5610.00", q.getString("SETPRICE"));
		JSONObject q2 = quotes.getJSONObject(1);
		assertEquals("300", q2.getString("BUYQTY1"));
		assertEquals("1234567890.12", q2.getString("COUNTMONEY"));
		assertEquals("93000", q2.getString("TIME"));
	}

	@Test
	public void sortReplyIsPrefixedWithTheOrderAction() throws Exception {
		TreeMap<Integer, Long> f = new TreeMap<Integer, Long>();
		f.put(0, 1001L);
		f.put(15, 567812L);
		String r = MarketSocketUtils.parsePacket(packet(0x01, 0xF1, 0, record(f)));
		String prefix = "com.quarilia.message_order_ACTION";
		assertTrue(r, r.startsWith(prefix + "[{"));
		assertEquals("5678.12", new JSONArray(r.substring(prefix.length())).getJSONObject(0).getString("NEWPRICE"));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void zlibFlagInflatesTheWareList() {
		byte[] plain = ("KEY=1002\u0001WID=AU\u0001BID=02\u0001WN=Gold\u0001CP=0.1\u0006"
				+ "KEY=1001\u0001WID=AG\u0001BID=01\u0001WARENAME=Silver\u0001CP=0.01").getBytes(StandardCharsets.UTF_8);
		Deflater deflater = new Deflater();
		deflater.setInput(plain);
		deflater.finish();
		byte[] buf = new byte[1024];
		byte[] zipped = Arrays.copyOf(buf, deflater.deflate(buf));

		MarketSocketUtils.parsePacket(packet(0x13, 0xF0, 0x80, zipped));

		assertEquals("Gold", ((Map) ATradeApp.quoteCache.get("1002")).get("WN"));
		assertEquals("Silver", ((Map) ATradeApp.productMap.get("AG")).get("WN"));
		assertEquals("02AU", ATradeApp.subscriptionMap.get("AU"));
		assertEquals("2", ATradeApp.subscribedCount);
		assertEquals("AG", ((Map) ((List) ATradeApp.pendingList).get(0)).get("WID"));
		assertArrayEquals(new String[]{"02", "01"}, ATradeApp.bidIDs);
	}
}
