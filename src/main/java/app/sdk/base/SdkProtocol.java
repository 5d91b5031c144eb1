package app.sdk.base;

import vendor.security.auth.mobile.api.protocol.Request;

/**
 * The offline functions' listener, which SdkBootstrap's native entry points call.
 */
public interface SdkProtocol {

    void beginPin();

    void providePin(Request device, int confirmation, int accessType);

    void generateOtp(Request confirmation, String email);

    void generateSecureSequence(Request device, byte[] info);

    void resynchronize(Request info, String email, int otpdata);
}
