/*
 * Formats objects for log lines: Integers as decimal plus hex, byte arrays as space-separated hex
 * that is shortened when long, and anything else through toString.
 */
package normezo.dev.ble;

public class ObjectFormatter {
    public String format(Object object) {
        String res = "";
        if (object instanceof Integer) {
            // 255 becomes "255(0xff)"; hex shows a negative Integer unsigned, so -1 becomes
            // "-1(0xffffffff)".
            res = String.format("%d(0x%x)", (Integer) object, (Integer) object);
        }
        else if (object instanceof byte[]) {
            byte[] bytes = (byte[]) object;
            if (bytes.length == 0) {
                res = "B[]";
            }
            else if (bytes.length > 64) { // 过长时只显示首尾各三个字节
                StringBuilder builder = new StringBuilder(23);    // [00 01 02 ...  fd fe ff](len=256)
                builder.append("B[");
                for (int k=0; k<3; k++) {
                    // %02x gives a negative byte's unsigned two-digit form, so (byte) -1 prints as
                    // ff.
                    builder.append(String.format("%02x ", bytes[k]));
                }
                builder.append("...");
                for (int k=0; k<3; k++) {
                    builder.append(String.format(" %02x", bytes[bytes.length - 3 + k]));
                }
                builder.append("](len=").append(bytes.length).append(')');
                res = builder.toString();
            }
            else {
                StringBuilder builder = new StringBuilder(bytes.length * 3 + 2); // XX <space> AND '[' and ']'
                builder.append("B[");
                for (byte byVal : bytes) {
                    builder.append(String.format("%02x ", byVal));
                }
                // Each byte gets a trailing space, and the last space becomes ']', so {0x01, 0xab}
                // gives "B[01 ab]"; empty arrays are handled earlier because they leave no space
                // to replace.
                builder.setCharAt(builder.length() - 1, ']');
                res = builder.toString();
            }
        }
        else {
            // Callers must pass a non-null object; Logger.describe checks for null before calling
            // format.
            res = object.toString();
        }
        return res;
    }
}
