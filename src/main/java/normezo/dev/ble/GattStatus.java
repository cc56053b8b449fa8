/*
 * Turns a numeric GATT or link status into a readable name for logs. Lookup is one switch by
 * value, so case order does not matter, and any value without a case falls through to a hex form.
 */
package normezo.dev.ble;

import android.bluetooth.BluetoothGatt;

public final class GattStatus {
    /**
     * Examples: 133 is 0x85 and yields "GATT_ERROR"; 0x99 has no case and yields "UNKNOWN (0x99)";
     * a negative value prints as its 32-bit two's complement, so -1 gives "UNKNOWN (0xffffffff)".
     */
    public static String describeStatus(int val) {
        // Every branch, default included, assigns sublog, so the empty starting value is never
        // returned.
        String sublog = "";
        switch (val) {
            // Framework constants and bare literals are mixed here; switch labels must be distinct
            // compile-time constants, so adding a code equal to an existing one, in either form,
            // does not compile.
            case BluetoothGatt.GATT_SUCCESS:
                sublog = "GATT_SUCCESS";
                break;
            // 0x80 to 0x8E use stack-level status names; where a label joins two names with '|',
            // both naming sets use that code, and the string cannot tell which one was meant.
            case 0x80:
                sublog = "GATT_NO_RESOURCES";
                break;
            case 0x81:
                sublog = "GATT_INTERNAL_ERROR";
                break;
            case 0x82:
                sublog = "GATT_WRONG_STATE";
                break;
            case 0x83:
                sublog = "GATT_DB_FULL";
                break;
            case 0x84:
                sublog = "GATT_BUSY";
                break;
            case 0x85:
                sublog = "GATT_ERROR";
                break;
            case 0x86:
                sublog = "GATT_CMD_STARTED";
                break;
            case 0x87:
                sublog = "GATT_ILLEGAL_PARAMETER";
                break;
            case 0x88:
                sublog = "GATT_PENDING";
                break;
            case 0x89:
                sublog = "GATT_AUTH_FAIL";
                break;
            case 0x8A:
                sublog = "GATT_MORE";
                break;
            case 0x8B:
                sublog = "GATT_INVALID_CFG";
                break;
            case 0x8C:
                sublog = "GATT_SERVICE_STARTED|BTA_GATT_DUP_REG";
                break;
            case 0x8D:
                sublog = "GATT_ENCRYPED_NO_MITM|BTA_GATT_ALREADY_OPEN";
                break;
            case 0x8E:
                sublog = "GATT_NOT_ENCRYPTED|BTA_GATT_CANCEL";
                break;
            // BluetoothGatt.GATT_FAILURE is 0x101 in the framework, above the one-byte codes, so
            // it clashes with no literal here.
            case BluetoothGatt.GATT_FAILURE:
                sublog = "GATT_FAILURE";
                break;
            // 0x01 to 0x11 are attribute-level errors; the values not written as literals (0x02,
            // 0x03, 0x05 to 0x07, 0x0D, 0x0F) come in through the matching BluetoothGatt
            // constants.
            case 0x01:
                sublog = "GATT_INVALID_HANDLE";
                break;
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                sublog = "GATT_READ_NOT_PERMITTED";
                break;
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                sublog = "GATT_WRITE_NOT_PERMITTED";
                break;
            case 0x04:
                sublog = "GATT_INVALID_PDU";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                sublog = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                sublog = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            case BluetoothGatt.GATT_INVALID_OFFSET:
                sublog = "GATT_INVALID_OFFSET";
                break;
            case 0x08:
                // Eight is both an attribute error and an HCI connection timeout, so a status of 8
                // gets this combined label.
                sublog = "GATT_INSUF_AUTHORIZATION|BLE_HCI_CONNECTION_TIMEOUT";
                break;
            case 0x09:
                sublog = "GATT_PREPARE_Q_FULL";
                break;
            case 0x0A:
                sublog = "GATT_NOT_FOUND";
                break;
            case 0x0B:
                sublog = "GATT_NOT_LONG";
                break;
            case 0x0C:
                sublog = "GATT_INSUF_KEY_SIZE";
                break;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                sublog = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            case 0x0E:
                sublog = "GATT_ERR_UNLIKELY";
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                sublog = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            case 0x10:
                sublog = "GATT_UNSUPPORT_GRP_TYPE";
                break;
            case 0x11:
                sublog = "GATT_INSUF_RESOURCE";
                break;
            // 0xFF00 to 0xFF04 lie outside the one-byte range of the other codes and carry only
            // the names given here.
            case 0xFF00:
                sublog = "UNDEFINED";
                break;
            case 0xFF01:
                sublog = "DISCONNECTED";
                break;
            case 0xFF02:
                sublog = "INITIATION_FAILED";
                break;
            case 0xFF03:
                sublog = "INTERRUPTED";
                break;
            case 0xFF04:
                sublog = "TIMEOUT";
                break;
            // From 0x13 on the names follow HCI link and disconnect reasons; unlisted HCI values
            // such as 0x3f go to the default.
            case 0x13:
                sublog = "BLE_HCI_REMOTE_USER_TERMINATED_CONNECTION";
                break;
            case 0x14:
                sublog = "BLE_HCI_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES";
                break;
            case 0x15:
                sublog = "BLE_HCI_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF";
                break;
            case 0x16:
                sublog = "BLE_HCI_LOCAL_HOST_TERMINATED_CONNECTION";
                break;
            case 0x1a:
                sublog = "BLE_HCI_UNSUPPORTED_REMOTE_FEATURE";
                break;
            case 0x1e:
                sublog = "BLE_HCI_STATUS_CODE_INVALID_LMP_PARAMETERS";
                break;
            case 0x1f:
                sublog = "BLE_HCI_STATUS_CODE_UNSPECIFIED_ERROR";
                break;
            case 0x22:
                sublog = "BLE_HCI_STATUS_CODE_LMP_RESPONSE_TIMEOUT";
                break;
            case 0x24:
                sublog = "BLE_HCI_STATUS_CODE_LMP_PDU_NOT_ALLOWED";
                break;
            case 0x28:
                sublog = "BLE_HCI_INSTANT_PASSED";
                break;
            case 0x29:
                sublog = "BLE_HCI_PAIRING_WITH_UNIT_KEY_UNSUPPORTED";
                break;
            case 0x2a:
                sublog = "BLE_HCI_DIFFERENT_TRANSACTION_COLLISION";
                break;
            case 0x3a:
                sublog = "BLE_HCI_CONTROLLER_BUSY";
                break;
            case 0x3b:
                sublog = "BLE_HCI_CONN_INTERVAL_UNACCEPTABLE";
                break;
            case 0x3c:
                sublog = "BLE_HCI_DIRECTED_ADVERTISER_TIMEOUT";
                break;
            case 0x3d:
                sublog = "BLE_HCI_CONN_TERMINATED_DUE_TO_MIC_FAILURE";
                break;
            case 0x3e:
                sublog = "BLE_HCI_CONN_FAILED_TO_BE_ESTABLISHED";
                break;
            default:
                // Integer.toHexString writes lower-case digits without padding, so 0x3f gives
                // "UNKNOWN (0x3f)".
                sublog = "UNKNOWN (0x" + Integer.toHexString(val) + ")";
                break;
        }
        return sublog;
    }
}
