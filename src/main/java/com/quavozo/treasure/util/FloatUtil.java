/*
 * Rounds a float to two decimals by formatting it with "%.2f" and parsing it back, so 3.14159f
 * becomes 3.14f.
 */
package com.quavozo.treasure.util;

import java.util.Locale;

public class FloatUtil {

    public static float getTowFloat(float value) {

        // Locale.US keeps '.' as decimal separator so parseFloat can read it back
        String s = String.format(Locale.US, "%.2f", value);
        return Float.parseFloat(s);

    }
}
