/**
 * Wraps a boolean array by reference so DataStore can store it.
 */
public final class BoolArrayHolder {
    private boolean[] values;

    public BoolArrayHolder(boolean[] data) {
        this.values = data;
    }

    public final boolean[] getValues() {
        return this.values;
    }
}
