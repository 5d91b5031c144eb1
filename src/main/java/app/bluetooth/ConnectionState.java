/*
 * Lifecycle stages BluetoothConnector moves through, from UNINITIALIZED to FINAL_STATE.
 */
package app.bluetooth;

/**
 * Kommunikations-Zustände der MIDENTITY.
 */
public enum ConnectionState
{
   UNINITIALIZED, UNCONNECTED, PAIRING, CONNECTING, CONNECTED, FINAL_STATE;
}
