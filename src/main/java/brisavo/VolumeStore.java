/*
 * Persists a single volume value in a record store through static methods that share one store
 * handle. openStore must run before saveVolume or loadVolume, and closeStore after. Every method
 * swallows exceptions, so a failed open, write or read is silent.
 */
package brisavo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class VolumeStore {

  private static RecordStore store = null;

  public static int volume = 100;

  public VolumeStore() {

  }

  public static void openStore() {
    try {
      // Open the volume record store, creating it if needed
      store = RecordStore.openRecordStore("fruitvolume", true);

    } catch (Exception e) {

    }
  }

  public static void closeStore() {
    try {
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  private static int getRecordCount(RecordStore r) throws RecordStoreException {
    return r.getNumRecords();
  }

  /**
   * The value is written as a UTF string. Record ID 1 is overwritten when any record exists;
   * otherwise the first record is added, so the store normally holds one record.
   */
  public static void saveVolume(int newVolume) {

    byte[] buffer;

    volume = newVolume;
    String saveStr = volume + "";

    try {
      // Serialize the volume and write it as the first record
      ByteArrayOutputStream bStream = new ByteArrayOutputStream();
      DataOutputStream dStream = new DataOutputStream(bStream);

      dStream.writeUTF(saveStr);
      dStream.close();
      buffer = bStream.toByteArray();

      if (getRecordCount(store) > 0)
        store.setRecord(1, buffer, 0, buffer.length);
      else
        store.addRecord(buffer, 0, buffer.length);

    } catch (Exception e) {
    }

  }

  public static void loadVolume() {

    try {
      // With several records, each is parsed in turn and the last one enumerated sets volume. A
      // record that fails to parse stops the loop, leaving the value taken from earlier records.
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);

      // Read the saved volume from the record store
      while (enumeration.hasNextElement()) {

        ByteArrayInputStream bStream = new ByteArrayInputStream(enumeration.nextRecord());
        DataInputStream dStream = new DataInputStream(bStream);

        String saveStr = dStream.readUTF();

        dStream.close();

        volume = parseVolume(saveStr);

      }
      enumeration.destroy();
    } catch (Exception e) {
    }
  }

  private static int parseVolume(String dat) {

    return Integer.parseInt(dat);

  }

}
