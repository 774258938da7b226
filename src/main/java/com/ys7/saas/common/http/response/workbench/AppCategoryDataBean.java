/*
 * Holds only the list of apps, which stays null when absent.
 */
package com.ys7.saas.common.http.response.workbench;

import java.util.List;

/**
 * 工作台应用分类及其应用列表
 */
public class AppCategoryDataBean {
    public List<AppDataBean> appDataList;
}
