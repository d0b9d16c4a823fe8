/*
 * The constructor sets the static uuid once per process. It first reads a saved value from the
 * "device_id" preferences file. If there is none, it derives a name-based UUID from ANDROID_ID, or
 * a random one when ANDROID_ID is null, and saves it. getUuid returns null until some constructor
 * call has run.
 */
package com.gallatec.schedule.xx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：第一次由 ANDROID_ID 算出（没有时随机生成），之后从配置中读出，保持不变
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Shared by all instances; once it is set, every later constructor returns at once.
     */
    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id != null) {
            uuid = UUID.fromString(id);
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always gives the same UUID.
        uuid = androidId != null
                ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
                : UUID.randomUUID();
        // commit writes synchronously, so the id is on disk before the constructor returns.
        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
    }

    public static UUID getUuid() {
        return uuid;
    }
}
