/*
 * Turns on the injected alarm actor when the injected door value is false, and only logs while
 * either value is missing or the door value is true.
 */
package com.eclipsesource.apps.munich.office.closenotification;

import com.eclipsesource.smarthome.core.actors.OnOffActor;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {

    private static final Logger LOGGER = LoggerFactory.getLogger( "com.eclipsesource.apps.munich.office.closenotification" );

    @Inject
    public void execute( @Optional @Named( "door" ) Boolean door, @Optional @Named( "alarm" ) OnOffActor alarm ) {
        // Both parameters are @Optional, so this method can run before they are supplied and must
        // return on null.
        if( door == null || alarm == null ) {
            LOGGER.info( "Not yet initialized." );
            return;
        }
        if( door ) {
            LOGGER.info( "Door is open." );
            return;
        }
        LOGGER.info( "Door got closed" );
        alarm.turnOn();
    }
}
