package app.bluetooth;

/**
 * Frame types of {@link ScsiPacketBuffer}: a command, its data, and the challenge request.
 */
final class MessageType {
    static final int COMMAND = 1;
    static final int DATA = 2;
    static final int CHALLENGE = 3;

    private MessageType() {
    }
}
