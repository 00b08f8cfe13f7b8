/*
 * Writes or clears one Long preference in the owner's store and returns the preferences after the
 * edit.
 */
package app.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

internal class LoadContinuation(
    private val owner: JavaDataStorage,
    private val key: Preferences.Key<Long>,
    private val value: Long?,
) {
    suspend fun run(): Preferences {
        return owner.dataStore.edit {
            // A null value removes the key instead of storing it.
            if (value != null) {
                it[key] = value
            } else {
                it.remove(key)
            }
        }
    }
}
