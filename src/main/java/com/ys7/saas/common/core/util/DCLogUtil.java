/*
 * Sets up the analytics logging library once at application start and records score-dialog
 * outcomes. init enables the library, passes false to its log switch, creates it with default
 * options and points it at the release log server. It then registers a response callback, so every
 * HTTP response reported through RespHelper becomes an API-monitor event. Each Score helper builds
 * one event, attaches the user id when the account service returns a user, and sends it.
 */
package com.ys7.saas.common.core.util;

import android.app.Application;

import com.ys7.saas.common.core.dclog.OblatixLog;
import com.ys7.saas.common.core.dclog.ScoreEvent;
import com.ys7.saas.common.core.dclog.v2.DcApiMonitorEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.factory.RespHelper;

public class DCLogUtil {

    /**
     * 日志上传服务器
     */
    private static final String LOG_SERVER_RELEASE = "http://log.vendor.example";
    private static final String LOG_SERVER_TEST = "http://test-log.vendor.example";

    public static void init(Application application) {
        OblatixLog.enable(true);
        OblatixLog.log(false);
        OblatixLog.onCreate(application, OblatixLog.optionsBuilder().build());
        updateLogServer();
        RespHelper.setRespCallback(new RespHelper.RespCallback() {

            @Override
            public void onResp(int pRespCode, String pPath) {
                // Each response is logged with its path and with the code as a string, plus an
                // empty third argument, and is queued through the delayed send.
                DcApiMonitorEvent.getDcApiMonitorEvent(pPath,
                        String.valueOf(pRespCode), "").obtainEventDelayed();
            }
        });
    }

    public static void updateLogServer() {
        OblatixLog.setLogServer(LOG_SERVER_RELEASE);
    }

    public static class Stream {
    }


    public static class Score {
        public Score() {
        }

        public static void logScoreCancel() {
            ScoreEvent event = new ScoreEvent();
            // The user is looked up through the router on every call; with no signed-in user the
            // event goes out without a uid.
            UserBean user = ARouterServiceProvider.provide(AccountNavigator.UserService.class,
                    "/UserService/GetUser").getUser();
            if (user != null) {
                event.setUid(String.valueOf(user.id));
            }

            event.setResult(3);
            event.obtainEvent();
        }

        public static void logScoreSuggest() {
            ScoreEvent event = new ScoreEvent();
            UserBean user = ARouterServiceProvider.provide(AccountNavigator.UserService.class,
                    "/UserService/GetUser").getUser();
            if (user != null) {
                event.setUid(String.valueOf(user.id));
            }

            event.setResult(2);
            event.obtainEvent();
        }
    }
}
