/*
 * Runs a power-off-and-lock routine as a three-state machine fed by injected sensor and actor
 * values. Each call to execute checks that every input is present, then checks the shared timer,
 * then acts on the current state. A remote press, with the door unlocked and no window open, cuts
 * power and starts a five-minute timer. The door is locked once the door sensor has read true and
 * then false. Open windows turn on the alarms and hold progress, and a timeout returns to idle.
 */
package com.eclipsesource.apps.munich.office.poweroff;

import com.eclipsesource.smarthome.core.actors.LockUnlockActor;
import com.eclipsesource.smarthome.core.actors.OnOffActor;
import com.eclipsesource.smarthome.core.state.Time;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {

	/**
	 * Shared key for startTimer, hasTimerFinished and cancelTimer, so all three calls address the
	 * same timer.
	 */
	static final String TIMEOUT_ID = App.class.getName() + ".TIMEOUT_ID";

	private static final Logger LOGGER = LoggerFactory.getLogger("com.eclipsesource.apps.munich.office.poweroff");

	private State state = State.WAITING_FOR_TRIGGER;

	State getState() {
		return state;
	}

	/**
	 * Every transition goes through here, so each one is logged.
	 */
	void setState(State state) {
		this.state = state;
		LOGGER.info("New state: " + getState());
	}

	@Inject
	public void execute(@Optional @Named("remote") List<Boolean> remotes,
			@Optional @Named("window") Map<String, Boolean> windows,
			@Optional @Named("doorSensor") Boolean doorSensor,
			@Optional @Named("time") Time time,
			@Optional @Named("alarm") List<OnOffActor> alarms,
			@Optional @Named("door") LockUnlockActor door,
			@Optional @Named("powerSupply") List<OnOffActor> powerSupplys) {
		// If any input is missing, the call does nothing and leaves the state and timer untouched.
		if (remotes == null || windows == null || doorSensor == null || alarms == null || door == null
				|| powerSupplys == null || time == null) {
			LOGGER.info("Not yet initialized");
			return;
		}
		// A finished timer only counts mid-sequence. Checking it before the switch stops a late
		// sensor change from locking the door after the five minutes.
		if (time.hasTimerFinished(TIMEOUT_ID) && getState() != State.WAITING_FOR_TRIGGER) {
			LOGGER.info("Timeout");
			setState(State.WAITING_FOR_TRIGGER);
			return;
		}
		switch (getState()) {
		case WAITING_FOR_TRIGGER: {
			// If the door is already locked, a remote press does nothing.
			if (door.isLocked()) {
				LOGGER.info("Door is already locked. ");
				return;
			}
			boolean remotePressed = remotes.stream().anyMatch(r -> r == true);
			if (!remotePressed) {
				return;
			}
			// Open windows stop the sequence here, so no power is cut and no timer starts.
			boolean windowsOpen = checkIfWindowsOpenAndAlarmIfRequired(windows, alarms);
			if (windowsOpen) {
				return;
			}
			powerSupplys.stream().filter(p -> p.isOn()).forEach(p -> {
				LOGGER.info("Turning off power");
				p.turnOff();
			});
			time.startTimer(5, TimeUnit.MINUTES, TIMEOUT_ID);
			// If the sensor already reads true, the open step is skipped.
			setState(doorSensor ? State.WAITING_FOR_DOOR_CLOSE : State.WAITING_FOR_DOOR_OPEN);
			break;
		}
		case WAITING_FOR_DOOR_OPEN: {
			boolean windowsOpen = checkIfWindowsOpenAndAlarmIfRequired(windows, alarms);
			if (windowsOpen) {
				// The state follows the current sensor reading while the alarms sound, and the
				// timer keeps running.
				setState(doorSensor ? State.WAITING_FOR_DOOR_CLOSE : State.WAITING_FOR_DOOR_OPEN);
				return;
			}
			if (doorSensor) {
				setState(State.WAITING_FOR_DOOR_CLOSE);
			}
			break;
		}
		case WAITING_FOR_DOOR_CLOSE: {
			boolean windowsOpen = checkIfWindowsOpenAndAlarmIfRequired(windows, alarms);
			if (windowsOpen) {
				setState(doorSensor ? State.WAITING_FOR_DOOR_CLOSE : State.WAITING_FOR_DOOR_OPEN);
				return;
			}
			// The door locks only when the sensor reads false after reading true. For example,
			// readings of true and then false on two later calls end the sequence.
			if (!doorSensor) {
				time.cancelTimer(TIMEOUT_ID);
				LOGGER.info("Locking door");
				door.lock();
				setState(State.WAITING_FOR_TRIGGER);
			}
			break;
		}
		default:
			LOGGER.error("Unexpected state");
			break;
		}
	}

	private boolean checkIfWindowsOpenAndAlarmIfRequired(Map<String, Boolean> windows, List<OnOffActor> alarms) {
		// Only entries whose value is true count as open, and their keys name the windows in the
		// log.
		Set<String> openWindows = windows.entrySet().stream()
				.filter(e -> e.getValue() == true)
				.map(e -> e.getKey())
				.collect(Collectors.toSet());

		boolean windowsOpen = !openWindows.isEmpty();
		if (windowsOpen) {
			LOGGER.info("Open windows: " + openWindows.stream().collect(Collectors.joining(", ")));
			alarms.forEach(a -> a.turnOn());
		}
		return windowsOpen;
	}

	enum State {
		WAITING_FOR_TRIGGER,
		WAITING_FOR_DOOR_OPEN,
		WAITING_FOR_DOOR_CLOSE;
	}
}
