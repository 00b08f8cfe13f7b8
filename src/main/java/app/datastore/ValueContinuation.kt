/*
 * Reads one key from the store's first emitted snapshot and falls back to defaultValue when
 * nothing is emitted or the key is unset.
 */
package app.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.firstOrNull

internal class ValueContinuation(
    private val owner: JavaDataStorage,
    private val key: Preferences.Key<Any>,
    private val defaultValue: Any?,
) {
    suspend fun run(): Any? {
        val data = owner.dataStore.data.firstOrNull()
        val value = data?.get(key)
        return value ?: defaultValue
    }
}
