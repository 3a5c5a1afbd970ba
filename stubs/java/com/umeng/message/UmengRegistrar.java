// Stand-in for the Umeng push SDK (not served): a stable device token made from the package name.
package com.umeng.message;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
