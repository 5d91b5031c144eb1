package app.bluetooth;

import app.sdk.model.Holder;
import app.sdk.model.Label;

import java.security.cert.X509Certificate;

/**
 * The SDK's state: what init stores, what the native layer reports and what exit clears. Its label
 * is the tenant id of the user logged in.
 */
public enum SdkProvider implements Holder {
    INSTANCE;

    private final State state = new State();

    public final State getState() {
        return state;
    }

    @Override
    public Label getLabel() {
        return state::getTenantId;
    }

    /** The values of one SDK session; every setter replaces one value. */
    public static final class State {
        private String key;
        private Version version;
        private String algorithm;
        private String sdkVersion;
        private String tenantId;
        private Integer deviceId;
        private Integer serverBusyTimeout;
        private X509Certificate certificate;

        public synchronized void setKey(String key) {
            this.key = key;
        }

        public synchronized void setVersion(Version version) {
            this.version = version;
        }

        public synchronized void setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }

        public synchronized void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public synchronized void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public synchronized String getTenantId() {
            return tenantId;
        }

        public synchronized void setDeviceId(Integer deviceId) {
            this.deviceId = deviceId;
        }

        public synchronized void setServerBusyTimeout(Integer serverBusyTimeout) {
            this.serverBusyTimeout = serverBusyTimeout;
        }

        public synchronized void setCertificate(X509Certificate certificate) {
            this.certificate = certificate;
        }

        /** Forgets every value, as at the end of a session. */
        public synchronized void clear() {
            key = null;
            version = null;
            algorithm = null;
            sdkVersion = null;
            tenantId = null;
            deviceId = null;
            serverBusyTimeout = null;
            certificate = null;
        }
    }
}
