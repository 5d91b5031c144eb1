/*
 * Pairs each SCSI request kind with the numeric code kept in field code.
 */
package app.bluetooth;

public enum ScsiRequestCode {
    SCSI_VR_REQUEST_IN(0xC0),
    SCSI_VR_REQUEST_OUT(0xC1),
    HID_SCSI_COMMAND_REQUEST_SENSE(0x03);

    int code;

    ScsiRequestCode(int code) {
        this.code = code;
    }
}
