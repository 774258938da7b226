/*
 * Runs DownloadApkService against a BackendStandIn server that has no package at the requested
 * path. It checks that the user sees the download-failure toast and that no file named after the
 * package is left in the service's files directory. setUp initialises the app libraries, starts
 * the server and points the app at it; tearDown shuts the server down after each test.
 */
package com.ys7.sass.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The update download against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadApkServiceTest {

    private BackendStandIn server;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        LibToolsSDK.getInstance().init(app);
        SPUtil.init(app);
        MMKV.initialize(app);
        YsCoreSDK.getInstance().init(app);
        server = BackendStandIn.start();
        server.pointAppHere();
        // External storage is reported as mounted, so storage state cannot be why the download
        // fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void aMissingPackageReportsTheFailureAndKeepsNoFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadApkService.class);
        // The URL ends in missing.apk, a path the server does not serve, and the file check below
        // uses that name.
        intent.putExtra("KEY_URL", server.url() + "/pkg/missing.apk");
        intent.putExtra("KEY_FLAG", true);
        DownloadApkService service = Robolectric.buildService(DownloadApkService.class, intent).create().get();
        // onStartCommand runs first, as the system would call it, and the toast record is reset
        // afterwards so the toast checked later comes from onHandleIntent.
        service.onStartCommand(intent, 0, 1);
        ShadowToast.reset();

        // Called directly, so the download runs on the test thread; idling the main looper then
        // shows any toast it posted there.
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("安装包下载失败，请检查网络状态", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(service.getFilesDir(), "missing.apk").exists());
    }
}
