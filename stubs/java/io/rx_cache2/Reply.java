// Stand-in for rx_cache2's io.rx_cache2.Reply (library not served): the data a provider method
// hands out, whether it came from the cache or from the source.
package io.rx_cache2;

public class Reply<T> {
    private final T data;

    public Reply(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
