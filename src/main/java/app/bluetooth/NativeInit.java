package app.bluetooth;

/**
 * Makes sure that the native library is loaded before the classes that check or use it.
 */
final class NativeInit {

    private NativeInit() {
    }

    static void init() {
        NativeLoader.loadNative(null);
    }
}
