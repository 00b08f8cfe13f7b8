/*
 * Runs one preferences edit on the owner's store, hands the caller's block the mutable
 * preferences, and returns the snapshot after the edit. It refuses to start while the owner's
 * in-progress flag is already set.
 */
package app.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

internal class EditContinuation(
    private val owner: JavaDataStorage,
    private val block: (edit: MutablePreferences) -> Unit,
) {
    suspend fun run(): Preferences {
        // The thread-local flag marks an edit() already running on this thread.
        if (owner.editInProgress.get() == true) {
            throw IllegalStateException(
                "Don't call JavaDataStorage.edit() from within an existing edit() callback.\n" +
                    "This causes deadlocks, and is generally indicative of a code smell.\n" +
                    "Instead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. "
            )
        }
        // The flag is set before the edit and cleared in finally, so it drops even when block or
        // the store throws and later edits aren't rejected.
        owner.editInProgress.set(true)
        try {
            return owner.dataStore.edit {
                block.invoke(it)
            }
        } finally {
            owner.editInProgress.set(false)
        }
    }
}
