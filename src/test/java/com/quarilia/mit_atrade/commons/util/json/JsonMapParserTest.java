/*
 * Checks JsonMapParser in two modes. Given JSON text, parse turns it into nested Maps and
 * ArrayLists with every scalar as a String. Given a URL, parse fetches it over HTTP and parses the
 * body. The URL test runs a local JDK HttpServer on a port the OS chooses, so it needs no outside
 * network.
 */
package com.quarilia.mit_atrade.commons.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply envelope rules the HTTP callers and the K-line decoder rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonMapParserTest {

	@Test
	public void valuesBecomeStringsArraysListsOfMaps() {
		// Numbers keep their shortest text: 12.50 comes back as "12.5", and the long timestamp
		// comes back in full with no exponent. true becomes "true", and JSON null gives a null
		// lookup.
		Map map = JsonMapParser.parse("{\"STATE\":0,\"MSG\":\"成功\",\"DATAS\":[{\"PRICE\":12.50,\"TIMESTAMP\":1404000000000}],"
				+ "\"EXT\":{\"FLAG\":true},\"NONE\":null}");
		assertEquals("0", map.get("STATE"));
		assertEquals("成功", map.get("MSG"));
		Map row = (Map) ((ArrayList) map.get("DATAS")).get(0);
		assertEquals("12.5", row.get("PRICE"));
		assertEquals("1404000000000", row.get("TIMESTAMP"));
		assertEquals("true", ((Map) map.get("EXT")).get("FLAG"));
		assertNull(map.get("NONE"));
		// toMap on text that is not JSON gives an empty map rather than null or an exception.
		assertTrue(JsonMapParser.toMap("not json").isEmpty());
	}

	@Test
	public void fetchesAUrlAndReturnsNullWhenUnreachable() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back after start.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/MIS-Adapter/commonAdapter.action", exchange -> {
			// The handler echoes the query string in Q, so the test can see that the URL's query
			// reached the server unchanged.
			byte[] body = ("{\"STATE\":\"0\",\"Q\":\"" + exchange.getRequestURI().getQuery() + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		int port = server.getAddress().getPort();
		// The server is stopped in finally even if an assertion fails, so the port is released.
		try {
			Map map = JsonMapParser.parse("http://127.0.0.1:" + port + "/MIS-Adapter/commonAdapter.action?ADAPTER=MT1006");
			assertEquals("0", map.get("STATE"));
			assertEquals("ADAPTER=MT1006", map.get("Q"));
		} finally {
			server.stop(0);
		}
		// Once the server is stopped nothing answers on the port, and parse returns null instead
		// of throwing.
		assertNull(JsonMapParser.parse("http://127.0.0.1:" + port + "/MIS-Adapter/commonAdapter.action"));
	}
}
