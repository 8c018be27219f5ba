/*
 * Persists one binary blob in an RMS record; the class itself is the ByteArrayOutputStream that
 * buffers writes. beginWrite resets the buffer and writes a 4-byte marker, the write methods
 * append through a DataOutputStream, and close saves the buffer into the first enumerated record
 * (or adds one) before closing the store. beginRead loads the first record and checks the same
 * marker, and the read methods must follow the order used when writing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordDatabase extends ByteArrayOutputStream {

	private final RecordStore store;
	
	private DataInputStream reader;
	private DataOutputStream writer;
	

	private RecordDatabase(RecordStore store)
	{
		this.store = store;
	}
	
	
	/**
	 * Returns null when the store cannot be opened or created.
	 */
	public static RecordDatabase open(String recordStoreName)
	{
		RecordStore store;
		try
		{
			store = RecordStore.openRecordStore(recordStoreName, true);
		}
		catch (Exception e)
		{
			return null;
		}
		return new RecordDatabase(store);
	}
	
	
	public final void beginRead() throws IOException
	{
		try
		{
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			// Only the first enumerated record is read; an empty store makes nextRecord throw,
			// which ends as the IOException below.
			reader = new DataInputStream( new ByteArrayInputStream(re.nextRecord()) );
			re.destroy();
			// A missing or different marker makes the data count as unreadable.
			if (reader.readInt() != 0x526F6172)
			{
				reader.close();
				reader = null;
			}
		}
		catch (Exception e)
		{
			reader = null;
		}
		if (reader == null)
			throw new IOException("Database can not be opened for reading.");
	}
	
	
	public final void endRead() throws IOException
	{
		if (reader != null)
		{
			reader.close();
			reader = null;
		}
	}
	
	
	public final void beginWrite() throws IOException
	{
		// reset drops earlier bytes, so each write session replaces the whole content.
		reset();
		writer = new DataOutputStream(this);
		try {
			writer.writeInt(0x526F6172);
		} catch (IOException e) {
			writer = null;
			throw new IOException("Database can not be opened for writing.");
		}
	}
	
	
	public final void endWrite() throws IOException
	{
		if (writer != null)
		{
			writer.close();
			writer = null;
		}
	}
	
	
	public final void close()
	{
		try
		{
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			if (records.hasNextElement())
			{
				int id = records.nextRecordId();
				// buf and count are the inherited buffer fields, so everything written since the
				// last reset is stored; any failure while saving is swallowed.
				store.setRecord(id, buf, 0, count);
			}
			else
			{
				store.addRecord(buf, 0, count);
			}
			records.destroy();
		}
		catch (Exception e) { }
		try
		{
			super.close();
			store.closeRecordStore();
		}
		catch (Exception e) { }
	}
	
	
	public final boolean isEmpty()
	{
		try
		{
			// Errors while counting records also report empty.
			return 0 == store.getNumRecords();
		}
		catch (Exception e)
		{
			return true;
		}
	}

	
	public final void writeInt(int i) throws IOException
	{
		// Needs beginWrite first, since writer is null until then.
		writer.writeInt(i);
	}
	
	
	public final void writeBoolean(boolean b) throws IOException
	{
		writer.writeBoolean(b);
	}
	
		
	public final void writeUtf(String s) throws IOException
	{
		writer.writeUTF(s);
	}
	
	
	public final int readInt() throws IOException
	{
		// Needs a successful beginRead first, since reader is null until then.
		return reader.readInt();
	}
	
	
	public final boolean readBoolean() throws IOException
	{
		return reader.readBoolean();
	}
	
	
	public final String readUtf() throws IOException
	{
		return reader.readUTF();
	}
	

	
}
