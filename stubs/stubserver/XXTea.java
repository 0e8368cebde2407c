// Stand-in for the SDK server's key encryption (not served): XXTEA encrypt, the inverse of XXTeaUtil.decryptBase64StringToString.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** Standard XXTEA (corrected block TEA); the key is the UTF-8 bytes padded with zeros to 16 bytes. */
class XXTea {

    private static final int DELTA = 0x9E3779B9;

    /** Base64(XXTEA(UTF-8 text)), the data length kept in the last word. */
    static String encryptToBase64(String text, String key) {
        int[] v = toInts(text.getBytes(StandardCharsets.UTF_8), true);
        int[] k = toInts(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), false);
        return Base64.getEncoder().encodeToString(toBytes(encrypt(v, k)));
    }

    static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) return v;
        int z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    /** Little-endian words; with includeLength the byte count is appended as a last word. */
    private static int[] toInts(byte[] data, boolean includeLength) {
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) result[n] = data.length;
        for (int i = 0; i < data.length; i++) result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        return result;
    }

    private static byte[] toBytes(int[] data) {
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        return result;
    }
}
