package io.realm;

import java.io.Serializable;

/*
 * Stand-in for Realm (its served AAR holds only Android-device native code and needs its Gradle
 * transformer): keeps the objects of a configuration and writes them, by Java serialization, to the
 * file that the configuration names in the app's files dir at each commit.
 */
public abstract class RealmObject implements Serializable {

    transient Realm realm;

    /**
     * Removes the object from its Realm; the removal is written at the commit.
     */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not kept in a Realm");
        }
        realm.objects.remove(this);
        realm = null;
    }
}
