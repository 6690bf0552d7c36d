package com.daimajia.swipe.util;

/*
 * Stand-in for the AndroidSwipeLayout library (not served): a row that slides its surface aside on a
 * horizontal swipe to reveal its bottom view, and the adapter that keeps at most one row open.
 */
public class Attributes {

    /**
     * Single keeps at most one row open; Multiple lets any number stay open.
     */
    public enum Mode { Single, Multiple }
}
