/*
 * Binder IPC contract with one call, post, which takes a push object id string. On the serving
 * side, Stub receives transactions in onTransact, checks the interface token and calls the local
 * post. On the calling side, Proxy writes the token and argument into a Parcel and sends them with
 * transact. asInterface picks between the two: a Binder in the same process is returned directly,
 * and any other is wrapped in a Proxy.
 */
package dd.watchdesigner.service;

import android.os.IBinder;

public interface IPushAidlInterface extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IPushAidlInterface {
        /**
         * Interface token written by Proxy and checked by enforceInterface; both sides must use
         * the same string.
         */
        private static final java.lang.String DESCRIPTOR = "dd.watchdesigner.service.IPushAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPushAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IPushAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object only when the Binder lives in this process,
            // which lets calls skip marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPushAidlInterface))) {
                return ((IPushAidlInterface) iin);
            }
            return new IPushAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_post: {
                    // Throws SecurityException before reading the argument if the caller's token
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.post(_arg0);
                    // Writes the no-exception header that Proxy.post consumes with readException.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void post(java.lang.String pushObjectId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pushObjectId);
                    // Flags 0 make this a synchronous call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_post, _data, _reply, 0);
                    // Rethrows on this side any exception the remote post wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_post = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void post(java.lang.String pushObjectId) throws android.os.RemoteException;
}
