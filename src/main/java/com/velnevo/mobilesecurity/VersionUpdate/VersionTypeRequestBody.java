package com.velnevo.mobilesecurity.VersionUpdate;

/**
 * Gson writes the field name as the JSON key, so renaming VersionType changes the request body.
 */
public class VersionTypeRequestBody {
    private String VersionType;

    // Constructor to set the version type
    public VersionTypeRequestBody(String versionType) {
        this.VersionType = versionType;
    }

}
