/*
 * The subject half of an observer pairing with TransObserver; removeObserver takes no argument.
 */
package com.lanredor.blinkp2p.model.infaceter;

public interface TranSubject {
	public void registerObserver(TransObserver mTransObserver);
	public void removeObserver();
	public void notifuObservers();
}
