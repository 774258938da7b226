/*
 * Serializable push message with an id, title, content, type and user id.
 */
package com.ys7.saas.common.http.response.app;

import java.io.Serializable;

/**
 * 推送消息
 */
public class SysPushMessageBean implements Serializable {

  public long id;
  public String msgTitle;
  public String msgContent;
  public String msgType;
  public long userId;
}
