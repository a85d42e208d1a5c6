package com.ixravel.rocketvpn.managers;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Migration of the old favorite realm maps to the new one.
 */
public class DbFavoriteMigration implements RealmMigration {

    /**
     * Migrate the realm from the old version to the new version.
     * @param realm The realm that will be migrated.
     * @param oldVersion The old version number.
     * @param newVersion The new version number.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Only databases at schema version 0 change; any later version passes through untouched.
        if (oldVersion == 0){
            RealmObjectSchema favoriteLauncherAppSchema = schema.get("LauncherApp");
            // Fails if LauncherApp or these fields are absent at version 0, since schema.get
            // returns the class that is modified in place.
            favoriteLauncherAppSchema.removeField("serverIp");
            favoriteLauncherAppSchema.removeField("countryName");
        }
    }
}
