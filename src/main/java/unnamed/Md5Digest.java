/*
 * Computes an MD5 digest over a byte stream. update packs incoming bytes into little-endian words,
 * using a small buffer when a word is split across calls. Words fill a 16-word block, and each
 * full block is folded into the four chaining registers. digest pads the data, appends the bit
 * length, writes out the registers and resets the instance. Any number of update calls may come
 * before digest, and the object can be reused afterwards.
 */
package unnamed;

// MD5 message digest.
public final class Md5Digest {

    /**
     * Chaining state, carried from block to block and written out as the result.
     */
    private int regA, regB, regC, regD;
    /**
     * Counts every byte fed in, including padding; digest reads it as the message length.
     */
    private long totalBytes;
    /**
     * Index of the next free word in block, 0 to 15; it returns to 0 after each compression.
     */
    private int blockPos;
    private int[] block = new int[16];
    /**
     * Holds the bytes of a word that is not yet complete, pendingLen of them.
     */
    private byte[] pending = new byte[4];
    private int pendingLen;

    public Md5Digest() {
        reset();
    }

    private void updateByte(byte b) {
        pending[pendingLen++] = b;
        if (pendingLen == pending.length) {
            packWord(pending, 0);
            pendingLen = 0;
        }
        totalBytes++;
    }

    /**
     * Example: with pendingLen 3 and length 10, one byte completes the pending word, two whole
     * words go straight from data, and the last byte is buffered. totalBytes grows by 10 in all.
     */
    public final void update(byte[] data, int offset, int length) {
        // Flush any partial word.
        while (pendingLen != 0 && length > 0) {
            updateByte(data[offset]);
            offset++;
            length--;
        }
        // Feed whole words.
        while (length > pending.length) {
            packWord(data, offset);
            offset += 4;
            length -= 4;
            totalBytes += 4;
        }
        // Buffer the tail.
        while (length > 0) {
            updateByte(data[offset]);
            offset++;
            length--;
        }
    }

    /** Writes the 16-byte digest to the start of 'out' and resets state; 'offset' is not used. */
    public final int digest(byte[] out, int offset) {
        // The length is taken before padding, because updateByte also counts padding bytes.
        long bits = totalBytes << 3;
        // Padding: 0x80 then zeros up to word boundary.
        updateByte((byte) 0x80);
        while (pendingLen != 0) {
            updateByte((byte) 0);
        }
        // Words 14 and 15 must hold the length. If word 14 is already used, the block is
        // compressed with its zeroed tail and the length goes into a fresh block. Example: 56
        // bytes fill words 0 to 13; the 0x80 word then lands at 14, blockPos becomes 15, and an
        // extra block is needed. With 55 bytes the 0x80 completes word 13, blockPos becomes 14,
        // and the length fits.
        if (blockPos > 14) {
            processBlock();
        }
        block[14] = (int) (bits);
        block[15] = (int) (bits >>> 32);
        processBlock();

        writeWordLE(regA, out, 0);
        writeWordLE(regB, out, 4);
        writeWordLE(regC, out, 8);
        writeWordLE(regD, out, 12);

        reset();
        return 16;
    }

    private void reset() {
        totalBytes = 0;
        pendingLen = 0;
        for (int i = 0; i < pending.length; i++) {
            pending[i] = 0;
        }
        // These are the initial register values set by the MD5 standard.
        regA = 0x67452301;
        regB = 0xefcdab89;
        regC = 0x98badcfe;
        regD = 0x10325476;
        blockPos = 0;
        for (int i = 0; i != block.length; ++i) {
            block[i] = 0;
        }
    }

    /**
     * The first byte becomes the lowest 8 bits. A 16th word triggers compression at once.
     */
    private void packWord(byte[] data, int offset) {
        block[blockPos++] =
            (data[offset] & 0xff) |
            ((data[offset + 1] & 0xff) << 8) |
            ((data[offset + 2] & 0xff) << 16) |
            ((data[offset + 3] & 0xff) << 24);
        if (blockPos == 16) {
            processBlock();
        }
    }

    /**
     * Emits the word low byte first, which is the byte order MD5 uses for its output.
     */
    private static void writeWordLE(int w, byte[] out, int offset) {
        out[offset] = (byte) w;
        out[offset + 1] = (byte) (w >>> 8);
        out[offset + 2] = (byte) (w >>> 16);
        out[offset + 3] = (byte) (w >> 24);
    }

    /**
     * Runs the 64 steps on local copies of the registers and adds the results back into them. It
     * then zeroes block, which digest relies on so that unused words read as 0 before the length
     * is written.
     */
    private void processBlock() {
        int a = regA;
        int b = regB;
        int c = regC;
        int d = regD;

        // Four rounds of 16 steps, unrolled.
        a = rotateLeft(a + choose(b, c, d) + block[0] - 680876936, 7) + b;
        d = rotateLeft(d + choose(a, b, c) + block[1] - 389564586, 12) + a;
        c = rotateLeft(c + choose(d, a, b) + block[2] + 606105819, 17) + d;
        b = rotateLeft(b + choose(c, d, a) + block[3] - 1044525330, 22) + c;

        a = rotateLeft(a + choose(b, c, d) + block[4] - 176418897, 7) + b;
        d = rotateLeft(d + choose(a, b, c) + block[5] + 1200080426, 12) + a;
        c = rotateLeft(c + choose(d, a, b) + block[6] - 1473231341, 17) + d;
        b = rotateLeft(b + choose(c, d, a) + block[7] - 45705983, 22) + c;

        a = rotateLeft(a + choose(b, c, d) + block[8] + 1770035416, 7) + b;
        d = rotateLeft(d + choose(a, b, c) + block[9] - 1958414417, 12) + a;
        c = rotateLeft(c + choose(d, a, b) + block[10] - 42063, 17) + d;
        b = rotateLeft(b + choose(c, d, a) + block[11] - 1990404162, 22) + c;

        a = rotateLeft(a + choose(b, c, d) + block[12] + 1804603682, 7) + b;
        d = rotateLeft(d + choose(a, b, c) + block[13] - 40341101, 12) + a;
        c = rotateLeft(c + choose(d, a, b) + block[14] - 1502002290, 17) + d;
        b = rotateLeft(b + choose(c, d, a) + block[15] + 1236535329, 22) + c;

        // Round 2 uses majority with rotations 5, 9, 14 and 20, taking every fifth word starting
        // at 1.
        a = rotateLeft(a + majority(b, c, d) + block[1] - 165796510, 5) + b;
        d = rotateLeft(d + majority(a, b, c) + block[6] - 1069501632, 9) + a;
        c = rotateLeft(c + majority(d, a, b) + block[11] + 643717713, 14) + d;
        b = rotateLeft(b + majority(c, d, a) + block[0] - 373897302, 20) + c;

        a = rotateLeft(a + majority(b, c, d) + block[5] - 701558691, 5) + b;
        d = rotateLeft(d + majority(a, b, c) + block[10] + 38016083, 9) + a;
        c = rotateLeft(c + majority(d, a, b) + block[15] - 660478335, 14) + d;
        b = rotateLeft(b + majority(c, d, a) + block[4] - 405537848, 20) + c;

        a = rotateLeft(a + majority(b, c, d) + block[9] + 568446438, 5) + b;
        d = rotateLeft(d + majority(a, b, c) + block[14] - 1019803690, 9) + a;
        c = rotateLeft(c + majority(d, a, b) + block[3] - 187363961, 14) + d;
        b = rotateLeft(b + majority(c, d, a) + block[8] + 1163531501, 20) + c;

        a = rotateLeft(a + majority(b, c, d) + block[13] - 1444681467, 5) + b;
        d = rotateLeft(d + majority(a, b, c) + block[2] - 51403784, 9) + a;
        c = rotateLeft(c + majority(d, a, b) + block[7] + 1735328473, 14) + d;
        b = rotateLeft(b + majority(c, d, a) + block[12] - 1926607734, 20) + c;

        // Round 3 XORs all three registers, with rotations 4, 11, 16 and 23, taking every third
        // word starting at 5.
        a = rotateLeft(a + (b ^ c ^ d) + block[5] - 378558, 4) + b;
        d = rotateLeft(d + (a ^ b ^ c) + block[8] - 2022574463, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + block[11] + 1839030562, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + block[14] - 35309556, 23) + c;

        a = rotateLeft(a + (b ^ c ^ d) + block[1] - 1530992060, 4) + b;
        d = rotateLeft(d + (a ^ b ^ c) + block[4] + 1272893353, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + block[7] - 155497632, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + block[10] - 1094730640, 23) + c;

        a = rotateLeft(a + (b ^ c ^ d) + block[13] + 681279174, 4) + b;
        d = rotateLeft(d + (a ^ b ^ c) + block[0] - 358537222, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + block[3] - 722521979, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + block[6] + 76029189, 23) + c;

        a = rotateLeft(a + (b ^ c ^ d) + block[9] - 640364487, 4) + b;
        d = rotateLeft(d + (a ^ b ^ c) + block[12] - 421815835, 11) + a;
        c = rotateLeft(c + (d ^ a ^ b) + block[15] + 530742520, 16) + d;
        b = rotateLeft(b + (c ^ d ^ a) + block[2] - 995338651, 23) + c;

        // Round 4 uses y ^ (x | ~z) with rotations 6, 10, 15 and 21, taking every seventh word
        // starting at 0.
        a = rotateLeft(a + (c ^ (b | ~d)) + block[0] - 198630844, 6) + b;
        d = rotateLeft(d + (b ^ (a | ~c)) + block[7] + 1126891415, 10) + a;
        c = rotateLeft(c + (a ^ (d | ~b)) + block[14] - 1416354905, 15) + d;
        b = rotateLeft(b + (d ^ (c | ~a)) + block[5] - 57434055, 21) + c;

        a = rotateLeft(a + (c ^ (b | ~d)) + block[12] + 1700485571, 6) + b;
        d = rotateLeft(d + (b ^ (a | ~c)) + block[3] - 1894986606, 10) + a;
        c = rotateLeft(c + (a ^ (d | ~b)) + block[10] - 1051523, 15) + d;
        b = rotateLeft(b + (d ^ (c | ~a)) + block[1] - 2054922799, 21) + c;

        a = rotateLeft(a + (c ^ (b | ~d)) + block[8] + 1873313359, 6) + b;
        d = rotateLeft(d + (b ^ (a | ~c)) + block[15] - 30611744, 10) + a;
        c = rotateLeft(c + (a ^ (d | ~b)) + block[6] - 1560198380, 15) + d;
        b = rotateLeft(b + (d ^ (c | ~a)) + block[13] + 1309151649, 21) + c;

        a = rotateLeft(a + (c ^ (b | ~d)) + block[4] - 145523070, 6) + b;
        d = rotateLeft(d + (b ^ (a | ~c)) + block[11] - 1120210379, 10) + a;
        c = rotateLeft(c + (a ^ (d | ~b)) + block[2] + 718787259, 15) + d;
        b = rotateLeft(b + (d ^ (c | ~a)) + block[9] - 343485551, 21) + c;

        regA += a;
        regB += b;
        regC += c;
        regD += d;

        blockPos = 0;
        for (int i = 0; i != block.length; ++i) {
            block[i] = 0;
        }
    }

    private static int rotateLeft(int x, int n) {
        // Every caller passes n between 4 and 23, so both shifts stay within 0 to 31.
        return (x << n) | (x >>> (32 - n));
    }

    private static int choose(int x, int y, int z) {
        // Takes bits of y where x has a 1 bit, and bits of z where x has a 0 bit.
        return (x & y) | ((~x) & z);
    }

    private static int majority(int x, int y, int z) {
        // Takes bits of x where z has a 1 bit, and bits of y where z has a 0 bit.
        return (x & z) | (y & (~z));
    }
}
