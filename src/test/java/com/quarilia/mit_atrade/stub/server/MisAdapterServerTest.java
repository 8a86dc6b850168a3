package com.quarilia.mit_atrade.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The JQ pre-orders screen rests on this: a transfer closes the contract, so the next detail and summary lists lose it. */
public class MisAdapterServerTest {

	@Test
	public void transferClosesContractAndUnknownCodeFails() throws Exception {
		MisAdapterServer server = new MisAdapterServer(0);
		server.start();
		try {
			Map<String, String> c = rows(server.call(params("MTJQ1002", "PAGENO", "1"))).get(0);
			String side = "B".equals(c.get("BUYORSAL")) ? "BHOLDNUM" : "SHOLDNUM";
			long before = Long.parseLong(summary(server, c.get("WAREID")).get(side));
			Map<String, String> p = params("MTJQ1003", "WAREID", c.get("WAREID"), "CONTNO", c.get("CONTNO"),
					"CONTDATE", c.get("CONTDATE"), "PRICE", c.get("PRICE"), "NUM", c.get("NUM"), "BUYORSAL", c.get("BUYORSAL"));
			assertEquals("1", server.call(p).get("STATE")); // same side: refused, nothing changes

			p.put("BUYORSAL", "B".equals(c.get("BUYORSAL")) ? "S" : "B");
			assertEquals("0", server.call(p).get("STATE"));
			int pages = Integer.parseInt((String) server.call(params("MTJQ1002", "PAGENO", "1")).get("MSG"));
			for (int i = 1; i <= pages; i++) {
				for (Map<String, String> r : rows(server.call(params("MTJQ1002", "PAGENO", "" + i)))) {
					assertTrue(!r.get("CONTNO").equals(c.get("CONTNO")));
				}
			}
			Map<String, String> after = summary(server, c.get("WAREID"));
			assertEquals(before - Long.parseLong(c.get("NUM")), after == null ? 0 : Long.parseLong(after.get(side)));

			try (InputStream in = new URL("http://127.0.0.1:" + server.getPort()
					+ "/MIS-Adapter/jqAdapter.action?ADAPTER=MTJQ9999").openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"STATE\":\"2\""));
			}
		} finally {
			server.stop();
		}
	}

	private static Map<String, String> params(String code, String... kv) {
		Map<String, String> p = new HashMap<>();
		p.put("ADAPTER", code);
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> rows(Map<String, Object> reply) {
		assertEquals("0", reply.get("STATE"));
		return (List<Map<String, String>>) reply.get("DATAS");
	}

	private static Map<String, String> summary(MisAdapterServer server, String wareId) {
		for (Map<String, String> r : rows(server.call(params("MTJQ1001")))) {
			if (r.get("WAREID").equals(wareId)) {
				return r;
			}
		}
		return null;
	}
}
