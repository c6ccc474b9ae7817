/*
 * Keeps named values of mixed types in one Hashtable, plus a separate int slot field. Ints and
 * booleans are boxed, int and boolean arrays are wrapped in holder objects, and each getter casts
 * back, so a key must be read with the getter that matches how it was stored.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class DataStore {
    private Hashtable entries = new Hashtable();
    private int slot;

    public final int getSlot() {
        return this.slot;
    }

    public final void setSlot(int v) {
        this.slot = v;
    }

    /**
     * A missing key gives null from the table, so unboxing throws NullPointerException; a value
     * stored as another type throws ClassCastException.
     */
    public final boolean getBoolean(String key) {
        return ((Boolean) this.entries.get(key)).booleanValue();
    }

    public final boolean[] getBooleanArray(String key) {
        return ((BoolArrayHolder) this.entries.get(key)).getValues();
    }

    public final byte[] getBytes(String key) {
        return (byte[]) this.entries.get(key);
    }

    /**
     * No put method here wraps an IntMatrix, so such values must come in through the plain put.
     */
    public final int[][] getIntMatrix(String key) {
        return ((IntMatrix) this.entries.get(key)).getGrid();
    }

    public final int[] getIntArray(String key) {
        return ((IntArrayHolder) this.entries.get(key)).getValues();
    }

    public final int getInt(String key) {
        return ((Integer) this.entries.get(key)).intValue();
    }

    public final Object getObject(String key) {
        return this.entries.get(key);
    }

    public final Enumeration keys() {
        return this.entries.keys();
    }

    /**
     * Hashtable rejects null keys and values with NullPointerException; an existing key is
     * replaced.
     */
    public final void put(String key, Object value) {
        this.entries.put(key, value);
    }

    public final void putIntArray(String key, int[] v) {
        this.entries.put(key, new IntArrayHolder(v));
    }

    public final void putInt(String key, int v) {
        this.entries.put(key, new Integer(v));
    }

    public final void putBooleanArray(String key, boolean[] value) {
        this.entries.put(key, new BoolArrayHolder(value));
    }

    public final void putBoolean(String key, boolean value) {
        this.entries.put(key, new Boolean(value));
    }

    public final String toString() {
        return this.entries.toString();
    }

    public final void clear() {
        this.entries.clear();
    }
}
