/*
 * Launches MainActivity and checks that each of seven listed module names resolves to a native
 * module. A missing module fails the test with that name as the message.
 */
package com.obdetra.ngsrn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {

    @Test
    public void startCreatesEveryListedModule() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : new String[]{"SystemTools", "WXAPI", "WWAPI", "Face", "JCPrinter", "BCR", "ScreenRecorder"}) {
            assertNotNull(name, activity.getNativeModule(name));
        }
    }
}
