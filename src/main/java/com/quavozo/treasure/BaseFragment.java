/*
 * Common fragment base that adds nothing to SupportFragment yet.
 */
package com.quavozo.treasure;

import support.vx.app.SupportFragment;

public class BaseFragment extends SupportFragment {
}
