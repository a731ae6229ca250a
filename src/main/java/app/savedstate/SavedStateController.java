/*
 * Links an owner's lifecycle to a registry object through one fixed bundle key. restoreState must
 * run once, while the lifecycle is still INITIALIZED, to attach observers and load the bundle
 * stored under that key. saveState writes the same key back.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.c_2;
import androidx.lifecycle.e_2;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry$1;

import java.util.Map;

/**
 * Restores and saves the state kept in the saved state registry of a {@link SavedStateOwner}.
 * Restoring is only allowed while the owner's lifecycle is still initializing.
 */
public final class SavedStateController {

    public final SavedStateOwner owner;

    public final androidx.savedstate.a_2 savedStateRegistry;

    public SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        savedStateRegistry = new androidx.savedstate.a_2();
    }

    public void restoreState(Bundle savedState) {
        final c_2 lifecycle = owner.a();
        // Any later lifecycle state throws, so the restore must happen before the owner's
        // lifecycle moves past its first state.
        if (((e_2) lifecycle).b != c_2.c_3.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during "
                    + "owner's initialization stage");
        }

        lifecycle.a(new Recreator(owner));
        androidx.savedstate.a_2 registry = savedStateRegistry;
        // Field c serves as the restored flag: it is checked here and set only after both
        // observers are attached and the bundle has been read.
        if (registry.c) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null savedState, as on a first launch, leaves the registry's stored bundle untouched.
        if (savedState != null) {
            registry.b = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.a(new SavedStateRegistry$1(registry));
        registry.c = true;
    }

    public void saveState(Bundle bundle) {
        androidx.savedstate.a_2 registry = savedStateRegistry;
        Bundle components = new Bundle();
        // State restored earlier but not yet consumed is kept as well.
        Bundle restoredState = registry.b;
        if (restoredState != null) {
            components.putAll(restoredState);
        }
        p.b_2.d_2 iterator = registry.a_5.b();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Each registered entry adds the bundle from its a() under its own key. Since this
            // runs after putAll, a live entry overwrites restored data that has the same key.
            components.putBundle((String) entry.getKey(), ((androidx.savedstate.a_2.b_2) entry.getValue()).a());
        }
        // The bundle is stored under the key restoreState reads, so a later restore finds it.
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
