/*
 * Draws a tile map scrolled to pixel offset x, y, tiling horizontally, since columns past mapCols
 * wrap back to column 0. drawMap draws from the first visible row down to the last map row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	public int sectionId = 0;
	public int speed = 0;
	public int[][] imageIndex = null;
	public int[][] tileLayer = null;
	public int[][] tileAttr = null;
	public int[][] tileFlag = null;
	public int mapCols = 0;
	public int mapRows = 0;
	public int offset = 0;

	private int tileW = 0;
	private int tileH = 0;
	private Image tileImage = null;
	public Image[] images = null;
	public int outlineColor = 0xff00ff;

	public TileMap(Image[] imgs, int tileW, int tileH) {
		images = imgs;
		this.tileW = tileW;
		this.tileH = tileH;
	}

	public final void drawRepeatedRow(Graphics g, Image img, int y) {
		int count = (Util.screenWidth / tileW) + 1;
		for (int i = 0; i < count; i++)
        	g.drawImage(img, i * tileW, y, 0);
	}

	public final void drawMap(Graphics g, final int x, final int y) {
		int colStart = 0;
		int rowStart = 0;
		if (x > 0)
			colStart = x / tileW;
		if (y > 0)
			rowStart = y / tileH;
		// Example: x 100, tileW 16 and screenWidth 240 give columns 6 to 21, with the first drawn
		// at 96 - 100 = -4.
		int colEnd = ((x + Util.screenWidth) / tileW);
		int pixX = colStart * tileW;
		int pixY = rowStart * tileH;
		for (int i = rowStart; i < mapRows; i++) {
			int col = pixX;
			for (int j = colStart; j < colEnd + 1; j++, col += tileW) {
				int dstX = col - x;
				int dstY = pixY - y;
				int sj = j;
				if (j >= mapCols)
					j %= mapCols;
				int tile = tileLayer[i][j];
				// Only the low byte is the tile number, stored plus one, so 0 means an empty cell.
				tile = (tile & 0xff) - 1;
				if (tile >= 0) {
					// Row tile*2 of tileAttr holds the entry that selects an image through
					// imageIndex.
					int drawTile = tileAttr[tile*2][0];
					tileImage = images[imageIndex[drawTile][0]];
					g.drawImage(tileImage, dstX, dstY, 0);
					if (Util.debugFlags[0]) {
						g.setColor(outlineColor<<2);
						g.drawRect(dstX, dstY, tileW, tileH);
					}
				}
				j = sj;
			}
			pixY += tileH;
		}
	}
}
