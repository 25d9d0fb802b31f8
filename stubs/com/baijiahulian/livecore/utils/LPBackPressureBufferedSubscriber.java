// Stand-in for the live-classroom SDK's subscriber; not the real library.
package com.baijiahulian.livecore.utils;

/** Like LPErrorPrintSubscriber; the room's streams here never outrun their readers. */
public abstract class LPBackPressureBufferedSubscriber<T> extends LPErrorPrintSubscriber<T> {
}
