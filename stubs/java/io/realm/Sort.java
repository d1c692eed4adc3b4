// Stand-in for io.realm.Sort (Realm Java): sort direction of findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
