/*
 * Shows a dialog telling the user an unknown error happened, with its numeric code, and closes it
 * when the OK button is tapped.
 */
package com.quavozo.treasure;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import support.vx.widget.FreeDialog;

public class CoreUnkownAppErrorDialog extends FreeDialog {

    private int mErrorCode;
    public final static int ERROR_CODE_UPGRADE_ERROR = 1;

    public CoreUnkownAppErrorDialog(Context context, int errorCode) {
        super(context, R.layout.core_unkown_app_error_dialog);
        mErrorCode = errorCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView coreErrorText = findViewByID(R.id.coreErrorText);
        // The code given to the constructor fills the format argument of core_unkown_app_error, so
        // one string resource serves every error code.
        coreErrorText
                .setText(getContext().getResources().getString(R.string.core_unkown_app_error, mErrorCode));
        findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
