/**
 * Holds a two-dimensional int array and returns that same reference.
 */
public final class IntMatrix {
	private int[][] grid;

	public IntMatrix(int[][] m) {
		grid = m;
	}
    
	public final int[][] getGrid() {
		return grid;
	}
}
