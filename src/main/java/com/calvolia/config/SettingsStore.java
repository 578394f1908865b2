/*
 * Holds program settings in static fields shared by the settings pages and stores them as numbered
 * fields of three records. One per-source record holds appearance (font size, skin, compression,
 * language, style), and another per-source record holds system values (notify and sound flags,
 * credentials, host URL, skin, secure flag, boot and service flags, service name, device id). A
 * single global record holds download settings. Each save overwrites fields 1 to n when the record
 * already holds data and otherwise appends them in the same order, so field positions must stay
 * aligned between the load and save methods.
 */
package com.calvolia.config;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.DeviceInfo;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.storage.RecordStore;
import com.calvolia.app.AppSettings;
import com.calvolia.app.SourceEntry;
import com.calvolia.ui.DisplayState;
import com.calvolia.util.ObjectUtils;

/**
 * 服务器相关配置
 */
public class SettingsStore {
    public static boolean autoLogin = true;
    public static boolean autoUpdate = true;
    public static boolean keepAlive = true;
    public static boolean debugMode = false;
    /**
     * lastSkin, lastLanguage and lastStyleName hold the appearance values as last loaded or
     * synced; saveSourceSettings compares the pending skinName, languageName and styleName against
     * them.
     */
    public static String lastSkin = null;
    public static boolean compressEnabled = false;
    public static String lastLanguage = null;
    public static String lastStyleName = null;
    public static boolean enableSound = false;
    public static boolean enableNotify = false;
    public static boolean secureMode = false;
    public static int maxItems = 100;
    /**
     * hostUrl is the normalized stored URL; hostName is the copy the connection page edits, which
     * saveSystemSettings normalizes and copies back into hostUrl.
     */
    public static String hostUrl = null;
    public static String hostName = null;
    public static String username = "";
    public static String password = "";
    public static String downloadPath = "/";
    public static int downloadThreads = 4;
    public static long downloadTimeout = 30;
    /**
     * setDownloadMode keeps this between 1 and 3; resetDownloadMode restores 1.
     */
    public static int downloadMode = 1;
    public static int defaultMode = 1;
    /**
     * 0, 1 or 2, as AppearanceSettings maps them from its font size items.
     */
    public static int fontSize = 1;
    /**
     * AppearanceSettings sets skinName and languageName just before saveSourceSettings writes
     * them.
     */
    public static String skinName = "";
    public static String languageName = null;
    public static String styleName = "";
    public static String selectedSkin = "Default";
    public static String serviceName = "";
    public static String defaultPort = "80";

    public SettingsStore() {
    }

    public static String normalizeUrl(String hostUrl) {
        if (ObjectUtils.isEmpty(hostUrl)) {
            return hostUrl;
        }

        if (hostUrl.endsWith("http.do")) {
            return hostUrl;
        }

        if (hostUrl.endsWith("/")) {
            return hostUrl + "http.do";
        }

        return hostUrl + "/http.do";
    }

    public static void loadSourceSettings() {
        if (AppSettings.currentSource != null) {
            // The record name includes the source id, so each source keeps its own appearance
            // values; nothing is read when no source is current or the record is empty.
            Object store = RecordStore.open("SRCSETTING" +
                    AppSettings.currentSource.sourceId + "_MSC", true);

            if ((store != null) && (RecordStore.size(store) > 0)) {
                // An unparsable field keeps the current fontSize. The same value also sets
                // DisplayState.fontSize.
                fontSize = ObjectUtils.parseInt(RecordStore.getField(
                            store, 1), fontSize);
                DisplayState.fontSize = fontSize;
                DisplayState.apply();
                lastSkin = RecordStore.getField(store, 2);
                // Compression is on only for the exact text "1".
                compressEnabled = RecordStore.getField(store, 3).equals("1");
                lastLanguage = RecordStore.getField(store, 4);
                lastStyleName = RecordStore.getField(store, 5);
                RecordStore.close(store);
            }
        }
    }

    public static void setDownloadMode(int mode) {
        // Values out of range are ignored; for example, 0 or 4 leave downloadMode unchanged.
        if ((mode >= 1) && (mode <= 3)) {
            downloadMode = mode;
        }
    }

    public static boolean saveSourceSettings(boolean save) {
        boolean dirty = false;
        // Requires AppSettings.currentSource to be set.
        Object store = RecordStore.open("SRCSETTING" +
                AppSettings.currentSource.sourceId + "_MSC", true);

        // An existing record has its five fields overwritten in place; an empty one gets them
        // appended in the order loadSourceSettings reads them.
        if (RecordStore.size(store) > 0) {
            RecordStore.setField(store, 1, String.valueOf(fontSize));
            RecordStore.setField(store, 2, skinName);
            RecordStore.setField(store, 3, compressEnabled ? "1" : "0");
            RecordStore.setField(store, 4, languageName);
            RecordStore.setField(store, 5, styleName);
        } else {
            RecordStore.addField(store, String.valueOf(fontSize));
            RecordStore.addField(store, skinName);
            RecordStore.addField(store,
                compressEnabled ? "1" : "0");
            RecordStore.addField(store, languageName);
            RecordStore.addField(store, styleName);
        }

        RecordStore.close(store);

        // 有改动时返回 true，save 为 true 时才同步上次的值
        if (!ObjectUtils.isEmpty(lastSkin) && !lastSkin.equals(skinName)) {
            if (save) {
                lastSkin = skinName;
            }

            dirty = true;
        }

        if (!ObjectUtils.isEmpty(lastLanguage) &&
                !lastLanguage.equals(languageName)) {
            if (save) {
                lastLanguage = languageName;
            }

            dirty = true;
        }

        // Style has no emptiness check, so a null lastStyleName with any styleName counts as a
        // change.
        if (!styleName.equals(lastStyleName)) {
            if (save) {
                lastStyleName = styleName;
            }

            dirty = true;
        }

        return dirty;
    }

    public static void loadSystemSettings() {
        Object store = RecordStore.open("SYSSETTING_" +
                AppSettings.currentSource.sourceId, true);

        if ((store != null) && (RecordStore.size(store) > 0)) {
            enableNotify = RecordStore.getField(store, 1)
                                   .equals("1");
            enableSound = RecordStore.getField(store, 2).equals("1");
            username = RecordStore.getField(store, 3);

            // Missing credentials and URL become empty strings, and the URL is then normalized.
            if (username == null) {
                username = "";
            }

            password = RecordStore.getField(store, 4);

            if (password == null) {
                password = "";
            }

            hostUrl = RecordStore.getField(store, 5);

            if (hostUrl == null) {
                hostUrl = "";
            }

            hostUrl = normalizeUrl(hostUrl);

            String skinId = RecordStore.getField(store, 6);

            // A missing skin id keeps the current selectedSkin.
            if (skinId != null) {
                selectedSkin = skinId;
            }

            secureMode = "1".equals(RecordStore.getField(store, 7));

            // Field 8: "true" in any letter case turns boot on, an empty field is filled with the
            // current boot value, and any other text such as "false" leaves MessageService.boot as
            // it is.
            String autoStart = RecordStore.getField(store, 8);

            if ((autoStart != null) && "true".equalsIgnoreCase(autoStart)) {
                MessageService.boot = true;
            } else if (ObjectUtils.isEmpty(autoStart)) {
                RecordStore.setField(store, 8,
                    String.valueOf(MessageService.boot));
            }

            // The service is turned off only by the exact text "false" in field 10; a null field
            // leaves it on.
            MessageService.service = !"false".equals(RecordStore.getField(store, 10));
            RecordStore.close(store);
        } else {
            // Without a stored record, the flags and credentials are cleared, while hostUrl and
            // selectedSkin keep their current values.
            enableNotify = false;
            enableSound = false;
            username = "";
            password = "";
        }

        AppContext.refresh();
        AppContext.selectSkin(selectedSkin);
        // Starts the editable copy equal to the loaded URL, so ConnectionSettings sees no change
        // until the user edits it.
        hostName = hostUrl;
    }

    public static void saveSystemSettings(boolean saveCredentials) {
        // Normalized first, so stored field 5 and hostUrl below receive the same value.
        hostName = normalizeUrl(hostName);

        Object store = RecordStore.open("SYSSETTING_" +
                AppSettings.currentSource.sourceId, true);

        if (RecordStore.size(store) > 0) {
            RecordStore.setField(store, 1, enableNotify ? "1" : "0");
            RecordStore.setField(store, 2, enableSound ? "1" : "0");

            // Without saveCredentials, an existing record keeps its stored username and password.
            if (saveCredentials) {
                RecordStore.setField(store, 3, username);
                RecordStore.setField(store, 4, password);
            }

            RecordStore.setField(store, 5, hostName);
            RecordStore.setField(store, 6, selectedSkin);
            RecordStore.setField(store, 7, secureMode ? "1" : "0");
            RecordStore.setField(store, 8,
                String.valueOf(MessageService.boot));
            RecordStore.setField(store, 9, serviceName);
            RecordStore.setField(store, 10,
                String.valueOf(MessageService.service));
            RecordStore.setField(store, 11, DeviceInfo.getId());
        } else {
            RecordStore.addField(store,
                enableNotify ? "1" : "0");
            RecordStore.addField(store,
                enableSound ? "1" : "0");

            if (saveCredentials) {
                RecordStore.addField(store, username);
                RecordStore.addField(store, password);
            } else {
                // Empty placeholders keep fields 5 to 11 at the positions loadSystemSettings
                // reads.
                RecordStore.addField(store, "");
                RecordStore.addField(store, "");
            }

            RecordStore.addField(store, hostName);
            RecordStore.addField(store, selectedSkin);
            RecordStore.addField(store,
                secureMode ? "1" : "0");
            RecordStore.addField(store,
                String.valueOf(MessageService.boot));
            RecordStore.addField(store, serviceName);
            RecordStore.addField(store,
                String.valueOf(MessageService.service));
            RecordStore.addField(store, DeviceInfo.getId());
        }

        hostUrl = hostName;

        // The source entry named by serviceName also takes the new URL when it is enabled and has
        // a connection.
        SourceEntry entry = AppSettings.findSource(serviceName);

        if ((entry != null) && entry.enabled && (entry.connection != null)) {
            entry.connection.mHostUrl = hostUrl;
        }

        RecordStore.close(store);
    }

    public static void loadDownloadSettings() {
        Object store = RecordStore.open("SYSSETTING_download", true);

        if ((store != null) && (RecordStore.size(store) > 0)) {
            downloadPath = RecordStore.getField(store, 1);
            // Integer.parseInt and Long.parseLong throw NumberFormatException on a non-numeric
            // field, which reaches the caller after downloadPath has already been set.
            downloadThreads = Integer.parseInt(RecordStore.getField(store, 2));
            downloadTimeout = Long.parseLong(RecordStore.getField(store, 3));
            downloadMode = Integer.parseInt(RecordStore.getField(store, 4));
        }
    }

    public static void saveDownloadSettings() {
        Object store = RecordStore.open("SYSSETTING_download", true);

        // Same overwrite-or-append pattern as the other saves, with four fields in the order
        // loadDownloadSettings reads them.
        if (RecordStore.size(store) > 0) {
            RecordStore.setField(store, 1, downloadPath);
            RecordStore.setField(store, 2, String.valueOf(downloadThreads));
            RecordStore.setField(store, 3, String.valueOf(downloadTimeout));
            RecordStore.setField(store, 4, String.valueOf(downloadMode));
        } else {
            RecordStore.addField(store, downloadPath);
            RecordStore.addField(store, String.valueOf(downloadThreads));
            RecordStore.addField(store,
                String.valueOf(downloadTimeout));
            RecordStore.addField(store, String.valueOf(downloadMode));
        }

        RecordStore.close(store);
    }

    public static void saveSystemSettingsQuietly() {
        // Same as saveSystemSettings(false): an existing record's credentials stay as stored.
        saveSystemSettings(false);
    }

    public static void resetDownloadMode() {
        downloadMode = 1;
    }
}
