/*
 * Reads assets/config.json as UTF-8, maps it with Gson onto this class and its three nested
 * holders, and keeps the result in a static field. load must run before getConfig returns anything
 * but null, and each successful load replaces the kept model. Gson fills fields by matching JSON
 * keys to field names, so "project", "googlePayModel" and "applovin" are the top-level keys. A
 * missing key leaves its field null, false or 0, so callers of the holders' getters must expect
 * those defaults.
 */
package cn.net.solvono.sharetracesdk.model;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The game's assets/config.json, read with Gson. load keeps the last model read for getConfig.
 */
public class ConfigurationModel {

    /**
     * Null until the first load succeeds; afterwards shared by every caller of getConfig.
     */
    private static ConfigurationModel config;

    private ProjectBean project;
    private GooglePayModel googlePayModel;
    private AppLovinBean applovin;

    /**
     * The try-with-resources closes the asset stream even when parsing fails. If open throws
     * IOException or Gson throws an unchecked parse error, the assignment never runs, so the
     * previously loaded model stays in place. The return value is the same object getConfig hands
     * out afterwards.
     */
    public static ConfigurationModel load(Context context) throws IOException {
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
            config = new Gson().fromJson(reader, ConfigurationModel.class);
        }
        return config;
    }

    public static ConfigurationModel getConfig() {
        return config;
    }

    public ProjectBean getProject() {
        return project;
    }

    public GooglePayModel getGooglePayModel() {
        return googlePayModel;
    }

    public AppLovinBean getApplovin() {
        return applovin;
    }

    /**
     * Filled only by Gson from the "project" object, with no setters, so its values change only
     * through another load.
     */
    public static class ProjectBean {
        private String id1;
        private String id2;
        private boolean useOK;
        private boolean test;
        private String dataUrl;
        /**
         * Both flush values default to 0 when the JSON omits them, as do the other ints and
         * booleans here.
         */
        private int flushBulkSize;
        private int flushInterval;
        private boolean gzipData;
        private String umKey;

        public String getId1() {
            return id1;
        }

        public String getId2() {
            return id2;
        }

        public boolean isUseOK() {
            return useOK;
        }

        public boolean isTest() {
            return test;
        }

        public String getDataUrl() {
            return dataUrl;
        }

        public int getFlushBulkSize() {
            return flushBulkSize;
        }

        public int getFlushInterval() {
            return flushInterval;
        }

        public boolean isGzipData() {
            return gzipData;
        }

        public String getUmKey() {
            return umKey;
        }
    }

    /**
     * Both arrays stay null, not empty, when their keys are absent.
     */
    public static class GooglePayModel {
        private boolean useful;
        private String eventToken;
        private String[] productIDs;
        private String[] subIDs;

        public boolean isUseful() {
            return useful;
        }

        public String getEventToken() {
            return eventToken;
        }

        public String[] getProductIDs() {
            return productIDs;
        }

        public String[] getSubIDs() {
            return subIDs;
        }
    }

    /**
     * Holds the three ad unit strings and a debug flag from the "applovin" object; any absent key
     * reads as null or false.
     */
    public static class AppLovinBean {
        private boolean debug;
        private String video;
        private String inter;
        private String banner;

        public boolean isDebug() {
            return debug;
        }

        public String getVideo() {
            return video;
        }

        public String getInter() {
            return inter;
        }

        public String getBanner() {
            return banner;
        }
    }
}
