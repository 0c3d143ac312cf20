/*
 * Gives each telemetry event constant a fixed camelCase code string, which getCodeName returns.
 * Constant names and strings do not always match, so code that needs the string must call
 * getCodeName rather than name().
 */
package com.priveren.keyrisdk.telemetry;

import org.jetbrains.annotations.NotNull;

public enum TelemetryCodes {
    SDK_INIT("sdkInit"),
    GET_TRIGGERED("getTriggered"),
    GET_RESPONSE_HANDLED("getResponseHandled"),
    CONFIRMATION_SCREEN_LAUNCHED("confirmationScreenLaunched"),
    CONFIRMATION_SCREEN_DISMISSED("confirmationScreenDismissed"),
    BROWSER_KEY_DERIVED("browserPublicKeyDerived"),
    KEY_EXCHANGE_SUCCEEDED("keyExchangeSucceeded"),
    PAYLOAD_ENCRYPTED("payloadEncrypted"),
    POST_SENT("postSent"),
    /**
     * Here the code string differs from the constant name, as for several association-key entries.
     * Changing the string changes what getCodeName yields. Renaming the constant does not.
     */
    ASSOCIATION_KEY_GENERATED("generateAssociationKey"),
    ASSOCIATION_KEY_GET("getAssociationKey"),
    POST_RESPONSE_RECEIVED("postResponseReceived"),
    ASSOCIATION_KEY_SAVED("associationKeySaved"),
    ASSOCIATION_KEY_QUERIED("associationKeyQueried"),
    ASSOCIATION_KEY_DELETED("associationKeyDeleted"),
    ECDSA_DATA_SIGNED("edcsaDataSigned"),
    ASSOCIATION_KEY_CREATED("associationKeyCreated"),
    ASSOCIATION_KEY_REMOVED("associationKeyRemoved"),
    ON_DATA_CHANGED_FOR_CLOUD_BACKUP("onDataChangedForCloudBackup"),
    PREFS_KEYS_RESTORED("prefsKeysRestored"),
    CHECK_BACKEND_ACCOUNTS_HASH("checkBackendAccountsHash"),
    GET_BACKEND_ACCOUNTS("getBackendAccounts"),
    UPDATE_BACKEND_ACCOUNTS("updateBackendAccounts"),
    SEND_EVENT("sendEvent"),
    EVENT_SENT("eventSent"),
    CREATE_FINGERPRINT("createFingerprint"),
    LOGIN("login"),
    REGISTER("register");

    @NotNull
    private final String codeName;

    TelemetryCodes(String codeName) {
        this.codeName = codeName;
    }

    /**
     * Returns the string given to the constructor unchanged. It is never null because every
     * constant passes a literal.
     */
    @NotNull
    public final String getCodeName() {
        return this.codeName;
    }
}
