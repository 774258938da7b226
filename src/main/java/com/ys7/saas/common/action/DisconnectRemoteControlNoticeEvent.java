/*
 * Has no fields or methods; an instance conveys only its type.
 */
package com.ys7.saas.common.action;

public class DisconnectRemoteControlNoticeEvent {

}
