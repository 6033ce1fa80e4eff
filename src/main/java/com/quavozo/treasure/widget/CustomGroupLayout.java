/*
 * Compound row that inflates a key label, a value field and an extra "add again" text into itself,
 * filling key, value and hint from XML attributes when it is built from a layout. The two-argument
 * constructor must read the attributes before calling initView, because initView copies the stored
 * fields into the views. The one-argument constructor leaves those fields null. The setters keep
 * each field and its view in step.
 */
package com.quavozo.treasure.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.treasure.R;

public class CustomGroupLayout extends LinearLayout {
    private TextView mKeyTv;
    private TextView mValueTv;
    private TextView mAddAgainTv;

    private String mKey;
    private String mValue;

    public String getValue() {
        return mValue;
    }

    /**
     * Stores the value and shows it at once. This relies on initView having found the view, which
     * both constructors ensure.
     */
    public void setValue(String mValue) {
        this.mValue = mValue;
        mValueTv.setText(mValue);
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
        mKeyTv.setText(mKey);
    }

    private String mHint;

    public CustomGroupLayout(Context context) {
        super(context);
        initView(context);
    }

    public CustomGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices: 0 = key, 1 = value, 2 = hint
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomGroupLayout);
        mKey = typedArray.getString(R.styleable.CustomGroupLayout_key);
        mValue = typedArray.getString(R.styleable.CustomGroupLayout_value);
        mHint = typedArray.getString(R.styleable.CustomGroupLayout_valueHint);
        typedArray.recycle();

        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_group, this);

        mKeyTv = findViewById(R.id.key_tv);
        mValueTv = findViewById(R.id.value_tv);
        mAddAgainTv = findViewById(R.id.add_again_tv);
        mKeyTv.setText(mKey);
        mValueTv.setText(mValue);
        mValueTv.setHint(mHint);
    }

    /**
     * Both overloads make the extra text visible before setting it, so a view hidden earlier
     * reappears. hideAgainText uses GONE, so the row also gives up that view's space.
     */
    public void setAgainText(String str) {
        mAddAgainTv.setVisibility(View.VISIBLE);
        mAddAgainTv.setText(str);
    }

    public void setAgainText(int strRes) {
        mAddAgainTv.setVisibility(View.VISIBLE);
        mAddAgainTv.setText(strRes);
    }

    public void hideAgainText() {
        mAddAgainTv.setVisibility(View.GONE);
    }
}
