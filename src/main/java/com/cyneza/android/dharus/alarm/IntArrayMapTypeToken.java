package com.cyneza.android.dharus.alarm;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

// Gson type token for a map of integer keys to int arrays
class IntArrayMapTypeToken extends TypeToken<HashMap<Integer, int[]>>
{
}
