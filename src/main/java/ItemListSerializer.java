/*
 * Converts a DataStore, which is a slot number plus keyed values, to and from a tagged binary form
 * written with DataOutputStream and read back with DataInputStream. The layout is an int slot,
 * then a UTF key, a type byte and the value for each entry, and finally the key *_E_O_F_*. Arrays
 * and matrices are preceded by their lengths. Type 8 holds a list of DataStores, each packed
 * recursively into its own length-prefixed block. Both methods return null when anything throws,
 * and packToByteArray writes exactly the layout parseData reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class ItemListSerializer {
    private static boolean debugEnabled = false;

    /**
     * Rebuilds a DataStore entry by entry, dispatching on each type byte; values are boxed into
     * Integer, Short, Long, Boolean, Date or the holder classes, and a byte array is stored as is.
     */
    public static DataStore parseData(byte[] data) {
        DataStore retvalue = null;
        DataInputStream in = null;
        ByteArrayInputStream bin = null;
        String key = null;
        try {
            bin = new ByteArrayInputStream(data);
            in = new DataInputStream(bin);
            retvalue = new DataStore();
            // The slot is the first int, matching the writeInt in packToByteArray.
            retvalue.setSlot(in.readInt());
            key = in.readUTF();
            // Reading stops only at the end key; input without it runs into the end of the stream,
            // the exception is caught, and null is returned.
            while (!key.equals("*_E_O_F_*")) {
                byte type = in.readByte();
                switch (type) {
                    case 1:
                        retvalue.put(key, new Integer(in.readInt()));
                        break;
                    case 2:
                        retvalue.put(key, in.readUTF());
                        break;
                    case 3: {
                        // A count of 0 gives an empty array, while a negative count throws and the
                        // whole result becomes null.
                        int count = in.readInt();
                        int[] val = new int[count];
                        for (int i = 0; i < count; i++) {
                            val[i] = in.readInt();
                        }
                        retvalue.put(key, new IntArrayHolder(val));
                        break;
                    }
                    case 4: {
                        int rCount = in.readInt();
                        // Rows may differ in length, since each row carries its own column count.
                        int[][] v = new int[rCount][];
                        for (int i = 0; i < rCount; i++) {
                            int cCount = in.readInt();
                            v[i] = new int[cCount];
                            for (int j = 0; j < cCount; j++) {
                                v[i][j] = in.readInt();
                            }
                        }
                        retvalue.put(key, new IntMatrix(v));
                        break;
                    }
                    case 5: {
                        int bCount = in.readInt();
                        byte[] bval = new byte[bCount];
                        for (int i = 0; i < bCount; i++) {
                            bval[i] = in.readByte();
                        }
                        retvalue.put(key, bval);
                        break;
                    }
                    case 6:
                        retvalue.put(key, new Date(in.readLong()));
                        break;
                    case 7:
                        retvalue.put(key, new Boolean(in.readBoolean()));
                        break;
                    case 8: {
                        int src = in.readInt();
                        Vector srcList = new Vector();
                        for (int i = 0; i < src; i++) {
                            int mCount = in.readInt();
                            byte[] mdat = new byte[mCount];
                            // Each nested block is read into its own array by its length prefix
                            // and parsed by a recursive call, which expects its own slot and end
                            // key.
                            in.read(mdat);
                            DataStore mList = parseData(mdat);
                            srcList.addElement(mList);
                        }
                        retvalue.put(key, srcList);
                        break;
                    }
                    case 9:
                        retvalue.put(key, new Short(in.readShort()));
                        break;
                    case 10:
                        retvalue.put(key, new Long(in.readLong()));
                        break;
                    case 11: {
                        int bcount = in.readInt();
                        boolean[] bval = new boolean[bcount];
                        for (int i = 0; i < bcount; i++) {
                            bval[i] = in.readBoolean();
                        }
                        retvalue.put(key, new BoolArrayHolder(bval));
                        break;
                    }
                    // Type 0 and any other unlisted byte carry no payload, so reading goes
                    // straight on to the next key.
                    default:
                        new StringBuffer("Unknown data type !!!").append(key).toString();
                        break;
                }
                key = null;
                key = in.readUTF();
            }
        } catch (Exception e) {
            new StringBuffer("parseData err ").append(key).append(e.toString()).toString();
            // A partly filled store is dropped, so callers see either a complete result or null.
            retvalue = null;
        } finally {
            // Closing runs whether or not parsing succeeded, and close errors are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }

            if (bin != null) {
                try {
                    bin.close();
                } catch (Exception ex) {
                }
            }
        }
        System.gc();
        return retvalue;
    }

    /**
     * Writes the slot, then each key in the order list.keys() yields them, with a type byte chosen
     * by the value's runtime class. For example, key hp holding Integer 5 takes 9 bytes: a 2-byte
     * length and 2 bytes for the key, 1 for the type and 4 for the int.
     */
    public static byte[] packToByteArray(DataStore list) {
        byte[] retvalue = null;
        ByteArrayOutputStream byteout = null;
        DataOutputStream out = null;
        String key = null;
        try {
            byteout = new ByteArrayOutputStream();
            out = new DataOutputStream(byteout);
            out.writeInt(list.getSlot());
            Enumeration enu = list.keys();
            while (enu.hasMoreElements()) {
                key = (String)enu.nextElement();
                out.writeUTF(key);
                Object retval = list.getObject(key);
                if (retval instanceof Integer) {
                    out.writeByte(1);
                    out.writeInt(((Integer)retval).intValue());
                } else if (retval instanceof String) {
                    out.writeByte(2);
                    out.writeUTF((String)retval);
                } else if (retval instanceof IntArrayHolder) {
                    out.writeByte(3);
                    int[] values = ((IntArrayHolder)retval).getValues();
                    out.writeInt(values.length);
                    for (int i = 0; i < values.length; i++) {
                        out.writeInt(values[i]);
                    }
                } else if (retval instanceof IntMatrix) {
                    out.writeByte(4);
                    int[][] dims = ((IntMatrix)retval).getGrid();
                    // Row count first, then each row's length before its values, matching the
                    // two-level read in parseData.
                    out.writeInt(dims.length);
                    for (int i = 0; i < dims.length; i++) {
                        out.writeInt(dims[i].length);
                        for (int j = 0; j < dims[i].length; j++) {
                            out.writeInt(dims[i][j]);
                        }
                    }
                } else if (retval instanceof byte[]) {
                    out.writeByte(5);
                    byte[] data = (byte[])retval;
                    out.writeInt(data.length);
                    for (int i = 0; i < data.length; i++) {
                        out.writeByte(data[i]);
                    }
                } else if (retval instanceof Date) {
                    out.writeByte(6);
                    out.writeLong(((Date)retval).getTime());
                } else if (retval instanceof Boolean) {
                    out.writeByte(7);
                    out.writeBoolean(((Boolean)retval).booleanValue());
                } else if (retval instanceof Vector) {
                    out.writeByte(8);
                    Vector list2 = (Vector)retval;
                    // parseData reads the element count before the elements
                    out.writeInt(list2.size());
                    for (int i = 0; i < list2.size(); i++) {
                        // Every element must be a DataStore; any other object throws
                        // ClassCastException here and the whole call returns null.
                        DataStore temp = (DataStore)list2.elementAt(i);
                        byte[] tempdata = packToByteArray(temp);
                        // The length prefix lets parseData copy exactly this block into its own
                        // array before parsing it.
                        out.writeInt(tempdata.length);
                        out.write(tempdata);
                    }
                } else if (retval instanceof Short) {
                    out.writeByte(9);
                    out.writeShort(((Short)retval).shortValue());
                } else if (retval instanceof Long) {
                    out.writeByte(10);
                    out.writeLong(((Long)retval).longValue());
                } else if (retval instanceof BoolArrayHolder) {
                    out.writeByte(11);
                    boolean[] submit = ((BoolArrayHolder)retval).getValues();
                    out.writeInt(submit.length);
                    for (int i = 0; i < submit.length; i++) {
                        out.writeBoolean(submit[i]);
                    }
                } else {
                    // parseData skips an unknown type that has no value
                    out.writeByte(0);
                    new StringBuffer("Unknown data type !!!").append(key).toString();
                }
                key = null;
            }
            out.writeUTF("*_E_O_F_*");
            // The byte array is taken only after the end key is written, so an exception anywhere
            // leaves the result null.
            retvalue = byteout.toByteArray();
        } catch (Exception e) {
            new StringBuffer("packToByteArray err ").append(key).append(e.toString()).toString();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }

            if (byteout != null) {
                try {
                    byteout.close();
                } catch (Exception ex) {
                }
            }
        }
        System.gc();
        return retvalue;
    }
}
