/*
 * Holds the DevOps settings. Builder writes straight into one DevOpsConfig and build returns that
 * same object, so Builder calls made after build still change the config already handed out. The
 * log root path, public key, level, file name prefix and retention days are fixed return values.
 * Log filters are set on the config itself with setLogFilters and checked through isFiltered.
 */
package com.ys7.sdk.devops;

import android.util.Log;

import com.ys7.sdk.devops.plugin.Plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DevOps 配置，由 {@link Builder} 构建，在 {@link DevOps#init} 之前通过 {@link DevOps#setConfig} 设置。
 * 日志根目录为空时 DevOps 使用默认目录；日志文件名前缀、保留天数和级别取默认值。
 */
public class DevOpsConfig {

    private String appKey;
    private boolean debug;
    private boolean logServiceEnabled;
    private boolean crashLogEnabled;
    private boolean strictMode;
    private boolean showFloatingButton;
    /**
     * An empty array by default, so getExcludedClasses returns null only if setExcludedClasses is
     * given null.
     */
    private Class<?>[] excludedClasses = new Class[0];
    /**
     * Builder appends to this list and the getter hands out the list itself, so a caller's changes
     * to it change the config; duplicates are kept.
     */
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<File> fileDirs = new ArrayList<>();
    /**
     * Empty by default, so isFiltered returns false until setLogFilters is called.
     */
    private List<LogFilter> logFilters = Collections.emptyList();

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * 日志数据是否交给主进程的 LogDataManager（日志悬浮框的数据来源）
     */
    public boolean isLogServiceEnabled() {
        return logServiceEnabled;
    }

    public boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public boolean isShowFloatingButton() {
        return showFloatingButton;
    }

    /**
     * 不记录用户操作事件的页面
     */
    public Class<?>[] getExcludedClasses() {
        return excludedClasses;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    /**
     * 文件管理器的默认目录
     */
    public List<File> getFileDirs() {
        return fileDirs;
    }

    /**
     * 日志根目录，为空时使用默认目录
     */
    public String getLogRootPath() {
        return null;
    }

    /**
     * 加密日志的公钥，为空时不加密
     */
    public String getPubKey() {
        return "";
    }

    /**
     * 最低记录级别，同 {@link Log} 的级别
     */
    public int getLogLevel() {
        // VERBOSE is the lowest standard level (2), so no log is dropped by level.
        return Log.VERBOSE;
    }

    /**
     * 日志文件名前缀
     */
    public String getNamePrefix() {
        return "devops";
    }

    /**
     * 日志文件保留天数
     */
    public int getCacheDays() {
        return 7;
    }

    /**
     * Replaces the earlier filters instead of adding to them; calling it with no arguments clears
     * every filter.
     */
    public void setLogFilters(LogFilter... logFilters) {
        this.logFilters = Arrays.asList(logFilters);
    }

    /**
     * 是否有过滤器命中该日志（命中的日志不记录）
     */
    public boolean isFiltered(String project, String secondary) {
        // Stops at the first filter that matches. With filters ("net", null) and ("ui", "click"),
        // ("net", "x") is filtered by the first, ("ui", "click") by the second, and ("ui",
        // "scroll") by neither.
        for (LogFilter filter : logFilters) {
            if (filter.matches(project, secondary)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 日志过滤器：命中的日志不记录。secondary 为空时过滤 project 下的全部日志。
     */
    public static class LogFilter {
        private final String project;
        private final String secondary;

        public LogFilter(String project, String secondary) {
            this.project = project;
            this.secondary = secondary;
        }

        boolean matches(String project, String secondary) {
            // The filter's own project must not be null, since equals is called on it; a null
            // secondary in the filter matches any secondary, null included.
            return this.project.equals(project) && (this.secondary == null || this.secondary.equals(secondary));
        }
    }

    public static class Builder {
        /**
         * The only instance: every setter writes to it and build returns it without a copy.
         */
        private final DevOpsConfig config = new DevOpsConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            config.logServiceEnabled = logEnabled;
            return this;
        }

        public Builder setExcludedClasses(Class<?>[] excludedClasses) {
            // Keeps the caller's array itself.
            config.excludedClasses = excludedClasses;
            return this;
        }

        public Builder setCrashEnabled(boolean crashEnabled) {
            config.crashLogEnabled = crashEnabled;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            config.strictMode = strictMode;
            return this;
        }

        public Builder setShowFloatingButton(boolean showFloatingButton) {
            config.showFloatingButton = showFloatingButton;
            return this;
        }

        public Builder addPlugins(Plugin... plugins) {
            // Appends in call order, so several calls add up.
            config.plugins.addAll(Arrays.asList(plugins));
            return this;
        }

        public Builder addFileDirs(File... dirs) {
            config.fileDirs.addAll(Arrays.asList(dirs));
            return this;
        }

        public DevOpsConfig build() {
            return config;
        }
    }
}
