/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.pribelor.magics;

public final class Reserved {}
