// Stand-in for the Alibaba OSS STS credential provider: the app supplies the token.
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSFederationCredentialProvider implements OSSCredentialProvider {

    public abstract OSSFederationToken getFederationToken();
}
