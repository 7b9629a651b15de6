/*
 * Holds the swipe mode the item manager reads: one open row at a time, or several.
 */
package com.jallalor.swipelayout.util;

public class Attributes {
    public static enum Mode {
        Single,
        Multiple
    }
}
