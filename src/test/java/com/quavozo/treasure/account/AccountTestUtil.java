package com.quavozo.treasure.account;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Small steps the account tests share: type, click and read the last toast. */
final class AccountTestUtil {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
