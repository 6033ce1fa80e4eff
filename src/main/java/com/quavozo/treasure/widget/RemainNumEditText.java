/*
 * EditText with a counter of characters left, capped at 50 unless setMaxSize changes the cap.
 * After each edit the trimmed text is measured. Within the cap, the counter shows the remainder;
 * past it, the text is cut to the cap and a short toast appears.
 */
package com.quavozo.treasure.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.treasure.R;
import com.quavozo.treasure.util.ToastUtil;

public class RemainNumEditText extends LinearLayout {
    private EditText input_et;
    private TextView show_remain_num;
    private Context mContext;
    private int mMaxSize = 50;

    public RemainNumEditText(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public RemainNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * mMaxSize already holds 50 here because field initialisers run before the rest of the
     * constructor body. setMaxSize needs show_remain_num to be found first.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.remain_number_edittext, this);
        input_et = findViewById(R.id.input_et);
        show_remain_num = findViewById(R.id.show_remain_num);
        setMaxSize(mMaxSize);
        addListener();
    }

    private void addListener() {
        input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length is taken after trim, so leading and trailing spaces neither count nor
                // survive truncation. For example, with a max of 50, pasting 60 characters keeps
                // the first 50, puts the cursor at 50 (valid because the text is now exactly that
                // long) and shows the toast. setText then re-enters this watcher, which sees 50
                // and shows 0 left.
                String text = input_et.getText().toString().trim();
                int length = text.length();
                if (length > mMaxSize) {
                    input_et.setText(text.substring(0, mMaxSize));
                    input_et.setSelection(mMaxSize);
                    ToastUtil.showShort("您输入的内容超过最大长度");
                } else {
                    show_remain_num.setText(mContext.getString(R.string.remain_input_num, mMaxSize - length));
                }
            }
        });
    }

    public void setHint(String hint) {
        input_et.setHint(hint);
    }

    public void setHint(int hint) {
        input_et.setHint(hint);
    }

    /**
     * Shows the full max without subtracting text already entered; the count is corrected on the
     * next edit.
     */
    public void setMaxSize(int maxSize) {
        this.mMaxSize = maxSize;
        show_remain_num.setText(mContext.getString(R.string.remain_input_num, mMaxSize));
    }

    public String getText() {
        return input_et.getText().toString().trim();
    }
}
