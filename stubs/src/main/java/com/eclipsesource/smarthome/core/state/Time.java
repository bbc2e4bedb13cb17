// Stands in for the smart home platform's type of the same name.
package com.eclipsesource.smarthome.core.state;

import java.util.concurrent.TimeUnit;

public interface Time {
	void startTimer(long duration, TimeUnit unit, String id);

	boolean hasTimerFinished(String id);

	void cancelTimer(String id);
}
