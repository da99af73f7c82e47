/*
 * Stand-in: the hidden telephony interface that old Android releases had (not in the public SDK).
 * Declares only the call the app makes, so the app compiles; at run time the platform's own class
 * is the one loaded.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
	boolean endCall() throws RemoteException;
}
