/*
 * Takes the store's first emitted preferences and returns them as a map, or an empty map when
 * nothing is emitted.
 */
package app.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.firstOrNull

internal class ReadContinuation(
    private val owner: JavaDataStorage,
) {
    suspend fun run(): Map<Preferences.Key<*>, Any> {
        return owner.dataStore.data.firstOrNull()?.asMap() ?: emptyMap()
    }
}
