/**
 * Wraps an int array by reference so DataStore can store it.
 */
public final class IntArrayHolder {
    private int[] values;

    public IntArrayHolder(int[] data) {
        this.values = data;
    }

    public final int[] getValues() {
        return this.values;
    }
}
