package com.quarilia.mit_atrade.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterOutputStream;

import org.junit.Test;

/**
 * The K-line screen shows one ware's bars of every period side by side (and merges history pages with today's):
 * the market-data server's minute, 5..60-minute and day bars must be the same trades grouped differently.
 */
public class MarketDataServerTest {

	@Test
	public void barsOfEveryPeriodAggregateTheSameMinuteBars() throws Exception {
		try (MarketDataServer server = new MarketDataServer(0, 3_600_000).start();
				Socket socket = new Socket("127.0.0.1", server.getPort())) {
			String date = text(request(socket, 0x01F0, "UserID=ANONYMOU\u0001PassWord=PASSWORD")).split("[=\u0001]")[1];
			int today = Integer.parseInt(text(request(socket, 0x14F0, "Ver=")).split("[=\u0006]")[1]);
			String ware = "BlockID=02\u0001WareID=CU\u0001";
			ByteBuffer minutes = request(socket, 0x31F1, ware + "Index=" + (today - 1) + "\u0001Period=1\u0001CQCX=XR");
			assertEquals(today - 1, minutes.getInt(0));
			for (int period : new int[] { 5, 15, 30, 60 }) {
				ByteBuffer bars = request(socket, 0x31F1, ware + "Index=" + (today - 1) + "\u0001Period=" + period + "\u0001CQCX=XR");
				assertEquals(period, bars.get(26));
				int m = 27;
				for (int b = 27; b < bars.limit(); b += 36) {
					int start = bars.getInt(b), end = start + period * 60;
					assertEquals(0, start % (period * 60));
					int first = m;
					float high = -1, low = Float.MAX_VALUE;
					long volume = 0;
					for (; m < minutes.limit() && minutes.getInt(m) < end; m += 36) {
						assertTrue(minutes.getInt(m) >= start);
						high = Math.max(high, minutes.getFloat(m + 8));
						low = Math.min(low, minutes.getFloat(m + 12));
						volume += minutes.getInt(m + 20);
					}
					assertTrue("bar " + start + " holds no minute", m > first);
					assertBar(bars, b, minutes.getFloat(first + 4), high, low, minutes.getFloat(m - 36 + 16), volume);
				}
				assertEquals("every minute is in a bar", minutes.limit(), m);
			}
			ByteBuffer days = request(socket, 0x40F1, ware + "Start=\u0001End=" + date.replace("-", "")
					+ "\u0001Count=56\u0001Period=D\u0001CQCX=XR");
			int last = days.limit() - 36, lastMinute = minutes.limit() - 36;
			float high = -1, low = Float.MAX_VALUE;
			long volume = 0;
			for (int m = 27; m < minutes.limit(); m += 36) {
				high = Math.max(high, minutes.getFloat(m + 8));
				low = Math.min(low, minutes.getFloat(m + 12));
				volume += minutes.getInt(m + 20);
			}
			assertEquals("the last day before today is the minutes' day", minutes.getInt(4), days.getInt(last));
			assertBar(days, last, minutes.getFloat(27 + 4), high, low, minutes.getFloat(lastMinute + 16), volume);
		}
	}

	private static void assertBar(ByteBuffer bars, int at, float open, float high, float low, float close, long volume) {
		assertEquals(open, bars.getFloat(at + 4), 0);
		assertEquals(high, bars.getFloat(at + 8), 0);
		assertEquals(low, bars.getFloat(at + 12), 0);
		assertEquals(close, bars.getFloat(at + 16), 0);
		assertEquals(volume, bars.getInt(at + 20));
	}

	/** Sends one request packet and returns the body of the reply (inflated when flagged 0x80), little-endian. */
	private static ByteBuffer request(Socket socket, int id, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		socket.getOutputStream().write(ByteBuffer.allocate(8 + b.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) b.length).put((byte) (id >> 8)).put((byte) id).put((byte) 1).put((byte) 0x0A)
				.putShort((short) 0).put(b).array());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] head = new byte[8];
		in.readFully(head);
		byte[] reply = new byte[(head[0] & 0xFF) | (head[1] & 0xFF) << 8];
		in.readFully(reply);
		if ((head[5] & 0x80) != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InflaterOutputStream inflater = new InflaterOutputStream(out)) {
				inflater.write(reply);
			}
			reply = out.toByteArray();
		}
		return ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static String text(ByteBuffer body) {
		return new String(body.array(), StandardCharsets.UTF_8);
	}
}
