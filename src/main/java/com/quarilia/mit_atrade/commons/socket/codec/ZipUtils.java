/*
 * Decompresses zlib-wrapped data with java.util.zip.Inflater in 4 KB chunks.
 */
package com.quarilia.mit_atrade.commons.socket.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib解压行情包体
 */
public final class ZipUtils {

	/** 解压zlib数据，数据有误时返回已解出的部分 */
	public static byte[] inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// Zero output while input or a dictionary is needed means truncated data or a
				// preset dictionary; leaving the loop avoids spinning forever.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, count);
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
		} finally {
			// Frees the inflater's native memory on every path.
			inflater.end();
		}
		return out.toByteArray();
	}
}
