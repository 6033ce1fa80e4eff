/*
 * Abstract FreeDialog subclass that only forwards the context, layout id and animation style to
 * the FreeDialog constructor.
 */
package com.quavozo.treasure.util;

import android.content.Context;

import support.vx.widget.FreeDialog;

/**
 * <dl>
 * <dt>描述:</dt>
 * <dd>对话框基类</dd>
 * </dl>
 *
 */
public abstract class SimpleDialog extends FreeDialog {

    public SimpleDialog(Context context, int layoutId, int animStyle) {
        super(context, layoutId, animStyle);
    }
}
