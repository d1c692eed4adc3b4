// Stand-in for io.realm.RealmObject (Realm Java): the model superclass and its static isValid.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * False once the object, as stored by a Realm, has been deleted from it; an object never
     * stored (unmanaged) is valid.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null && !RealmStore.isDeleted(object);
    }
}
