/*
 * Checks Md5Digest against a known MD5 of "abc" and against the JDK's MD5 for every input length
 * from 0 to 130. Each input is fed both in one update and in uneven pieces, and one digest object
 * is reused throughout.
 */
package unnamed;

import static org.junit.Assert.*;

import java.security.MessageDigest;

import org.junit.Test;

public class Md5DigestTest {

	/**
	 * OR-ing 0x100 forces three hex digits, so substring(1) keeps two, e.g. 0x0a gives "10a" and
	 * then "0a".
	 */
	static String hex(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			s.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		}
		return s.toString();
	}

	@Test
	public void abc() {
		Md5Digest md5 = new Md5Digest();
		byte[] out = new byte[16];
		md5.update("abc".getBytes(), 0, 3);
		// digest answers the number of bytes it wrote, 16.
		assertEquals(16, md5.digest(out, 0));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(out));
	}

	/** Every length across two blocks of padding, fed in uneven pieces, against the JDK's MD5. */
	@Test
	public void lengthsAndPieces() throws Exception {
		// 130 bytes run past two 64-byte blocks.
		byte[] data = new byte[130];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 37 + 11);
		}
		Md5Digest md5 = new Md5Digest();
		byte[] out = new byte[16];
		for (int n = 0; n <= data.length; n++) {
			String expected = hex(MessageDigest.getInstance("MD5").digest(java.util.Arrays.copyOf(data, n)));
			md5.update(data, 0, n);
			// The same object is fed again next, so digest must leave it ready for a new message.
			md5.digest(out, 0);
			assertEquals("length " + n, expected, hex(out));
			// The steps run 1, 3, 5, 7, 2, 4, 6, 8, 3 and so on, so the pieces cross block
			// boundaries at different offsets. The last piece is clipped to what is left.
			for (int at = 0, step = 1; at < n; at += step, step = step % 7 + 2) {
				md5.update(data, at, Math.min(step, n - at));
			}
			md5.digest(out, 0);
			assertEquals("pieces " + n, expected, hex(out));
		}
	}
}
