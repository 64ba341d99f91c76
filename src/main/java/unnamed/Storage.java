/*
 * Persists Session objects in one RMS record store, one record per session. Each record holds the
 * label, a lap count and that many lap times. Every method opens the store itself and closes it
 * before returning. RMS counts opens, so initStore can keep the store open while saveSession opens
 * and closes it again. initStore seeds ten empty sessions on first use and reports whether it did
 * so.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Storage{
	
	public static boolean initStore() throws RecordStoreException, IOException{
		try{
			// Opening without create throws when the store does not exist, and that exception is
			// what marks a first run.
			RecordStore rs = RecordStore.openRecordStore("STSTOPWATCH",false);
			rs.closeRecordStore();
			return false;
		}catch(RecordStoreException e){
			// create new RMS storage
			RecordStore rs = RecordStore.openRecordStore("STSTOPWATCH",true);
			// Ten matches the number of slots the canvas cycles through.
			for ( int i = 0; i < 10; i++ ){
				Session session = new Session();
				saveSession(session);
			}
			rs.closeRecordStore();
			return true;
		}
	}

	public static Vector loadSessions() throws RecordStoreException, IOException{
		Vector result = new Vector();
		RecordStore rs = RecordStore.openRecordStore("STSTOPWATCH",true);
		// With no filter or comparator, RMS does not fix the order in which records are returned.
		RecordEnumeration e = rs.enumerateRecords(null,null,false);
		while ( e.hasNextElement() ){
			int recordId = e.nextRecordId();
			result.addElement(loadSession(recordId));
		}
		rs.closeRecordStore();
		return result;
	}

	private static Session loadSession(int recordId) throws RecordStoreException, IOException{
		RecordStore rs = RecordStore.openRecordStore("STSTOPWATCH",true);
		byte[] bytes = rs.getRecord(recordId);
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream is = new DataInputStream(bais);

		Session result = new Session();
		result.recordId = recordId;
		// Fields must be read in the same order saveSession writes them: label, count, then the
		// longs.
		result.label = is.readUTF();
		int lapCount = is.readInt();
		result.laps = new Vector();
		for ( int i = 0; i < lapCount; i++ )
			result.laps.addElement(new Long(is.readLong()));
		is.close();
		bais.close();

		rs.closeRecordStore();
		return result;
	}

	public static void saveSession(Session session) throws RecordStoreException, IOException{
		RecordStore rs = RecordStore.openRecordStore("STSTOPWATCH",true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);

		os.writeUTF(session.label);

		os.writeInt(session.laps.size());
		for ( int i = 0; i < session.laps.size(); i++)
			os.writeLong(((Long)session.laps.elementAt(i)).longValue());

		os.close();
		baos.close();
		byte[] b = baos.toByteArray();
		// The id from addRecord is stored back into the session, so later saves update the same
		// record.
		if ( session.recordId < 0 ){
			// this session has not been inserted yet, do it now
			session.recordId = rs.addRecord(b,0,b.length);
		}else{
			// just update this session
			try{
				rs.setRecord(session.recordId,b,0,b.length);
			}catch( InvalidRecordIDException e ){
				// If the stored id no longer exists, the data is added as a new record and the
				// session takes the new id.
				session.recordId = rs.addRecord(b,0,b.length);
			}
		}

		rs.closeRecordStore();
	}
}
