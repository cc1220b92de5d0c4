/*
 * Shuffles {0, 1} 200 times and expects exactly the two orders to appear; if both are equally
 * likely, one of them is missed with a chance of 2^-199.
 */
package com.ixtevel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ArrayShufflerTest {

    @Test
    public void twoTracksComeInEitherOrder() {
        Set<String> orders = new HashSet<String>();
        for (int i = 0; i < 200; i++) {
            orders.add(Arrays.toString(new ArrayShuffler().shuffle(new int[]{0, 1})));
        }
        assertEquals(new HashSet<String>(Arrays.asList("[0, 1]", "[1, 0]")), orders);
    }
}
