package com.pribelor.magics.utils;

/**
 * A logger of the app's common classes.
 */
public class CommonLog {
}
