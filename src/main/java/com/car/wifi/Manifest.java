/*
 * Holds a single permission-name string constant, grouped in a nested permission class.
 */
package com.car.wifi;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
