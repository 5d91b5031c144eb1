package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

/**
 * Native entry points of the key storage listener. Like the other bridges, it takes part in the
 * native layer's self test, which only a self-test build (nb_15() == -1) runs.
 */
public final class KeystorageBridge {

    private KeystorageBridge() {
    }

    public static void dispatch() {
        SdkInterface router = new SdkInterface();
        if (router.nb_15() != -1) {
            return;
        }
        router.nb_12(0L);
    }
}
