package app.savedstate;

import v0.g_2;

/** Provides a saved state registry in addition to its lifecycle. */
public interface SavedStateOwner extends g_2 {
	/**
	 * Returns the registry this owner keeps next to its lifecycle.
	 */
	androidx.savedstate.a_2 getSavedStateRegistry();
}
