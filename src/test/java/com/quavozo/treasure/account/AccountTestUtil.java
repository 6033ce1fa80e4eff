/*
 * Clicks a view by id in an activity and asserts the text of the most recent toast, for the
 * account tests.
 */
package com.quavozo.treasure.account;

import android.app.Activity;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Small steps the account tests share: click and read the last toast. */
final class AccountTestUtil {

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is checked; if no toast was shown, the expected text is compared with
     * null.
     */
    static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
