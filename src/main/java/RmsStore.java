import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS record store wrapper for MIDP.
 */
public final class RmsStore {

	/**
	 * Opens a RecordStore, creating it if it doesn't exist.
	 *
	 * @param storeName the name of the record store
	 * @return the RecordStore, or null on error
	 */
	private static RecordStore openStore(final String storeName) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			store = null;
		}
		return store;
	}

	/**
	 * Closes a RecordStore.
	 *
	 * @param store the RecordStore to close
	 * @return true if closed successfully
	 */
	private static boolean closeStore(final RecordStore store) {
		boolean result = true;
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Adds a byte array record to the store.
	 *
	 * @param storeName the record store name
	 * @param data the byte array to store
	 * @return the record ID, or 0 on error
	 */
	public final int addRecord(final String storeName, final byte[] data) {
		int recordId = 0;
		RecordStore store = null;
		try {
			store = openStore(storeName);
			recordId = store.addRecord(data, 0, data.length);
			closeStore(store);
		} catch (Exception e) {
			if (store != null) {
				closeStore(store);
			}
			logError("Error in addData : " + e.toString());
		}
		return recordId;
	}

	/**
	 * Logs an error message.
	 *
	 * @param message the error message
	 */
	private static void logError(final String message) {
		System.out.println("RMS:: " + message);
	}
}
