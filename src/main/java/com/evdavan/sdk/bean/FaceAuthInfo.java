/*
 * Public fields with no logic; none is checked or changed here, so each may be null.
 */
package com.evdavan.sdk.bean;

/** One face verify order issued by the server, handed to the face verify service as it is. */
public class FaceAuthInfo {

    public String orderNo;
    public String keyLicence;
    public String userId;
    public String faceId;
    public String nonce;
    public String token;
    public String sign;
}
