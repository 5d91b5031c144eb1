package app.bluetooth;

public enum DeviceErrorCode {
    /**
     * the command has been invoked during an invalid state
     */
    ERROR_UNEXPECTED_COMMAND_STATE_UNINITIALIZED(4015),
    /**
     * the command has been invoked during an invalid state
     */
    ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED(4016),
    /**
     * the given key for a cryptographic operation is invalid
     */
    ERROR_CRYPTOGUARD_FAILED_INVALID_KEY(5009),
    /**
     * there is no such algorithm in the crypto guard provider
     */
    ERROR_CRYPTOGUARD_FAILED_NO_SUCH_ALGORITHM(5010),
    /**
     * there is no such padding in the crypto guard provider
     */
    ERROR_CRYPTOGUARD_FAILED_NO_SUCH_PADDING(5012),
    /**
     * invalid algorithm parameter for the crypto guard
     */
    ERROR_CRYPTOGUARD_FAILED_INVALID_ALGORITHM_PARAMETER(5014),
    /**
     * the cryptoguard has invalid IV length
     */
    ERROR_CRYPTOGUARD_INVALID_IV_LENGTH(5015),
    /**
     * illegal block length for cryptoguard
     */
    ERROR_CRYPTOGUARD_ILLEGAL_BLOCK_SIZE(5016),
    /**
     * bad padding for cryptoguard
     */
    ERROR_CRYPTOGUARD_BAD_PADDING(5017),
    /**
     * general device exception
     */
    DEVICE_ERROR_GENERAL_EXCEPTION(12000),
    /**
     * error setting device encoding
     */
    DEVICE_ERROR_SET_DEVICE_ENCODING(12005),
    /**
     * cannot open io stream to bluetooth device
     */
    ERROR_BT_CANNOT_GET_IOSTREAM(13001),
    /**
     * no bluetooth adapter detected
     */
    ERROR_BT_NO_BLUETOOTH_ADAPTER_DETECTED(13002),
    /**
     * error when setting the bluetooth adapter to enable mode
     */
    BT_ENABLE_ADAPTER_FAILED(13003),
    /**
     * error when setting the bluetooth adapter to enable mode, it took too long
     */
    BT_ENABLE_ADAPTER_TIMEOUT(13004),
    /**
     * error for bluetooth adapter permissions
     */
    BT_DEVICE_PERMISSIONS(13007),
    /**
     * a vendor request to the device failed
     */
    BT_DEVICE_VENDOR_REQUEST_FAILURE(13008),

    /**
     * error creating the rfcomm socket
     */
    ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED(13010),
    /**
     * error connection to socket
     */
    ERROR_BT_CONNECT_TO_SOCKET_FAILED(13011),
    /**
     * error acknowledgement timeout
     */
    ERROR_BT_ACKNOWLEDGE_TIMEOUT(13012),

    /**
     * error bytes were acknowledge, but mismatched
     */
    ERROR_BT_ACKNOWLEDGE_MISMATCH(13013),
    /**
     * error when reading from bluetooth socket/transfer, caught io exception
     */
    ERROR_BT_IO_ERROR_DURING_READ(13014),
    /**
     * this exception occurred when IO write exception
     */
    ERROR_BT_WRITE_IO_EXCEPTION(13015),

    /**
     * parsing the bluetooth rx bytes failed
     */
    ERROR_BT_PARSE_RX_BYTES(13017),
    /**
     * tried receiving data from queue to send but queue was null
     */
    ERROR_BT_TAKE_FROM_MESSAGE_QUEUE_NULL(13020),
    /**
     * transferring data over the bluetooth connection failed
     */
    ERROR_BT_TRANSFER_DATA(13021),
    /**
     * connection with the HW device is lost
     */
    DEVICE_ERROR_CONNECTION_LOST(13022),
    /**
     * error when getting the challenge
     */
    BT_GETCHALLENGE_COMMAND_FAILED(13024),
    /**
     * error during device initialization
     */
    DEVICE_ERROR_DURING_INITIALIZE(13026),
    /**
     * this exception was not checked for...
     */
    UNCHECKED_EXCEPTION(9999);

    public int errorCode;

    DeviceErrorCode(int i) {
        this.errorCode = i;
    }
}
