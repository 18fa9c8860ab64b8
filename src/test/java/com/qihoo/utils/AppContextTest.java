/*
 * Clears AppContext's static context by reflection, then checks that getContext finds the running
 * application and returns that same object on later calls.
 */
package com.qihoo.utils;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Test
    public void contextIsTheRunningApplicationFoundOnce() {
        // Without clearing, a context stored by an earlier test would be returned, and the lookup
        // would not run.
        ReflectionHelpers.setStaticField(AppContext.class, "context", null);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
        assertSame(AppContext.getContext(), AppContext.getContext());
    }
}
