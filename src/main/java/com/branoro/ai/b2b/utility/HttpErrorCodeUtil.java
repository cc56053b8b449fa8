/*
 * Maps numeric error codes to Android string resource ids so a caller can show the text for a
 * code. A single instance builds the whole table once in its constructor, and lookups afterwards
 * only read it.
 */
package com.branoro.ai.b2b.utility;

import com.branoro.ai.b2b.R;

import java.util.HashMap;

public class HttpErrorCodeUtil {

    private static HttpErrorCodeUtil sInstance;
    /**
     * Keys are error codes and values are R.string ids; each key maps to the resource whose name
     * ends in the same number, and nothing changes the map after the constructor.
     */
    private HashMap<Integer, Integer> mErrorCodesMap = new HashMap<Integer, Integer>();

    private HttpErrorCodeUtil() {
        // Codes come in blocks: 9998-9999, 3001-3006, 3101-3167, 3201-3204, 3301-3302 and
        // 4001-4016, with gaps inside some blocks.
        mErrorCodesMap.put(9998, R.string.error_code_9998);
        mErrorCodesMap.put(9999, R.string.error_code_9999);

        mErrorCodesMap.put(3001, R.string.error_code_3001);
        mErrorCodesMap.put(3002, R.string.error_code_3002);
        mErrorCodesMap.put(3003, R.string.error_code_3003);
        mErrorCodesMap.put(3004, R.string.error_code_3004);
        mErrorCodesMap.put(3005, R.string.error_code_3005);
        mErrorCodesMap.put(3006, R.string.error_code_3006);

        mErrorCodesMap.put(3101, R.string.error_code_3101);
        mErrorCodesMap.put(3102, R.string.error_code_3102);
        mErrorCodesMap.put(3103, R.string.error_code_3103);
        mErrorCodesMap.put(3104, R.string.error_code_3104);
        mErrorCodesMap.put(3105, R.string.error_code_3105);
        mErrorCodesMap.put(3106, R.string.error_code_3106);
        mErrorCodesMap.put(3107, R.string.error_code_3107);
        mErrorCodesMap.put(3108, R.string.error_code_3108);
        mErrorCodesMap.put(3109, R.string.error_code_3109);
        mErrorCodesMap.put(3110, R.string.error_code_3110);
        mErrorCodesMap.put(3111, R.string.error_code_3111);
        mErrorCodesMap.put(3112, R.string.error_code_3112);
        mErrorCodesMap.put(3113, R.string.error_code_3113);
        mErrorCodesMap.put(3114, R.string.error_code_3114);
        mErrorCodesMap.put(3115, R.string.error_code_3115);
        mErrorCodesMap.put(3116, R.string.error_code_3116);
        mErrorCodesMap.put(3117, R.string.error_code_3117);
        mErrorCodesMap.put(3118, R.string.error_code_3118);
        // 3119 and 3120 are skipped here, as are 3126, 3137 and 3139 below, so those codes have no
        // entry.
        mErrorCodesMap.put(3121, R.string.error_code_3121);
        mErrorCodesMap.put(3122, R.string.error_code_3122);
        mErrorCodesMap.put(3123, R.string.error_code_3123);
        mErrorCodesMap.put(3124, R.string.error_code_3124);
        mErrorCodesMap.put(3125, R.string.error_code_3125);
        mErrorCodesMap.put(3127, R.string.error_code_3127);
        mErrorCodesMap.put(3128, R.string.error_code_3128);
        mErrorCodesMap.put(3129, R.string.error_code_3129);
        mErrorCodesMap.put(3130, R.string.error_code_3130);
        mErrorCodesMap.put(3131, R.string.error_code_3131);
        mErrorCodesMap.put(3132, R.string.error_code_3132);
        mErrorCodesMap.put(3133, R.string.error_code_3133);
        mErrorCodesMap.put(3134, R.string.error_code_3134);
        mErrorCodesMap.put(3135, R.string.error_code_3135);
        mErrorCodesMap.put(3136, R.string.error_code_3136);
        mErrorCodesMap.put(3138, R.string.error_code_3138);
        mErrorCodesMap.put(3140, R.string.error_code_3140);
        mErrorCodesMap.put(3141, R.string.error_code_3141);
        mErrorCodesMap.put(3142, R.string.error_code_3142);
        mErrorCodesMap.put(3143, R.string.error_code_3143);
        mErrorCodesMap.put(3144, R.string.error_code_3144);
        mErrorCodesMap.put(3145, R.string.error_code_3145);
        mErrorCodesMap.put(3146, R.string.error_code_3146);
        mErrorCodesMap.put(3147, R.string.error_code_3147);
        mErrorCodesMap.put(3148, R.string.error_code_3148);
        mErrorCodesMap.put(3149, R.string.error_code_3149);
        mErrorCodesMap.put(3150, R.string.error_code_3150);
        mErrorCodesMap.put(3151, R.string.error_code_3151);
        mErrorCodesMap.put(3152, R.string.error_code_3152);
        mErrorCodesMap.put(3153, R.string.error_code_3153);
        mErrorCodesMap.put(3154, R.string.error_code_3154);
        mErrorCodesMap.put(3155, R.string.error_code_3155);
        mErrorCodesMap.put(3156, R.string.error_code_3156);
        mErrorCodesMap.put(3157, R.string.error_code_3157);
        mErrorCodesMap.put(3158, R.string.error_code_3158);
        mErrorCodesMap.put(3159, R.string.error_code_3159);
        mErrorCodesMap.put(3160, R.string.error_code_3160);
        mErrorCodesMap.put(3161, R.string.error_code_3161);
        mErrorCodesMap.put(3162, R.string.error_code_3162);
        mErrorCodesMap.put(3163, R.string.error_code_3163);
        mErrorCodesMap.put(3164, R.string.error_code_3164);
        mErrorCodesMap.put(3165, R.string.error_code_3165);
        mErrorCodesMap.put(3166, R.string.error_code_3166);
        mErrorCodesMap.put(3167, R.string.error_code_3167);

        // Only four codes exist in this block and two in the next; anything else in those hundreds
        // is unmapped.
        mErrorCodesMap.put(3201, R.string.error_code_3201);
        mErrorCodesMap.put(3202, R.string.error_code_3202);
        mErrorCodesMap.put(3203, R.string.error_code_3203);
        mErrorCodesMap.put(3204, R.string.error_code_3204);

        mErrorCodesMap.put(3301, R.string.error_code_3301);
        mErrorCodesMap.put(3302, R.string.error_code_3302);

        mErrorCodesMap.put(4001, R.string.error_code_4001);
        mErrorCodesMap.put(4002, R.string.error_code_4002);
        mErrorCodesMap.put(4003, R.string.error_code_4003);
        mErrorCodesMap.put(4004, R.string.error_code_4004);
        mErrorCodesMap.put(4005, R.string.error_code_4005);
        // 4006 has no entry.
        mErrorCodesMap.put(4007, R.string.error_code_4007);
        mErrorCodesMap.put(4008, R.string.error_code_4008);
        mErrorCodesMap.put(4009, R.string.error_code_4009);
        mErrorCodesMap.put(4010, R.string.error_code_4010);
        mErrorCodesMap.put(4011, R.string.error_code_4011);
        mErrorCodesMap.put(4012, R.string.error_code_4012);
        mErrorCodesMap.put(4013, R.string.error_code_4013);
        mErrorCodesMap.put(4014, R.string.error_code_4014);
        mErrorCodesMap.put(4015, R.string.error_code_4015);
        mErrorCodesMap.put(4016, R.string.error_code_4016);
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call,
     * so the table is built once.
     */
    public static HttpErrorCodeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpErrorCodeUtil();
        }
        return sInstance;
    }

    /**
     * Returns the resource id for a mapped code and null for any other code: getErrorMsg(3001)
     * gives R.string.error_code_3001, while getErrorMsg(3126) gives null. Unboxing that null into
     * an int, for example to pass it to Context.getString, throws NullPointerException, so the
     * result must be checked before use.
     */
    public Integer getErrorMsg(int errCode) {

        return mErrorCodesMap.get(errCode);
    }
}
