/*
 * Forwards each shared-preference change, together with the owner and store captured at
 * construction, to one of two static handlers on a_2 chosen by kind.
 */
package app.callbacks;

import android.content.SharedPreferences;

import com.ogury.ad.common.a_2;
import com.ogury.ad.internal.u7_2;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final int kind;
    public final a_2 owner;
    public final u7_2 store;

    public PreferenceChangeListener(a_2 owner, u7_2 store, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.store = store;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only kind 0 selects a_2.a; every other value, negative included, selects a_2.b.
        switch (kind) {
            case 0:
                a_2.a(owner, store, sharedPreferences, key);
                break;
            default:
                a_2.b(owner, store, sharedPreferences, key);
                break;
        }
    }
}
