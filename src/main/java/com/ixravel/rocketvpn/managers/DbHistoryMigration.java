package com.ixravel.rocketvpn.managers;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Migration of the old history realm maps to the new one.
 */
public class DbHistoryMigration implements RealmMigration {

    /**
     * Migrate the realm from the old version to the new version.
     * @param realm The realm that will be migrated.
     * @param oldVersion The old version number.
     * @param newVersion The new version number.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Only schema version 0 is upgraded; later versions are left as they are.
        if (oldVersion == 0){
            RealmObjectSchema historyLauncherAppSchema = schema.get("LauncherApp");
            // LauncherApp must exist with both fields at version 0 for these removals to succeed.
            historyLauncherAppSchema.removeField("serverIp");
            historyLauncherAppSchema.removeField("countryName");
        }
    }
}
