/*
 * Binder interface for fetching install-referrer data as a Bundle across processes. Stub is the
 * receiving side: onTransact unmarshals a call, invokes getInstallReferrer and writes the result
 * back. asInterface gives callers either the local Stub or a Proxy, which marshals the same call
 * into a Parcel. Both sides encode an optional Bundle as an int flag, 1 or 0, followed by the
 * Bundle only when the flag is 1, so the two encodings must change together.
 */
package com.c.install;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements InstallReferrerService {
        /**
         * Identifies the interface in each call's token; caller and receiver must use the
         * identical string.
         */
        private static final String descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
        /**
         * Transaction code shared by onTransact and Proxy to select getInstallReferrer.
         */
        static final int TRANSACTION_getInstallReferrer = 1;

        public Stub() {
            attachInterface(this, descriptor);
        }

        public static InstallReferrerService asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub attached in the
            // constructor, so calls skip marshalling; otherwise a Proxy wraps the remote binder.
            IInterface iInterface = binder.queryLocalInterface(descriptor);
            if (null != iInterface && iInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) iInterface;
            }
            return new Proxy(binder);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_getInstallReferrer:
                    // Throws if the caller's interface token differs from descriptor, before any
                    // payload is read.
                    data.enforceInterface(descriptor);
                    Bundle referrer = getInstallReferrer(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    // Marks success ahead of the payload; Proxy reads this with readException
                    // before reading the flag.
                    reply.writeNoException();
                    if (null != referrer) {
                        reply.writeInt(1);
                        referrer.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements InstallReferrerService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return descriptor;
            }


            @Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                IBinder remote = this.remote;
                Bundle referrer = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // This literal must equal descriptor, or enforceInterface in onTransact
                    // rejects the call.
                    _data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getInstallReferrer, _data, _reply, 0);
                    // Rethrows an exception the remote side reported, before any result is read.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        referrer = Bundle.CREATOR.createFromParcel(_reply);
                    }
                    return referrer;
                } finally {
                    // Parcels come from a shared pool, so both are returned in finally even when
                    // transact or reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
