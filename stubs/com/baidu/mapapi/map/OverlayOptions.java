// Stand-in for Baidu Map SDK (not served): the supertype of everything addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
