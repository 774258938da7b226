package com.ys7.saas.common.core.router;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Looks up the ARouter service registered under a path.
 */
public class ARouterServiceProvider {

    /**
     * @return the service at path, or null when none is registered there
     */
    public static <T extends IProvider> T provide(Class<T> clazz, String path) {
        return clazz.cast(ARouter.getInstance().build(path).navigation());
    }
}
