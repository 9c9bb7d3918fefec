/*
 * Robolectric tests for small shared helpers: preference storage and change listeners, the app's
 * storage directory, the Result singletons and string truncation.
 */
package com.minovex;

import android.content.SharedPreferences;

import com.minovex.common.data.Result;
import com.minovex.common.utils.StorageUtil;
import com.minovex.common.utils.StringUtils;
import com.minovex.library.base.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void preferencesKeepValuesAndTellListenersUntilUnregistered() {
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        PrefUtil.registerListener(listener);
        PrefUtil.putInt("a", 7);
        PrefUtil.putString("s", "x");
        // Runs the work posted to the main looper, so change notifications arrive before the
        // values and counts are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(7, PrefUtil.getInt("a", 0));
        assertEquals("x", PrefUtil.getString("s", null));
        PrefUtil.unregisterListener(listener);
        PrefUtil.remove("a");
        ShadowLooper.idleMainLooper();
        assertEquals(-1, PrefUtil.getInt("a", -1));
        // The two puts gave two notifications, and the remove made after unregistering added none,
        // so the count stays at 2.
        assertEquals(2, changed.size());
        assertTrue(changed.contains("a") && changed.contains("s"));
    }

    @Test
    public void storageDirIsMadeInsideTheAppFiles() {
        // The directory exists after the call and sits directly inside getFilesDir().
        File dir = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        assertTrue(dir.isDirectory());
        assertEquals(App.getInstance().getFilesDir(), dir.getParentFile());
    }

    @Test
    public void emptyResultIsTheOneSingleton() {
        assertSame(Result.EMPTY, Result.empty());
        assertNotSame(Result.FAILURE, Result.empty());
        assertNull(Result.empty().value);
    }

    @Test
    public void truncateCutsOnlyLongText() {
        // A six-letter string with limit 3 keeps its first three letters, a two-letter one comes
        // back whole, and null comes back as null.
        assertEquals("abc", StringUtils.truncate("abcdef", 3));
        assertEquals("ab", StringUtils.truncate("ab", 3));
        assertNull(StringUtils.truncate(null, 3));
    }
}
