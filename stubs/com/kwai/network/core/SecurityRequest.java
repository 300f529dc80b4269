// Stand-in for the Kwai ad SDK's request-signing strategy interface (KSTE, or none for " ").
package com.kwai.network.core;

public interface SecurityRequest {
    default boolean isAvailable() {
        return true;
    }

    String getVersion();

    void onInitComplete(boolean success, String errorMsg);

    String encryptUrl(String url);

    byte[] encrypt(String encryptData);

    String decrypt(String encodeData);

    boolean isKsteEnabled();

    void onServiceVerifyError(String msg);

    void onServiceVerifySuccess();
}
