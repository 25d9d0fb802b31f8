// Stand-in for the live-classroom SDK's roll-call listener; not the real library.
package com.baijiahulian.livecore.listener;

public interface OnPhoneRollCallListener {
    void onRollCall(int timeout, RollCall rollCall);

    void onRollCallTimeOut();

    /** Answers the roll call. */
    interface RollCall {
        void call();
    }
}
