/*
 * Shared constants and mappings for login history: default ports, login field key names, the
 * package names of the sibling apps, and the SynoService enum that ties each app to a service.
 * getSynoService turns a package name into a service, and toString and toSynoService convert the
 * enum to and from lowercase text. The enum gives each service its default HTTP and HTTPS ports.
 * Anything unrecognised maps to DSM.
 */
package com.zalvono.sylibx.switchaccount.core.history;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Common 的目的是避免各個地方都有 hardcode String 對於各個參數的命名
 */
public class LoginCommon {

    /**
     * PHOTO uses 80 and 443; every other service, DSM included, uses 5000 and 5001.
     */
    public static final int DSM_DEFAULT_HTTPS_PORT = 5001;
    public static final int DSM_DEFAULT_HTTP_PORT = 5000;
    public static final int PHOTO_DEFAULT_HTTP_PORT = 80;
    public static final int PHOTO_DEFAULT_HTTPS_PORT = 443;

    public static final String ADDRESS = "address";
    public static final String ACCOUNT = "account";
    public static final String PASSWD = "password";
    public static final String ISHTTPS = "isHttps";

    /**
     * Lowercases the enum name with Locale.US, so the text is the same on any device locale; for
     * example CLOUD gives "cloud". A null service throws NullPointerException.
     */
    public static String toString(SynoService service) {
        return service.toString().toLowerCase(Locale.US);
    }

    /**
     * Matches enum names without regard to case, so "Photo" and "PHOTO" both give PHOTO. Null,
     * empty or unknown text falls back to DSM, which makes this the inverse of toString for every
     * value.
     */
    public static SynoService toSynoService(String service) {
        for (SynoService s : SynoService.values()) {
            if (s.toString().equalsIgnoreCase(service)) {
                return s;
            }
        }
        // 未知的 service 一律視為 DSM
        return SynoService.DSM;
    }

    public static final String DSPHOTO = "com.zalvono.dsphoto";
    public static final String DSFILE = "com.zalvono.dsfile";
    public static final String DSAUDIO = "com.zalvono.dsaudio";
    public static final String DSVIDEO = "com.zalvono.dsvideo";
    public static final String DSDOWNLOAD = "com.zalvono.dsdownload";
    public static final String DSCAM = "com.zalvono.dscam";
    public static final String DSLIVECAM = "com.zalvono.livecam";
    public static final String DSROUTER = "com.zalvono.dsrouter";
    public static final String DSNOTE = "com.zalvono.dsnote";
    public static final String DSCHAT = "com.zalvono.dschat";
    public static final String DSCHAT_CHINA = "com.zalvono.dschat.baidu";
    public static final String DSDRIVE = "com.zalvono.dsdrive";
    public static final String DSMAIL = "com.zalvono.dsmail";
    public static final String DSMAIL_CHINA = "com.zalvono.dsmail.china";
    public static final String DSFINDER = "com.zalvono.dsfinder";
    public static final String DSMOMENT = "com.zalvono.moments";
    public static final String DSCLOUD = "com.zalvono.dscloud";

    /**
     * Lowercases the package name and maps it to a service; chat and mail each have two packages
     * that share one service. Null, empty or unlisted names give DSM. For example, DSMAIL_CHINA's
     * package gives MAIL, and an unrelated package gives DSM.
     */
    public static SynoService getSynoService(final String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            switch (pkgName.toLowerCase()) {
                case DSPHOTO:
                    return SynoService.PHOTO;
                case DSFILE:
                    return SynoService.FILE;
                case DSAUDIO:
                    return SynoService.AUDIO;
                case DSVIDEO:
                    return SynoService.VIDEO;
                case DSDOWNLOAD:
                    return SynoService.DOWNLOAD;
                case DSCAM:
                    return SynoService.CAM;
                case DSLIVECAM:
                    return SynoService.LIVECAM;
                case DSROUTER:
                    return SynoService.ROUTER;
                case DSNOTE:
                    return SynoService.NOTE;
                case DSCHAT:
                case DSCHAT_CHINA:
                    return SynoService.CHAT;
                case DSMAIL:
                case DSMAIL_CHINA:
                    return SynoService.MAIL;
                case DSMOMENT:
                    return SynoService.MOMENTS;
                case DSCLOUD:
                    return SynoService.CLOUD;
                case DSFINDER:
                    return SynoService.FINDER;
                case DSDRIVE:
                    return SynoService.DRIVE;
                default:
                    return SynoService.DSM;
            }
        }

        return SynoService.DSM;
    }

    /**
     * Services a login record can belong to. DSM also serves as the fallback for anything that is
     * not mapped.
     */
    public enum SynoService {
        DSM,
        PHOTO,
        FILE,
        AUDIO,
        DOWNLOAD,
        CAM,
        LIVECAM,
        VIDEO,
        NOTE,
        CHAT,
        MAIL,
        ROUTER,
        MOMENTS,
        CLOUD,
        FINDER,
        DRIVE;

        /**
         * Only PHOTO differs, with port 80. Every other constant falls through to the DSM port
         * 5000.
         */
        public int getDefaultHttpPort() {
            switch (this) {
                case PHOTO:
                    return PHOTO_DEFAULT_HTTP_PORT;
                case DSM:
                case FILE:
                case AUDIO:
                case DOWNLOAD:
                case CAM:
                case LIVECAM:
                case ROUTER:
                case VIDEO:
                case NOTE:
                case CHAT:
                case MAIL:
                case MOMENTS:
                case CLOUD:
                case FINDER:
                case DRIVE:
                default:
                    return DSM_DEFAULT_HTTP_PORT;
            }
        }

        /**
         * Only PHOTO differs, with port 443. Every other constant falls through to the DSM port
         * 5001.
         */
        public int getDefaultHttpsPort() {
            switch (this) {
                case PHOTO:
                    return PHOTO_DEFAULT_HTTPS_PORT;
                case DSM:
                case FILE:
                case AUDIO:
                case DOWNLOAD:
                case CAM:
                case LIVECAM:
                case ROUTER:
                case VIDEO:
                case NOTE:
                case CHAT:
                case MAIL:
                case MOMENTS:
                case CLOUD:
                case FINDER:
                case DRIVE:
                default:
                    return DSM_DEFAULT_HTTPS_PORT;
            }
        }
    }
}
