/*
 * Payload of an ApiResponse, filled by Gson from JSON keys that match the field names. Only the
 * version name, version code and APK URL have getters, and the version code is kept as a string.
 */
package com.velnevo.mobilesecurity.VersionUpdate;

public class Data {
    private int id;
    private String version_name;
    private String version_code;
    private String apk_url;
    private String app_type;
    private String created_at;
    private String updated_at;

    public String getVersion_name() {
        return version_name;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getApk_url() {
        return apk_url;
    }
}
