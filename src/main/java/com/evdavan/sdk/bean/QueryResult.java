/*
 * Read-only status and URL pair; status is an int, so a missing one reads as 0, not 1.
 */
package com.evdavan.sdk.bean;

/** The server's answer about a payment's big-R service: status 1 with the service page's URL. */
public class QueryResult {

    private int status;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
