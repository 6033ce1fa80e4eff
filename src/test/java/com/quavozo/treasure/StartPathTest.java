package com.quavozo.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quavozo.treasure.extdata.AreaData;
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
        TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(TreasureMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TreasureMainActivity main = Robolectric.buildActivity(TreasureMainActivity.class, next).setup().get();
        for (int id : new int[] {R.id.sumbit, R.id.treasureIntroduction, R.id.kyjIntroduction}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void settingsSurviveRestart() {
        MainData data = (MainData) MainData.getInstance();
        data.setCitySelected("深圳");
        data.setFightRentSelected(MainData.FIGTH_RENT);
        data.setNewPushMessage(true);

        SupportData.init(RuntimeEnvironment.getApplication(), MainData.class.getName());
        MainData restarted = (MainData) MainData.getInstance();
        assertNotSame(data, restarted);
        assertEquals("深圳", restarted.getCitySelected());
        assertEquals("4403", restarted.getCitySelectedId());
        assertEquals(MainData.FIGTH_RENT, restarted.getFightRentSelected());
        assertTrue(restarted.hasNewPushMessage());
    }

    @Test
    public void assetDataLoads() {
        MainData data = (MainData) MainData.getInstance();
        assertEquals(3, data.getOpenCityData().getOpenCities().openCity.size());
        // the group's first letter travels with each open city
        assertEquals("S", data.getOpenCityData().getCity("深圳").sz);

        AreaData area = data.getAreaData();
        assertEquals("4403", area.getCitiesByName("广东").get(1).id);
        assertEquals("朝阳区", area.getAreasByID("1101").get(1).name);

        assertEquals(2, data.getSubwayData().getCityLines("1101").size());
        assertEquals("王府井", data.getSubwayData().getStations("1").get(1).n);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        TreasureMainActivity main = Robolectric.buildActivity(TreasureMainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
