package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * A preferences store on one file for Java callers: each call blocks until its continuation is
 * done. The store keeps its file until its scope's job has completed: cancel the scope and join
 * its job before another store opens the file.
 */
class JavaDataStorage @JvmOverloads constructor(
    file: File,
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
) {
    val editInProgress = ThreadLocal<Boolean>()
    val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope, produceFile = { file })

    fun edit(block: (edit: MutablePreferences) -> Unit): Preferences =
        runBlocking { EditContinuation(this@JavaDataStorage, block).run() }

    /** Stores the value under the key; null removes the key. */
    fun setLong(key: Preferences.Key<Long>, value: Long?): Preferences =
        runBlocking { LoadContinuation(this@JavaDataStorage, key, value).run() }

    fun getAll(): Map<Preferences.Key<*>, Any> =
        runBlocking { ReadContinuation(this@JavaDataStorage).run() }

    fun get(key: Preferences.Key<Any>, defaultValue: Any?): Any? =
        runBlocking { ValueContinuation(this@JavaDataStorage, key, defaultValue).run() }
}
