/*
 * Tests the broker certification form UserPerfectDataActivity and the screens it starts, running
 * under Robolectric against a Backend whose db the tests read. setUp reports external storage as
 * mounted, registers MediaProvider under the MediaStore authority and logs in as a broker. Helpers
 * drive the camera and crop upload flow up to its confirm dialog and result toast. Other helpers
 * pick a city through CitySelectorActivity and pick service areas through
 * UserSelectVillageActivity and KeywordsSelectorActivity, handing each child's result back with
 * receiveResult. Tests then check toasts, form fields, MainData selections and the user record.
 */
package com.quavozo.treasure.certify;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.ui.CitySelectorActivity;
import com.quavozo.treasure.ui.KeywordsSelectorActivity;
import com.quavozo.treasure.ui.PaymentActivity;
import com.quavozo.treasure.ui.TreasureMainActivity;
import com.quavozo.treasure.ui.UserPerfectDataActivity;
import com.quavozo.treasure.ui.UserSelectVillageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

import static com.quavozo.treasure.TestSupport.text;
import static com.quavozo.treasure.TestSupport.toastAfter;
import static com.quavozo.treasure.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Broker certification, deposit, city and service-area selection against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CertifyTest {
    /**
     * Non-empty bytes; the upload test contrasts them with an empty array, which is reported as a
     * failed upload.
     */
    private static final byte[] PHOTO = "photo".getBytes(StandardCharsets.UTF_8);
    private Backend mBackend;

    /** The phone's media provider, which the camera intent asks to scan its file:// output; keeps the file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every call returns the path in arg as a file Uri under EXTRA_STREAM, which keeps the
         * written file in place.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining provider operations are not used by these tests and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Done before login and before any screen is built, so every activity sees mounted storage
        // and a media provider.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        mBackend = TestSupport.backend();
        TestSupport.login("13900000004", "broker456");
    }

    private static UserPerfectDataActivity form() {
        return Robolectric.buildActivity(UserPerfectDataActivity.class).setup().get();
    }

    /** The toast shown by action, skipping the "开始上传图片" notice of an upload. */
    private static Dialog dialogAfter(Runnable action) {
        // The dialog seen before the action is remembered, so the wait only accepts a different,
        // showing dialog; that new dialog is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Takes a photo with the camera (cropped for the broker photo) and uploads it; answers the toast. */
    private static String takePhoto(UserPerfectDataActivity a, int uploadBtn, byte[] photo) throws Exception {
        Dialog way = dialogAfter(() -> a.findViewById(uploadBtn).performClick());
        // OK without scrolling the wheel selects its first entry.
        way.findViewById(R.id.okBtn).performClick(); // the first choice, 拍照上传
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes go to the EXTRA_OUTPUT file before the result is delivered; an empty array
        // leaves an empty file.
        Files.write(new File(out.getPath()).toPath(), photo);
        Dialog confirm = dialogAfter(() -> {
            shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
            // Only some upload buttons follow the camera with a crop step. When one is started it
            // gets a 120 by 150 bitmap in the "data" extra; otherwise this step is skipped.
            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            if (crop != null) {
                assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
                Bitmap cropped = Bitmap.createBitmap(120, 150, Bitmap.Config.ARGB_8888);
                shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
            }
        });
        assertEquals("是否上传本图片", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Returns the toast that follows the upload start notice, i.e. the upload's outcome text.
        return toastAfter(() -> confirm.findViewById(R.id.okBtn).performClick(), "开始上传图片");
    }

    private static void chooseCity(UserPerfectDataActivity a, String name) {
        a.findViewById(R.id.viewCitySelect).performClick();
        // Request code 1 is the city selector's.
        ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, it.requestCode);
        CitySelectorActivity cities = Robolectric.buildActivity(CitySelectorActivity.class, it.intent).setup().get();
        ListView list = cities.findViewById(R.id.list);
        // Clicks every item whose name matches, then requires the selector to have finished and
        // hands its result and intent back to the form.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.quavozo.treasure.extdata.OpenCityData.City) list.getAdapter().getItem(i)).name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertTrue(cities.isFinishing());
        shadowOf(a).receiveResult(it.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    private static void fillIn(UserPerfectDataActivity a) {
        // Text values that pass the form's name, phone and remark checks.
        type(a, R.id.editName, "王小明");
        type(a, R.id.editEmergencyNmae, "王父");
        type(a, R.id.editEmergencyPhone, "13700000009");
        type(a, R.id.editRemarks, "熟悉望京小区");
    }

    private JsonObject user() {
        // Read fresh on each call so assertions see what the form's requests saved.
        return mBackend.userById("20002");
    }

    @Test
    public void certificationUploadsFourPhotosAndPaysTheDeposit() throws Exception {
        UserPerfectDataActivity a = form();
        fillIn(a);
        // OK without scrolling gives the latest year the birthday picker offers and a working time
        // of 2.
        dialogAfter(() -> a.findViewById(R.id.viewBirthday).performClick()).findViewById(R.id.okBtn).performClick();
        assertTrue(text(a, R.id.textBirthday).startsWith("1995-")); // the latest year offered
        dialogAfter(() -> a.findViewById(R.id.viewWorking).performClick()).findViewById(R.id.okBtn).performClick();
        assertEquals("2", text(a, R.id.textWorking));
        a.findViewById(R.id.radioGirl).performClick();

        int[] uploads = {R.id.uploadBrokersPhoto, R.id.uploadBrokersCardidpositive, R.id.uploadBrokersCardidcounter, R.id.uploadBrokersHandcardid};
        String[] missing = {"请上传个人形象照片", "请上传身份证正面照片", "请上传身份证反面照片", "请上传手持身份证照片"};
        // Each submit names the first missing photo; uploading that one moves the next submit on
        // to the following photo. The success toast includes a trailing space.
        for (int i = 0; i < uploads.length; i++) {
            assertEquals(missing[i], toastAfter(() -> a.findViewById(R.id.submit).performClick()));
            assertEquals("图片上传成功 ", takePhoto(a, uploads[i], PHOTO));
        }

        // With all four photos present, submit saves the profile and then starts payment
        // asynchronously, hence the wait for a started activity.
        a.findViewById(R.id.submit).performClick();
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, pay.requestCode);
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(500, pay.intent.getIntExtra("extra_payment_price_num", 0));
        assertEquals("经纪人保证金", pay.intent.getStringExtra("extra_payment_price_info"));
        assertEquals("王小明", user().get("realName").getAsString());
        // Picking radioGirl is saved as sex "0".
        assertEquals("0", user().get("sex").getAsString());

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        payment.findViewById(R.id.sumbit).performClick(); // balance pay
        TestSupport.idleUntil(payment::isFinishing);
        // Handing the payment result to the form makes it start TreasureMainActivity and finish,
        // and the user is recorded with earnestStatus 1 and earnestMoney 500.
        shadowOf(a).receiveResult(pay.intent, shadowOf(payment).getResultCode(), null);
        assertEquals(TreasureMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(1, user().get("earnestStatus").getAsInt());
        assertEquals(500, user().get("earnestMoney").getAsInt());
    }

    @Test
    public void formChecksItsFieldsInOrder() {
        UserPerfectDataActivity a = form();
        // Each row holds a field id as a string (or null to type nothing), the text to type, and
        // the expected toast. Typing accumulates, so every row fixes the previous error and
        // exposes the next check; row order is therefore the form's validation order.
        String[][] steps = {
                {null, null, "请输入姓名"},
                {"" + R.id.editName, "Tom", "请输入正确的姓名"},
                {"" + R.id.editName, "王小明", "请输入出生日期"},
                {"" + R.id.textBirthday, "1990-01-01", "请输入从业时长"},
                {"" + R.id.textWorking, "3", "请输入紧急联系人"},
                {"" + R.id.editEmergencyNmae, "Bob", "请输入正确的紧急联系人姓名"},
                {"" + R.id.editEmergencyNmae, "王父", "请输入紧急联系人电话"},
                {"" + R.id.editEmergencyPhone, "12345", "请输入正确的紧急联系人电话"},
                {"" + R.id.editEmergencyPhone, "13700000009", "请输入备注信息"},
                {"" + R.id.editRemarks, "备注", "请上传个人形象照片"}};
        for (String[] step : steps) {
            if (step[0] != null) {
                // The id was stored as text only so it fits the String table; parseInt turns it
                // back into the view id.
                type(a, Integer.parseInt(step[0]), step[1]);
            }
            assertEquals(step[2], toastAfter(() -> a.findViewById(R.id.submit).performClick()));
        }
    }

    @Test
    public void photoUploadReportsAnEmptyPictureAndTheLimit() throws Exception {
        UserPerfectDataActivity a = form();
        // An empty picture is reported as a failure, and the same button then succeeds with real
        // bytes.
        assertEquals("图片上传失败", takePhoto(a, R.id.uploadBrokersCardidpositive, new byte[0]));
        assertEquals("图片上传成功 ", takePhoto(a, R.id.uploadBrokersCardidpositive, PHOTO));
        // Four deep copies of the first picture record are added under the db lock; after that the
        // same upload is answered with the already-uploaded toast.
        synchronized (mBackend.db) {
            JsonElement first = mBackend.db.getAsJsonArray("userPictures").get(0);
            for (int i = 0; i < 4; i++) {
                mBackend.db.getAsJsonArray("userPictures").add(first.deepCopy());
            }
        }
        assertEquals("此图片已经上传", takePhoto(a, R.id.uploadBrokersCardidpositive, PHOTO));
    }

    @Test
    public void citySelectorListsOpenCitiesAndSetsTheChosenOne() {
        UserPerfectDataActivity a = form();
        chooseCity(a, "上海");
        assertEquals("上海", text(a, R.id.textCity));
        MainData data = (MainData) MainData.getInstance();
        // Choosing a city also stores its name and id in MainData, besides showing it on the form.
        assertEquals("上海", data.getCitySelected());
        assertEquals("3101", data.getCitySelectedId());
    }

    /**
     * Opens the selector of one kind, searches a word that matches nothing (a notice), then keyword,
     * picks the first match and confirms.
     */
    private static List<String> pickArea(UserPerfectDataActivity a, int check, int view, int requestCode, String keyword) {
        ((CheckBox) a.findViewById(check)).setChecked(true);
        // The matching checkbox is ticked first; the following click opens
        // UserSelectVillageActivity with this kind's request code.
        a.findViewById(view).performClick();
        ShadowActivity.IntentForResult sel = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, sel.requestCode);
        UserSelectVillageActivity select = Robolectric.buildActivity(UserSelectVillageActivity.class, sel.intent).setup().get();
        select.findViewById(R.id.viewVillageSelect).performClick();
        ShadowActivity.IntentForResult kw = shadowOf(select).getNextStartedActivityForResult();
        KeywordsSelectorActivity search = Robolectric.buildActivity(KeywordsSelectorActivity.class, kw.intent).setup().get();
        // Resetting clears earlier toasts, so the wait below can only be satisfied by the
        // no-result notice from this search.
        ShadowToast.reset();
        type(search, R.id.keywordsEdit, "无此名称");
        TestSupport.idleUntil(() -> "没有查询到数据~".equals(ShadowToast.getTextOfLatestToast()));
        type(search, R.id.keywordsEdit, keyword);
        ListView list = search.findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        // Names are gathered in list order before item 0 is picked, so callers can check the whole
        // match list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.keywords)).getText().toString());
        }
        shadowOf(list).performItemClick(0);
        shadowOf(select).receiveResult(kw.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The picked keyword becomes the selector's single grid entry; submitting returns it to
        // the form.
        assertEquals(1, ((GridView) select.findViewById(R.id.grid)).getAdapter().getCount());
        select.findViewById(R.id.submit).performClick();
        shadowOf(a).receiveResult(sel.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return names;
    }

    @Test
    public void serviceAreasAreSearchedInTheCityAndReturnToTheForm() {
        UserPerfectDataActivity a = form();
        // Opening the area selector before any city is chosen is rejected with a toast.
        assertEquals("请选择城市", toastAfter(() -> {
            ((CheckBox) a.findViewById(R.id.Checkvillage)).setChecked(true);
            a.findViewById(R.id.viewArea).performClick();
        }));
        chooseCity(a, "北京");
        List<String> villages = pickArea(a, R.id.Checkvillage, R.id.viewArea, UserPerfectDataActivity.REQUEST_CODE_SECHER_VILLAGE, "阳光");
        // The search is limited to the chosen city, so a same-prefix name from another city is
        // absent.
        assertEquals(List.of("阳光花园", "阳光新城"), villages); // not 上海's 阳光丽景
        assertEquals("阳光花园", text(a, R.id.textArea));
        // Shops and office buildings use request codes 10 and 11 and fill their own text fields.
        assertEquals(List.of("阳光商业街"), pickArea(a, R.id.Checkshops, R.id.viewShops, 10, "阳光"));
        assertEquals("阳光商业街", text(a, R.id.textShops));
        assertEquals(List.of("国贸写字楼"), pickArea(a, R.id.CheckOfficeBuilding, R.id.viewOfficeBuilding, 11, "国贸"));
        assertEquals("国贸写字楼", text(a, R.id.textOfficeBuilding));
    }
}
