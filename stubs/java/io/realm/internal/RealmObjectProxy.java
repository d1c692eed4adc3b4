// Stand-in for io.realm.internal.RealmObjectProxy (Realm Java): the interface of generated proxy
// subclasses. This stand-in stores plain model instances and makes no proxies, so the models'
// "instanceof RealmObjectProxy" branches never run.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
