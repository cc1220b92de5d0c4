/*
 * Declares an empty model class with no fields or methods.
 */
package com.ixtevel.model;

public class RouteMode {
}
