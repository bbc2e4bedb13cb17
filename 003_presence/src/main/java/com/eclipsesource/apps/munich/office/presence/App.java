/*
 * Derives one presence flag from the injected power supply states and publishes it under the
 * "isHome" key, true only when every supply reports on.
 */
package com.eclipsesource.apps.munich.office.presence;

import com.eclipsesource.smarthome.core.virtualState.StatePublisher;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {
	private static final Logger LOGGER = LoggerFactory.getLogger("com.eclipsesource.apps.munich.office.presence");
	static final String IS_HOME = "isHome";

	@Inject
	public void execute( //
			@Named("powerSupply") @Optional List<Boolean> powerSupplys, //
			@Optional StatePublisher statePublisher) {
		// Both values are optional injections that may be absent at first, so the method returns
		// without publishing until both exist.
		if (powerSupplys == null || statePublisher == null) {
			LOGGER.info("Not yet initialized");
			return;
		}
		// allMatch returns true for an empty list, so an empty supply list publishes true.
		if (powerSupplys.stream().allMatch(p -> p)) {
			LOGGER.info("All power supplies turned on");
			statePublisher.publishState(IS_HOME, true);
		} else {
			LOGGER.info("NOT all power supplies turned on");
			statePublisher.publishState(IS_HOME, false);

		}
	}
}
