/*
 * Accumulates bytes in an in-memory ByteArrayOutputStream; the static helpers append to a given
 * builder, and concat(byte[], byte[]) joins two arrays without any builder.
 */
package com.quarilia.mit_atrade.commons.socket.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 可增长的字节缓冲，用于拼接行情报文
 */
public final class ByteArrayBuilder {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public void writeByte(byte b) {
		buffer.write(b);
	}

	public void writeBytes(byte[] bytes) {
		buffer.write(bytes, 0, bytes.length);
	}

	public byte[] toByteArray() {
		// Returns a fresh copy, so later writes don't change arrays already returned.
		return buffer.toByteArray();
	}

	public static void appendBytes(ByteArrayBuilder builder, byte[] bytes) {
		builder.writeBytes(bytes);
	}

	/** 以UTF-8编码追加字符串 */
	public static void appendString(ByteArrayBuilder builder, String text)
			throws UnsupportedEncodingException {
		builder.writeBytes(text.getBytes("UTF-8"));
	}

	public static void concat(ByteArrayBuilder builder, byte[] bytes) {
		builder.writeBytes(bytes);
	}

	/** 返回a与b首尾相接的新数组 */
	public static byte[] concat(byte[] a, byte[] b) {
		// Example: a={1,2} and b={3} give {1,2,3}; a null argument throws NullPointerException.
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
