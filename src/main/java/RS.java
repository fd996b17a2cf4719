/*
 * Static wrappers over a MIDP RecordStore that keep each string as its default-encoded bytes. open
 * creates the store when it does not exist yet.
 */
import javax.microedition.rms.RecordStore;

public class RS {

    public static RecordStore open(String name) throws Exception {
        return RecordStore.openRecordStore(name, true);
    }

    public static int count(RecordStore rs) throws Exception {
        return rs.getNumRecords();
    }

    public static String read(RecordStore rs, int id) throws Exception {
        byte[] data = rs.getRecord(id);
        // A record holding no bytes comes back from getRecord as null, so it reads as the empty
        // string.
        return data == null ? "" : new String(data);
    }

    /**
     * Returns 1 when the store has no records and 0 otherwise, an int flag rather than a boolean.
     */
    public static int isEmpty(RecordStore rs) throws Exception {
        return rs.getNumRecords() == 0 ? 1 : 0;
    }

    public static void add(RecordStore rs, String s) throws Exception {
        // getBytes and new String both use the platform default encoding, so text round-trips only
        // as far as that encoding covers it.
        byte[] data = s.getBytes();
        rs.addRecord(data, 0, data.length);
    }

    public static void set(RecordStore rs, String s, int id) throws Exception {
        byte[] data = s.getBytes();
        rs.setRecord(id, data, 0, data.length);
    }

    public static void close(RecordStore rs) throws Exception {
        rs.closeRecordStore();
    }
}
