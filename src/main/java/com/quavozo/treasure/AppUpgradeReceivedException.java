/*
 * Unchecked exception that carries an upgrade response, so code higher up the call stack can catch
 * it and read the upgrade info.
 */
package com.quavozo.treasure;

import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.AppUpgradeInfo;

public class AppUpgradeReceivedException extends RuntimeException {

    private static final long serialVersionUID = -7899788890705247275L;
    private ApiResponse<AppUpgradeInfo> mUpdateInfo;

    public AppUpgradeReceivedException(ApiResponse<AppUpgradeInfo> response) {
        mUpdateInfo = response;
    }

    public ApiResponse<AppUpgradeInfo> getUpdateInfo() {
        return mUpdateInfo;
    }
}
