/*
 * Empty marker interface: it declares no methods, so implementing it adds no behaviour.
 */
package com.pribelor.magics.utils;

public interface Marker {
}
