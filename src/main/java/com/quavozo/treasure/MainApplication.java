/*
 * Application whose support-data setup registers MainData by class name, then stores the
 * application context in AppContext.
 */
package com.quavozo.treasure;

import support.vx.app.SupportApplication;
import support.vx.app.SupportData;

public class MainApplication extends SupportApplication {

	public boolean mIsShowRefreshTip = false;
	
    @Override
    protected void initSupportData() {

        SupportData.init(getApplicationContext(), MainData.class.getName());

        AppContext.init(this);

    }

}
