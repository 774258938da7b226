package com.ys7.saas.common.http.response;

/**
 * 账号接口返回数据。Besides code and msg it carries a meta block, whose numeric code and message
 * are the server's status and the error text shown to the user.
 */
public class AccountBaseResponse<T> extends BaseResponse<T> {
    public Meta meta;

    /**
     * With a meta block, success is meta.code 200 alone; without one it falls back to code "200".
     */
    @Override
    public boolean succeed() {
        if (meta != null) {
            return meta.code == 200;
        }
        return super.succeed();
    }

    public static class Meta {
        /**
         * Primitive, so a missing code reads as 0, which counts as failure.
         */
        public int code;
        public String message;
    }
}
