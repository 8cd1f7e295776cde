/*
 * Holds one non-null String that set replaces and that toString and splitToString read; both
 * setters and the String constructor turn null into "".
 */
package com.evvolia.needforspeed.Engines.Native.OHString;

import com.google.gson.annotations.Expose;

/**
 * Mutable text holder: final fields of this type keep their object while the text changes.
 * Saved by Gson as its text field.
 */
public class OHString {
    @Expose private String text = "";

    public OHString() {
    }

    public OHString(String text) {
        set(text);
    }

    /**
     * Replaces the text; null becomes "".
     */
    public void set(String text) {
        // Keeps text non-null, so toString and splitToString never meet null.
        this.text = text != null ? text : "";
    }

    /**
     * Copies the text of other (null gives "").
     */
    public void set(OHString other) {
        set(other != null ? other.text : null);
    }

    /**
     * The text split around the regex, as String.split does.
     */
    public String[] splitToString(String regex) {
        return text.split(regex);
    }

    @Override
    public String toString() {
        return text;
    }
}
