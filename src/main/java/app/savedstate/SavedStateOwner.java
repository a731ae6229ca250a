package app.savedstate;

import androidx.lifecycle.LifecycleOwner;

/** Provides a saved state registry in addition to its lifecycle. */
public interface SavedStateOwner extends LifecycleOwner {
	/**
	 * Returns the registry this owner keeps next to its lifecycle.
	 */
	androidx.savedstate.SavedStateRegistry getSavedStateRegistry();
}
