/*
 * Direction of a scroll gesture: stopped, up or down.
 */
package com.ixnofen.maker.wallpaperforu.scrollview;

public enum ScrollState {
    STOP,
    UP,
    DOWN
}
