/*
 * Checks the first-run path and app-wide state. The splash must forward to the main screen and
 * finish, and the main screen must show its submit and intro buttons. Values set through MainData
 * must come back from a freshly initialised instance, and two quick back presses must close the
 * main screen. setUp reloads the test backend before each test, so data changed by one test cannot
 * leak into the next.
 */
package com.quavozo.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quavozo.treasure.ui.SplashActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.vx.app.SupportData;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The splash's detail request (2011) to the stand-in ends, and the splash moves on. */
    @Test
    public void launcherLandsOnTreasureMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The splash moves on only once its request to the backend ends, so the looper is advanced
        // in 100 ms steps until an intent appears or the 10 s limit fails the test.
        TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(TreasureMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TreasureMainActivity main = Robolectric.buildActivity(TreasureMainActivity.class, next).setup().get();
        // Each of the three views must be visible on arrival; a missing id would fail with a null
        // pointer rather than an assertion.
        for (int id : new int[] {R.id.sumbit, R.id.treasureIntroduction, R.id.kyjIntroduction}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    /** A changed setting is stored at once and read back by the next start. */
    @Test
    public void settingsSurviveRestart() {
        MainData data = (MainData) MainData.getInstance();
        data.setCitySelected("深圳");
        data.setNewPushMessage(true);

        // Re-initialising SupportData with the MainData class name makes getInstance return a new
        // object, which must load what the setters above stored.
        SupportData.init(RuntimeEnvironment.getApplication(), MainData.class.getName());
        MainData restarted = (MainData) MainData.getInstance();
        // assertNotSame stops the test from passing merely because the old object was returned
        // again.
        assertNotSame(data, restarted);
        assertEquals("深圳", restarted.getCitySelected());
        assertTrue(restarted.hasNewPushMessage());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        TreasureMainActivity main = Robolectric.buildActivity(TreasureMainActivity.class).setup().get();
        // The first press only shows the press-again toast and keeps the activity; the second
        // press comes at once, inside the two-second window, and finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
