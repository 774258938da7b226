/*
 * Route paths, Intent extra keys and the WeChat payment provider contract for the pay module.
 */
package com.ys7.saas.common.core.router.pay;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 说明：支付模块的导航
 */
public interface PayNavigator {
    /**
     * Named MCLIENT but holds the pay prefix; the page paths in Home are built from it.
     */
    String MCLIENT = "/pay";

    interface Extras {
        String EXTRA_TAB = "EXTRA_TAB";
        String PRODUCT_NAME = "product_name";
        String PRODUCT_REMARK = "product_remark";
        String PRODUCT_PRICE = "product_price";
        String PRODUCT_NUM = "product_num";
        String PRODUCT_ID = "product_Id";
        String IS_PAY_SUCCESS = "is_pay_success";
        String DEVICE_SERIAL = "device_Serial";
        String DEVICE_CHANNELNO = "device_channelNo";
    }

    interface Home {
        String DO_PAY = MCLIENT + "/PayActivity";
        String PAY_RESULT = MCLIENT + "/PayResultActivity";
    }

    interface PayService extends IProvider {
        /**
         * 微信支付
         */
        void wxPay(Context context, String json);
    }

    /**
     * Does not extend IProvider and only holds a path. That path starts with its own segment
     * instead of MCLIENT, so the service sits in a different ARouter group from the pay pages.
     */
    interface PayRouterService {
        /*
         * 服务
         */
        String PAY_SERVICE = "/PayService/pay";
    }
}
