/*
 * Robolectric test support. bindCleanService makes a real CleanService and registers its binder,
 * so code under test binds to it. listener builds dynamic-proxy callbacks that report every call,
 * waitUntil advances the main looper until a condition holds, and storageFile creates sized,
 * back-dated files in emulated external storage. Call bindCleanService first in a test, because it
 * also clears library singletons left over from an earlier test.
 */
package com.valsator.cleanmaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsator.cleanmaster.service.CleanService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/** Plays Android's part for the tests: the service binding, the main looper and the storage. */
public final class Host {
    private Host() {
    }

    /**
     * Creates CleanService and hands its binder to every bindService call, as Android does. Each
     * test is a new process: the library singletons that keep the last test's receivers and
     * storage root are dropped.
     */
    public static CleanService bindCleanService() {
        // With the singleton cleared, the next getInstance builds a fresh manager, so receivers
        // registered by an earlier test never receive this test's broadcasts.
        forget(LocalBroadcastManager.class, "mInstance", null);
        // FileProvider caches its path strategies per authority; an empty map makes it read this
        // test's storage root again.
        forget(FileProvider.class, "sCache", new HashMap<>());
        Application app = RuntimeEnvironment.getApplication();
        // create runs the service's onCreate before its binder is taken, as Android would.
        CleanService service = Robolectric.buildService(CleanService.class).create().get();
        // Robolectric then returns this binder for any bindService aimed at that component, and
        // delivers onServiceConnected when the main looper runs.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CleanService.class), service.onBind(null));
        return service;
    }

    private static void forget(Class<?> type, String field, Object value) {
        try {
            Field singleton = type.getDeclaredField(field);
            singleton.setAccessible(true);
            // The field is static, so the instance argument is null.
            singleton.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked, so a renamed library field fails the test at once.
            throw new RuntimeException(e);
        }
    }

    /** A listener of the given interface that hands each call's method name and arguments to calls. */
    public static <T> T listener(Class<T> type, BiConsumer<String, Object[]> calls) {
        // Every method, toString and hashCode included, goes through this handler and returns
        // null. That suits void callbacks, but a method that returns a primitive would throw
        // NullPointerException. args is null for a method with no parameters.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.accept(method.getName(), args);
            return null;
        }));
    }

    /** Runs the main looper (its clock included) until the condition holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // A wall-clock deadline: idleFor advances the looper's own clock separately from real
        // time, so the 20 s limit counts real waiting.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the paused main looper 100 ms ahead, running the posts and delayed
            // messages due by then, such as those from ThreadManager.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short sleep gives background work, such as tasks on ThreadHelper's pool,
                // real time to progress before the next check.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A file of the given size under external storage, last modified the given days ago. */
    public static File storageFile(String path, long size, int daysOld) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing any contents.
            raf.setLength(size);
        }
        // The long literal keeps the product from overflowing int: 30 days is 2592000000 ms.
        // Example: daysOld 10 sets the time 864000000 ms back, which FileModel.setCreateTime would
        // place in group 2.
        file.setLastModified(System.currentTimeMillis() - daysOld * 86400000L);
        return file;
    }
}
