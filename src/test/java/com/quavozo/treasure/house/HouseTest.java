/*
 * Robolectric tests for the broker's published-house list, the publish and edit screen and the
 * photo viewer. They run against a Backend whose JSON db both the app's requests and these
 * assertions read. Each test logs in the broker in setUp, builds an activity and waits with
 * TestSupport.idleUntil for asynchronous loads to reach the list adapter. It then clicks views and
 * checks either the adapter's rows or the db record the request changed. Every direct read or
 * write of the db is wrapped in synchronized (mBackend.db).
 */
package com.quavozo.treasure.house;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.ui.PublishRentHouseActivity;
import com.quavozo.treasure.ui.UserPublishHouseListActivity;
import com.quavozo.treasure.ui.UserPublishHouseListFragment;
import com.quavozo.treasure.widget.SimpleViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My published houses, publishing and editing a house, and the photo viewer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    /**
     * Set in setUp from TestSupport.backend(); its db JsonObject is what the screens' requests
     * change and what the helpers below read.
     */
    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = TestSupport.backend();
        // Logs in as the broker so every screen built afterwards makes its requests as that user.
        TestSupport.login("13900000002", "broker123");
    }

    /**
     * Scans the houses array by houseId and returns the matching element itself, so a later call
     * sees any change made to that record; returns null when nothing matches.
     */
    private JsonObject house(String houseId) {
        // The scan holds the db's monitor, the same lock every other db access in these tests
        // takes.
        synchronized (mBackend.db) {
            for (JsonElement e : mBackend.db.getAsJsonArray("houses")) {
                if (houseId.equals(e.getAsJsonObject().get("houseId").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static ListView list(FragmentActivity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private static int count(FragmentActivity a) {
        // Returns -1 when there is no adapter yet, so waits such as count(a) == 10 cannot pass
        // before the first load has set one.
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount();
    }

    /**
     * Builds a new row view from the adapter with no convertView; asking for a row runs getView,
     * which is also how the tests trigger the next page.
     */
    private static View row(FragmentActivity a, int i) {
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String title(FragmentActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.title)).getText().toString();
    }

    private static void toast(String expected) {
        TestSupport.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs setup() and waits for the first page, which must hold exactly 10 rows; every test that
     * uses this relies on at least that many online houses being seeded.
     */
    private UserPublishHouseListActivity houseList(ActivityController<UserPublishHouseListActivity> c) {
        UserPublishHouseListActivity a = c.setup().get();
        TestSupport.idleUntil(() -> count(a) == 10);
        return a;
    }

    /**
     * Takes the intent the source activity last started, checks that it targets
     * PublishRentHouseActivity, and builds that activity with the same intent so its extras reach
     * the new screen.
     */
    private static PublishRentHouseActivity next(FragmentActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PublishRentHouseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishRentHouseActivity.class, intent).setup().get();
    }

    private static void fill(PublishRentHouseActivity p, int id, String value) {
        ((EditText) p.findViewById(id)).setText(value);
    }

    @Test
    public void listPagesOnlineAndOfflineHouses() {
        UserPublishHouseListActivity a = houseList(Robolectric.buildActivity(UserPublishHouseListActivity.class));
        assertEquals("金色家园 2室出租", title(a, 0));
        row(a, 9);                                 // the last row asks for page 2
        // Page 2 adds a single row: 10 + 1 = 11 online houses in total.
        TestSupport.idleUntil(() -> count(a) == 11);
        // The offline tab replaces the list contents; its only house is then row 0.
        a.findViewById(R.id.pub_house_offLine).performClick();
        TestSupport.idleUntil(() -> count(a) == 1);
        assertEquals("绿地公寓 3室出租", title(a, 0));
    }

    @Test
    public void takesHouseOfflineAndBackOnline() {
        UserPublishHouseListActivity a = houseList(Robolectric.buildActivity(UserPublishHouseListActivity.class));
        // On an online row, btnOnline takes the house offline.
        row(a, 0).findViewById(R.id.btnOnline).performClick();
        toast("操作成功!");
        // The record now holds state "5", and the offline tab below shows 2 houses: the one just
        // moved and the one that was already offline.
        assertEquals("5", house("H111").get("state").getAsString());
        a.findViewById(R.id.pub_house_offLine).performClick();
        TestSupport.idleUntil(() -> count(a) == 2);
        // On an offline row the same button puts the house back online: the record's state becomes
        // "3" and the offline list shrinks to 1.
        row(a, 0).findViewById(R.id.btnOnline).performClick();
        TestSupport.idleUntil(() -> "3".equals(house("H112").get("state").getAsString()) && count(a) == 1);
    }

    @Test
    public void publishedHouseShowsOnResume() {
        ActivityController<UserPublishHouseListActivity> c = Robolectric.buildActivity(UserPublishHouseListActivity.class);
        UserPublishHouseListActivity a = houseList(c);
        a.findViewById(R.id.btnPublishHouse).performClick();
        // The list is paused as it would be under the publish screen, so the later resume() is
        // what has to reload it.
        c.pause();
        PublishRentHouseActivity p = next(a);
        fill(p, R.id.title, "新房 整租");
        fill(p, R.id.villageName, "阳光花园");
        fill(p, R.id.price, "3100");
        p.findViewById(R.id.submit).performClick();
        // Waiting for the publish screen to finish keeps the list from resuming before the new
        // house is stored.
        TestSupport.idleUntil(p::isFinishing);
        c.resume();
        // The first page still holds 10 rows, with the new house ahead of the one that was first
        // before.
        TestSupport.idleUntil(() -> count(a) == 10 && "新房 整租".equals(title(a, 0)));
    }

    @Test
    public void editsHouse() {
        UserPublishHouseListActivity a = houseList(Robolectric.buildActivity(UserPublishHouseListActivity.class));
        // Edit opens the publish screen prefilled from the row's house, which the title field
        // confirms.
        row(a, 0).findViewById(R.id.btnEdit).performClick();
        PublishRentHouseActivity p = next(a);
        assertEquals("金色家园 2室出租", ((EditText) p.findViewById(R.id.title)).getText().toString());
        fill(p, R.id.price, "4200");
        p.findViewById(R.id.submit).performClick();
        TestSupport.idleUntil(p::isFinishing);
        // Only the price was changed, and record H111 now stores the new value as a string.
        assertEquals("4200", house("H111").get("price").getAsString());
    }

    @Test
    public void photoViewerShowsHousePictures() {
        // Adds two pictures for guid seed-house-111 before the list loads, so the viewer's pager
        // must hold exactly 2 pages.
        synchronized (mBackend.db) {
            for (String id : new String[]{"p1", "p2"}) {
                JsonObject pic = new JsonObject();
                pic.addProperty("id", id);
                pic.addProperty("guid", "seed-house-111");
                pic.addProperty("pictureType", "LIVINGROOM");
                pic.addProperty("data", TestSupport.PNG_BASE64);
                mBackend.db.getAsJsonArray("housePictures").add(pic);
            }
        }
        ActivityController<UserPublishHouseListActivity> c = Robolectric.buildActivity(UserPublishHouseListActivity.class);
        UserPublishHouseListActivity a = houseList(c);
        row(a, 0).findViewById(R.id.picture).performClick();
        // The viewer is a fragment on the back stack; one entry means it is open.
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 1);
        assertEquals(2, pager(a).getAdapter().getCount());
        // recreated (rotation) with the viewer open: the viewer comes back with its pictures
        c.recreate();
        // recreate() makes a new activity instance, so c.get() has to be read again instead of
        // reusing a.
        TestSupport.idleUntil(() -> c.get().getSupportFragmentManager().getBackStackEntryCount() == 1);
        assertEquals(2, pager(c.get()).getAdapter().getCount());
    }

    private static ViewPager pager(FragmentActivity a) {
        // Assumes the viewer fragment was added last into android.R.id.content, making it that
        // container's last child.
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // support-v4 wraps a fragment's view in its own FrameLayout
        View pager = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // Guards the positional lookup, so a changed layout fails here instead of with a
        // ClassCastException.
        assertTrue(pager instanceof SimpleViewPager);
        return (ViewPager) pager;
    }

    @Test
    public void serviceButtonDialsCustomerService() {
        UserPublishHouseListActivity a = houseList(Robolectric.buildActivity(UserPublishHouseListActivity.class));
        // Taken before the fragment is added, since afterwards a lookup on the activity could
        // return either copy of btnService.
        View own = a.findViewById(R.id.btnService);
        // the same list as a fragment, over the activity's own
        UserPublishHouseListFragment f = new UserPublishHouseListFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // Runs the commit at once so that f.getView() is non-null inside the loop.
        a.getSupportFragmentManager().executePendingTransactions();
        // Both buttons must show the confirm dialog and, on OK, start a dial intent for the same
        // service number.
        for (View service : new View[]{own, f.getView().findViewById(R.id.btnService)}) {
            service.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d != null && d.isShowing());
            d.findViewById(R.id.btnOk).performClick();
            // The fragment starts activities through its host, so both dial intents are read from
            // a's shadow.
            Intent dial = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4000000000", dial.getDataString());
        }
    }

    @Test
    public void publishRules() {
        // Built with no extras, so every field starts empty.
        PublishRentHouseActivity p = Robolectric.buildActivity(PublishRentHouseActivity.class).setup().get();
        // An empty form stops at the first check, the title, with a toast and without opening any
        // dialog.
        p.findViewById(R.id.submit).performClick();
        assertEquals("请填写房源标题", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
