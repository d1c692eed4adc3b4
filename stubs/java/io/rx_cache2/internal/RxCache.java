// Stand-in for rx_cache2's io.rx_cache2.internal.RxCache and its Builder (library not served).
// using() gives an implementation of a provider interface: each method keeps the reply of the
// Observable it is handed, per method and per DynamicKey / DynamicKeyGroup, in memory and as a file
// in the persistence folder (written through the speaker). Within the method's @LifeCache time the
// kept reply is handed out; after it (or when nothing is kept) the source is asked again.
package io.rx_cache2.internal;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class RxCache {

    private final File cacheDirectory;
    private final GsonSpeaker speaker;
    private final Map<String, Record> memory = new HashMap<>();

    private RxCache(File cacheDirectory, GsonSpeaker speaker) {
        this.cacheDirectory = cacheDirectory;
        this.speaker = speaker;
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args)
                        : provide(method, args));
    }

    private Observable<Reply<Object>> provide(Method method, Object[] args) {
        Observable<?> source = null;
        StringBuilder key = new StringBuilder(method.getName());
        // Only the Observable, DynamicKey and DynamicKeyGroup arguments are used here. An
        // EvictProvider or EvictDynamicKey argument, which in rx_cache2 drops the kept reply, is
        // ignored, so a kept reply is handed out until its @LifeCache time runs out.
        for (Object arg : args) {
            if (arg instanceof Observable) {
                source = (Observable<?>) arg;
            } else if (arg instanceof DynamicKey) {
                key.append("$d$").append(((DynamicKey) arg).getDynamicKey());
            } else if (arg instanceof DynamicKeyGroup) {
                key.append("$d$").append(((DynamicKeyGroup) arg).getDynamicKey())
                        .append("$g$").append(((DynamicKeyGroup) arg).getGroup());
            }
        }
        LifeCache lifeCache = method.getAnnotation(LifeCache.class);
        long lifeMillis = lifeCache == null ? Long.MAX_VALUE : lifeCache.timeUnit().toMillis(lifeCache.duration());
        // Observable<Reply<DATA>> -> DATA
        Type replyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        Type dataType = ((ParameterizedType) replyType).getActualTypeArguments()[0];
        String cacheKey = key.toString();
        Observable<?> loader = source;

        return Observable.defer(() -> {
            Object kept = retrieve(cacheKey, dataType, lifeMillis);
            // The Reply made here carries only the data. The library's Reply also tells whether
            // the data came from memory, from persistence or from the loader.
            if (kept != null) return Observable.just(new Reply<>(kept));
            return loader.map(data -> {
                save(cacheKey, data);
                return new Reply<Object>(data);
            });
        });
    }

    private synchronized Object retrieve(String key, Type dataType, long lifeMillis) {
        Record record = memory.get(key);
        File file = fileOf(key);
        if (record == null && file.exists()) {
            try {
                record = speaker.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Record.class);
                memory.put(key, record);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (record == null) return null;
        if (System.currentTimeMillis() - record.savedAt >= lifeMillis) {
            memory.remove(key);
            file.delete();
            return null;
        }
        return speaker.fromJson(record.data, dataType);
    }

    private synchronized void save(String key, Object data) {
        Record record = new Record();
        record.savedAt = System.currentTimeMillis();
        record.data = speaker.toJson(data);
        memory.put(key, record);
        try {
            cacheDirectory.mkdirs();
            Files.write(fileOf(key).toPath(), speaker.toJson(record).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File fileOf(String key) {
        try {
            return new File(cacheDirectory, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Record {
        long savedAt;
        String data;
    }

    public static class Builder {
        public RxCache persistence(File cacheDirectory, GsonSpeaker speaker) {
            return new RxCache(cacheDirectory, speaker);
        }
    }
}
