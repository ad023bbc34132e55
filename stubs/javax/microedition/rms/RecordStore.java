// Stands in for MIDP 2.0 javax.microedition.rms.RecordStore: one file per store, written through on each change.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * A store file holds the next record id, the record count and then (id, length, bytes) for each
 * record. Ids start at 1 and are never reused. Every member locks the class.
 */
public class RecordStore {
    private static File directory;

    private final String name;
    private int nextId = 1;
    private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();

    private RecordStore(String name) {
        this.name = name;
    }

    /** Set by the porting layer before the MIDlet starts. */
    public static void setDirectory(File dir) {
        synchronized (RecordStore.class) {
            directory = dir;
        }
    }

    private static File file(String name) {
        return new File(directory, name + ".rs");
    }

    public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        synchronized (RecordStore.class) {
            // Each call builds a fresh object from the file, unlike MIDP, which returns the same
            // RecordStore for a store already open; two handles on one store each keep and write
            // their own copy of the records.
            RecordStore rs = new RecordStore(name);
            File f = file(name);
            if (!f.exists()) {
                if (!create)
                    throw new RecordStoreNotFoundException(name);
                rs.write();
                return rs;
            }
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(f));
                try {
                    rs.nextId = in.readInt();
                    for (int n = in.readInt(); n > 0; n--) {
                        int id = in.readInt();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        rs.records.put(id, data);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new RecordStoreException(name + ": " + e);
            }
            return rs;
        }
    }

    public static void deleteRecordStore(String name) throws RecordStoreException {
        synchronized (RecordStore.class) {
            File f = file(name);
            // An open store is deleted too here, unlike MIDP, which throws RecordStoreException
            // when the store is still open.
            if (!f.exists())
                throw new RecordStoreNotFoundException(name);
            if (!f.delete())
                throw new RecordStoreException("cannot delete " + name);
        }
    }

    /** Writes the whole store to a temporary file and renames it over the store file. */
    private void write() throws RecordStoreException {
        File f = file(name);
        File tmp = new File(directory, name + ".tmp");
        try {
            if (directory != null)
                directory.mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
            try {
                out.writeInt(nextId);
                out.writeInt(records.size());
                for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
                    out.writeInt(e.getKey());
                    out.writeInt(e.getValue().length);
                    out.write(e.getValue());
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(name + ": " + e);
        }
        if (!tmp.renameTo(f))
            throw new RecordStoreException("cannot write " + name);
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        synchronized (RecordStore.class) {
            int id = nextId++;
            records.put(id, Arrays.copyOfRange(data, offset, offset + numBytes));
            write();
            return id;
        }
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
        synchronized (RecordStore.class) {
            if (!records.containsKey(recordId))
                throw new RecordStoreException("invalid record id " + recordId);
            records.put(recordId, Arrays.copyOfRange(newData, offset, offset + numBytes));
            write();
        }
    }

    public byte[] getRecord(int recordId) throws RecordStoreException {
        synchronized (RecordStore.class) {
            byte[] data = records.get(recordId);
            // A missing id gives a plain RecordStoreException, unlike MIDP's
            // InvalidRecordIDException, and an empty record gives an empty array where MIDP gives
            // null.
            if (data == null)
                throw new RecordStoreException("invalid record id " + recordId);
            return data.clone();
        }
    }

    public int getNumRecords() {
        synchronized (RecordStore.class) {
            return records.size();
        }
    }

    /** Every change is already on disk, so there is nothing left to do. */
    public void closeRecordStore() {
    }
}
