/*
 * Gson fills these fields by their exact names, so the JSON keys must be "Status", "Message" and
 * "data".
 */
package com.velnevo.mobilesecurity.VersionUpdate;

public class ApiResponse {
    private boolean Status;
    private String Message;
    private Data data;

    public boolean getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public Data getData() {
        return data;
    }
}
