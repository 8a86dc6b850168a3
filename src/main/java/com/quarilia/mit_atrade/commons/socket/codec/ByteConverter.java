/*
 * Converts between raw bytes and bit arrays, hex text and little-endian numbers; the number
 * readers use only the first 2, 4 or 8 bytes and throw BufferUnderflowException on shorter arrays.
 */
package com.quarilia.mit_atrade.commons.socket.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 字节与数值转换，多字节数值均为小端字节序
 */
public final class ByteConverter {

	/** 字节的8个二进制位，下标0为最高位 */
	public static byte[] byteToBits(byte b) {
		byte[] bits = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Example: 0x0A gives {0,0,0,0,1,0,1,0}.
			bits[i] = (byte) ((b >> (7 - i)) & 0x01);
		}
		return bits;
	}

	/** 8位二进制串（如"00001010"）转为1字节数组 */
	public static byte[] parseBinaryByte(String bits) {
		// "11111111" parses to 255 and the cast keeps the low 8 bits, giving -1; non-binary text
		// throws NumberFormatException.
		return new byte[]{(byte) Integer.parseInt(bits, 2)};
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Masking keeps negative bytes to two digits: -1 prints as ff.
			builder.append(String.format("%02x", b & 0xFF));
		}
		return builder.toString();
	}

	public static byte[] shortToBytes(short value) {
		// Example: 0x0102 becomes {0x02, 0x01}.
		return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array();
	}

	public static short bytesToShort(byte[] bytes) {
		return wrap(bytes).getShort();
	}

	public static int bytesToInt(byte[] bytes) {
		return wrap(bytes).getInt();
	}

	public static float bytesToFloat(byte[] bytes) {
		return wrap(bytes).getFloat();
	}

	public static double bytesToDouble(byte[] bytes) {
		return wrap(bytes).getDouble();
	}

	private static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
