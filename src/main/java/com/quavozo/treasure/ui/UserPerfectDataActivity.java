/*
 * Collects a broker's profile (name, birthday, years of work, emergency contact, remarks, sex,
 * service areas and four photos), uploads the photos one by one, then submits the profile and
 * leads into payment. A photo upload runs submit(), which creates a temp file off the UI thread
 * and then offers camera or gallery; onActivityResult crops only the personal photo, and
 * tryAddPicture asks for confirmation before PictureUploadApiCallback uploads it and stores the
 * returned URL in infoData. mPreviewImage and mPictureType, set by the upload buttons, decide
 * whether a crop happens, which server type is sent and which URL field is filled. The submit
 * button runs initData, which validates fields in a fixed order, merges the area lists into mList
 * and starts PerfectDataLoader. On success that loader opens PaymentActivity with request code 0,
 * and onActivityResult then moves to the main screen.
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.UploadUserPictureApi;
import com.quavozo.treasure.api.impl.UserPerfectDataApi;
import com.quavozo.treasure.api.impl.entity.Picture;
import com.quavozo.treasure.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.CheckInfoUtil;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.wheel.SimpleDateDialog;
import com.quavozo.treasure.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.RegexUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/*
 * 完善经纪人数据
 */
public class UserPerfectDataActivity extends BaseActivity {

    /**
     * Request codes for onActivityResult. Payment (0) and city selection (1) use literal codes, so
     * new codes must avoid 0 and 1 as well as the values here. Codes 8 to 11 are also passed to
     * UserSelectVillageActivity.open, so the picker's result comes back under the same code.
     */
    private static final int REQUEST_CODE_CROP = 2;// 裁切
    private static final int REQUEST_CODE_GALLERY = 3;// 相册
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;// 拍照
    public static final int REQUEST_CODE_SECHER_VILLAGE = 8;// 小区
    private static final int REQUEST_CODE_SECHER_VILLA = 9;// 别墅
    private static final int REQUEST_CODE_SECHER_SHOPS = 10;// 商铺
    private static final int REQUEST_CODE_SECHER_OFFICE = 11;// 写字楼
    private SupportBar bar;
    private UserPerfectDataInfoView infoView;
    private UserPerfectDataInfoDate infoData;
    private SimpleDateDialog mDateDialog;
    private SelectWorkTimeDialog mWorkTimeDialog;
    /**
     * Process-wide data holder. It supplies temp files, the background runnable queue, the
     * logged-in user and the temporary intent-object store used for picker results.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Created by submit() before the camera/gallery choice is shown. The camera writes its image
     * here, and the base PictuerDialog OK button uploads this path.
     */
    private File mFileToTakePicture;
    /**
     * Output file of the gallery crop. The crop result is decoded from it when the crop returns no
     * bitmap extra.
     */
    private Uri mUri;
    /**
     * Selected areas per category. Each list is null until its picker returns, and is set back to
     * null when its checkbox is cleared, so initData skips it.
     */
    private ArrayList<SearchAutoCompleteInfo> mVillageList;
    private ArrayList<SearchAutoCompleteInfo> mVillaList;
    private ArrayList<SearchAutoCompleteInfo> mOfficeBuildingList;
    private ArrayList<SearchAutoCompleteInfo> mShopsList;
    /**
     * ImageView that the pending picture belongs to. Identity comparisons against infoView's four
     * preview images decide whether to crop and which URL field the upload fills.
     */
    private ImageView mPreviewImage;
    /**
     * Server-side picture type sent with the upload. It is set together with mPreviewImage by each
     * upload button.
     */
    private String mPictureType;
    /**
     * All selected areas in village, villa, shops, office order. initData builds it just before
     * PerfectDataLoader reads it as the service area.
     */
    private ArrayList<SearchAutoCompleteInfo> mList;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // The layout must be set before infoView is created, because that class's field
        // initializers look up views in this content and would get null otherwise.
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_perfect_data);
        bar = new SupportBar(getContext());
        bar.getTitle().setText("网络经纪人");

        // Building infoView wires every listener on the form. infoData starts with sex 1 and a
        // fresh random guid, which ties the uploaded photos to this profile.
        infoView = new UserPerfectDataInfoView();
        infoData = new UserPerfectDataInfoDate();
    }

    /**
     * Copies the form texts into infoData and checks them. Only the first failing check shows a
     * toast and nothing is sent; when all pass, the area lists are merged and a new
     * PerfectDataLoader starts. The four photo URLs are never read from the form, only set by
     * successful uploads.
     */
    private void initData() {
        infoData.realName = infoView.mEditName.getText().toString();
        infoData.birthday = infoView.mTextBirthday.getText().toString();
        infoData.workTime = infoView.mTextWorking.getText().toString();
        infoData.emergencyContact = infoView.mEditEmergencyNmae.getText().toString();
        infoData.emergencyContactTel = infoView.mEditEmergencyPhone.getText().toString();
        infoData.introduction = infoView.mEditRemarks.getText().toString();

        // Check order fixes which message appears. With both name and birthday empty, only the
        // name prompt shows. A name that fails CheckInfoUtil.isRealName stops before the birthday
        // is checked.
        if (EmptyUtil.isEmpty(infoData.realName)) {
            ToastUtil.showShort("请输入姓名");
        } else if (!CheckInfoUtil.isRealName(infoData.realName)) {
            ToastUtil.showShort("请输入正确的姓名");
        } else if (EmptyUtil.isEmpty(infoData.birthday)) {
            ToastUtil.showShort("请输入出生日期");
        } else if (EmptyUtil.isEmpty(infoData.workTime)) {
            ToastUtil.showShort("请输入从业时长");
        } else if (EmptyUtil.isEmpty(infoData.emergencyContact)) {
            ToastUtil.showShort("请输入紧急联系人");
        } else if (!CheckInfoUtil.isRealName(infoData.emergencyContact)) {
            ToastUtil.showShort("请输入正确的紧急联系人姓名");
        } else if (EmptyUtil.isEmpty(infoData.emergencyContactTel)) {
            ToastUtil.showShort("请输入紧急联系人电话");
        } else if (!RegexUtil.isChineseMobilePhoneNumber(infoData.emergencyContactTel)) {
            ToastUtil.showShort("请输入正确的紧急联系人电话");
        } else if (EmptyUtil.isEmpty(infoData.introduction)) {
            ToastUtil.showShort("请输入备注信息");
        } else if (EmptyUtil.isEmpty(infoData.mBrokersPhotoUrl)) {
            ToastUtil.showShort("请上传个人形象照片");
        } else if (EmptyUtil.isEmpty(infoData.mBrokersCardidpositiveUrl)) {
            ToastUtil.showShort("请上传身份证正面照片");
        } else if (EmptyUtil.isEmpty(infoData.mBrokersCardidcounterUrl)) {
            ToastUtil.showShort("请上传身份证反面照片");
        } else if (EmptyUtil.isEmpty(infoData.mBrokersHandcardidUrl)) {
            ToastUtil.showShort("请上传手持身份证照片");
        } else {
            // mList is rebuilt on each submit, so repeated taps never add areas twice. Null or
            // empty category lists are skipped. For example, two villages plus one shop give a
            // three-item list, villages first.
            mList = new ArrayList<SearchAutoCompleteInfo>();
            if (!EmptyUtil.isEmpty(mVillageList)) {
                mList.addAll(mVillageList);
            }
            if (!EmptyUtil.isEmpty(mVillaList)) {
                mList.addAll(mVillaList);
            }
            if (!EmptyUtil.isEmpty(mShopsList)) {
                mList.addAll(mShopsList);
            }
            if (!EmptyUtil.isEmpty(mOfficeBuildingList)) {
                mList.addAll(mOfficeBuildingList);
            }

            // A fresh loader per submit, because a loader whose last run ended with no exception
            // returns at once from execute on any later call.
            PerfectDataLoader perfectDataLoader = new PerfectDataLoader(UserPerfectDataActivity.this);
            perfectDataLoader.execute();
        }
    }

    /**
     * 提交图片
     */
    private void submit() {
        // Runs on the background handler because creating the temp file touches external storage.
        // The chooser dialog is posted back to the UI handler, since dialogs must be shown on the
        // main thread. If no file is obtained, nothing is shown and the exception is only printed.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mFileToTakePicture = mData.getPublicTmpDirData().
                            createPublicTmpFile("sd卡未正确安装，不能使用上传图片功能", ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFileToTakePicture != null) {
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadImageDialog dialog = new UploadImageDialog("选择上传方式");
                            dialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 选择拍照
     */
    private void selectPhotograph() {
        // The camera writes the full image to mFileToTakePicture through EXTRA_OUTPUT. The result
        // intent is then not needed, and the TAKE_PICTURE branch reads that file.
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result. The personal photo goes through a crop first; the ID-card pictures are
        // resolved to a file path and offered for upload as they are.
        if (REQUEST_CODE_GALLERY == requestCode) {// 相册
            if (Activity.RESULT_OK == resultCode) {
                if (mPreviewImage.equals(infoView.mBrokersPhoto)) {
                    Uri image = data.getData();
                    Logx.d("image uri:" + image.toString());
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(image, "image/*");
                    intent.putExtra("crop", "true");
                    // Aspect 12:15 is 4:5, and the 120x150 output keeps the same ratio (120/150 =
                    // 0.8 = 12/15), so the crop box and the output size agree.
                    intent.putExtra("aspectX", 12);
                    intent.putExtra("aspectY", 15);
                    intent.putExtra("outputX", 120);
                    intent.putExtra("outputY", 150);
                    // The crop output file is named by the current time in milliseconds in the
                    // external storage root. It is deleted and recreated so the crop writes to an
                    // empty file. mUri keeps its location for the CROP branch.
                    File outputImage = new File(Environment.getExternalStorageDirectory(),
                            System.currentTimeMillis() + ".jpg");
                    try {
                        if (outputImage.exists())
                            outputImage.delete();
                        outputImage.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mUri = Uri.fromFile(outputImage);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                } else {
                    Uri selectedImage = data.getData();
                    // Asks the media provider for the DATA column of the picked item to get a file
                    // path, because the upload takes a path rather than a content URI. Only the
                    // first row is read.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumn[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    Logx.d("image uri:" + picturePath);
                    tryAddPicture(picturePath);
                }
            }
        } else if (REQUEST_CODE_CROP == requestCode) {// 裁切图片
            if (Activity.RESULT_OK == resultCode) {
                // The crop may hand back the bitmap in the "data" extra; the camera path asks for
                // this with return-data. Otherwise the bitmap is decoded from mUri, and the stream
                // is closed either way.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (null == bitmap) {
                    InputStream is = null;
                    try {
                        is = getContentResolver().openInputStream(mUri);
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        IoUtil.close(is);
                    }
                }
                if (bitmap != null) {
                    // A cropped bitmap is not a file, so this overload first compresses it into a
                    // temp file and then asks for confirmation.
                    startAddPicture(bitmap);
                } else {
                    ToastUtil.showShort("裁切失败");
                }
            }

        } else if (REQUEST_CODE_TAKE_PICTURE == requestCode) {// 相机拍照
            if (Activity.RESULT_OK == resultCode) {
                // Same crop settings as the gallery branch, but with return-data, so the cropped
                // bitmap comes back in the result extra instead of a file. Pictures other than the
                // personal photo upload the camera file directly.
                if (mPreviewImage.equals(infoView.mBrokersPhoto)) {
                    Uri image = Uri.fromFile(mFileToTakePicture);
                    Logx.d("image uri:" + image.toString());
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(image, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 12);
                    intent.putExtra("aspectY", 15);
                    intent.putExtra("outputX", 120);
                    intent.putExtra("outputY", 150);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                } else {
                    tryAddPicture(mFileToTakePicture.getPath());
                }
            }
        } else if (0 == requestCode) {// 支付后返回
            // Code 0 comes from PaymentActivity, opened by PerfectDataLoader. A successful payment
            // opens the main screen and finishes this form, so back does not return here.
            if (Activity.RESULT_OK == resultCode) {
                Intent intent = new Intent(UserPerfectDataActivity.this, TreasureMainActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (REQUEST_CODE_SECHER_VILLAGE == requestCode) {// 小区
            if (Activity.RESULT_OK == resultCode) {
                // The picker result replaces the previous village selection as a whole. The names
                // are joined with commas for display. The same pattern repeats below for villa,
                // shops and office, each writing to its own list and text view.
                mVillageList = new ArrayList<SearchAutoCompleteInfo>();
                mVillageList = mData.getTmpMemoryData().removeIntentObject(data,
                        "plot_info");
                String villageName = getVillageName(data, mVillageList);
                infoView.mTextArea.setText(villageName);
            }
        } else if (REQUEST_CODE_SECHER_VILLA == requestCode) {// 别墅
            if (Activity.RESULT_OK == resultCode) {
                mVillaList = new ArrayList<SearchAutoCompleteInfo>();
                mVillaList = mData.getTmpMemoryData().removeIntentObject(data,
                        "plot_info");
                String villageName = getVillageName(data, mVillaList);
                infoView.mTextVilla.setText(villageName);
            }
        } else if (REQUEST_CODE_SECHER_SHOPS == requestCode) {// 商铺
            if (Activity.RESULT_OK == resultCode) {
                mShopsList = new ArrayList<SearchAutoCompleteInfo>();
                mShopsList = mData.getTmpMemoryData().removeIntentObject(data,
                        "plot_info");
                String villageName = getshopName(data, mShopsList);
                infoView.mTextshops.setText(villageName);
            }
        } else if (REQUEST_CODE_SECHER_OFFICE == requestCode) {// 写字楼
            if (Activity.RESULT_OK == resultCode) {
                mOfficeBuildingList = new ArrayList<SearchAutoCompleteInfo>();
                mOfficeBuildingList = mData.getTmpMemoryData().removeIntentObject(data,
                        "plot_info");
                String villageName = getofficeName(data, mOfficeBuildingList);
                infoView.mTextOfficeBuilding.setText(villageName);
            }
        } else if (1 == requestCode && resultCode == RESULT_OK) {
            // City chosen in CitySelectorActivity (code 1). Both branches show the returned name.
            // The city text is what the area pickers receive when opened.
            String cityName = data.getStringExtra("city_name");
            if (EmptyUtil.isEmpty(infoView.mCity.getText()) || infoView.mCity.getText().equals(cityName)) {
                infoView.mCity.setText(cityName);
            } else {
                infoView.mCity.setText(cityName);
            }
        }
    }

    /**
     * Joins villageName of each entry with commas: [A, B, C] gives "A,B,C", and an empty list
     * gives "". While the text built so far is empty, the next name replaces it instead of being
     * appended, so an empty first name leaves no leading comma. The villa list also goes through
     * this method.
     */
    private String getVillageName(Intent data, ArrayList<SearchAutoCompleteInfo> list) {
        String villageName = "";
        for (SearchAutoCompleteInfo l : list) {
            if (EmptyUtil.isEmpty(villageName)) {
                villageName = l.villageName;
            } else {
                villageName = villageName + "," + l.villageName;
            }
        }
        return villageName;
    }

    /**
     * Same joining as getVillageName but over shopName. For example [X, Y] gives "X,Y".
     */
    private String getshopName(Intent data, ArrayList<SearchAutoCompleteInfo> list) {
        String villageName = "";
        for (SearchAutoCompleteInfo l : list) {
            if (EmptyUtil.isEmpty(villageName)) {
                villageName = l.shopName;
            } else {
                villageName = villageName + "," + l.shopName;
            }
        }
        return villageName;
    }

    /**
     * Same joining as getVillageName but over officeBuidingName.
     */
    private String getofficeName(Intent data, ArrayList<SearchAutoCompleteInfo> list) {
        String villageName = "";
        for (SearchAutoCompleteInfo l : list) {
            if (EmptyUtil.isEmpty(villageName)) {
                villageName = l.officeBuidingName;
            } else {
                villageName = villageName + "," + l.officeBuidingName;
            }
        }
        return villageName;
    }

    /**
     * Compresses the cropped bitmap to JPEG at quality 100 in a new temp file on the background
     * queue. The confirmation dialog is then posted to the UI handler with that file's path. The
     * toast is shown first, on the calling UI thread.
     */
    private void startAddPicture(final Bitmap bitmap) {
        Logx.d("开始上传图片 size width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        mData.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                File tmpFile = null;
                FileOutputStream os = null;
                try {
                    try {
                        // 压缩
                        tmpFile = mData.getPublicTmpDirData().
                                createPublicTmpFile("没有找到sd卡，不能上传图片.", ".jpg");
                        // createPublicTmpFile can return null. Then nothing is written, tmpFile
                        // stays null and the else branch below only logs.
                        if (null != tmpFile) {
                            os = new FileOutputStream(tmpFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            // Forces the bytes to disk before the path is handed to the
                            // confirmation dialog and the upload reads the file.
                            os.getFD().sync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tmpFile = null;
                    }
                } finally {
                    // The stream is closed whether or not compression throws. A failure is only
                    // logged, no dialog is shown and the unfinished file is not offered.
                    IoUtil.close(os);
                }
                // The file goes on only if it was created and still exists; otherwise only a log
                // line is written.
                if (null != tmpFile && tmpFile.exists()) {
                    final File tmpFiles = tmpFile;
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            tryAddPicture(tmpFiles.getPath());
                        }
                    });
                } else {
                    Logx.d("unkown tmp file " + tmpFile);
                }
            }
        });
    }

    /**
     * Uploads never start directly. The user confirms in PictureDialogUri, whose OK button calls
     * startAddPicture(String) with this path.
     */
    private void tryAddPicture(String file) {
        PictureDialogUri pictureDialog = new PictureDialogUri("图片上传", "是否上传本图片", file);
        pictureDialog.show();
    }

    /**
     * Packs the upload into an UploadPic so the callback keeps its own copy of the guid, type,
     * path and target view. Later changes to mPreviewImage or mPictureType cannot redirect an
     * upload already under way.
     */
    private void startAddPicture(String imageFile) {
        Logx.d("开始上传图片 file uri:" + imageFile);
        Toast.makeText(getApplicationContext(), "开始上传图片", Toast.LENGTH_SHORT).show();
        UploadPic uploadPic = new UploadPic();
        uploadPic.guid = infoData.mGuid;
        uploadPic.picType = mPictureType;
        uploadPic.picPath = imageFile;
        uploadPic.icon = mPreviewImage;
        PictureUploadApiCallback pictureUploadApiCallback = new PictureUploadApiCallback(UserPerfectDataActivity.this,
                uploadPic);
        // execute is what starts the upload: it marks the callback as loading and opens the
        // progress dialog.
        pictureUploadApiCallback.execute();
    }

    /**
     * Per-upload snapshot. icon is the preview ImageView whose identity later selects which
     * infoData URL field is filled.
     */
    private class UploadPic {
        public String guid;
        public String picType;
        public String picPath;
        public ImageView icon;
    }

    /**
     * Drives one picture upload with a modal progress dialog that has cancel and retry buttons.
     * The activity is held weakly, so a pending upload does not keep a closed screen alive.
     * mIsLoading and mIsLoadSuccess, guarded by synchronized(this), form a small state machine:
     * execute sets loading, and notifyLoadEnd clears it and records the outcome.
     */
    private static class PictureUploadApiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
        private FreeDialog mDialog;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakObject<UserPerfectDataActivity> mActivity;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private UploadPic mPic;

        public PictureUploadApiCallback(final UserPerfectDataActivity activity,UploadPic pic) {
            mActivity = WeakObject.create(activity);
            mPic = pic;
            setFlagShow(7);
        }

        private UserPerfectDataActivity getActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Only one run may be active. A second call while loading throws IllegalAccessError, and a
         * call after a successful end returns without doing anything. startAddPicture calls it
         * once on each new instance.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    // 不算开始，也不算结束
                    return;
                }

                mIsLoading = true;
            }

            load();
        }

        /**
         * Must only be called while loading, otherwise IllegalStateException; calling it twice for
         * one run throws. The dialog and view references are cleared under the lock so isAvailable
         * turns false at once. The dismissal happens outside the lock.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("上传结束或者尚未开始");
                }

                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The upload starts from the dialog's onCreate, after its views exist, so show() is what
         * triggers the first request. The dialog cannot be dismissed by back or outside taps. The
         * cancel button calls Dialog.cancel(), which still fires the cancel listener and ends the
         * run as a failure.
         */
        private void load() {
            mDialog = new FreeDialog(mActivity.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ((TextView) findViewByID(R.id.title)).setText("上传照片");

                    TextView dialogText = findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpload();
                        }
                    });

                    startUpload();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Runs both the first attempt and each retry on the same callback instance. The retry
         * button is hidden until a network error shows it again. The same guid, type and path are
         * sent each time.
         */
        private void startUpload() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UploadUserPictureApi api = new UploadUserPictureApi(this);
            api.setGuid(mPic.guid);
            api.setMaxnum(5);
            api.setPictureType(mPic.picType);
            api.setFilePath(mPic.picPath);
            api.execute(this);
        }

        /**
         * Reports false once the activity is gone or not available, or once notifyLoadEnd has
         * cleared mDialog.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivity.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<Picture> result, Exception e, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在上传...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception e,
                HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // The percent is shown only above 0, so at 0 the plain "正在上传..." text stays. For
                // example, 37 gives "正在上传...37%".
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在上传..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> result, Exception e, HttpApiResponse.HARespFrom from) {
            // A network error keeps the dialog open with retry visible and does not call
            // notifyLoadEnd, so the run stays loading until retry or cancel. Any other outcome
            // shows a toast and ends the run. A missing activity leaves the run open.
            boolean success = true;
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                final UserPerfectDataActivity activity = getActivity();
                if (activity != null) {
                    if (null != e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        // e is not null here, so the expression passes false. In the branches
                        // below e is null, so the same expression passes true, even with a failure
                        // toast.
                        notifyLoadEnd(null == e ? success : !success);
                        return;
                    }
                    if (null == result) {
                        Toast.makeText(activity, "图片上传失败, 数据异常", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(null == e ? success : !success);
                        return;
                    }
                    // Only HTTP 200 is read further. The entity's isError and isExceedMaxnum flags
                    // are checked before it counts as an upload.
                    if (result.getStatusCode() == 200) {
                        final Picture picture = result.getEntity();
                        Logx.d(new Logx.DelayMessage() {
                            @Override
                            public String getDelayMessage() {
                                return "" + String.valueOf(picture);
                            }
                        });
                        if (picture.isError) {
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(null == e ? success : !success);
                            return;
                        }
                        if (picture.isExceedMaxnum) {
                            Toast.makeText(activity, "此图片已经上传", Toast.LENGTH_LONG).show();
                            notifyLoadEnd(null == e ? success : !success);
                            return;
                        }
                        Toast.makeText(activity, "图片上传成功 ", Toast.LENGTH_LONG).show();
                        // Shows the uploaded image from its URL in the target view. Then the view
                        // is matched by identity against the four previews to pick the URL field,
                        // which initData later requires to be non-empty.
                        ImageLoader.display(picture.url, mPic.icon, BitmapUtil.ScaleType.INSIDE);
                        if (mPic.icon.equals(activity.infoView.mBrokersPhoto)) {
                            activity.infoData.mBrokersPhotoUrl = picture.url;
                        } else if (mPic.icon.equals(activity.infoView.mBrokersHandcardid)) {
                            activity.infoData.mBrokersHandcardidUrl = picture.url;
                        } else if (mPic.icon.equals(activity.infoView.mBrokersCardidpositive)) {
                            activity.infoData.mBrokersCardidpositiveUrl = picture.url;
                        } else if (mPic.icon.equals(activity.infoView.mBrokersCardidcounter)) {
                            activity.infoData.mBrokersCardidcounterUrl = picture.url;
                        }
                        notifyLoadEnd(null == e ? success : !success);
                    } else {
                        Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG).show();
                        notifyLoadEnd(null == e ? success : !success);
                    }
                    // Reached only on the 200 and non-200 paths; the early returns above skip this
                    // call to the base class.
                    super.onShowEnd(result, e, from);
                }
            }
        }
    }

    /**
     * Submits the collected profile over the socket API with the same dialog, retry and state
     * handling as the upload callback. On success it opens PaymentActivity for the returned order.
     * The activity is held through a WeakReference, so the form can be closed while a request
     * runs.
     */
    private static class PerfectDataLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<UserPerfectDataActivity> mActivityRef;
        private FreeDialog mDialog;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private User user;

        public PerfectDataLoader(UserPerfectDataActivity activity) {
            setFlagShow(7);

            mActivityRef = new WeakReference<UserPerfectDataActivity>(activity);
        }

        private SupportActivity getActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as the upload callback: re-entry while loading throws, and a call after a
         * successful end returns without doing anything.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    // 不算开始，也不算结束
                    return;
                }

                mIsLoading = true;
            }

            load();
        }

        /**
         * Same contract as the upload's notifyLoadEnd: it must be loading, the references are
         * cleared under the lock and the dialog is dismissed afterwards.
         */
        private void notifyLoadEnd(boolean isLoadSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = isLoadSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * As with the upload, the request starts inside the dialog's onCreate. The cancel button
         * reaches notifyLoadEnd(false) through the cancel listener.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("正在执行操作");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * Reads every value from the activity's infoData and mList at send time, so a retry sends
         * the current state. If the activity is gone, nothing is sent and the dialog stays up. sex
         * is sent as text, "1" or "0".
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserPerfectDataActivity activity = mActivityRef.get();
            if (activity != null) {
                user = activity.mData.getUserData().getLoginUser(false);
                UserPerfectDataInfoDate infoData = activity.infoData;
                UserPerfectDataApi api = new UserPerfectDataApi(this);
                api.setUserId(user.userId);
                api.setBirthday(infoData.birthday);
                api.setMobile(infoData.mobile);
                api.setEmergencyContact(infoData.emergencyContact);
                api.setEmergencyContactTel(infoData.emergencyContactTel);
                api.setGuid(infoData.mGuid);
                api.setSex("" + infoData.sex);
                api.setServiceArea(activity.mList);
                api.setWorkTime(infoData.workTime);
                api.setRealName(infoData.realName);
                api.setIntroduction(infoData.introduction);
                api.execute(this);
            }
        }

        /**
         * False once the activity is gone or not available, or once the run has ended and mDialog
         * is null.
         */
        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception e,
                SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // As in the upload, only a percent above 0 changes the text.
                int percent = progressInfo.getProgressPercentInt();
                if (percent > 0) {
                    textView.setText("正在执行操作..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open for retry without ending the run. Any other
            // outcome ends it.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                final SupportActivity activity = getActivity();
                if (activity != null) {
                    // Success needs a non-null result with isOk. The order number from the
                    // response and the fixed amount 500 go to PaymentActivity, and its result
                    // returns under request code 0 to this activity's onActivityResult.
                    if (null != result && result.isOk()) {
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        intent.putExtra("extra_orderNo", result.getEntity().result.orderNo);
                        intent.putExtra("extra_payment_price_num", 500);
                        intent.putExtra("extra_payment_price_info", "经纪人保证金");
                        activity.startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(activity, "信息提交失败 请检查您填入的信息！", Toast.LENGTH_SHORT).show();
                    }
                    // The run is recorded as successful whenever no exception came back, even when
                    // the result was not OK and the failure toast was shown.
                    notifyLoadEnd(null == e);
                }
            }
        }
    }

    /**
     * Holds the form's views and wires their listeners. Its field initializers call the activity's
     * lookup methods, so it can only be built after setContentView. As an inner class it writes
     * the activity's lists, mPreviewImage, mPictureType and infoData directly.
     */
    public class UserPerfectDataInfoView {
        private EditText mEditName = findViewByID(R.id.editName);
        private View mSubmit = findViewByID(R.id.submit);
        private EditText mEditRemarks = findViewByID(R.id.editRemarks);
        private EditText mEditEmergencyNmae = findViewByID(R.id.editEmergencyNmae);
        private EditText mEditEmergencyPhone = findViewByID(R.id.editEmergencyPhone);
        private View mCitySelect = findViewByID(R.id.viewCitySelect);
        private TextView mCity = findViewByID(R.id.textCity);

        private View mViewArea = findViewByID(R.id.viewArea);
        private View mViewBirthday = findViewByID(R.id.viewBirthday);
        private View mViewWorking = findViewByID(R.id.viewWorking);
        private View mViewOfficeBuilding = findViewById(R.id.viewOfficeBuilding);
        private View mViewshops = findViewById(R.id.viewShops);
        private View mViewVilla = findViewById(R.id.viewVilla);

        private TextView mTextArea = findViewByID(R.id.textArea);
        private TextView mTextOfficeBuilding = findViewByID(R.id.textOfficeBuilding);
        private TextView mTextshops = findViewByID(R.id.textShops);
        private TextView mTextVilla = findViewByID(R.id.textVilla);
        private TextView mTextBirthday = findViewByID(R.id.textBirthday);
        private TextView mTextWorking = findViewByID(R.id.textWorking);
        private ImageView mUploadBrokersPhoto = findViewByID(R.id.uploadBrokersPhoto);
        private ImageView mUploadBrokersCardidcounter = findViewByID(R.id.uploadBrokersCardidcounter);
        private ImageView mUploadBrokersCardidpositive = findViewByID(R.id.uploadBrokersCardidpositive);
        private ImageView mUploadBrokersHandcardid = findViewByID(R.id.uploadBrokersHandcardid);
        private ImageView mBrokersHandcardid = findViewByID(R.id.brokersHandcardid);
        private ImageView mBrokersCardidpositive = findViewByID(R.id.brokersCardidpositive);
        private ImageView mBrokersCardidcounter = findViewByID(R.id.brokersCardidcounter);
        private ImageView mBrokersPhoto = findViewByID(R.id.brokersPhoto);


        private RadioGroup mRadioSex = findViewByID(R.id.radioSex);
        private RadioButton mRadioBoy = findViewByID(R.id.radioBoy);
        private RadioButton mRadioGirl = findViewByID(R.id.radioGirl);

        private CheckBox mCheckVillage = findViewByID(R.id.Checkvillage);
        private CheckBox mCheckVilla = findViewByID(R.id.Checkvilla);
        private CheckBox mCheckOfficeBuilding = findViewByID(R.id.CheckOfficeBuilding);
        private CheckBox mCheckshops = findViewByID(R.id.Checkshops);

        /**
         * Checking a category only shows its picker row; its list stays null until the picker
         * returns. Unchecking hides the row and clears both the list and the shown names, so the
         * category drops out of mList on the next submit.
         */
        public UserPerfectDataInfoView() {
            mCheckVillage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mViewArea.setVisibility(View.VISIBLE);
                    } else {
                        mViewArea.setVisibility(View.GONE);
                        mVillageList = null;
                        mTextArea.setText("");
                    }
                }
            });
            mCheckVilla.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mViewVilla.setVisibility(View.VISIBLE);
                    } else {
                        mViewVilla.setVisibility(View.GONE);
                        mVillaList = null;
                        mTextVilla.setText("");
                    }
                }
            });
            mCheckOfficeBuilding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mViewOfficeBuilding.setVisibility(View.VISIBLE);
                    } else {
                        mViewOfficeBuilding.setVisibility(View.GONE);
                        mOfficeBuildingList = null;
                        mTextOfficeBuilding.setText("");
                    }
                }
            });
            mCheckshops.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mViewshops.setVisibility(View.VISIBLE);
                    } else {
                        mViewshops.setVisibility(View.GONE);
                        mShopsList = null;
                        mTextshops.setText("");
                    }
                }
            });
            mViewArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the area picker with the current city text and the existing selection
                    // for this category. The result comes back under the request code given here.
                    UserSelectVillageActivity.open(getContext(), mCity.getText().toString(), mVillageList, REQUEST_CODE_SECHER_VILLAGE, 1);
                }
            });
            mViewVilla.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserSelectVillageActivity.open(getContext(), mCity.getText().toString(), mVillaList, REQUEST_CODE_SECHER_VILLA, 3);
                }
            });
            mViewshops.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserSelectVillageActivity.open(getContext(), mCity.getText().toString(), mShopsList, REQUEST_CODE_SECHER_SHOPS, 4);
                }
            });
            mViewOfficeBuilding.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserSelectVillageActivity.open(getContext(), mCity.getText().toString(), mOfficeBuildingList, REQUEST_CODE_SECHER_OFFICE, 5);
                }
            });
            mViewBirthday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new date dialog on each tap, seeded with the current birthday text and
                    // given 1975 and 1995 as its bounds. The listener only writes the date when
                    // daysBetween is negative; zero or positive values leave the text unchanged.
                    mDateDialog = new SimpleDateDialog(getContext(), mTextBirthday.getText().toString(), "选择出生日期", 1975, 1995);
                    mDateDialog.show();
                    mDateDialog.setListener(new SimpleDateDialog.OnSelectDateStrListener() {

                        @Override
                        public void OnDateStr(int daysBetween, String date) {
                            if (daysBetween < 0) {
                                mTextBirthday.setText(date);
                            }
                        }
                    });
                }
            });
            mCitySelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The city selector returns under request code 1, handled at the end of
                    // onActivityResult.
                    Intent it = new Intent(UserPerfectDataActivity.this, CitySelectorActivity.class);
                    startActivityForResult(it, 1);
                }
            });
            mViewWorking.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new wheel dialog on each tap; its OK writes the chosen number of years
                    // straight into mTextWorking.
                    mWorkTimeDialog = new SelectWorkTimeDialog(mTextWorking);
                    mWorkTimeDialog.show();
                }
            });
            mUploadBrokersPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // submit() only posts background work, and the chooser dialog is posted back
                    // to this UI thread afterwards. So the target view and type set on the next
                    // lines are in place before the user can pick a picture. The other three
                    // upload buttons follow the same pattern.
                    submit();
                    mPreviewImage = mBrokersPhoto;
                    mPictureType = "BROKERPHOTO";
                }
            });
            mBrokersPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            mUploadBrokersCardidcounter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    submit();
                    mPreviewImage = mBrokersCardidcounter;
                    mPictureType = "BROKERCARDIDCOUNTER";
                }
            });
            mBrokersCardidcounter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            mUploadBrokersCardidpositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    submit();
                    mPreviewImage = mBrokersCardidpositive;
                    mPictureType = "BROKERCARDIDPOSITIVE";
                }
            });
            mBrokersCardidpositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            mUploadBrokersHandcardid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    submit();
                    mPreviewImage = mBrokersHandcardid;
                    mPictureType = "BROKERHANDCARDID";
                }
            });
            mBrokersHandcardid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            mSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Validation runs only when a logged-in user is returned. PerfectDataLoader
                    // later reads that user's userId.
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null) {
                        initData();
                    }
                }
            });
            mRadioSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the radio buttons to sex codes: boy is 1 and girl is 0. Any other id
                    // leaves the value as it was, which starts at 1.
                    switch (checkedId) {
                        case R.id.radioBoy:
                            infoData.sex = 1;
                            break;
                        case R.id.radioGirl:
                            infoData.sex = 0;
                            break;
                    }
                }
            });
        }
    }

    /**
     * Plain value holder for the submission. The text fields are filled by initData and the photo
     * URLs by successful uploads. mGuid is random for each activity instance and is sent with
     * every picture upload and with the profile.
     */
    public class UserPerfectDataInfoDate {
        private String birthday;
        private String emergencyContact;
        private String emergencyContactTel;
        private String mobile;
        private String introduction;// 备注信息
        private int sex = 1;
        private String mGuid = UUIDUtil.randomUUID();
        private String mBrokersHandcardidUrl;
        private String mBrokersCardidpositiveUrl;
        private String mBrokersCardidcounterUrl;
        private String mBrokersPhotoUrl;
        private String workTime;// 从业时长
        private String realName;// 真实姓名
    }


    /**
     * Wheel picker for years of work. The choices are the strings "0" to "20", 21 entries, and the
     * chosen string is written into the given TextView.
     */
    public class SelectWorkTimeDialog {

        TextView textView;
        SimpleWheelViewDialog dialog;

        public SelectWorkTimeDialog(TextView textView) {
            // The loop bound is inclusive, so 20 is the last choice.
            List<String> list = new ArrayList<String>();
            for (int i = 0; i <= 20; i++) {
                list.add("" + i);
            }
            this.textView = textView;
            dialog = new SimpleWheelViewDialog(getContext(), list, 2);
        }

        /**
         * The title and listener are applied after show(). Cancel leaves the text view unchanged.
         */
        public void show() {
            dialog.show();
            dialog.setWheelViewTitle("从业时间");
            dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
                @Override
                public void onWheelViewOk(int currentItem, String content) {
                    textView.setText(content);
                }

                @Override
                public void onWheelViewCancel() {

                }
            });
        }
    }

    /**
     * Yes/no confirmation dialog for uploading a picture. The base OK button uploads the camera
     * temp file. PictureDialogUri replaces that listener to upload an explicit path instead.
     */
    private class PictuerDialog {
        protected FreeDialog mDialog;
        protected View mOkBtn;
        protected View mCancelBtn;
        private TextView mTitle;
        private TextView mMessage;
        private String mTitleStr;
        private String mMessageStr;

        public PictuerDialog(String titlestr, String messagestr) {
            mTitleStr = titlestr;
            mMessageStr = messagestr;
        }

        /**
         * A new FreeDialog on each show. Views are bound in onCreate through initView, because the
         * layout exists only from then on. A tap outside closes it without uploading.
         */
        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        /**
         * Subclasses override this and call super first, so the base bindings exist before they
         * replace a listener.
         */
        protected void initView() {
            mTitle = mDialog.findViewByID(R.id.dialogTitle);
            mMessage = mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);

            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing the dialog after starting the upload lets the upload's own progress
                    // dialog take over.
                    startAddPicture(mFileToTakePicture.getPath());
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

        }
    }

    /**
     * Confirmation bound to a specific file: the gallery path, the camera file or the compressed
     * crop.
     */
    private class PictureDialogUri extends PictuerDialog {
        private final String filePath;

        public PictureDialogUri(String titlestr, String messagestr, String filePath) {
            super(titlestr, messagestr);
            this.filePath = filePath;

        }

        @Override
        protected void initView() {
            super.initView();
            // Setting a new click listener replaces the one super.initView installed, so only this
            // path is uploaded.
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startAddPicture(filePath);
                    mDialog.dismiss();

                }
            });
        }
    }

    /**
     * Lets the user choose camera or gallery for the picture that mPreviewImage will show.
     */
    public class UploadImageDialog {
        /**
         * Captured when the dialog object is built, which submit() does on the UI thread.
         */
        private final Context mContext = getContext();
        String mTitle;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        String[] mDataArray = {"拍照上传", "相册选择"};
        /**
         * Choices are matched by their displayed text, not by index, so the strings here must
         * match mDataArray exactly.
         */
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentItem, String content) {
                if ("拍照上传".equals(content)) {
                    selectPhotograph();
                }
                if ("相册选择".equals(content)) {
                    selectAlbum();
                }
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

        public UploadImageDialog(String text) {
            mTitle = text;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext,
                    mDataArray, 0, DimenUtil.dp2px(150.0F));
        }

        /**
         * The listener and title are applied after show(); cancel does nothing, so no picture is
         * requested.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
        }

        /**
         * The picked image returns under REQUEST_CODE_GALLERY, and onActivityResult reads it from
         * data.getData().
         */
        private void selectAlbum() {
            // 打开手机中的相册
            Intent intentGallery = new Intent(Intent.ACTION_PICK, null);
            // Limits the pick to images in the external media store, whose content URI the gallery
            // branch resolves to a file path.
            intentGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
        }
    }
}
