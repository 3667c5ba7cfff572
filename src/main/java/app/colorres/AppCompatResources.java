/*
 * Resolves color state lists and drawables for a Context. On API 23 and up, color lookups go
 * straight to the platform. Below that, a lookup first checks a per-Context cache that is keyed by
 * resource id and checked against the Configuration stored with each entry. On a miss it inflates
 * the XML with the context's theme and caches the result. Plain color values and failed inflations
 * fall back to ContextCompat and are not cached. All cache access goes through one lock, and each
 * thread reuses its own TypedValue.
 */
package app.colorres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class AppCompatResources {
    /**
     * One TypedValue per thread, so isColorResource can reuse it without allocating on each call
     * and without two threads writing to the same instance.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Weak keys let a Context's cached lists be dropped once the Context is otherwise unreachable;
     * each value maps resource id to a cached list plus its Configuration.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    /**
     * Guards every read and write of colorCache, since neither WeakHashMap nor SparseArray is
     * thread-safe.
     */
    private static final Object cacheLock = new Object();

    private static void addToCache(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> sparseArray = colorCache.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                colorCache.put(context, sparseArray);
            }
            // The entry keeps a copy of the Configuration seen when it was stored (Resources
            // updates its own in place), so a later lookup can check it against the current one.
            sparseArray.append(resId, new ColorCacheEntry(colorStateList,
                    new Configuration(context.getResources().getConfiguration())));
        }
    }

    /**
     * Returns null when the Context has no entries or none for this id. An entry whose stored
     * Configuration no longer equals the current one (for example after a locale or night-mode
     * change) is returned as null too.
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> colorStateLists = colorCache.get(context);
            if (colorStateLists != null && colorStateLists.size() > 0) {
                ColorCacheEntry entry = colorStateLists.get(resId);
                if (entry != null) {
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colors;
                    }
                    // The stale entry is removed so the caller reinflates under the current
                    // Configuration and stores a fresh one.
                    colorStateLists.remove(resId);
                }
            }
            return null;
        }
    }

    /**
     * Below API 23 the order is cache, then inflation, then ContextCompat; only lists produced by
     * inflation are stored.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList cachedColorStateList = getCachedColorStateList(context, resId);
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        ColorStateList inflateColorStateList = inflateColorStateList(context, resId);
        // Null here means the id holds a plain color int or the XML failed to parse, so
        // ContextCompat builds the list and every such call repeats this path.
        if (inflateColorStateList == null) {
            return ContextCompat.getColorStateList(context, resId);
        }
        addToCache(context, resId, inflateColorStateList);
        return inflateColorStateList;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * Lazily creates the calling thread's TypedValue on first use and keeps it for later calls on
     * that thread.
     */
    private static TypedValue getTypedValue() {
        TypedValue typedValue = typedValueCache.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            typedValueCache.set(typedValue);
        }
        return typedValue;
    }

    /**
     * Returns null for plain color values so the caller falls back. Otherwise it parses the
     * color-selector XML, resolving theme attributes through the context's theme.
     */
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResource(context, resId)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xmlResourceParser = resources.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xmlResourceParser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            // Runs on both success and failure, so the parser is always closed.
            xmlResourceParser.close();
        }
    }

    // True when the resource resolves to a plain color int (TYPE_FIRST_COLOR_INT..TYPE_LAST_COLOR_INT)
    private static boolean isColorResource(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // resolveRefs is true, so a color that references another color resolves to its final
        // value and still counts as a color int.
        resources.getValue(resId, typedValue, true);
        int type = typedValue.type;
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Pairs a cached list with the Configuration copied when it was stored.
     */
    private static class ColorCacheEntry {
        final ColorStateList colors;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colors = colorStateList;
            this.configuration = configuration;
        }
    }
}
