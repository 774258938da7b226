/*
 * Although it sits among the responses, it extends BaseRequest and is a request body. Gson leaves
 * out null fields by default, so an unset list is omitted.
 */
package com.ys7.saas.common.http.response;

import com.ys7.saas.common.http.request.BaseRequest;

import java.util.List;

/**
 * 解绑或删除登录终端：短信验证码和所选终端的标识
 */
public class AccountDeviceUnbindRequest extends BaseRequest {
    private String captcha;
    private List<String> terminalIdentifiers;

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setTerminalIdentifiers(List<String> terminalIdentifiers) {
        this.terminalIdentifiers = terminalIdentifiers;
    }
}
