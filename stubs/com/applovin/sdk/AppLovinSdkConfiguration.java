// Stand-in for the AppLovin configuration that init reports.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    private final ConsentFlowUserGeography geography;
    private final ConsentDialogState dialogState;

    public AppLovinSdkConfiguration(ConsentFlowUserGeography geography, ConsentDialogState dialogState) {
        this.geography = geography;
        this.dialogState = dialogState;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }

    public ConsentDialogState getConsentDialogState() {
        return dialogState;
    }
}
