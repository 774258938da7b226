/*
 * Route paths, extra keys and service contracts for the mclient module; every page path is built
 * by prefixing MCLIENT.
 */
package com.ys7.saas.common.core.router.mclient;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface MClientNavigator {
    
    String MCLIENT = "/mclient";

    interface Extras {
        // 标签页 key
        String EXTRA_TAB = "EXTRA_TAB";
        // 车辆编码
        String EXTRA_VEHICLE_CODE = "EXTRA_VEHICLE_CODE";
    }

    interface Welcome {
        String WELCOME = MCLIENT + "/WelcomeActivity";
    }

    interface Home {
        String SOFTWARE = MCLIENT + "/SoftwareInfoActivity";
        String GUIDE = MCLIENT + "/GuideActivity";
        String MAIN_TAB = MCLIENT + "/MainTabActivity";
        /**
         * 我的
         */
        String MINE = MCLIENT + "/MineActivity";
    }

    interface RemoteControlled {
        String SENSITIVE_APPS = MCLIENT + "/SensitiveAppsActivity";
        String ADD_SENSITIVE_APPS = MCLIENT + "/AddSensitiveAppsActivity";
        String REMOTE_CONTROLLED = MCLIENT + "/RemoteControlledActivity";
    }

    interface MClientService extends IProvider {
        /**
         * The path is kept inside the interface it addresses, so code looking up MClientService
         * reads SERVICE from that same type.
         */
        String SERVICE = MCLIENT + "/service";

        /**
         * Builds the main tab page Intent from the caller's Context, for callers that need an
         * Intent object rather than an ARouter navigation.
         */
        Intent getMainTabActivityIntent(Context context);
    }

    /**
     * Unlike MClientService, this does not extend IProvider, so it is not an ARouter provider and
     * gets no init call.
     */
    interface MainTabService {
        /**
         * 是否具有录屏权限
         */
        boolean getRecordPermissionStatus();
    }
}
