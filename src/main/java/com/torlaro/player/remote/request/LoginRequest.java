/*
 * Body for the player Login POST, holding a secret, a blob and an Audit. The Gson converter writes
 * these fields as JSON.
 */
package com.torlaro.player.remote.request;

public class LoginRequest {

    private String secret;
    private String blob;
    private Audit audit;

    /**
     * Package-private, so code outside this package has to use the public constructors.
     */
    LoginRequest() {
    }

    /**
     * Sets no fields, so an instance built this way has a null secret, blob and audit.
     */
    public LoginRequest(String secret, DeviceModel deviceModel) {

    }

    public LoginRequest(String secret, String blob, Audit audit) {
        this.secret = secret;
        this.blob = blob;
        this.audit = audit;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getBlob() {
        return blob;
    }

    public void setBlob(String blob) {
        this.blob = blob;
    }

    public Audit getAudit() {
        return audit;
    }

    public void setAudit(Audit audit) {
        this.audit = audit;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
