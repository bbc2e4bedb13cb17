/*
 * Checks that the app publishes IS_HOME as true while every entry of the injected powerSupply list
 * is true, and publishes false once one entry turns false.
 */
package com.eclipsesource.apps.munich.office.presence;

import static org.mockito.Mockito.*;

import com.eclipsesource.smarthome.core.virtualState.StatePublisher;

import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.Test;

public class AppTest {

	@Test
	public void isHomeOnlyWhileEveryPowerSupplyIsOn() {
		StatePublisher publisher = mock(StatePublisher.class);
		IEclipseContext context = EclipseContextFactory.create();
		// The publisher is bound by its type rather than by a name, so e4 supplies it wherever App
		// asks for a StatePublisher.
		context.set(StatePublisher.class, publisher);
		context.set("powerSupply", List.of(true, true));
		ContextInjectionFactory.make(App.class, context);
		verify(publisher).publishState(App.IS_HOME, true);
		context.set("powerSupply", List.of(true, false));
		verify(publisher).publishState(App.IS_HOME, false);
	}
}
