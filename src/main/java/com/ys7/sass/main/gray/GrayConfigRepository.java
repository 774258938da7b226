/*
 * Fetches remote gray (feature-switch) settings for every GrayConfigType key and stores one
 * GrayConfigInfo per key in LocalGrayConfigVariable. Once storing finishes, it applies them.
 * queryGrayConfigs sends all keys in one request on the io scheduler, writes the results, then
 * flatMaps into applyGrayConfigs. That step reads the stored log-pull switch and, if it has a
 * non-empty status, uploads the account's log file. Applying reads only what was stored, so it has
 * to run after the query's map step. uploadPullFiles packs and uploads files listed in a JSON
 * status string.
 */
package com.ys7.sass.main.gray;

import android.text.TextUtils;
import android.util.Log;

import com.ys7.saas.common.core.gray.GrayConfigType;
import com.ys7.saas.common.core.gray.LocalGrayConfigVariable;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.ys.GrayConfigInfo;
import com.ys7.saas.common.http.response.ys.GrayConfigInfoResp;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sdk.devops.files.pack.PackFilesManager;
import com.ys7.sdk.devops.log.YLog;
import com.ys7.sdk.devops.util.FileUtil;
import com.ys7.sdk.devops.util.xlog.LogFileUtil;
import com.ys7.sdk.devops.util.xlog.LogUpload;
import com.ys7.user_sdk.http.api.impl.YsApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrayConfigRepository {


    private static final String TAG = "GrayConfigRepository";

    /**
     * Wraps the enum values in a one-item Observable so it can be returned from queryGrayConfigs'
     * flatMap. The map step runs on whatever scheduler emits it, which is io when chained there.
     */
    public static Observable<Boolean> applyGrayConfigs() {
        return Observable.just(GrayConfigType.values())
                .map(new Function<GrayConfigType[], Boolean>() {
                    @Override
                    public Boolean apply(final GrayConfigType[] types) throws Exception {
                        applyLogPullSwitch(types);
                        return true;
                    }
                });
    }

    public static void queryGrayConfigs() {
        // Builds a comma-joined key list: for keys A and B the builder holds "A,B," and the
        // trailing comma is then deleted to give "A,B". With no enum values, deleteCharAt(-1)
        // would throw.
        StringBuilder builder = new StringBuilder();
        final GrayConfigType[] types = GrayConfigType.values();
        for (GrayConfigType type : types) {
            builder.append(type.key);
            builder.append(',');
        }
        builder.deleteCharAt(builder.length() - 1);

        // Both the request and the following map and flatMap run on io threads, off the main
        // thread.
        YsApi.queryGrayConfigInfos(builder.toString())
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Function<GrayConfigInfoResp, Boolean>() {
                    @Override
                    public Boolean apply(final GrayConfigInfoResp resp) throws Exception {
                        for (GrayConfigType type : types) {
                            // A response without data stores an empty placeholder for every key,
                            // which overwrites any previously stored value.
                            if (resp.data == null) {
                                LocalGrayConfigVariable.get().setGrayConfig(type.key,
                                        new GrayConfigInfo(type.key, null, null));
                                continue;
                            }
                            // The response map is keyed by the string form of each key. A missing
                            // entry becomes an empty placeholder, so every requested key ends up
                            // stored.
                            GrayConfigInfo info = resp.data.get(String.valueOf(type.key));
                            if (info == null) {
                                info = new GrayConfigInfo(type.key, null, null);
                            } else {
                                // Forces the stored info to carry the key it is filed under,
                                // because the next line files it by getGrayType().
                                info.setGrayType(type.key);
                            }
                            LocalGrayConfigVariable.get().setGrayConfig(info.getGrayType(), info);
                        }
                        return true;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final Boolean ignored) throws Exception {
                        return applyGrayConfigs();
                    }
                })
                .subscribe(new YsCallback<Boolean>() {
                    @Override
                    public void onError(final Throwable e) {
                        super.onError(e);

                    }

                    @Override
                    public void onNext(final Boolean aBoolean) {

                    }
                });

    }

    /**
     * The status text is not inspected here: any non-empty status reaching this point triggers a
     * log upload.
     */
    private static void handleSwitchStatus(final String switchStatus) {

        uploadLogFile();
    }

    private static void applyLogPullSwitch(final GrayConfigType[] types) {
        for (GrayConfigType type : types) {
            // Matches by key value rather than enum identity, and only the log-pull switch type is
            // acted on.
            if (type.key == GrayConfigType.LOG_PULL_SWITCH.key) {
                GrayConfigInfo grayConfigInfo = LocalGrayConfigVariable.get()
                        .getGrayConfigInfo(type.key);
                if (grayConfigInfo != null && !TextUtils.isEmpty(grayConfigInfo.getSwitchStatus())) {
                    handleSwitchStatus(grayConfigInfo.getSwitchStatus());
                }
            }
        }
    }

    private static void uploadLogFile() {
        // Uploads under the account stored globally in MMKV.
        LogFileUtil.upload(MMKVUtil.getGlobalAccount(), "YOUR_LOG_APP_ID");
    }

    /**
     * Parses switchStatus as a JSON object. Entries of the "sandbox" array go to imeiList and
     * entries of "sdcard" go to accountList. When both are absent or empty, nothing is packed. A
     * malformed string throws into the catch block below.
     */
    private static void uploadPullFiles(String switchStatus) {
        try {
            List<String> imeiList = new ArrayList<>();
            List<String> accountList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(switchStatus);
            if (jsonObject.has("sandbox")) {
                JSONArray jsonArray = jsonObject.getJSONArray("sandbox");
                for (int i = 0; i < jsonArray.length(); i++) {
                    imeiList.add(jsonArray.get(i).toString());
                }
            }
            if (jsonObject.has("sdcard")) {
                JSONArray jsonArray = jsonObject.getJSONArray("sdcard");
                for (int i = 0; i < jsonArray.length(); i++) {
                    accountList.add(jsonArray.get(i).toString());
                }
            }
            if (imeiList.isEmpty() && accountList.isEmpty()) {
                return;
            }

            PackFilesManager.pack(imeiList, accountList, new PackFilesManager.PackResultListener() {
                @Override
                public void onSuccess(final String path) {
                    File file = new File(path);
                    // Prefixes the packed file name with the account: account "abc" and packed
                    // file "logs.zip" give "abc_logs.zip".
                    final String fileName = MMKVUtil.getGlobalAccount() + "_" + file.getName();
                    boolean b = LogUpload.upload(fileName, "text/plain", file, "YOUR_LOG_APP_ID");
                    if (!b) {
                        YLog.e(TAG, "uploadPullFile",
                                "文件打包成功 上传失败，文件大小:" + (file.length() / (1024 * 1024.0)) + "MB ");
                    }
                    // The packed file is deleted whether or not the upload succeeded.
                    FileUtil.deleteFile(file);
                }

                @Override
                public void onFail(final String error) {
                    YLog.log(TAG, "uploadPullFile", "文件打包失败 error:" + error);
                }

            });
        } catch (final Throwable e) {
            // Catching Throwable also covers JSON parse errors and failures thrown by the pack
            // call itself.
            YLog.log(TAG, "uploadPullFile", "文件打包上传失败 Throwable:\r\n" + android.util.Log.getStackTraceString(e));
        }
    }

}
