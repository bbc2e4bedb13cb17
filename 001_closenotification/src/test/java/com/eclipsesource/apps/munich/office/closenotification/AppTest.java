/*
 * Checks that the app, built by e4 injection from a context holding a mocked alarm and a door
 * value of true, leaves the alarm alone until door becomes false and then turns it on exactly
 * once.
 */
package com.eclipsesource.apps.munich.office.closenotification;

import static org.mockito.Mockito.*;

import com.eclipsesource.smarthome.core.actors.OnOffActor;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.Test;

public class AppTest {

    @Test
    public void turnsAlarmOnOnlyOnceTheDoorCloses() {
        OnOffActor alarm = mock( OnOffActor.class );
        IEclipseContext context = EclipseContextFactory.create();
        context.set( "alarm", alarm );
        context.set( "door", true );
        // Setting a key again after make lets e4 push the new value into the App, so the later
        // door change reaches it with no direct call.
        ContextInjectionFactory.make( App.class, context );
        verify( alarm, never() ).turnOn();
        context.set( "door", false );
        verify( alarm ).turnOn();
    }
}
