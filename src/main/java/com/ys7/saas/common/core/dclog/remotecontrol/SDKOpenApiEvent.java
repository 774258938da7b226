/*
 * Holds one report for the ezdesk_openapi system. The constructor stamps the inherited fields, and
 * callers fill the addresses, return values, costs and IDs through setters. The inherited
 * obtainEvent or obtainEventDelayed then sends it. Gson writes every field into the JSON, private
 * ones and nulls included.
 */
package com.ys7.saas.common.core.dclog.remotecontrol;

import com.ys7.saas.common.core.dclog.BaseEvent;

public class SDKOpenApiEvent extends BaseEvent {

    /**
     * Because this field is static, Gson skips it; the value appears only through the inherited
     * systemName.
     */
    private static final String DC_LOG_SYSTEM_NAME = "ezdesk_openapi";
    /**
     * 配对ID
     */
    private String pairId;

    /**
     * side is sent as whatever int was set, 0 by default.
     */
    private int side;

    /**
     * 错误代码
     */
    private int errorCode;
    /**
     * VTM地址
     */
    private String vtmAddr;
    /**
     * VTM备用地址
     */
    private String vtmBackAddr;
    /**
     * VTM返回值
     */
    private int vtmRet;
    /**
     * VTM开销
     */
    private int vtmCost;
    /**
     * OpenApi开销
     */
    private int openapiCost;

    /**
     * 行为报告ID
     */
    private String tid;
    /**
     * appId has no default, so if left unset it is written as null.
     */
    private String appId;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 端侧至云端事件报送时间
     */
    private String date;
    /**
     * 类型
     */
    private String type;
    /**
     * 客户端版本
     */
    private String clientVersion;

    public SDKOpenApiEvent() {
        super(DC_LOG_SYSTEM_NAME);
    }

    public String getAppId() {
        return appId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDate() {
        return date;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getOpenapiCost() {
        return openapiCost;
    }

    public String getPairId() {
        return pairId;
    }

    public int getSide() {
        return side;
    }

    public String getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getVtmAddr() {
        return vtmAddr;
    }

    public String getVtmBackAddr() {
        return vtmBackAddr;
    }

    public int getVtmCost() {
        return vtmCost;
    }

    public int getVtmRet() {
        return vtmRet;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setOpenapiCost(int openapiCost) {
        this.openapiCost = openapiCost;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * userId is separate from the inherited uid, which the constructor already fills from
     * HttpCache; setting one leaves the other unchanged.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVtmAddr(String vtmAddr) {
        this.vtmAddr = vtmAddr;
    }

    public void setVtmBackAddr(String vtmBackAddr) {
        this.vtmBackAddr = vtmBackAddr;
    }

    public void setVtmCost(int vtmCost) {
        this.vtmCost = vtmCost;
    }

    /**
     * vtmRet and errorCode are independent ints that both default to 0, so a 0 in the JSON does
     * not tell an unset field from a real zero.
     */
    public void setVtmRet(int vtmRet) {
        this.vtmRet = vtmRet;
    }
}
