package com.amazon.android.stylus;

/**
 * Stand-in for the stylus service's stroke point kinds.
 */
public enum HWRPointAction {
    DOWN, MOVE, UP
}
