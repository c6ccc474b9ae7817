/*
 * Checks Util's property readers on a small text, and checks a save packed by ItemListSerializer
 * both read back whole and read back after being cut short.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

// The readers of the property texts and of the saved data, which every job rests on.
public class DataTest {
	@Test
	public void aPropertyReadsToTheEndOfItsLineOrOfTheText() {
		String text = "list=1,2,\ntail=3,4\nflag=TRUE\nlast=5";
		// 'list' ends in a comma before its newline and 'last' ends at the end of the text, and
		// both read cleanly.
		assertArrayEquals(new int[] {1, 2}, Util.getIntArray(text, "list"));
		assertArrayEquals(new int[] {3, 4}, Util.getIntArray(text, "tail"));
		assertEquals(5, Util.getIntValue(text, "last"));
		assertEquals(true, Util.getBooleanValue(text, "flag"));
		// A missing key reads as false.
		assertFalse(Util.getBooleanValue(text, "missing"));
	}

	@Test
	public void savedDataReadsBackPastAValueOfNoKnownTypeAndNotAtAllWhenCut() {
		DataStore data = new DataStore();
		for (int i = 0; i < 8; i++) {
			data.putInt("key" + i, i);
		}
		// A Float is stored next to the eight ints, and the ints must still read back.
		data.put("odd", new Float(1.5f));
		byte[] bytes = ItemListSerializer.packToByteArray(data);
		DataStore read = ItemListSerializer.parseData(bytes);
		for (int i = 0; i < 8; i++) {
			assertEquals(i, read.getInt("key" + i));
		}
		// Dropping the last six bytes must make parseData return null rather than part of the
		// data.
		byte[] cut = new byte[bytes.length - 6];
		System.arraycopy(bytes, 0, cut, 0, cut.length);
		assertNull(ItemListSerializer.parseData(cut));
	}
}
