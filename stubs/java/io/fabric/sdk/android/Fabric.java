// Stand-in for Fabric: with(context, kits...) records the kits; a later call replaces them.
// isInitialized(), getKit(Class) and with(...).getKits() let the other stand-ins (and tests) see what was started.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric sInstance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        List<Kit> list = new ArrayList<Kit>();
        if (kits != null) {
            for (Kit kit : kits) {
                if (kit != null) {
                    list.add(kit);
                }
            }
        }
        Fabric fabric = new Fabric(Collections.unmodifiableList(list));
        sInstance = fabric;
        return fabric;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /** The kit of that type given to the latest with(...), or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = sInstance;
        if (fabric == null) {
            return null;
        }
        for (Kit kit : fabric.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    /** The kits given to this with(...) call. */
    public List<Kit> getKits() {
        return kits;
    }
}
