package evroren;

public final class SessionClock {

    /**
     * Smallest power of two that is at least x (1 for x of 0 or 1), e.g. 16 → 16, 17 → 32.
     */
    public static int roundToPowerOfTwo(int x) {
        return 1 << (32 - Integer.numberOfLeadingZeros(x - 1));
    }
}
