/*
 * Client and server sides of a binder call with two methods: Stub unpacks incoming transactions
 * and calls the service's own implementation, while Proxy packs arguments into parcels and sends
 * them through the remote binder.
 */
package com.gardebex.bfc.module.account.share;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the account app's service (action com.gardebex.bfc.module.account.BIND),
 * written as aidl would make it.
 */
public interface IAccountManager extends IInterface {

	void enqueueRequest(Map paramMap) throws RemoteException;

	String getEncryptKey() throws RemoteException;

	public static abstract class Stub extends Binder implements IAccountManager {
		private static final String DESCRIPTOR = "com.gardebex.bfc.module.account.share.IAccountManager";
		/**
		 * Codes are numbered from FIRST_CALL_TRANSACTION in method order; both processes must
		 * agree on them and on DESCRIPTOR, or calls reach the wrong method.
		 */
		static final int TRANSACTION_enqueueRequest = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getEncryptKey = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAccountManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process the Stub itself is returned, so calls skip parcels; otherwise a
			// Proxy wraps the remote binder.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAccountManager) {
				return (IAccountManager) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_enqueueRequest) {
				// Rejects parcels not written with this interface's token.
				data.enforceInterface(DESCRIPTOR);
				// The map is read with this class's loader so the classes of its values can be
				// found.
				enqueueRequest(data.readHashMap(getClass().getClassLoader()));
				reply.writeNoException();
				return true;
			} else if (code == TRANSACTION_getEncryptKey) {
				data.enforceInterface(DESCRIPTOR);
				String key = getEncryptKey();
				reply.writeNoException();
				reply.writeString(key);
				return true;
			}
			// Unknown codes go to Binder, which handles its built-in transactions and returns
			// false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAccountManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void enqueueRequest(Map paramMap) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeMap(paramMap);
					mRemote.transact(TRANSACTION_enqueueRequest, data, reply, 0);
					// Rethrows an exception the remote side wrote into the reply; recycling in
					// finally returns both parcels to the pool even when transact throws.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getEncryptKey() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getEncryptKey, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
