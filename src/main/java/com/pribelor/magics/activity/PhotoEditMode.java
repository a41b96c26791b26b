/*
 * Two editing modes for the photo editor: filter and graffiti.
 */
package com.pribelor.magics.activity;

enum PhotoEditMode {
    filter,
    graffiti
}
