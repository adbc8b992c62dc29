/*
 * Keeps named settings in memory as two parallel vectors and mirrors them to a device record
 * store. Names are lowercased, so lookups ignore case. In the store, each setting is a name record
 * followed by a value record, starting at record ID 1. load fills the vectors through put, and
 * save writes them back; the getAs and put methods touch only the in-memory copy. Integers are
 * kept as five bytes: four big-endian value bytes and a check byte built from their low nibbles.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class RMS {
	private static String id = "RockSeries60";
	private static Vector variables = new Vector();
	private static Vector values = new Vector();
	
	/**
	 * listRecordStores yields null when the MIDlet owns no stores, so that case counts as absent.
	 */
	public static boolean exist() {
        String[] dbs = RecordStore.listRecordStores();
        if(dbs == null)
            return false;
        for(int i=0;i<dbs.length;i++) {
            if(id.equals(dbs[i]))
                return true;            
        }
        return false;
	}
	
	/**
	 * Checking exist first keeps openRecordStore from creating an empty store. An odd trailing
	 * record is ignored because the loop runs num/2 times. Returns false when the store is missing
	 * or any read fails.
	 */
	public static boolean load() {
		if(!exist())
			return false;

		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore(id, true);
			int num = rs.getNumRecords();
			// records are stored as alternating name/value pairs
			for(int i=0;i<(num>>1);i++) {
				String k = new String(rs.getRecord((i<<1)+1));
				byte[] v = rs.getRecord((i<<1)+1+1);
				put(k, v);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
    
	/**
	 * The num/2 pairs already stored are overwritten in place at IDs 2i+1 and 2i+2, and only
	 * settings beyond that count are appended. Vector positions must therefore match the record
	 * pairs from the last load or save.
	 */
	public static void save() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(id, true);
			int num = rs.getNumRecords();
			for(int i=0;i<(num/2);i++) {
				byte[] k = ((String) variables.elementAt(i)).getBytes();
				byte[] v = (byte[]) values.elementAt(i);
				rs.setRecord((i*2)+1, k, 0, k.length);
				rs.setRecord((i*2)+1+1, v, 0, v.length);
			}
			for(int i=0;i<(variables.size()-num/2);i++) {
				byte[] k = ((String) variables.elementAt(i+num/2)).getBytes();
				byte[] v = (byte[]) values.elementAt(i+num/2);
				rs.addRecord(k, 0, k.length);
				rs.addRecord(v, 0, v.length);
			}
		} catch(Exception e) {
			System.out.println(e);
		} finally {
			try {
				rs.closeRecordStore();
			} catch(Exception e) {
			}
		}
	}
	
	public static byte[] getAsData(String variable) {
		String var = variable.toLowerCase();
		for(int i=0;i<variables.size();i++)
			if( ((String) variables.elementAt(i)).equals(var) )
				return (byte[]) values.elementAt(i);

		return null;
	}
	
	public static String getAsString(String variable) {
		byte[] b = getAsData(variable);
		if(b != null)
			return new String(b);
		return null;
	}

	/**
	 * The value needs at least five bytes, and a missing name or a check mismatch gives 0. For
	 * example, 1 is stored as 0,0,0,1 with check 15+64+32+14 = 125, which this sum reproduces.
	 */
	public static int getAsInteger(String variable) {	
		byte[] b = getAsData(variable);
		if(b != null) {
			int b0,b1,b2,b3,b4;
			b0=(b[0]<0 ? 256+b[0] : b[0]);
			b1=(b[1]<0 ? 256+b[1] : b[1]);
			b2=(b[2]<0 ? 256+b[2] : b[2]);
			b3=(b[3]<0 ? 256+b[3] : b[3]);
			b4=(b[4]<0 ? 256+b[4] : b[4]);
			if(	((15-(b0&0xF)) + (64-(b1&0xF)) + (32-(b2&0xF)) + (15-(b3&0xF)))
				!= b4) {
				System.out.println("CRC-fail in variable '"+variable+"'"); 
				return 0;
			}
			return (b0<<24) + (b1<<16) + (b2<<8) + (b3);
		}
		return 0;
	}
	
	public static void put(String variable, String value) {
		put(variable, value.getBytes());
	}
	
	public static void put(String variable, int value) {
		int b0=(value>>24)&0xFF;
		int b1=(value>>16)&0xFF;
		int b2=(value>>8)&0xFF;
		int b3=(value)&0xFF;
		// The nibble sum always lies between 66 and 126, so the mask leaves it unchanged and it
		// reads back as the same unsigned byte.
		int crc = ( (15-(b0&0xF)) + (64-(b1&0xF)) + (32-(b2&0xF)) + (15-(b3&0xF)) )&0xFF;
		byte[] data = { (byte) b0, (byte) b1, (byte) b2, (byte) b3, (byte) crc };
		put(variable, data);	
	}
	
	public static void put(String variable, byte[] value) {
		String var = variable.toLowerCase();
		for(int i=0;i<variables.size();i++)
			if( ((String)variables.elementAt(i)).equals(var) ) {
				values.setElementAt(value, i);
				return;
			}
		variables.addElement(var);
		values.addElement(value);
	}
}
