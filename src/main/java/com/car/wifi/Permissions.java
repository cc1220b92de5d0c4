package com.car.wifi;

/**
 * Permission definitions for this application.
 */
public final class Permissions {
  /**
   * Holds the maps receive permission name as a single string constant.
   */
  public static final class MapsPermission {
    public static final String PERMISSION_MAPS_RECEIVE = "com.car.wifi.permission.MAPS_RECEIVE";
  }
}
