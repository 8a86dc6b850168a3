// Stand-in for the third-party com.codec.io.CodedReader (varint reader used by
// MarketSocketUtils.readCompressedLong); only the members the app calls.
package com.codec.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class CodedReader {

	private final InputStream input;

	private CodedReader(InputStream input) {
		this.input = input;
	}

	public static CodedReader newInstance(InputStream input) {
		return new CodedReader(input);
	}

	/** Reads one base-128 varint: 7 bits per byte, low group first, high bit set = more bytes. */
	public long readLong() throws IOException {
		long result = 0;
		for (int shift = 0; shift < 64; shift += 7) {
			int b = input.read();
			if (b < 0) {
				throw new EOFException("truncated varint");
			}
			result |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return result;
			}
		}
		throw new IOException("malformed varint");
	}
}
