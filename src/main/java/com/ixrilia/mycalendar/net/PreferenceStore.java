/*
 * Keeps the last values entered on the add, convert and two-date difference screens, plus the
 * first-day-of-week choice, in the app's default SharedPreferences. Each getter reads one key and
 * returns the caller's default when that key was never written or has been cleared. Each setter or
 * clear method opens an editor, changes its keys and calls apply(). Keys are string literals
 * repeated across getters, setters and clear methods, so renaming one means changing every place
 * it appears.
 */
package com.ixrilia.mycalendar.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds no state of its own; every call looks up the default SharedPreferences from the given
 * context, so any Context of the app reaches the same stored values.
 */
public class PreferenceStore {
    /**
     * Reads the stored long; getLong throws ClassCastException if the key holds another type, so
     * this key must only be written through setAddInputDate.
     */
    public static long getAddInputDate(Context context, long defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("add_input_date", defaultValue);
    }

    public static long getConvertInputDate(Context context, long defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("convert_input_date", defaultValue);
    }

    /**
     * Date keys end in a digit (minus_input_date1) while the lunar flags put it in the middle
     * (minus_input1_is_lunar); both spellings must match their setters and clear methods.
     */
    public static long getMinusInputDate1(Context context, long defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("minus_input_date1", defaultValue);
    }

    public static long getMinusInputDate2(Context context, long defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("minus_input_date2", defaultValue);
    }

    public static boolean getAddInputIsLunar(Context context, boolean defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("add_input_is_lunar", defaultValue);
    }

    /**
     * Unlike the other flags this key has no matching clear of its own apart from
     * clearConvertInput, which removes it together with the convert date.
     */
    public static boolean getConvertIsGregorianLunar(Context context, boolean defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("convert_is_gregorian_lunar", defaultValue);
    }

    public static boolean getMinusInput1IsLunar(Context context, boolean defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("minus_input1_is_lunar", defaultValue);
    }

    public static boolean getMinusInput2IsLunar(Context context, boolean defaultValue) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("minus_input2_is_lunar", defaultValue);
    }

    /**
     * Has no caller default: false is returned until setFirstDayIsMonday stores a value.
     */
    public static boolean getFirstDayIsMonday(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("first_day_is_monday", false);
    }

    /**
     * Removes the date and its lunar flag in one editor, so a single apply drops both together;
     * afterwards both getters fall back to their callers' defaults.
     */
    public static void clearAddInput(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("add_input_date");
        editor.remove("add_input_is_lunar");
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the removal.
        editor.apply();
    }

    public static void clearConvertInput(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("convert_input_date");
        editor.remove("convert_is_gregorian_lunar");
        editor.apply();
    }

    /**
     * The first and second inputs of the difference screen are cleared separately, so resetting
     * one leaves the other untouched.
     */
    public static void clearMinusInput1(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("minus_input_date1");
        editor.remove("minus_input1_is_lunar");
        editor.apply();
    }

    public static void clearMinusInput2(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("minus_input_date2");
        editor.remove("minus_input2_is_lunar");
        editor.apply();
    }

    /**
     * Writes the same key getAddInputDate reads; storing a non-long under it elsewhere would make
     * that getter throw.
     */
    public static void setAddInputDate(Context context, long value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("add_input_date", value);
        editor.apply();
    }

    public static void setAddInputIsLunar(Context context, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("add_input_is_lunar", value);
        editor.apply();
    }

    public static void setConvertIsGregorianLunar(Context context, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("convert_is_gregorian_lunar", value);
        editor.apply();
    }

    /**
     * Stores the value under convert_input_date, the key read by getConvertInputDate.
     */
    public static void setConvertInputDate(Context context, long timeInMillis) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("convert_input_date", timeInMillis);
        editor.apply();
    }

    /**
     * Pairs with getFirstDayIsMonday; until this runs that getter returns false.
     */
    public static void setFirstDayIsMonday(Context context, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_day_is_monday", value);
        editor.apply();
    }

    public static void setMinusInput1IsLunar(Context context, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("minus_input1_is_lunar", value);
        editor.apply();
    }

    public static void setMinusInput2IsLunar(Context context, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("minus_input2_is_lunar", value);
        editor.apply();
    }

    /**
     * Pairs with getMinusInputDate1 and clearMinusInput1, which use the same key.
     */
    public static void setMinusInputDate1(Context context, long value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("minus_input_date1", value);
        editor.apply();
    }

    /**
     * Pairs with getMinusInputDate2 and clearMinusInput2; the two dates are stored independently,
     * so either can change without the other.
     */
    public static void setMinusInputDate2(Context context, long value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("minus_input_date2", value);
        editor.apply();
    }
}
