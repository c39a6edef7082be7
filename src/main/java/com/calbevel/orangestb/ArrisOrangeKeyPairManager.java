/*
 * Fetches a private key and its certificate chain from a keystore file whose path, password and
 * entry alias are supplied by a system binder service. A single lazily created instance looks the
 * service up once. Each getter call then asks the service for the three strings for an entry
 * number, loads the whole keystore, and stores the key and chain in static fields before returning
 * the one requested. A missing service, a null string or any load error makes the getter return
 * null.
 */
package com.calbevel.orangestb;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class ArrisOrangeKeyPairManager
{
    private static final String TAG = "ArrisOrangeKeyPairManager";

    public static final String ARRIS_KEYPAIR = "arrisorangekeypair";

    /* Types for getOrangeKeyPairEntryInfo service */
    private static final int ORANGE_KEYSTORE_PASSWORD = 1;
    /**
     * These are info type codes passed as the second argument of getOrangeKeyPairEntryInfo; the
     * first argument is the entry number.
     */
    private static final int ORANGE_KEYENTRY_ALIAS = 2;
    private static final int ORANGE_KEYSTORE_PATH = 3;
    private static final boolean DEBUG = true;

    private static ArrisOrangeKeyPairManager mArrisOrangeKeyPairManager;
    private static IArrisOrangeKeyPairService mArrisOrangeKeyPairService;

    /**
     * Each load writes these fields and the getters read them right after. Because they are
     * static, every caller shares them.
     */
    private static PrivateKey pKey;
    private static Certificate[] pubCerts;

    private ArrisOrangeKeyPairManager()
    {
       // ServiceManager.getService returns null when nothing is registered under ARRIS_KEYPAIR,
       // and asInterface then returns null. The service field stays null, so every later load
       // returns false.
       mArrisOrangeKeyPairService = IArrisOrangeKeyPairService.Stub.asInterface(ServiceManager.getService(ARRIS_KEYPAIR));
    }

    public static ArrisOrangeKeyPairManager getInstance()
    {
        if (mArrisOrangeKeyPairManager == null) {
            mArrisOrangeKeyPairManager = new ArrisOrangeKeyPairManager();
        }
        return mArrisOrangeKeyPairManager;
    }

    private boolean getOrangeKeyStoreEntry(int entryNumber)
    {
       String storePw;
       String entryAlias;
       String storePath;
       File storefile = null;
       boolean canRead = false;
       if (mArrisOrangeKeyPairService != null) {
           try {
                storePw    = mArrisOrangeKeyPairService.getOrangeKeyPairEntryInfo(entryNumber, ORANGE_KEYSTORE_PASSWORD);
                entryAlias = mArrisOrangeKeyPairService.getOrangeKeyPairEntryInfo(entryNumber, ORANGE_KEYENTRY_ALIAS);
                 storePath  = mArrisOrangeKeyPairService.getOrangeKeyPairEntryInfo(entryNumber, ORANGE_KEYSTORE_PATH);
                // A null from any of the three lookups ends the load before the file is touched.
                if (storePw == null || entryAlias == null || storePath == null) {
                     Log.e(TAG, "Keystore probably not created. Returning");
                     return false;
                }
                storefile = new File(storePath);
                Log.i(TAG, "Storepath: " + storePath + " Exists: " + storefile.exists());

                //Check if file is readable otherwise try to set it as readable
                if (storefile.canRead() == false) {
                    Log.i(TAG, "File is not readable. Trying to set it as readable");
                    storefile.setReadable(true, true);
                    canRead = storefile.canRead();
                    Log.i(TAG, "File is now readable? " + canRead);

                }

                KeyStore readStore = KeyStore.getInstance(KeyStore.getDefaultType());
                FileInputStream storestream = new FileInputStream(storefile);
                readStore.load(storestream, storePw.toCharArray());
                pubCerts = readStore.getCertificateChain(entryAlias);
                // The key entry is read with a null password. The chain is read first, so pubCerts
                // is updated even if getKey then throws, although the getters return null in that
                // case.
                pKey = (PrivateKey) readStore.getKey(entryAlias, null);
                storestream.close();
           } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableEntryException | RemoteException e) {
               e.printStackTrace();
               Log.e(TAG,"Exception when retrieving key entry. Returning");
               return false;
           }
       } else {
           return false;
       }

       return true;
    }

    /**
     * Method to retrieve a reference to the private key in order to perform operations on it
     *
     * @return PrivateKey, or null if the key entry could not be loaded
     */
    public PrivateKey getOrangePrivKey(int entryNumber)
    {
        if (getOrangeKeyStoreEntry(entryNumber))
            return pKey;
        else
            return null;
    }

    /**
     * Returns certificate chain associated with private key
     * @param entryNumber index of the key pair entry
     * @return certificate chain, or null if the key entry could not be loaded
     */
    public Certificate[] getOrangePubCerts(int entryNumber)
    {
        // This repeats the full load that getOrangePrivKey performs, so calling both getters for
        // one entry reads the keystore file twice.
        if (getOrangeKeyStoreEntry(entryNumber))
            return pubCerts;
        else
            return null;
    }
}
