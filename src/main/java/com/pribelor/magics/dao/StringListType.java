/*
 * Gson TypeToken capturing List<String> for parsing JSON string arrays.
 */
package com.pribelor.magics.dao;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StringListType extends TypeToken<List<String>> {

}
