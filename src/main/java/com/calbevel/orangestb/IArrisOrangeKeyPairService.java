/*
 * A binder IPC contract with one call, getOrangeKeyPairEntryInfo, which maps an entry number and
 * an info type code to a string. Stub is the service-side base: onTransact unpacks the two ints
 * and sends the string back. asInterface gives clients either the local object or a Proxy that
 * marshals the call through the remote binder. Proxy and onTransact must write and read the ints
 * in the same order. Default answers null to every query.
 */
package com.calbevel.orangestb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IArrisOrangeKeyPairService extends IInterface {
    String getOrangeKeyPairEntryInfo(int certNumber, int getWhatInfo) throws RemoteException;

    abstract class Stub extends Binder implements IArrisOrangeKeyPairService {
        private static final String DESCRIPTOR = "com.calbevel.orangestb.IArrisOrangeKeyPairService";
        /**
         * Proxy and onTransact must agree on this code, which equals
         * IBinder.FIRST_CALL_TRANSACTION, the first code available for user calls.
         */
        static final int TRANSACTION_getOrangeKeyPairEntryInfo = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IArrisOrangeKeyPairService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns the Stub itself when the binder lives in this
                // process, so the call runs directly without marshaling. Otherwise a Proxy wraps
                // the remote binder.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin instanceof IArrisOrangeKeyPairService ? (IArrisOrangeKeyPairService) iin : new Proxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getOrangeKeyPairEntryInfo:
                    // This reads the interface token that Proxy writes first and throws
                    // SecurityException if it does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is the entry
                    // number and the second is the info type code, the same order Proxy writes
                    // them in.
                    String result = this.getOrangeKeyPairEntryInfo(data.readInt(), data.readInt());
                    // The no-exception header must come before the string, because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                // Answered with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IArrisOrangeKeyPairService impl) {
            // Only the first non-null implementation is accepted; later calls return false and
            // leave it unchanged.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IArrisOrangeKeyPairService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IArrisOrangeKeyPairService {
            public static IArrisOrangeKeyPairService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public String getOrangeKeyPairEntryInfo(int certNumber, int getWhatInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(certNumber);
                    _data.writeInt(getWhatInfo);
                    // Flags of 0 make the call synchronous. transact returns false when the remote
                    // side does not handle the code, and only then, if a default implementation is
                    // installed, is the call served locally instead.
                    boolean _status = this.mRemote.transact(TRANSACTION_getOrangeKeyPairEntryInfo, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        // readException rethrows any exception the service wrote into the reply
                        // before the string is read.
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = Stub.getDefaultImpl().getOrangeKeyPairEntryInfo(certNumber, getWhatInfo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * This returns null for every query, which the key pair manager treats the same as a keystore
     * that was never created.
     */
    class Default implements IArrisOrangeKeyPairService {
        public String getOrangeKeyPairEntryInfo(int certNumber, int getWhatInfo) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
