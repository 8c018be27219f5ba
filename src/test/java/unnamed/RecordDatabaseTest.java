/*
 * Checks that a named record store starts empty and refuses reading with a set message, then that
 * a UTF string, an int and a boolean written to it come back in the same order after the store is
 * closed and reopened under the same name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class RecordDatabaseTest {
	@Test
	public void keepsWhatWasWrittenAfterCloseAndReopen() throws IOException {
		Phone.start();
		RecordDatabase db = RecordDatabase.open("test-values");
		assertTrue(db.isEmpty());
		try {
			db.beginRead();
			fail("an empty store has nothing to read");
		} catch (IOException e) {
			assertEquals("Database can not be opened for reading.", e.getMessage());
		}
		db.beginWrite();
		db.writeUtf("sin(x)");
		db.writeInt(-7);
		db.writeBoolean(true);
		db.endWrite();
		db.close();

		db = RecordDatabase.open("test-values");
		assertTrue(!db.isEmpty());
		// Reads must follow the write order of string, int and boolean, since each value is read
		// back from where the previous one ended.
		db.beginRead();
		assertEquals("sin(x)", db.readUtf());
		assertEquals(-7, db.readInt());
		assertTrue(db.readBoolean());
		db.endRead();
	}
}
