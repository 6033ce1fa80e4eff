/*
 * Lets a user add photos one at a time. The add button opens a two-choice wheel dialog. That
 * choice starts the camera or the gallery from the host activity, and onActivityForResult turns
 * the result into a local file that UploadLoader sends through UploadHousePictureApi. init must
 * run before any click, because the activity, picture type, limit and guid all come from it. Each
 * successful upload appends the returned Picture to mPics and adds a 64dp thumbnail, and the add
 * button hides once the count reaches maxNum. The nested classes hold the view only weakly and act
 * only while its activity is not finishing.
 */
package com.quavozo.treasure.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.UploadHousePictureApi;
import com.quavozo.treasure.api.impl.entity.Picture;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.wheel.SimpleWheelViewDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.BitmapUtil;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;
import support.vx.util.UUIDUtil;
import support.vx.widget.FreeDialog;

/**
 * Row of uploaded photos plus an add button. A photo is taken with the camera or picked from the
 * gallery through the system's Intents, uploaded at once under this view's guid and picture type,
 * and shown as a thumbnail. The host activity passes its onActivityResult calls on to
 * {@link #onActivityForResult}.
 */
public class UploadImageCustomView extends LinearLayout {
    /**
     * The two codes differ so onActivityForResult can tell camera and gallery results apart; a
     * host that reuses these numbers for its own requests would have those results treated as
     * photos.
     */
    private static final int REQUEST_CODE_GALLERY = 3101;
    private static final int REQUEST_CODE_TAKE_PICTURE = 3102;

    /**
     * Null until init, which must therefore run before the add button is used.
     */
    private Activity mActivity;
    private String mPicType;
    /**
     * Used both to hide the add button locally and as the limit sent with each upload.
     */
    private int mMaxNum;
    /**
     * One random guid per init, shared by every upload from this view so they form one group.
     */
    private String mGuid;
    /**
     * Holds only the latest camera target; a second takePicture replaces it before the first
     * result is read.
     */
    private File mFileToTakePicture;

    private LinearLayout mPicsContainer;
    private View mAddBtn;
    /**
     * Holds successfully uploaded pictures only; its size is what getPicsCount returns.
     */
    private List<Picture> mPics = new ArrayList<Picture>();

    public UploadImageCustomView(Context context) {
        super(context);
        initView(context);
    }

    public UploadImageCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this view as the attached root, so the layout's views become this
        // LinearLayout's children.
        LayoutInflater.from(context).inflate(R.layout.layout_upload_image_custom_view, this);
        mPicsContainer = findViewById(R.id.upload_pics_container);
        mAddBtn = findViewById(R.id.upload_add_btn);
        mAddBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });
    }

    /**
     * @param activity receives the camera and gallery results and must hand them to
     *                 onActivityForResult
     * @param picType  the picture type sent with every upload, e.g. BROKERPACT
     * @param maxNum   the most photos this view takes
     */
    public void init(Activity activity, String picType, int maxNum) {
        mActivity = activity;
        mPicType = picType;
        mMaxNum = maxNum;
        // Calling init again starts a new group under a fresh guid; setGuid must come after init
        // to restore an old one.
        mGuid = UUIDUtil.randomUUID();
    }

    /**
     * Continues under an earlier guid; an empty one keeps the guid made by init.
     */
    public void setGuid(String guid) {
        if (!EmptyUtil.isEmpty(guid)) {
            mGuid = guid;
        }
    }

    public String getGuid() {
        return mGuid;
    }

    public int getPicsCount() {
        return mPics.size();
    }

    private void showChooseDialog() {
        // Choice 0 is the camera and 1 the gallery, with 0 preselected and a wheel 150dp high.
        SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(getContext(), new String[]{"拍照上传", "相册选择"}, 0,
                DimenUtil.dp2px(150.0F));
        dialog.show();
        dialog.setWheelViewTitle("选择上传方式");
        dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int wheelViewIndex, String wheelViewData) {
                // Index 0 opens the camera and any other index opens the gallery.
                if (wheelViewIndex == 0) {
                    takePicture();
                } else {
                    pickFromGallery();
                }
            }

            @Override
            public void onWheelViewCancel() {
            }
        });
    }

    private void takePicture() {
        // The camera writes the full image into this file, which the result branch uploads.
        mFileToTakePicture = new File(getContext().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileToTakePicture));
        mActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    private void pickFromGallery() {
        // Picks from the shared media store's images, and the chosen item's content URI returns in
        // the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Takes the host's activity results; other request codes are left alone.
     */
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results for either code return here with nothing uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Non-null only after this instance has started the camera.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE && mFileToTakePicture != null) {
            new UploadLoader(this, mFileToTakePicture.getAbsolutePath()).execute();
        } else if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
            // The picked image is copied to a file first, since the upload sends a file.
            File file = new File(getContext().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            InputStream is = null;
            OutputStream os = null;
            try {
                is = getContext().getContentResolver().openInputStream(data.getData());
                os = new FileOutputStream(file);
                IoUtil.copy(is, os, new ViewAvailable(this), null);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShort("读取图片失败");
                // The finally block still closes both streams before this return, and no upload
                // starts.
                return;
            } finally {
                IoUtil.close(is);
                IoUtil.close(os);
            }
            // The upload starts only after finally has closed the output stream, so the copied
            // file is complete.
            new UploadLoader(this, file.getAbsolutePath()).execute();
        }
    }

    /**
     * Reached only from UploadLoader on a successful, in-limit upload.
     */
    private void addPicture(Picture picture) {
        mPics.add(picture);
        ImageView image = new ImageView(getContext());
        // Thumbnails are 64dp squares with an 8dp gap to the right.
        int size = DimenUtil.dp2px(64.0F);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = DimenUtil.dp2px(8.0F);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder shows until ImageLoader loads the picture's url.
        image.setImageResource(R.drawable.default_loading);
        // Thumbnails go before the add button, which is the container's last child.
        mPicsContainer.addView(image, mPicsContainer.getChildCount() - 1, params);
        ImageLoader.display(picture.url, image, BitmapUtil.ScaleType.INSIDE);
        // For example, with maxNum 3 the third picture makes the size 3, and since 3 < 3 is false
        // the add button is hidden.
        mAddBtn.setVisibility(mPics.size() < mMaxNum ? View.VISIBLE : View.GONE);
    }

    /**
     * Available while the view still belongs to a living activity.
     */
    private static class ViewAvailable implements Available {
        private WeakReference<UploadImageCustomView> mViewRef;

        ViewAvailable(UploadImageCustomView view) {
            mViewRef = new WeakReference<UploadImageCustomView>(view);
        }

        @Override
        public boolean isAvailable() {
            UploadImageCustomView view = mViewRef.get();
            // All three must hold: the view is still referenced, init has set the activity, and
            // that activity is not finishing.
            return view != null && view.mActivity != null && !view.mActivity.isFinishing();
        }
    }

    /**
     * Uploads one photo behind a modal progress dialog; a network error offers retry, cancel ends
     * it.
     */
    private static class UploadLoader extends ApiRequestHttpUiCallback.UiCallback<Picture> implements Available {
        /**
         * Weak, so a pending upload does not hold the view strongly; the same fields as in the
         * socket submit dialog serve the same roles here.
         */
        private WeakReference<UploadImageCustomView> mViewRef;
        private String mFilePath;
        /**
         * Non-null from execute until cancel or a non-network end; isAvailable needs it.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        UploadLoader(UploadImageCustomView view, String filePath) {
            setFlagShow(7);
            mViewRef = new WeakReference<UploadImageCustomView>(view);
            mFilePath = filePath;
        }

        public void execute() {
            // The view is certain to be referenced here, since the caller has just built this
            // loader from it.
            mDialog = new FreeDialog(mViewRef.get().mActivity, R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("上传照片");
                    TextView dialogText = findViewByID(R.id.text);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry uploads the same file path again.
                            upload();
                        }
                    });
                    // The first upload starts only after the text and retry views are stored,
                    // because upload reads them.
                    upload();
                }
            };
            // The back key and outside touches can't close it; only the cancel button or a final
            // result can.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Clearing the dialog makes isAvailable false for anything still arriving.
                    mDialog = null;
                }
            });
            mDialog.show();
        }

        private void upload() {
            // The retry button stays hidden while an upload is in flight.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            mDialogText.get().setText("正在上传...");
            UploadImageCustomView view = mViewRef.get();
            UploadHousePictureApi api = new UploadHousePictureApi(this);
            // Guid, limit and type are read from the view on every attempt, so a setGuid between
            // retries changes the next upload.
            api.setGuid(view.mGuid);
            api.setMaxnum(view.mMaxNum);
            api.setPictureType(view.mPicType);
            api.setFilePath(mFilePath);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            UploadImageCustomView view = mViewRef.get();
            // Needs the view still referenced, the dialog neither cancelled nor finished, and the
            // activity not finishing.
            return view != null && mDialog != null && !view.mActivity.isFinishing();
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception e, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            int percent = progressInfo.getProgressPercentInt();
            // A 0 percent report leaves the plain text; for example, 42 shows "正在上传...42%".
            if (textView != null && percent > 0) {
                textView.setText("正在上传..." + percent + "%");
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> result, Exception e, HttpApiResponse.HARespFrom from) {
            // On a network error the dialog and mDialog stay, so a retry's reply is still handled.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
                return;
            }
            Dialog dialog = mDialog;
            // mDialog is cleared before dismissing, so isAvailable is already false.
            mDialog = null;
            dialog.dismiss();
            UploadImageCustomView view = mViewRef.get();
            // Failure checks come first: any exception, no result, a status other than 200, or an
            // entity flagged isError gives the failure toast before the limit flag is looked at.
            if (e != null || result == null || result.getStatusCode() != 200 || result.getEntity().isError) {
                ToastUtil.showShort("图片上传失败");
            } else if (result.getEntity().isExceedMaxnum) {
                // The server reported the limit; with mMaxNum 5 the toast reads "最多上传5张图片".
                ToastUtil.showShort("最多上传" + view.mMaxNum + "张图片");
            } else {
                ToastUtil.showShort("图片上传成功");
                // This is the only place a picture joins mPics and the row.
                view.addPicture(result.getEntity());
            }
        }
    }
}
