/**
 * Records recent key codes in a static buffer and checks whether the latest ones match a given
 * sequence; the constructor must run first, or push and matchSequence throw. The buffer holds 24
 * codes, with 0 marking a free entry. A push call with state 0x4000000 only advances a counter,
 * which clears the buffer after 60 such calls.
 */
public final class KeySequenceBuffer {
	private static int[] buffer;
	private static boolean initialized = false;
	public static boolean enabled = false;
	private static int[] backBuffer;
	private static int bufferSize;
	private static int maxCount;
	private static int lastValue;
	private static int counter = 0;
	private static int skipCounter = 0;
	public static int[] keyCodes = new int[8];

	public KeySequenceBuffer(boolean isEnabled) {
		bufferSize = 8;
		maxCount = 60;
		enabled = isEnabled;
		buffer = new int[bufferSize*3];
		backBuffer = new int[bufferSize*3];
		initialized = true;
		keyCodes[0] = -1;
		keyCodes[1] = -2;
		keyCodes[2] = -3;
		keyCodes[3] = -4;
		keyCodes[4] = -5;
		keyCodes[5] = -6;
		keyCodes[6] = 21;
		keyCodes[7] = -7;
	}

	public static int getLastValue() {
		return lastValue;
	}

	public static void push(int k, int state) {
		if (!initialized)
			throw rethrow(new Exception("keyBuffers not create!!!"));
		if (state != 0x4000000) {
			// the key state is stored in the high bits of the buffered code, above the key's low 24 bits
			if (state == 0x2000000)
				k = k & 0xffffff | 0x02000000;
			else if (state == 0x3000000)
				k = k & 0xffffff | 0x03000000;
			int len = buffer.length;
			for (int i = 0; i < len; i++) {
				if (buffer[i] == 0) {
					buffer[i] = k;
					if (i >= (len-1)) {
						// When the last entry fills, the newest 8 codes move to the front and the
						// other 16 entries are overwritten from backBuffer.
						System.arraycopy(buffer, (len-bufferSize), buffer, 0, bufferSize);
						System.arraycopy(backBuffer, 0, buffer, bufferSize, len-bufferSize);
						lastValue = buffer[bufferSize-1];
					} else
						lastValue = buffer[i];
					i = len;
				}
			}
		} else {
			if (!enabled) {
				// With enabled false, three idle calls raise skipCounter to 3 and the fourth
				// pushes the last value again.
				if (skipCounter > 2) {
					int tmp = lastValue;
					if (tmp < 0x02000000 && tmp > 0)
						push(tmp, 0x3000000);
					else
						push(tmp, 0x0);
					skipCounter = 0;
				} else
					skipCounter++;
			}
			counter++;
		}
		if (counter >= maxCount)
			reset();
	}

	public static boolean matchSequence(int[] sequence) {
		if (!initialized)
			throw rethrow(new Exception("keyBuffers not create!!!"));
		int len = buffer.length;
		int seqLen = sequence.length;
		// Only the end of the recording is compared: at the first free entry the seqLen codes
		// before it are checked against sequence, and the loop then exits.
		for (int i = 0; i < len; i++) {
			if (buffer[i] == 0 && i >= seqLen) {
				int matches = 0;
				for (int j = seqLen-1; j >= 0; j--) {
					if (sequence[j] == buffer[i-1])
						matches++;
					i--;
				}
				if (matches == seqLen) {
					lastValue = buffer[i];
					reset();
					return true;
				}
				i = len;
			}
		}
		return false;
	}

	private static void reset() {
		if (!initialized)
			throw rethrow(new Exception("keyBuffers not create!!!"));
		System.arraycopy(backBuffer, 0, buffer, 0, backBuffer.length);
		counter = 0;
		lastValue = 0;
	}

	// Throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
