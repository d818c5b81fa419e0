/*
 * Persists small flags and byte records in the MIDP record store. One store holds a marker, and
 * only its presence is checked. A second holds a per-level y/n string. saveRecord and loadRecord
 * keep a single byte record as record 1 in a store named by the caller. Failures are swallowed or
 * printed and reach callers only as false or null returns.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class PurviewStore
{
	
	public static void saveGamePurview() {
		try {
			final RecordStore open = RecordStore.openRecordStore("gamePurview", true);
			// Adds another record on every call; hasGamePurview only tests that the count is above
			// zero.
			open.addRecord("y".getBytes(), 0, "y".getBytes().length);
			open.closeRecordStore();
		}
		catch (Exception ex) {}
	}
	
	public static boolean hasGamePurview() {
		try {
			// Opening with create set to true turns a missing store into an empty one, so the
			// result is false rather than an exception.
			if (RecordStore.openRecordStore("gamePurview", true).getNumRecords() <= 0) {
				return false;
			}
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	public static void saveLevelPurview(final boolean[] array) {
		// One character per level: {true, false, true} becomes "yny".
		String string = "";
		for (int i = 0; i < array.length; ++i) {
			if (array[i]) {
				string = String.valueOf(string) + "y";
			}
			else {
				string = String.valueOf(string) + "n";
			}
		}
		try {
			// Dropping the whole store first leaves the new string as its only record, record 1,
			// which loadLevelPurview reads; the delete fails harmlessly when no store exists yet.
			RecordStore.deleteRecordStore("levelPurview");
		}
		catch (Exception ex) {}
		try {
			final RecordStore open = RecordStore.openRecordStore("levelPurview", true);
			open.addRecord(string.getBytes(), 0, string.getBytes().length);
			open.closeRecordStore();
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}
	
	public static boolean[] loadLevelPurview() {
		boolean[] array = null;
		byte[] record = null;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("levelPurview", true);
			if (recordStore != null && recordStore.getNumRecords() > 0) {
				record = recordStore.getRecord(1);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception ex) {
			try {
				recordStore.closeRecordStore();
			}
			catch (Exception ex2) {}
		}
		// Null when the store is empty or reading failed; otherwise the array is as long as the
		// saved string, and any character except 'y' decodes as false.
		if (record != null) {
			final String string = new String(record);
			array = new boolean[string.length()];
			for (int i = 0; i < string.length(); ++i) {
				final char ch = string.charAt(i);
				if (ch == 'y') {
					array[i] = true;
				}
				else {
					array[i] = false;
				}
			}
		}
		return array;
	}
	
	public static void saveRecord(final byte[] array, final String str) {
		RecordStore open = null;
		try {
			open = RecordStore.openRecordStore(str, true);
			// Overwrites record 1 when it exists; otherwise setRecord throws
			// InvalidRecordIDException and the record is added instead, which in a fresh store
			// gets ID 1.
			open.setRecord(1, array, 0, array.length);
			open.closeRecordStore();
		}
		catch (InvalidRecordIDException ex) {
			// the store has no first record yet
			try {
				open.closeRecordStore();
				open = RecordStore.openRecordStore(str, true);
				open.addRecord(array, 0, array.length);
				open.closeRecordStore();
			}
			catch (Exception ex2) {
				try {
					open.closeRecordStore();
				}
				catch (Exception ex3) {
					System.out.println(ex2.toString());
				}
			}
		}
		catch (Exception ex4) {
			System.out.println(ex4.toString());
		}
	}
	
	public static byte[] loadRecord(final String s) {
		byte[] array = null;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(s, true);
			// Null when the store has no records or any step throws.
			if (recordStore.getNumRecords() > 0) {
				array = recordStore.getRecord(1);
			}
			recordStore.closeRecordStore();
		}
		catch (Exception ex) {
			try {
				recordStore.closeRecordStore();
			}
			catch (Exception ex2) {
				System.out.println(ex.toString());
			}
		}
		return array;
	}
	
	public static boolean recordStoreExists(final String s) {
		final String[] listRecordStores = RecordStore.listRecordStores();
		// listRecordStores returns null, not an empty array, when the suite owns no stores.
		if (listRecordStores == null) {
			return false;
		}
		for (int i = 0; i < listRecordStores.length; ++i) {
			if (listRecordStores[i].equals(s)) {
				return true;
			}
		}
		return false;
	}
}
