/*
 * Keeps item stacks as two parallel vectors, ids and counts, where one id can fill several stacks
 * of at most 99. It also holds a fixed number of slots, each with a value and a used flag. pack
 * flattens all four sequences into one int array with their lengths appended, and unpack restores
 * them into an existing tally.
 */
import java.util.Vector;

public final class ItemTally {
	Vector ids = null;
	Vector counts = null;
    private int[] slotValues = null;
    private boolean[] slotUsed = null;

	public ItemTally(int slots) {
		ids = new Vector();
		counts = new Vector();

        slotValues = new int[slots];
        slotUsed = new boolean[slots];
        for (int i = 0; i < slotValues.length; i++) {
            slotValues[i] = -1;
            slotUsed[i] = false;
        }
	}
	
	/**
	 * Adds to the last stack holding this id; past 99 that stack is filled to 99 and the remainder
	 * goes to one new stack. For example, a last stack of 90 plus 15 becomes 99 and a new stack of
	 * 6.
	 */
	public final void addItem(int id, int num) {
		Util.log("add item: " + id + " num:" + num);
		if (ids.size() == 0) {
			ids.addElement(new Integer(id));
			counts.addElement(new Integer(num));
		} else {
			if (ids.contains(new Integer(id))) {
				int index = ids.lastIndexOf(new Integer(id));
				int curnum = ((Integer)counts.elementAt(index)).intValue();
				if ((curnum + num) > 99) {
					counts.setElementAt(new Integer(99), index);
					ids.addElement(new Integer(id));
					counts.addElement(new Integer(curnum + num - 99));
				} else
					counts.setElementAt(new Integer(curnum + num), index);
			} else {
				ids.addElement(new Integer(id));
				counts.addElement(new Integer(num));
			}
		}
	}
	
	public final int getId(int index) {
		return ((Integer)ids.elementAt(index)).intValue();
	}
	
	/**
	 * Returns the first stack's count for the id, not a total: with stacks of 99 and 6 the result
	 * is 99.
	 */
	public final int getCount(int id) {
		if (ids.size() == 0) {
			return 0;
		} else {
			if (ids.contains(new Integer(id))) {
				int index = ids.indexOf(new Integer(id));
				return ((Integer)counts.elementAt(index)).intValue();
			} else
				return 0;
		}
	}
	
	public final int size() {
		return ids.size();
	}

    public final void setSlot(int val, int pos) {
        // This method and the other slot methods check only the upper bound, and positions past
        // the end are ignored.
        if(pos >= slotValues.length){
            return;
        }

        slotValues[pos] = val;
        slotUsed[pos] = true;
    }

    public final void clearSlot(int pos) {
        if(pos >= slotValues.length){
            return;
        }

        slotValues[pos] = -1;
        slotUsed[pos] = false;
    }

    public final boolean isSlotUsed(int pos) {
        if(pos >= slotValues.length){
            return false;
        }

        return slotUsed[pos];
    }

    public final int getSlot(int pos) {
        if(pos >= slotValues.length){
            return -1;
        }

        return slotValues[pos];
    }

    /**
     * Layout: ids, counts, slot values, used flags as 1 or 0, then the four lengths. For example,
     * 2 stacks and 3 slots give 2+2+3+3 = 10 values plus 4, ending 2, 2, 3, 3. Any exception is
     * logged and null returned.
     */
    public final int[] pack() {
        int retval[] = null;
        try {
            int len_0 = ids.size();
            int len_1 = counts.size();
            int len_2 = slotValues.length;
            int len_3 = slotUsed.length;
            int datalen = len_0+len_1+len_2+len_3;
            retval = new int[datalen+4];
            for (int i = 0; i < len_0; i++) {
                retval[i] = ((Integer)ids.elementAt(i)).intValue();
            }
            for (int i = len_0; i < len_0+len_1; i++) {
                retval[i] = ((Integer)counts.elementAt(i-ids.size())).intValue();
            }
            for (int i = len_0+len_1; i < len_0+len_1+len_2; i++) {
                retval[i] = slotValues[i-len_0-len_1];
            }
            for (int i = len_0+len_1+len_2; i < len_0+len_1+len_2+len_3; i++) {
                retval[i] = slotUsed[i-len_0-len_1-len_2]? 1 : 0;
            }
            retval[datalen] = len_0;
            retval[datalen+1] = len_1;
            retval[datalen+2] = len_2;
            retval[datalen+3] = len_3;
        } catch (Exception e) {
            Util.log(e.getMessage());
            return null;
        }
        return retval;
    }

    public final void unpack(int[] data) {
        int len = data.length;
        // Lengths come from the last four entries; the slot arrays are not reallocated, so they
        // must hold at least as many entries as the packed ones.
        int len_0 = data[len-4];
        int len_1 = data[len-3];
        int len_2 = data[len-2];
        int len_3 = data[len-1];
        ids.removeAllElements();
        counts.removeAllElements();
        for (int i = 0; i < len_0; i++) {
            ids.addElement(new Integer(data[i]));
        }
        for (int i = len_0; i < len_0+len_1; i++) {
            counts.addElement(new Integer(data[i]));
        }
        for (int i = len_0+len_1; i < len_0+len_1+len_2; i++) {
            slotValues[i-len_0-len_1] = data[i];
        }
        for (int i = len_0+len_1+len_2; i < len_0+len_1+len_2+len_3; i++) {
            slotUsed[i-len_0-len_1-len_2] = (data[i] == 1)? true : false;
        }
    }
}
