/*
 * Gson type token for List<String>, used by HomeCircleFragment to parse the cached kaleidoscope
 * URL list.
 */
package com.pribelor.magics.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class KaleidoscopeListType extends TypeToken<List<String>>
{
	final HomeCircleFragment host;

	KaleidoscopeListType(HomeCircleFragment fragment)
	{
		super();
		host = fragment;
	}
}
