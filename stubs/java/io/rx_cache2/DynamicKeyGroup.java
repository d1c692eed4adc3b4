// Stand-in for rx_cache2's io.rx_cache2.DynamicKeyGroup (library not served): a key plus a group,
// both taking part in telling cached replies of one provider method apart.
package io.rx_cache2;

public class DynamicKeyGroup {
    private final Object dynamicKey;
    private final Object group;

    public DynamicKeyGroup(Object dynamicKey, Object group) {
        this.dynamicKey = dynamicKey;
        this.group = group;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }

    public Object getGroup() {
        return group;
    }
}
