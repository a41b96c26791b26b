/*
 * Two send destinations for the edited photo: circle and chat.
 */
package com.pribelor.magics.activity;

enum ShareTarget {
    circle,
    chat
}
