package com.lorsaza.lorsaza;

/**
 * Callbacks for the LinkedIn login and apply flow.
 */
public interface LinkedInListener {

    /**
     * De actie is gelukt
     */
    public void onSuccess();

    /**
     * De actie is mislukt
     */
    public void onFailure();

    /**
     * De actie is geanuleerd
     */
    public void onCancel();

    /**
     * Er is geen stored login, je zal een nieuwe moeten doen
     */
    public void onNoStoredToken();
}
