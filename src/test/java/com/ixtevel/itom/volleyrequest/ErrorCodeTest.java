/*
 * Checks that ErrorCode.getErrorMessage returns the given default text for a code it does not
 * list, here 2400.
 */
package com.ixtevel.itom.volleyrequest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeTest {

    @Test
    public void anUnlistedCodeGivesTheDefaultMessage() {
        assertEquals("request failed", ErrorCode.getErrorMessage(RuntimeEnvironment.getApplication(), "2400", "request failed"));
    }
}
