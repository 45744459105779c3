// Stand-in for the publisher SDK's protocol addresses.
package com.bytedance.ttgame.module.compliance.api.protocol.pojo;

public class ProtocolAddressData {
    public final String userAgreementUrl;
    public final String privacyPolicy;

    public ProtocolAddressData(String userAgreementUrl, String privacyPolicy) {
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicy = privacyPolicy;
    }
}
