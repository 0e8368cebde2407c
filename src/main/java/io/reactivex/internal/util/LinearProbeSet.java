/*
 * Hash set using open addressing with linear probing: an element's home slot is hash(hashCode) &
 * mask, and collisions step to the next slot, wrapping around. A null slot marks empty, and a null
 * element throws at e.hashCode(). add doubles the table once size reaches threshold, and remove
 * shifts later chain entries back rather than leaving markers.
 */
package io.reactivex.internal.util;

public final class LinearProbeSet<T> {

    public T[] table;

    public int size;

    /**
     * Capacity minus one; pos & mask wraps an index into the table only while the capacity is a
     * power of two.
     */
    public int mask;

    /**
     * Size at which add doubles the table; for example, capacity 32 with load factor 0.75 gives
     * 24.
     */
    public int threshold;

    public final float loadFactor;

    public LinearProbeSet() {
        this(16, 0.75f);
    }

    public LinearProbeSet(int expectedCapacity, float loadFactor) {
        this.loadFactor = loadFactor;
        int c = Pow2.roundToPowerOfTwo(expectedCapacity);
        this.mask = c - 1;
        this.threshold = (int) (c * loadFactor);

        @SuppressWarnings("unchecked")
        T[] array = (T[]) new Object[c];
        this.table = array;
    }

    public boolean add(T e) {
        T[] a = table;
        int m = mask;
        int pos = hash(e.hashCode()) & m;
        T curr = a[pos];
        if (curr != null) {
            if (curr.equals(e)) {
                return false;
            }
            // Walks forward, wrapping around, until it meets an empty slot or an equal element.
            for (; ; ) {
                pos = (pos + 1) & m;
                curr = a[pos];
                if (curr == null) {
                    break;
                }
                if (curr.equals(e)) {
                    return false;
                }
            }
        }
        a[pos] = e;
        if (++size >= threshold) {
            resize();
        }
        return true;
    }


    public boolean remove(T e) {
        T[] a = table;
        int m = mask;
        int pos = hash(e.hashCode()) & m;
        T curr = a[pos];
        if (curr == null) {
            return false;
        }
        if (curr.equals(e)) {
            return removeAt(pos, a, m);
        }
        for (; ; ) {
            pos = (pos + 1) & m;
            curr = a[pos];
            if (curr == null) {
                return false;
            }
            if (curr.equals(e)) {
                return removeAt(pos, a, m);
            }
        }
    }

    // Moves following entries of the probe chain back into the freed slot.
    public boolean removeAt(int pos, T[] a, int m) {
        size--;
        int last;
        int slot;
        T curr;
        for (; ; ) {
            last = pos;
            pos = (pos + 1) & m;
            for (; ; ) {
                curr = a[pos];
                if (curr == null) {
                    a[last] = null;
                    return true;
                }
                slot = hash(curr.hashCode()) & m;
                // Cyclic range test: the entry at pos can move back to last only if its home slot
                // is outside (last, pos], wrapped when pos has passed the end; otherwise it would
                // sit before its home and lookups would miss it.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) {
                    break;
                }
                pos = (pos + 1) & m;
            }
            // The moved entry's old slot becomes the new gap, and the scan continues from there.
            a[last] = curr;
        }
    }

    public void resize() {
        T[] a = table;
        int n = a.length;
        int newCap = n << 1;
        int m = newCap - 1;

        @SuppressWarnings("unchecked")
        T[] b = (T[]) new Object[newCap];

        // Rehashes exactly size entries, scanning the old table from the end and skipping empty
        // slots, so size must match the stored count.
        for (int j = size; j-- != 0; ) {
            while (a[--n] == null) ;
            int pos = hash(a[n].hashCode()) & m;
            if (b[pos] != null) {
                for (; ; ) {
                    pos = (pos + 1) & m;
                    if (b[pos] == null) {
                        break;
                    }
                }
            }
            b[pos] = a[n];
        }

        this.mask = m;
        this.threshold = (int) (newCap * loadFactor);
        this.table = b;
    }

    public Object[] getTable() {
        return table;
    }

    // Multiplicative hashing to spread the bits of the hash code.
    public static int hash(int x) {
        final int h = x * 0x9E3779B9;
        // Folding the high half into the low half makes the low bits kept by the mask depend on
        // the whole product.
        return h ^ h >>> 16;
    }
}
