package com.amazon.bluefront.api.common;

/**
 * One entry of an ARRF n-best result ({@link NBestResult#getHypotheses()}). The code reads no field of it.
 */
public class Hypothesis {
}
