// Stands in for the smart home platform's type of the same name.
package com.eclipsesource.smarthome.core.virtualState;

public interface StatePublisher {
	void publishState(String name, Object value);
}
