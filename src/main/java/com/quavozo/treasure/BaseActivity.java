/*
 * Empty subclass of SupportActivity that adds no behaviour of its own.
 */
package com.quavozo.treasure;

import support.vx.app.SupportActivity;

public class BaseActivity extends SupportActivity {
}
