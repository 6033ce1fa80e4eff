/*
 * Star rating bar with a numeric label beside it. Step size 1 makes ratings whole stars, and every
 * change the bar reports rewrites the label.
 */
package com.quavozo.treasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.treasure.R;

public class SimpleRatingBar extends RelativeLayout {
    private RatingBar ratingBar;
    private boolean mFlag;
    private TextView text_num;

    public SimpleRatingBar(Context context) {
        super(context);
        initView(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ratingbar, this);
        text_num = findViewById(R.id.text_num);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // "%.1f" uses the default locale, so a rating of 3 shows as "3.0", or "3,0" where
                // the comma is the decimal separator.
                text_num.setText(String.format("%.1f", rating));
            }
        });
    }

    public void setRating(int rating) {
        ratingBar.setRating(rating);
        // Sets the label directly as well, casting to float so the same one-decimal format
        // applies.
        text_num.setText(String.format("%.1f", (float) rating));
    }

    public void setNumStars(int num) {
        ratingBar.setNumStars(num);
    }
}
