/*
 * Declares an empty package-private class with no members.
 */
package com.pribelor.magics.adapter;

class Stub {

}
