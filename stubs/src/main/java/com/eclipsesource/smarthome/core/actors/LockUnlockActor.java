// Stands in for the smart home platform's type of the same name.
package com.eclipsesource.smarthome.core.actors;

public interface LockUnlockActor {
	boolean isLocked();

	void lock();
}
