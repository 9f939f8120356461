import javax.microedition.rms.RecordStore;

/**
 * One activation item, kept as a single byte in the record store of its own name. It counts as
 * bought when the stored byte equals the unlocked value; only a paid answer stores that.
 */
public final class UnlockItem {

    private final String name;
    byte stored;
    byte unlocked;

    public UnlockItem(String name, byte unlocked) {
        this.name = name;
        this.unlocked = unlocked;
    }

    /**
     * Reads the stored byte; with nothing stored it stays 0.
     */
    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0) {
                stored = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the stored byte as the store's one record.
     */
    public void commit() {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = { stored };
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            } else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUnlocked() {
        return stored == unlocked;
    }
}
