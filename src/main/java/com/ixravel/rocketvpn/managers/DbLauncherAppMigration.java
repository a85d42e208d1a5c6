package com.ixravel.rocketvpn.managers;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Locale;

/**
 * Migration of the old realm maps to the new one.
 */
public class DbLauncherAppMigration implements RealmMigration {

    /**
     * Migrate the realm from the old version to the new version.
     * @param realm The realm that will be migrated.
     * @param oldVersion The old version number.
     * @param newVersion The new version number.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Only schema version 0 is upgraded; later versions need no changes here.
        if (oldVersion == 0){
            RealmObjectSchema launcherAppSchema = schema.get("LauncherApp");
            // Country codes are stored in lower case from now on
            launcherAppSchema.transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.setString("countryCode", obj.getString("countryCode").toLowerCase(Locale.US));
                }
            });

            // The removals run after the transform so that every row is rewritten while the old
            // schema is still in place.
            launcherAppSchema.removeField("serverIp");
            launcherAppSchema.removeField("countryName");
        }
    }
}
