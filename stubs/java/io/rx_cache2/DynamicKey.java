// Stand-in for rx_cache2's io.rx_cache2.DynamicKey (library not served): the key that keeps one
// cached reply of a provider method apart from the others (a page, an id).
package io.rx_cache2;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
