/*
 * Static helpers for a MIDP game. They read bundled class-path resources (UTF-8 text, tagged
 * sections, key/value lines, packed image archives and stage map binaries) and store some of them
 * in a DataStore. They also test rectangles, fill translucent areas and draw numbers from digit
 * images, and run two per-frame text renderers. State is shared between calls: the token vectors
 * are reused by the array parsers, loadStage must fill parseData before parseMap reads it, and
 * textChars is set by initDrawCharStep or initDrawText before drawTextStep or drawTextBlock use
 * it. Most loaders catch their exceptions and return null or a partly filled result, and the
 * StringBuffer expressions build strings that are thrown away.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Util {
	/**
	 * Exists so getClass().getResourceAsStream has an object to call on, which makes every
	 * resource path resolve against the Util class.
	 */
	private static Util instance = new Util();
	public static boolean[] debugFlags = new boolean[9];
	public static int frameIndex = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Scratch vectors shared by getIntArray and getIntArray2D. Each call clears them first, so
	 * those two methods must not run at the same time.
	 */
	private static Vector tokens = new Vector();
	private static Vector subTokens = new Vector();
	/**
	 * Set by loadStage for known stage numbers. Any other stage keeps the previous size, and
	 * parseMap stops scanning at this bound.
	 */
	private static int parseSize = 0;
	private static byte[] parseData;
	/**
	 * Read cursor into parseData; parseMap and checkRecord both advance it.
	 */
	private static int parsePos;
	private static char[] textChars;
	public static boolean scrollEnabled = false;
	/**
	 * Typewriter state: charCount is how many characters of the page are revealed, and charStart
	 * is the index where the current page begins.
	 */
	private static int charCount = 0;
	private static int charStart = 0;
	private static int pauseTicks = 0;
	private static boolean pauseFlag = false;
	private static int pageIndex = 0;
	/**
	 * Running total of character slots that '\r' line breaks left empty on earlier pages. It is
	 * added back when the last page's length is worked out.
	 */
	private static int pageOffset = 0;
	private static boolean firstPage = true;
	/**
	 * textOffset is measured in rows, not characters, because measureText turns it into a start
	 * index.
	 */
	public static int textOffset;
	private static int lineOffset;
	private static int lineStep = 2;
	public static boolean textFinished;
	public static DataStore resources = new DataStore();
	private static boolean isReady = false;

	/**
	 * Besides storing the screen size, this resets the frame counter and the nine debug flags and
	 * copies the MIDP Sprite transform constants into Monster's static fields.
	 */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		frameIndex = 0;

		for (int i = 0; i < debugFlags.length; ++i) {
			debugFlags[i] = false;
		}

		Monster.transRot90 = Sprite.TRANS_ROT90;
		Monster.transRot180 = Sprite.TRANS_ROT180;
		Monster.transMirror = Sprite.TRANS_MIRROR;
		Monster.transMirrorRot180 = Sprite.TRANS_MIRROR_ROT180;
		Monster.transMirrorRot270 = Sprite.TRANS_MIRROR_ROT270;
	}

	/**
	 * Reads the file as UTF-8 and keeps the text between the first <tag> and the first </tag>. For
	 * example, "<a>xy</a>" with tag "a" gives start 0 and end 5, so substring(3, 5) is "xy". If a
	 * tag is missing, the caught exception leaves the whole file text in place; an unreadable file
	 * gives null.
	 */
	public static String getTagContent(String fileName, String tag) {
		new StringBuffer("Util.getStringFromFile(String, String): filename:").append(fileName).append(" namespace:")
				.append(tag).toString();
		String content = null;

		try {
			byte[] data;
			if ((data = readFileBytes(fileName)) != null) {
				content = new String(data, "UTF-8");
			}

			String openTag = "<" + tag + '>';
			String closeTag = "</" + tag + '>';
			int start = content.indexOf(openTag);
			int end;
			if ((end = content.indexOf(closeTag)) == -1 || start == -1) {
				throw new Exception("parse err!!!namespace not found");
			}

			content = content.substring(start + openTag.length(), end);
		} catch (Exception e) {
			e.getMessage();
		}

		return content;
	}

	/**
	 * Same extraction on a string already in memory; if a tag is missing, the input comes back
	 * unchanged.
	 */
	public static String getTagContentFromText(String text, String tag) {
		try {
			String openTag = "<" + tag + '>';
			String closeTag = "</" + tag + '>';
			int start = text.indexOf(openTag);
			int end;
			if ((end = text.indexOf(closeTag)) == -1 || start == -1) {
				throw new Exception("parse err!!!namespace not found");
			}

			text = text.substring(start + openTag.length(), end);
		} catch (Exception e) {
			e.getMessage();
		}

		return text;
	}

	/**
	 * Sizes the buffer from available() and reads it in one call. An IOException is rethrown as a
	 * plain Exception that names the file.
	 */
	private static byte[] readFileBytes(String fileName) throws Exception {
		new StringBuffer("Util.readFileToByte(String):").append(fileName).toString();

		DataInputStream stream = null;
		byte[] data;
		try {
			data = new byte[(stream = new DataInputStream(instance.getClass().getResourceAsStream(fileName))).available()];
			stream.read(data, 0, data.length);
		} catch (IOException e) {
			throw new Exception(new StringBuffer("read file err!!!").append(fileName).toString());
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		System.gc();
		return data;
	}

	/**
	 * An IOException leaves data null, so the method returns null instead of throwing.
	 */
	public static String readFileText(String fileName) {
		new StringBuffer("Util.readFile(String):").append(fileName).toString();

		DataInputStream stream = null;
		byte[] data = null;

		try {
			data = new byte[(stream = new DataInputStream(instance.getClass().getResourceAsStream(fileName))).available()];
			stream.read(data, 0, data.length);
		} catch (IOException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}

			System.gc();
		}

		if (data != null) {
			String text = null;

			try {
				text = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.getMessage();
			}

			return text;
		}

		return null;
	}

	/**
	 * A missing key and a value that cannot be parsed both give 0.
	 */
	public static int getIntValue(String source, String key) {
		int value = 0;
		String text;
		if ((text = getValue(source, key)) == null) {
			return 0;
		} else {
			try {
				value = Integer.parseInt(text);
			} catch (Exception e) {
				e.getMessage();
			}

			return value;
		}
	}

	/**
	 * A null source gives a single space; otherwise this is getValue, which can still return null.
	 */
	public static String getStringOrBlank(String source, String key) {
		if (source == null) {
			return " ";
		} else {
			return getValue(source, key);
		}
	}

	/**
	 * Matches "true" in any case; every other value, including a missing key, gives false.
	 */
	public static boolean getBooleanValue(String source, String key) {
		boolean value = false;
		if (source == null) {
			return false;
		} else {
			String text;
			if ((text = getValue(source, key)) == null) {
				return false;
			}
			if ((text = text.toLowerCase()).equals("true")) {
				value = true;
			} else if (text.equals("false")) {
				value = false;
			}

			return value;
		}
	}

	// Returns the rest of the line after "key" and one separator character.
	public static String getValue(String source, String key) {
		String value = null;

		try {
			int index;
			if ((index = source.indexOf(key)) <= -1) {
				return null;
			}

			// The first match of key anywhere in source is used, so key can also hit inside a
			// longer word. Example: "speed=3\nhp=12" with key "hp" gives index 8, start 11 and end
			// -1, so the value is "12".
			int start = index + key.length() + 1;
			int end = source.indexOf('\n', start);
			value = source.substring(start, end == -1 ? source.length() : end).trim();
		} catch (RuntimeException e) {
			e.getMessage();
		}

		return value;
	}

	/**
	 * Splits on commas. "1,2,3" collects "1" and "2" in the loop, then the rest "3", giving
	 * [1,2,3]. A trailing comma adds no empty token. The array exists before parsing starts, so a
	 * bad number returns it with zeros from that slot on.
	 */
	public static int[] getIntArray(String source, String key) {
		tokens.removeAllElements();
		int[] values = null;

		try {
			String text;
			if ((text = getValue(source, key)) == null) {
				return null;
			}

			for (; text.indexOf(',') != -1; text = text.substring(text.indexOf(',') + 1)) {
				tokens.addElement(text.substring(0, text.indexOf(',')));
			}
			if (text.length() > 0) {
				tokens.addElement(text);
			}

			int size;
			values = new int[size = tokens.size()];

			for (int i = 0; i < size; ++i) {
				values[i] = Integer.parseInt(String.valueOf(tokens.elementAt(i)));
			}

			return values;
		} catch (Exception e) {
			e.getMessage();
		}

		return values;
	}

	/**
	 * Each {…} group becomes one row. "{1,2}{3}" gives tokens "1,2" and "3". A comma is appended
	 * to each so the loop also catches the last number, giving [[1,2],[3]]. After a parse error,
	 * the rows not yet reached stay null.
	 */
	public static int[][] getIntArray2D(String source, String key) {
		tokens.removeAllElements();
		subTokens.removeAllElements();
		int[][] values = null;
		int row = 0;

		try {
			String text;
			if ((text = getValue(source, key)) == null) {
				return null;
			}

			int open;
			for (; (open = text.indexOf('{')) != -1; text = text.substring(text.indexOf('}') + 1)) {
				tokens.addElement(text.substring(open + 1, text.indexOf('}')));
			}

			int size;
			values = new int[size = tokens.size()][];

			for (int i = 0; i < size; ++i) {
				String line = new StringBuffer(tokens.elementAt(i).toString()).append(",").toString();

				subTokens.removeAllElements();

				for (; line.indexOf(',') != -1; line = line.substring(line.indexOf(',') + 1)) {
					subTokens.addElement(line.substring(0, line.indexOf(',')));
				}

				int count = subTokens.size();
				values[row] = new int[count];

				for (int j = 0; j < count; ++j) {
					values[row][j] = Integer.parseInt(String.valueOf(subTokens.elementAt(j)));
				}

				++row;
			}

			return values;
		} catch (Exception e) {
			e.getMessage();
		}

		return values;
	}

	/**
	 * Empty pieces are kept: "a,,b" gives ["a","","b"], and a trailing separator adds a final "".
	 */
	public static String[] splitString(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int done = 0;

		while (done == 0) {
			int end;
			if ((end = text.indexOf(separator, start)) == -1) {
				end = text.length();
				done = 1;
			}

			parts.addElement(text.substring(start, end));
			// The next search starts one character past the match, so only single-character
			// separators split cleanly.
			start = end + 1;
		}

		String[] result = new String[parts.size()];

		for (int i = 0; i < result.length; ++i) {
			result[i] = (String) parts.elementAt(i);
		}

		parts.removeAllElements();
		return result;
	}

	/**
	 * Decodes length bytes taken from the start of data; a decode failure gives null.
	 */
	private static Image createImage(byte[] data, int offset, int length) {
		Image image = null;

		try {
			image = Image.createImage(data, 0, length);
		} catch (Exception e) {
		}

		return image;
	}

	/**
	 * Archive layout: an int count, then for each entry an int length and that many image bytes.
	 * Entries of length 0 or 1 stay null so indexes keep their positions. After an error, the
	 * images decoded so far are still returned.
	 */
	public static Image[] loadImageList(String fileName) {
		new StringBuffer("Util.loadAllImageFromPacket(String):").append(fileName).toString();

		Image[] images = null;
		DataInputStream stream = null;

		try {
			int count = (stream = new DataInputStream(instance.getClass().getResourceAsStream(fileName))).readInt();
			new StringBuffer(String.valueOf(fileName)).append(" num:").append(count).toString();
			images = new Image[count];

			for (int i = 0; i < count; ++i) {
				int length;
				byte[] data = new byte[length = stream.readInt()];
				stream.read(data);
				if (length != 1 && length != 0) {
					images[i] = createImage(data, 0, length);
					if (images[i] == null) {
						images[i] = createImageFromBytes(data);
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer("***Error***").append(e.toString()).toString();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}

		System.gc();
		return images;
	}

	private static Image createImageFromBytes(byte[] data) {
		return createImage(data, 0, data.length);
	}

	/**
	 * Skips the bodies of entries before index. An index past the count, or any error, gives null.
	 */
	public static Image loadImageFromPacket(String fileName, int index) {
		new StringBuffer("Util.loadSingleImageFromPacket(filename, int):").append(fileName).toString();

		Image image = null;
		DataInputStream stream = null;

		try {
			int count = (stream = new DataInputStream(instance.getClass().getResourceAsStream(fileName))).readInt();

			for (int i = 0; i < count; ++i) {
				int length = stream.readInt();
				if (i != index) {
					stream.skip(length);
				} else if (i == index) {
					byte[] data = new byte[length];
					stream.read(data);
					if ((image = Image.createImage(data, 0, length)) == null) {
						image = createImageFromBytes(data);
					}

					return image;
				}
			}

			return image;
		} catch (Exception e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}

			System.gc();
		}

		return image;
	}

	/**
	 * The result has one slot per archive entry, and only the requested slots are filled. For each
	 * entry, misses counts the requested indexes that differ from it; when all of them differ, the
	 * entry's bytes are skipped. A matched entry is read once, and a repeated request for it
	 * reuses that image but still counts toward loaded. An entry of length 1 is read but not
	 * counted.
	 */
	public static Image[] loadImagesByIndex(String fileName, int[] indexes) {
		new StringBuffer("Util.loadListedImageFromPacket(String, int[]): ").append(fileName).toString();

		Image[] images = null;
		int loaded = 0;
		int misses = 0;
		DataInputStream stream = null;

		try {
			int count;
			images = new Image[count = (stream = new DataInputStream(instance.getClass().getResourceAsStream(fileName)))
					.readInt()];

			for (int i = 0; i < count; ++i) {
				int length = stream.readInt();

				for (int j = 0; j < indexes.length; ++j) {
					if (i != indexes[j]) {
						++misses;
					} else {
						if (images[indexes[j]] == null) {
							byte[] data = new byte[length];
							stream.read(data);
							if (1 == length) {
								continue;
							}

							images[i] = Image.createImage(data, 0, length);
						} else {
							images[i] = images[indexes[j]];
						}

						++loaded;
					}

					// every requested image is loaded: stop reading
					if (loaded >= indexes.length) {
						return images;
					}

					if (misses >= indexes.length) {
						stream.skip(length);
					}
				}

				misses = 0;
			}
		} catch (Exception e) {
			new StringBuffer("ERROR:").append(e.getMessage()).toString();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}

		System.gc();
		return images;
	}

	/**
	 * Loads an image by resource path; a failure gives null.
	 */
	public static Image loadImage(String fileName) {
		new StringBuffer("Util.loadImage(String):").append(fileName).toString();

		Image image = null;

		try {
			image = Image.createImage(fileName);
		} catch (Exception e) {
			e.getMessage();
		}

		return image;
	}

	/**
	 * Reads /stageN.bin into a buffer whose size is fixed per stage number, with one read call. If
	 * the read fails, the buffer stays zero-filled. Call this before parseMap, and call
	 * clearParseMap when the data is no longer needed.
	 */
	public static void loadStage(int stage) {
		switch (stage) {
		case 1:
			parseSize = 20356;
			break;
		case 2:
			parseSize = 19579;
			break;
		case 11:
			parseSize = 2929;
			break;
		case 12:
			parseSize = 2652;
			break;
		default:
			break;
		}

		parseData = new byte[parseSize];
		InputStream stream = null;

		try {
			stream = instance.getClass().getResourceAsStream(new StringBuffer("/stage").append(stage).append(".bin").toString());
			new StringBuffer("Util.initParseCEMap()/stage").append(stage).append(".bin").toString();
			stream.read(parseData);
		} catch (Exception e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void clearParseMap() {
		parseData = null;
		System.gc();
	}

	// Sections are: type byte, 4-byte length, then records of a 9-byte header (rows, cols, cell type) and cells.
	public static int[][] parseMap(int sectionId, byte cellFilter) {
		// A section whose id differs is skipped by its length. Cell types 2–4 hold 2-byte
		// big-endian values and type 5 holds 4-byte ints. Example: a type-3 record with 2 rows and
		// 3 cols has 6 cells of 2 bytes, so consumed grows by 12+9=21, and cell 4 lands in
		// result[1][1].
		parsePos = 0;
		int cellSize = -1;
		int[][] result = null;

		while (parsePos < parseSize) {
			byte type = parseData[parsePos];
			++parsePos;
			int sectionLength = readInt32(parseData, parsePos);
			parsePos += 4;
			if (type != sectionId) {
				parsePos += sectionLength;
				continue;
			}

			// Non-zero sections hold a sequence of records. Section 0 holds one record of 2-byte
			// cells with no type byte switch; it is handled below.
			if (type != 0) {
				int consumed = 0;

				while (true) {
					if (consumed >= sectionLength) {
						return result;
					}

					int recordStart = parsePos;
					// On success this moves parsePos past the 9-byte header, so cell bytes start
					// at parsePos. A header with an empty marker ends the scan and returns the
					// last result.
					if (!checkRecord(parseData, parsePos)) {
						return result;
					}

					int rows = readInt32(parseData, recordStart);
					int cols = readInt32(parseData, recordStart + 4);
					byte cellType;
					switch (cellType = parseData[recordStart + 8]) {
					case 2:
					case 3:
					case 4:
						cellSize = 2;
						break;
					case 5:
						cellSize = 4;
						break;
					default:
						break;
					}

					// A filter of -1 accepts every record. Each accepted record replaces result,
					// so the last one wins.
					if (cellFilter != -1 && cellType != cellFilter) {
						parsePos += rows * cols * cellSize;
						consumed = consumed + rows * cols * cellSize + 9;
						continue;
					}

					switch (cellType) {
					case 2:
					case 3:
					case 4:
					case 5:
						// The full grid is allocated only for the cell types known here.
						result = new int[rows][cols];
						break;
					default:
						break;
					}

					byte[] cell = new byte[cellSize];
					consumed = consumed + rows * cols * cellSize + 9;

					for (int i = 0; i < rows * cols; ++i) {
						int read = 0;
						int cellStart = parsePos;

						// Copying stops at parseSize, so a truncated cell leaves read short and
						// ends this record.
						for (int pos = parsePos; pos < parseSize && pos - cellStart < cellSize; ++pos) {
							cell[pos - cellStart] = parseData[pos];
							++read;
							++parsePos;
						}

						if (read != cellSize) {
							break;
						}

						switch (cellType) {
						case 2:
							// Type 2 puts cell i at result[i][0], one value per row.
							result[i][0] = (short) (cell[0] << 8 | cell[1]);
							break;
						case 3:
						case 4:
							result[i / cols][i % cols] = (short) (cell[0] << 8 | cell[1]);
							break;
						case 5:
							result[i / cols][i % cols] = readInt32(cell, 0);
							break;
						default:
							break;
						}
					}

					// With a filter set, the first matching record is the answer.
					if (cellFilter != -1) {
						break;
					}
				}

				return result;
			}

			int recordStart = parsePos;
			if (checkRecord(parseData, parsePos)) {
				int rows = readInt32(parseData, recordStart);
				int cols = readInt32(parseData, recordStart + 4);
				byte[] cell = new byte[2];
				result = new int[rows][cols];

				for (int i = 0; i < rows * cols; ++i) {
					int read = 0;
					int cellStart = parsePos;

					for (int pos = parsePos; pos < parseSize && pos - cellStart < 2; ++pos) {
						cell[pos - cellStart] = parseData[pos];
						++read;
						++parsePos;
					}

					if (read != 2) {
						return result;
					}

					result[i / cols][i % cols] = (short) (cell[0] << 8 | cell[1]);
				}

				return result;
			}
			break;
		}

		return result;
	}

	/**
	 * Big-endian: each byte is masked after shifting so its sign does not spread into the higher
	 * bytes. For example, bytes 00 00 01 02 give 258. A null array gives -1.
	 */
	private static int readInt32(byte[] data, int offset) {
		if (data == null) {
			return -1;
		} else {
			return (data[offset] << 24 & 0xff000000) + (data[offset + 1] << 16 & 0xff0000)
					+ (data[offset + 2] << 8 & 0xff00) + (data[offset + 3] & 0xff);
		}
	}

	// Skips the 9-byte record header; a 0xFF byte in it marks an empty record.
	private static boolean checkRecord(byte[] data, int offset) {
		// parsePos moves once per header byte checked, even when an empty marker stops the loop
		// early.
		for (int i = 0; i < 9; ++i) {
			++parsePos;
			if (data[offset + i] == -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True when a corner of the first rectangle lies inside the second, or when the first spans
	 * the second along one axis while an edge lies inside it. The comparisons include the edges,
	 * so rectangles that only touch count.
	 */
	public static boolean rectIntersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 >= x2 && x1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2
				|| x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2
				|| x1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2
				|| x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2
				|| x1 >= x2 && x1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 + h2
				|| x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 + h2
				|| x1 <= x2 && x1 + w1 >= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2
				|| x1 <= x2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2
				|| x1 <= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 > y2 + h2;
	}

	public static void fillRect(Graphics g, int x, int y, int width, int height, int argb) {
		if (width > 0 && height > 0) {
			int[] pixels = new int[width * height];
			pixels[0] = argb;

			// fill the buffer by doubling the already copied part
			int step;
			// For 10 pixels, filled grows 1→2→4→8, and the last step is cut to 2 to reach 10.
			for (int filled = 1; filled < pixels.length; filled += step) {
				step = filled;
				if (filled + step > pixels.length) {
					step = pixels.length - filled;
				}

				System.arraycopy(pixels, 0, pixels, filled, step);
			}

			// processAlpha is true, so the alpha byte of argb blends the fill over what is already
			// drawn.
			g.drawRGB(pixels, 0, width, x, y, width, height, true);
		}
	}

	/**
	 * Only the entries are nulled; the array itself stays with the caller at the same length.
	 */
	public static void clearImages(Image[] images) {
		if (images == null) {
			return;
		}
		for (int i = 0; i < images.length; ++i) {
			images[i] = null;
		}

		System.gc();
	}

	/**
	 * Right-aligned, ending at x. With value 47 and digitWidth 8, '7' is drawn at x-8 and '4' at
	 * x-16. Each digit picks images[digit + baseIndex]. Only digit characters map into the strip,
	 * so value must be non-negative.
	 */
	public static void drawNumber(Graphics g, int value, Image[] images, int x, int y, int digitWidth, int baseIndex) {
		char[] digits;
		for (int i = (digits = String.valueOf(value).toCharArray()).length - 1; i >= 0; --i) {
			g.drawImage(images[digits[i] - 48 + baseIndex],
					x - digitWidth * (digits.length - i), y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Left-aligned from x: digit i is drawn at x + digitWidth*i.
	 */
	public static void drawNumberLeft(Graphics g, int value, Image[] images, int x, int y, int digitWidth, int baseIndex) {
		char[] digits = String.valueOf(value).toCharArray();
		for (int i = 0; i <= digits.length - 1; ++i) {
			g.drawImage(images[digits[i] - 48 + baseIndex],
					x + digitWidth * i, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Decodes the file with the given encoding and returns the text between [keyword] and
	 * [/keyword]. A read error or a missing closing marker leaves null.
	 */
	public static String getWordsSection(String path, String keyword, String encoding) {
		new StringBuffer("Util.getWordsString(String, String, String)获取文字资源:path:").append(path).append("keyword:")
				.append(keyword).append("code:").append(encoding).toString();

		String section = null;
		InputStream stream = null;

		try {
			(stream = instance.getClass().getResourceAsStream(path)).available();
			byte[] data = new byte[stream.available()];
			stream.read(data, 0, data.length);
			String text = new String(data, encoding);
			String openTag = new StringBuffer("[").append(keyword).append("]").toString();
			String closeTag = new StringBuffer("[/").append(keyword).append("]").toString();
			section = text.substring(text.indexOf(openTag) + openTag.length(), text.indexOf(closeTag));
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}

		return section;
	}

	/**
	 * Must run before drawTextStep; it restarts paging at the first character.
	 */
	public static void initDrawCharStep(String text) {
		new StringBuffer("Util.initDrawCharStepFromStr(String)初始化文字:").append(text).toString();

		textChars = text.toCharArray();
		scrollEnabled = false;
		charCount = 0;
		charStart = 0;
		pauseTicks = 0;
		pauseFlag = false;
		pageIndex = 0;
		pageOffset = 0;
		firstPage = true;
	}

	// Typewriter text: shows one more character per call and turns pages; returns true when done.
	public static boolean drawTextStep(Graphics g, int columns, int rows, int x, int y, int charWidth, int lineHeight) {
		if (textChars == null) {
			return true;
		} else {
			int drawX = x;
			int pageChars = columns * rows;
			int length;
			int pageCount = (length = textChars.length) / pageChars;
			if (length % pageChars != 0) {
				++pageCount;
			}

			if (length - pageIndex * pageChars < pageChars) {
				pageChars = length - pageIndex * pageChars + pageOffset;
			}

			int skipped = 0;
			// Redraws every revealed character of the page each call, first a shadow offset by 1
			// pixel and then the main glyph.
			for (int i = charStart; i < charStart + charCount - skipped; ++i) {
				g.setColor(11579568);
				g.drawChar(textChars[i], drawX + 1, y + lineHeight + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0);
				g.drawChar(textChars[i], drawX, y + lineHeight, Graphics.TOP | Graphics.LEFT);
				if ((drawX += charWidth) > columns * charWidth) {
					drawX = x;
					y += lineHeight;
				}

				// A '\r' moves to the next line. On the page's first pass it adds the columns left
				// unused on that line to skipped, so fewer characters make up the page.
				if (textChars[i] == '\r') {
					if (firstPage) {
						skipped += columns - drawX / charWidth - 1;
					}

					drawX = x - charWidth;
					y += lineHeight;
				}

				if (textChars[i] == '\n') {
					drawX = x;
				}

				if (i == charCount - skipped - 1) {
					firstPage = false;
				}
			}

			if (pageIndex >= pageCount) {
				return true;
			} else {
				// One more character is revealed per call. While the page is not yet full and
				// scrollEnabled is true, the whole page shows at once.
				if (charCount < pageChars) {
					++charCount;
					if (!pauseFlag && scrollEnabled) {
						charCount = pageChars;
					}
				} else if (charCount == pageChars) {
					pauseFlag = true;
				}

				// The && order means pauseTicks only counts while paused. The page turns on the
				// first call with scrollEnabled after more than two paused calls, carrying skipped
				// into pageOffset and moving charStart to the next page.
				if (pauseFlag && ++pauseTicks > 2 && scrollEnabled) {
					firstPage = true;
					pageOffset += skipped;
					charStart += pageChars - skipped;
					charCount = 0;
					pauseTicks = 0;
					pauseFlag = false;
					++pageIndex;
				}

				return false;
			}
		}
	}

	/**
	 * Must run before drawTextBlock; it starts the block at row 0 with no pixel scroll.
	 */
	public static void initDrawText(String text) {
		textChars = text.toCharArray();
		textOffset = 0;
		lineOffset = 0;
		lineStep = 2;
		textFinished = false;
	}

	/**
	 * The grid is centred in the box, with each row charHeight+2 high. Width 100 and charWidth 12
	 * give 8 columns and left = x+2. measureText picks the visible characters, and the result is
	 * true once the window reaches the end of the text.
	 */
	public static boolean drawTextBlock(Graphics g, int charWidth, int charHeight, int reserved1, int reserved2, int x,
			int y, int width, int height, int reserved3, boolean reservedFlag) {
		boolean finished = false;
		if (textChars == null) {
			return false;
		} else {
			int cellWidth = charWidth;
			int cellHeight = charHeight + 2;
			int columns = width / cellWidth;
			int rows = height / cellHeight;
			int left = x + (width - columns * cellWidth) / 2;
			int top = y + (height - rows * cellHeight) / 2;
			int offset = textOffset;
			int[] range;
			int start = (range = measureText(textChars, offset, columns, rows))[0];
			int count = range[1];
			if (start + count >= textChars.length) {
				finished = true;
			}

			int end;
			if (finished) {
				end = textChars.length;
			} else {
				end = count + start;
			}

			int column = 1;
			int row = 1;
			int scroll = lineOffset;

			for (int i = start; i < end; ++i) {
				// '\r' starts a new row and also skips the character right after it.
				if (textChars[i] == '\r') {
					++row;
					column = 1;
					++i;
				} else {
					int drawY = top + cellHeight * (row - 1) - scroll;
					int drawX = left + cellWidth * ((column - 1) % columns);
					g.setColor(0);
					g.drawChar(textChars[i], drawX + 1, drawY + 1, Graphics.TOP | Graphics.LEFT);
					g.setColor(16777215);
					g.drawChar(textChars[i], drawX, drawY, Graphics.TOP | Graphics.LEFT);
					// At a column wrap, a '\r' that follows is skipped together with the character
					// after it, so a line break that falls on the wrap adds no empty row.
					if (column % columns == 0) {
						++row;
						column = 0;
						if (i + 1 < end && textChars[i + 1] == '\r') {
							i += 2;
						}
					}

					++column;
				}
			}

			return finished;
		}
	}

	// Returns the start index and the number of characters that fit into the given columns and rows.
	private static int[] measureText(char[] chars, int offset, int columns, int rows) {
		int count = 0;
		int line = 1;
		int column = 1;

		if (chars == null) {
			return null;
		} else {
			int start;
			if (offset == 0) {
				start = 0;
			} else {
				// A non-zero offset counts rows: the start is the number of characters that fit in
				// the first offset rows. Example: columns 4 and "abcdefgh" give {0,4} for one row,
				// so offset 1 starts at 4.
				start = measureText(chars, 0, columns, offset)[1];
			}

			for (int i = start; i < chars.length; ++i) {
				if (chars[i] == '\r') {
					++line;
					column = 1;
					// The '\r' and the character after it count as two characters but take no
					// column.
					count += 2;
					++i;
					if (line > rows) {
						break;
					}
				} else {
					if (column > 0 && column % columns == 0) {
						++line;
						column = 0;
						if (i + 1 < chars.length && chars[i + 1] == '\r') {
							i += 2;
							count += 2;
						}
					}

					++count;
					if (line > rows) {
						break;
					}

					++column;
				}
			}

			return new int[] { start, count };
		}
	}

	/**
	 * Packet layout: an int count, then for each entry a UTF name, an int size and a body.
	 * suffixes and types are parallel arrays. When a name ends with suffixes[j], type 0 reads an
	 * image list (an int count, then length-prefixed images) stored under the name, and type 1
	 * stores the raw bytes under the suffix. Errors are caught, so the entries loaded before one
	 * stay in resources.
	 */
	public static void loadSource(String path, String[] suffixes, int[] types) {
		new StringBuffer("Util.loadSource(String, String[], int[]):").append(path).toString();

		InputStream stream = null;
		DataInputStream dataStream = null;

		try {
			stream = instance.getClass().getResourceAsStream(path);
			int count = (dataStream = new DataInputStream(stream)).readInt();
			new StringBuffer("num: ").append(count).toString();
			int misses = 0;

			for (int i = 0; i < count; ++i) {
				String name = dataStream.readUTF();
				new StringBuffer("name: ").append(name).toString();
				int size = dataStream.readInt();
				new StringBuffer("size: ").append(size).toString();

				for (int j = 0; j < suffixes.length; ++j) {
					if (name.endsWith(suffixes[j])) {
						byte[] data = new byte[size];
						new StringBuffer("Util.loadSource() name:").append(name).toString();
						switch (types[j]) {
						case 0: {
							int imageCount = dataStream.readInt();
							new StringBuffer("num: ").append(imageCount).toString();
							Image[] images = new Image[imageCount];

							for (int k = 0; k < imageCount; ++k) {
								int imageSize;
								if ((imageSize = dataStream.readInt()) == 0) {
									// empty entries of the actor packet reuse images that are already loaded
									if (path.equals("/actorfinal.bin")) {
										// Each listed slot takes a fixed actorImages element;
										// zero-length slots not listed stay null.
										switch (k) {
										case 125:
											images[k] = GameCanvas.actorImages[0];
											break;
										case 126:
											images[k] = GameCanvas.actorImages[1];
											break;
										case 127:
											images[k] = GameCanvas.actorImages[2];
											break;
										case 128:
											images[k] = GameCanvas.actorImages[3];
											break;
										case 129:
											images[k] = GameCanvas.actorImages[4];
											break;
										case 130:
											images[k] = GameCanvas.actorImages[5];
											break;
										case 131:
											images[k] = GameCanvas.actorImages[6];
											break;
										case 132:
											images[k] = GameCanvas.actorImages[9];
											break;
										case 133:
											images[k] = GameCanvas.actorImages[13];
											break;
										case 134:
											images[k] = GameCanvas.actorImages[14];
											break;
										case 135:
											images[k] = GameCanvas.actorImages[15];
											break;
										case 136:
											images[k] = GameCanvas.actorImages[16];
											break;
										case 139:
											images[k] = GameCanvas.actorImages[17];
											break;
										case 140:
											images[k] = GameCanvas.actorImages[18];
											break;
										case 144:
											images[k] = GameCanvas.actorImages[20];
											break;
										case 147:
											images[k] = GameCanvas.actorImages[23];
											break;
										case 171:
											images[k] = GameCanvas.actorImages[11];
											break;
										default:
											break;
										}
									}
								} else {
									byte[] imageData = new byte[imageSize];
									dataStream.read(imageData);
									images[k] = createImage(imageData, 0, imageSize);
									if (images[k] == null) {
										images[k] = createImageFromBytes(imageData);
									}
								}
							}

							resources.put(name, images);
							name = null;
							break;
						}
						case 1:
							dataStream.read(data);
							resources.put(suffixes[j], data);
							break;
						default:
							break;
						}
					} else {
						++misses;
					}

					// misses reaches suffixes.length only at the last j when no suffix matched, so
					// an entry's body is skipped once, after every suffix has been tried.
					if (misses >= suffixes.length) {
						dataStream.skip(size);
					}
				}

				misses = 0;
			}
		} catch (Exception e) {
			new StringBuffer("Util.loadSource() error:").append(e).append(" ").append(path).toString();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}

			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The message is dropped; the body is empty.
	 */
	public static void log(String message) {
	}
}
