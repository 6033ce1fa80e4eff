/*
 * Screen for moving money in (转入). It first queries the account, sets the ceiling mAmount, and
 * only then attaches the stepper buttons and the amount watcher. The OK button checks the amount
 * typed in mEdittextnew against the agreement box, a 10-yuan minimum and mAmount, then requests an
 * order and opens PaymentActivity. A RESULT_OK from that screen, or a restart where the logged-in
 * user has userPayResp 0, leads to the success screen with the typed amount. mAmount is shared
 * state: it is 0 until the load succeeds, and validation and the watcher read it.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.Host;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.api.impl.entity.UserAccount;
import com.quavozo.treasure.util.RentMoneyUtil;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.treasure.util.sapi.SubmitDataLoader;
import com.quavozo.treasure.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

/**
 * 加钱界面
 *
 */
public class RichAddMoney extends BaseActivity {

    /**
     * Singleton app data; onRestart reads the logged-in user from it to detect a finished payment.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private TextView mRichMoney;//收益
    private TextView mUseAddMoney;//用加钱
    /**
     * Stepper field driven by the minus and plus buttons; it is clamped to mAmount after the
     * account load.
     */
    private EditText mEditText;
    /**
     * The amount that is actually validated and submitted, and later shown on the success screen.
     */
    private EditText mEdittextnew;
    private View mOkBtn;
    private CheckBox mCheckBox;
    /**
     * Upper limit for the amount. It stays 0 until the account load succeeds, so an OK tap with 50
     * before then fails the "> mAmount" check and shows "不能大于0元".
     */
    private int mAmount = 0;
    private ImageView mBtn_minus;
    private ImageView mBtn_plus;
    private LoadingLayout mLoading_layout;


    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.rich_add_money);
        new SupportBar(this).getTitle().setText(getResources().getString(R.string.rich_add_money));
        initView();

    }

    private void initView() {
        mRichMoney = findViewByID(R.id.richMoney);
        mUseAddMoney = findViewByID(R.id.useAddMoney);
        mCheckBox = findViewByID(R.id.checkBox);
        mEditText = findViewByID(R.id.editText);
        // Puts the cursor after any preset text in the stepper field.
        mEditText.setSelection(mEditText.getText().toString().length());
        mBtn_minus = findViewByID(R.id.btn_minus);
        mBtn_plus = findViewByID(R.id.btn_plus);
        mEdittextnew = findViewByID(R.id.edittextnew);
        mOkBtn = findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in a fixed order: agreement box, then empty input, then the
                // numeric ranges; only the first failing check shows a toast.
                if (!mCheckBox.isChecked()) {
                    ToastUtil.showShort("请阅读并同意《富租宝服务规则》");
                } else {
                    String strPrice = mEdittextnew.getText().toString();
                    if (EmptyUtil.isEmpty(strPrice.trim())) {
                        ToastUtil.showShort("请输入转入金额");
                    } else {
                        int price = Integer.parseInt(strPrice);
                        // Example with mAmount 100000: 0 is rejected as invalid, 9 is below the
                        // minimum, 100001 is over the ceiling, and 50 is submitted.
                        if (price <= 0) {
                            ToastUtil.showShort("请输入正确的转入金额");
                        } else if (price < 10) {
                            ToastUtil.showShort("转入金额不能少于10元");
                        } else if (price > mAmount) {
                            ToastUtil.showShort("您的转入金额不能大于" + mAmount + "元");
                        } else {
                            // Submits the string as typed, not the parsed int.
                            submitData(strPrice);
                        }
                    }
                }


            }
        });
        findViewByID(R.id.pro_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RichAddMoney.this, RichTreasureinfo.class));
            }
        });
        findViewByID(R.id.pro_anquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RichAddMoney.this, RichInsuranceActivity.class));
            }
        });
        findViewByID(R.id.xieyiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoadWebViewActivity reads the page title and URL from these two extras.
                Intent intent = new Intent(RichAddMoney.this, LoadWebViewActivity.class);
                intent.putExtra("extra_web_view_web_title", "富租宝服务规则");
                intent.putExtra("extra_web_view_web_url", Host.RICH_ADDMONEY_URL);
                startActivity(intent);
            }
        });
        mLoading_layout = findViewByID(R.id.loading_layout);
        // The retry button on the failed state runs the account query again.
        mLoading_layout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                initloadData();
            }
        });
        // Starts the first account load as soon as the views are bound.
        initloadData();

    }

    /**
     * Called only from a successful account load, so the steppers and the watcher work with a
     * known mAmount.
     */
    private void initListener() {
        mBtn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = mEditText.getText().toString();
                try {
                    if (EmptyUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }
                    int num = Integer.parseInt(numStr);
                    // Stops at 1: from 2 it goes to 1, and from 1 or an empty field nothing
                    // changes.
                    if (num > 1) {
                        mEditText.setText(String.valueOf(--num));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mBtn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = mEditText.getText().toString();
                try {
                    if (EmptyUtil.isEmpty(numStr)) {
                        numStr = "0";
                    }
                    int num = Integer.parseInt(numStr);
                    // No upper bound here; an empty field becomes "1".
                    mEditText.setText(String.valueOf(++num));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // Keeps mEdittextnew at or below mAmount and refreshes the yield and remaining labels
        // after every edit.
        mEdittextnew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    String numStr = s.toString();
                    int num = Integer.parseInt(EmptyUtil.isEmpty(numStr) ? "0" : numStr);
                    if (num > mAmount) {
                        // Typing 100001 with mAmount 100000 resets the text to "100000". That
                        // re-enters the watcher with a value that is not above the ceiling, so it
                        // does not loop.
                        mEdittextnew.setText(String.valueOf(mAmount));
                        ToastUtil.showShort(getString(R.string.not_buy_more));
                    } else {
                        if (start == 0 && s.charAt(0) == '0') {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the clamp above, so the labels always match
                // the final text.
                shouyiValue2();
            }

        });
    }

    //收益
    private void shouyiValue() {
        String priceStr = mEditText.getText().toString();
        if (EmptyUtil.isEmpty(priceStr)) {
            priceStr = "1";
            mEditText.setText(priceStr);
        }
        mEditText.setSelection(priceStr.length());
        int price = Integer.parseInt(priceStr);
        mRichMoney.setText(String.format("%.2f", (price * 0.12) / 365));
        mUseAddMoney.setText(String.valueOf(mAmount - price));
    }

    //收益 加钱界面
    private void shouyiValue2() {
        // Daily yield is price × 0.12 / 365, floored to 2 decimals. For 10000 that is 3.2876…,
        // shown as 3.28. The remaining label shows mAmount − price, so 100000 − 10000 gives 90000.
        String priceStr = mEdittextnew.getText().toString();
        if (EmptyUtil.isEmpty(priceStr)) {
            priceStr = "0";
        }
        // An empty field is read as "0" here, but its real length is 0, so moving the cursor to
        // position 1 would be out of range.
        if (!"0".equals(priceStr)) {
            mEdittextnew.setSelection(priceStr.length());
        }
        int price = Integer.parseInt(priceStr);

        DecimalFormat formater = new DecimalFormat();
        formater.setMaximumFractionDigits(2);//小数位数
        // Grouping size 0 keeps separators out of dailyYield, so Double.parseDouble can read it back
        // before addComma formats it.
        formater.setGroupingSize(0);
        formater.setRoundingMode(RoundingMode.FLOOR);
        String dailyYield = formater.format(price * 0.12 / 365);


        mRichMoney.setText(RentMoneyUtil.addComma(Double.parseDouble(dailyYield)) + "（元/天）");
        mUseAddMoney.setText(RentMoneyUtil.addComma(mAmount - price) + "（元）");
    }

    //提交数据
    private void submitData(final String price) {
        // Sends the amount under "price" through a dialog loader. On success the parsed
        // SimpleResult supplies the order number and price for PaymentActivity.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", price);
        SubmitDataLoaderDialog loader = new SubmitDataLoaderDialog(this, params, Constant.COMMAND_RICH_GETOEDER, true);
        loader.onLoadEndLister(new SubmitDataLoaderDialog.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && result.getEntity() != null) {
                    SimpleResult sresult = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if (sresult != null) {
                        Intent intent = new Intent(RichAddMoney.this, PaymentActivity.class);
                        intent.putExtra("extra_orderNo", sresult.orderNo);
                        // PaymentActivity gets the price returned by the server, not the typed
                        // string.
                        intent.putExtra("extra_payment_price_num", Integer.valueOf(sresult.price));
                        intent.putExtra("extra_payment_price_info", "富租宝转入");
                        // The outcome comes back through onActivityResult.
                        startActivityForResult(intent, 0);
                    } else {
                        ToastUtil.showShort("获取订单号失败!");
                        return;
                    }
                } else {
                    ToastUtil.showShort("获取订单号失败!");
                }
            }
        });
        loader.execute();

    }


    /**
     * When the screen comes back to the front after an external payment flow, a logged-in user
     * with userPayResp 0 is treated as paid.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        final User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            payBackPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK counts as a finished payment.
        if (resultCode == RESULT_OK) {
            payBackPage();
        }
    }

    /**
     * Passes the raw text of mEdittextnew and finishes, so Back from the success screen does not
     * return to this form.
     */
    private void payBackPage() {
        Intent intent = new Intent(RichAddMoney.this, RichAddMoneySuccessfulActivity.class);
        intent.putExtra("extra_recharge_money", mEdittextnew.getText().toString());
        startActivity(intent);
        finish();
    }

    //初始化数据
    private void initloadData() {
        // Shows the loading state and queries the account with withTradeQuery set to false.
        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("withTradeQuery", false);
        SubmitDataLoader loader = new SubmitDataLoader(this, params, Constant.COMMAND_RICH_QUERY_USER_ACOUNT, true);

        loader.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && result.getEntity() != null) {
                    UserAccount account = DataLoaderGoBackUtil.getUserAccount(result.getEntity().result.toString());
                    if (account != null) {
                        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        // The ceiling is this fixed value; account is only checked for null.
                        mAmount = 100000;
                        // If the stepper field was preset above the ceiling, for example 200000,
                        // it is lowered to 100000.
                        String priceStr = mEditText.getText().toString();
                        int price = Integer.parseInt(priceStr);
                        if (price > mAmount) {
                            mEditText.setText(String.valueOf(mAmount));
                        }
                        // Yield starts at 0 and the remaining label shows the full ceiling until
                        // the user types an amount.
                        mRichMoney.setText(0 + "（元/天）");
                        mUseAddMoney.setText(RentMoneyUtil.addComma(mAmount) + "（元）");
                        // Listeners are attached only after mAmount is set, so their checks use
                        // the real ceiling.
                        initListener();
                    } else {
                        // A parse failure and a failed response both show the failed state, whose
                        // retry button calls this method again.
                        mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                } else {
                    mLoading_layout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        });
        loader.execute();
    }
}
