/*
 * Builds remote-control analytics events. Each static send method serializes a params object to a
 * JSON string through JsonUtils, wraps it in a new instance with an event name and a bizType, and
 * calls obtainEvent, so every event here takes the instant LogType path. The bizType comes either
 * from the app flavor, in the two-argument constructor, or from an explicit argument. Both
 * constructors write one debug line before the event is handed over.
 */
package com.ys7.saas.common.core.dclog.remotecontrol;

import com.ys7.saas.common.core.dclog.BaseEvent;
import com.ys7.saas.common.core.dclog.JsonUtils;
import com.ys7.saas.common.core.dclog.remotecontrol.params.CommandSendEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.DisplayFirstFrameEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.EnterControlPageEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.ExitControlPageEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.LoginEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.PairFailEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.PairRequestSendEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.PairSuccessEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.RegisterFailEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.ReturnFirstFrameEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.SdkConnectCloseEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.SdkConnectLostEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.SocketDisconnectEventParams;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.tools.LogUtils;

/**
 * Inherits the identity and device fields of BaseEvent, and Gson writes them alongside bizType,
 * event and params. None of these three names may repeat a BaseEvent field, because Gson rejects
 * two fields with the same JSON name in one class hierarchy.
 */
public class RemoteControlEvent extends BaseEvent {

    /**
     * DC_LOG 系统名称，固定名称：app_mixun_remote_assistant_event
     */
    public static final String DC_LOG_SYSTEM_NAME = "app_mixun_remote_assistant_event";

    /**
     * appLauch：应用启动
     */
    public static final String EVENT_APP_LAUNCH = "app_launch";
    /**
     * appLogin : 登录
     */
    public static final String EVENT_APP_LOGIN = "app_login";
    /**
     * appLogout : 登出
     */
    public static final String EVENT_APP_LOGOUT = "app_logout";
    /**
     * registerFailed : 注册失败
     */
    public static final String EVENT_REGISTER_FAILED = "register_failed";
    /**
     * websocket connected: websocket连接成功
     */
    public static final String EVENT_WEBSOCKET_CONNECTED = "websocket_connected";
    /**
     * websocket disconnected: websocket连接断开
     */
    public static final String EVENT_WEBSOCKET_DISCONNECTED = "websocket_disconnected";
    /**
     * pair request send: pair请求发送
     */
    public static final String EVENT_PAIR_REQUEST_SEND = "pair_request_send";
    /**
     * pair result success: 远控成功
     */
    public static final String EVENT_PAIR_RESULT_SUCCESS = "pair_result_success";
    /**
     * pair result fail: 远控失败
     */
    public static final String EVENT_PAIR_RESULT_FAIL = "pair_result_fail";
    /**
     * connection lost: 远控时，远程连接断开
     */
    public static final String EVENT_SDK_CONNECTION_LOST = "sdk_connection_lost";
    /**
     * 远控时，远程连接关闭
     */
    public static final String EVENT_SDK_CONNECTION_CLOSED = "sdk_connection_closed";
    /**
     * enter control page
     */
    public static final String EVENT_ENTER_CONTROL_PAGE = "enter_control_page";
    /**
     * exit control page
     */
    public static final String EVENT_EXIT_CONTROL_PAGE = "exit_control_page";
    /**
     * display first frame
     */
    public static final String EVENT_DISPLAY_FIRST_FRAME = "display_first_frame";
    /**
     * return first frame
     */
    public static final String EVENT_RETURN_FIRST_FRAME = "return_first_frame";
    /**
     * 远控时，SDK控制事件发送
     */
    public static final String EVENT_SDK_COMMAND_SEND = "sdk_command_send";

    /**
     * biz_control：远程控制方
     */
    public static final String BIZ_TYPE_CONTROL = "biz_control";
    /**
     * biz_controlled: 远程被控方
     */
    public static final String BIZ_TYPE_CONTROLLED = "biz_controlled";

    /**
     * pair错误码
     */
    public static final int PAIR_ERROR_CODE_SOCKET_FAIL = 90001;
    /**
     * Like 90001 above, these codes are ints, but sendPairFailEvent takes errorCode as a String,
     * so passing one there needs a conversion: String.valueOf(90003) gives "90003".
     */
    public static final int PAIR_ERROR_CODE_GET_VTM_FAIL = 90002;
    public static final int PAIR_ERROR_CODE_SDK_START_FAIL = 90003;

    /**
     * Both constructors overwrite this initial value, so it only matters for a constructor that
     * skips the assignment.
     */
    private String bizType = BIZ_TYPE_CONTROL;
    /**
     * Holds one of the EVENT_ constants declared above.
     */
    private String event;
    /**
     * Holds JSON that the caller has already serialized, stored as a String, so Gson writes it
     * quoted: {"errorCode":"1"} becomes "{\"errorCode\":\"1\"}" in the outer JSON. Events with no
     * details pass "" rather than {}.
     */
    private String params;

    /**
     * Picks bizType from the build flavor: the PDA flavor reports the controlled side, and any
     * other flavor reports the controlling side.
     */
    public RemoteControlEvent(String event, String params) {
        super(DC_LOG_SYSTEM_NAME);
        this.event = event;
        this.params = params;
        if (AppUtil.isPdaFlavor()) {
            bizType = BIZ_TYPE_CONTROLLED;
        } else {
            bizType = BIZ_TYPE_CONTROL;
        }
        // Logged during construction, after the flavor check, so the line shows the final bizType
        // together with the full params string.
        LogUtils.log("DcLog", "DcLog event:" + event + ",params:" + params + ",bizType:" + bizType);
    }

    /**
     * Uses the caller's bizType without checks; a null is kept and then written as null, because
     * the shared Gson serializes nulls.
     */
    public RemoteControlEvent(String event, String params, String bizType) {
        super(DC_LOG_SYSTEM_NAME);
        this.event = event;
        this.params = params;
        this.bizType = bizType;
        LogUtils.log("DcLog", "DcLog event:" + event + ",params:" + params + ",bizType:" + bizType);
    }

    /**
     * 应用启动
     */
    public static void sendStartupEvent() {
        // Startup has no details, so params is the empty string and bizType follows the flavor.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_APP_LAUNCH, "");
        event.obtainEvent();
    }

    /**
     * 登录
     */
    public static void sendAppLoginEvent(LoginEventParams loginEventParams) {
        // The login params object is serialized as given; a null object serializes to the
        // four-character string null.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_APP_LOGIN,
                                                          JsonUtils.toJson(loginEventParams));
        event.obtainEvent();
    }

    /**
     * 登出
     */
    public static void sendAppLogoutEvent() {
        RemoteControlEvent event = new RemoteControlEvent(EVENT_APP_LOGOUT, "");
        event.obtainEvent();
    }

    /**
     * 注册失败
     */
    public static void sendRegisterFailEvent(String errorCode, String errorMsg) {
        RegisterFailEventParams registerFailEventParams = new RegisterFailEventParams(errorCode,
                                                                                      errorMsg);
        // A registration failure is always reported as the controlled side, whatever the flavor.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_REGISTER_FAILED,
                                                          JsonUtils.toJson(registerFailEventParams),
                                                          BIZ_TYPE_CONTROLLED);
        event.obtainEvent();
    }

    /**
     * websocket连接成功
     */
    public static void sendWebsocketConnectedEvent() {
        RemoteControlEvent event = new RemoteControlEvent(EVENT_WEBSOCKET_CONNECTED, "");
        event.obtainEvent();
    }

    /**
     * websocket连接断开
     */
    public static void sendWebsocketDisconnectedEvent(SocketDisconnectEventParams params) {
        // The caller supplies the whole disconnect params object; bizType follows the flavor.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_WEBSOCKET_DISCONNECTED,
                                                          JsonUtils.toJson(params));
        event.obtainEvent();
    }

    /**
     * pair请求发送
     */
    public static void sendPairRequestSendEvent(PairRequestSendEventParams params, String bizType) {
        // The caller-built params object is serialized unchanged, and the passed bizType is set
        // only on the outer event.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_PAIR_REQUEST_SEND,
                                                          JsonUtils.toJson(params), bizType);
        event.obtainEvent();
    }

    /**
     * 远控成功
     */
    public static void sendPairSuccessEvent(String bizType) {
        // The same bizType goes into both the params JSON and the outer event, so the two always
        // name the same side.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_PAIR_RESULT_SUCCESS,
                                                          JsonUtils.toJson(
                                                                  new PairSuccessEventParams(
                                                                          bizType)), bizType);
        event.obtainEvent();
    }

    /**
     * 远控失败
     */
    public static void sendPairFailEvent(String errorCode, String errorMsg, String bizType) {
        // errorCode, errorMsg and bizType are all copied into the params JSON, and bizType is also
        // set on the outer event.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_PAIR_RESULT_FAIL,
                                                          JsonUtils.toJson(
                                                                  new PairFailEventParams(errorCode,
                                                                                          errorMsg,
                                                                                          bizType)),
                                                          bizType);
        event.obtainEvent();
    }

    /**
     * 远控时Socket 连接断开
     */
    public static void sendSdkConnectionLostEvent(String errorCode, String bizType) {
        // Follows the same pattern as the fail event, with an error code but no message.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_SDK_CONNECTION_LOST,
                                                          JsonUtils.toJson(
                                                                  new SdkConnectLostEventParams(
                                                                          errorCode, bizType)),
                                                          bizType);
        event.obtainEvent();
    }

    /**
     * 远控时连接关闭
     */
    public static void sendSdkConnectionClosedEvent(String bizType) {
        // The params JSON carries only bizType, which is repeated on the outer event.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_SDK_CONNECTION_CLOSED,
                                                          JsonUtils.toJson(
                                                                  new SdkConnectCloseEventParams(
                                                                          bizType)), bizType);
        event.obtainEvent();
    }

    /**
     * 进入控制页
     */
    public static void sendEnterControlPageEvent() {
        // Control page events are always tagged as the controlling side, whatever the flavor.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_ENTER_CONTROL_PAGE,
                                                          JsonUtils.toJson(
                                                                  new EnterControlPageEventParams()),
                                                          BIZ_TYPE_CONTROL);
        event.obtainEvent();
    }

    /**
     * 退出控制页
     */
    public static void sendExitControlPageEvent() {
        RemoteControlEvent event = new RemoteControlEvent(EVENT_EXIT_CONTROL_PAGE,
                                                          JsonUtils.toJson(
                                                                  new ExitControlPageEventParams()),
                                                          BIZ_TYPE_CONTROL);
        event.obtainEvent();
    }

    /**
     * 控制方第一帧画面展示
     */
    public static void sendDisplayFirstFrameEvent() {
        // Displaying the first frame is tagged as the controlling side, while its counterpart
        // below, returning the first frame, is tagged as the controlled side.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_DISPLAY_FIRST_FRAME,
                                                          JsonUtils.toJson(
                                                                  new DisplayFirstFrameEventParams()),
                                                          BIZ_TYPE_CONTROL);
        event.obtainEvent();
    }

    /**
     * 被控方回传第一帧画面
     */
    public static void sendReturnFirstFrameEvent() {
        RemoteControlEvent event = new RemoteControlEvent(EVENT_RETURN_FIRST_FRAME,
                                                          JsonUtils.toJson(
                                                                  new ReturnFirstFrameEventParams()),
                                                          BIZ_TYPE_CONTROLLED);
        event.obtainEvent();
    }


    /**
     * SDK控制事件发送
     */
    public static void sendSdkCommandSendEvent(CommandSendEventParams params) {
        // Command events are always the controlling side; the caller's params object is serialized
        // as it is.
        RemoteControlEvent event = new RemoteControlEvent(EVENT_SDK_COMMAND_SEND,
                                                          JsonUtils.toJson(params),
                                                          BIZ_TYPE_CONTROL);
        event.obtainEvent();
    }
}
