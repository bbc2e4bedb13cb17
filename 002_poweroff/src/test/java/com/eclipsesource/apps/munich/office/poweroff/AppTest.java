/*
 * Drives the app through e4 injection with mocked time, door, alarms and power supplies, and
 * checks each way a press of the remote can go. A press turns off the supplies that are on and
 * starts a five-minute timer; a door that then opens and closes cancels the timer and is locked.
 * An open window turns every alarm on instead, a finished timer sends the app back to waiting for
 * a trigger, and a door already locked makes a press do nothing.
 */
package com.eclipsesource.apps.munich.office.poweroff;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import com.eclipsesource.smarthome.core.actors.LockUnlockActor;
import com.eclipsesource.smarthome.core.actors.OnOffActor;
import com.eclipsesource.smarthome.core.state.Time;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.Before;
import org.junit.Test;

public class AppTest {

	/**
	 * JUnit builds a new AppTest for each test, so every test starts from a fresh context and
	 * fresh mocks.
	 */
	private final IEclipseContext context = EclipseContextFactory.create();
	private final Time time = mock(Time.class);
	private final LockUnlockActor door = mock(LockUnlockActor.class);
	private final OnOffActor alarm = mock(OnOffActor.class);
	private final OnOffActor on = mock(OnOffActor.class);
	private final OnOffActor off = mock(OnOffActor.class);
	private App app;

	@Before
	public void start() {
		// Only on reports itself on; off is left unstubbed and answers false, which is how the
		// press test tells the two supplies apart.
		when(on.isOn()).thenReturn(true);
		context.set("remote", List.of(false));
		context.set("window", Map.of("kitchen", false));
		context.set("doorSensor", false);
		context.set("time", time);
		// The same mock sits in both entries, so one turnOn per entry shows up as times(2) in the
		// window test.
		context.set("alarm", List.of(alarm, alarm));
		context.set("door", door);
		context.set("powerSupply", List.of(on, off));
		app = ContextInjectionFactory.make(App.class, context);
	}

	/**
	 * A press is the remote list briefly gaining a true entry: [false] becomes [false, true] and
	 * then goes back to the [false] that start() set.
	 */
	private void press() {
		context.set("remote", List.of(false, true));
		context.set("remote", List.of(false));
	}

	@Test
	public void pressWithAWindowOpenTurnsEveryAlarmOnInstead() {
		// The hall is the only open window, which is enough to divert the press to the alarms.
		context.set("window", Map.of("kitchen", false, "hall", true));
		press();
		verify(alarm, times(2)).turnOn();
		verify(on, never()).turnOff();
	}

	@Test
	public void pressTurnsOffTheSuppliesThatAreOnAndStartsTheTimer() {
		press();
		verify(on).turnOff();
		verify(off, never()).turnOff();
		verify(time).startTimer(5, TimeUnit.MINUTES, App.TIMEOUT_ID);
	}

	@Test
	public void doorOpenedThenClosedIsLocked() {
		press();
		context.set("doorSensor", true);
		verify(door, never()).lock();
		context.set("doorSensor", false);
		verify(time).cancelTimer(App.TIMEOUT_ID);
		verify(door).lock();
	}

	@Test
	public void timeoutAbandonsTheSequence() {
		press();
		context.set("doorSensor", true);
		// The timer reports finished only after the door has opened, so the close that follows
		// arrives after the timeout.
		when(time.hasTimerFinished(App.TIMEOUT_ID)).thenReturn(true);
		context.set("doorSensor", false);
		verify(door, never()).lock();
		assertEquals(App.State.WAITING_FOR_TRIGGER, app.getState());
	}

	@Test
	public void pressWhileTheDoorIsLockedDoesNothing() {
		// The other tests leave isLocked at the mock default of false; here the door already
		// reports locked before the press.
		when(door.isLocked()).thenReturn(true);
		press();
		verifyNoInteractions(on, off, alarm);
		verify(time, never()).startTimer(anyLong(), any(), any());
	}
}
