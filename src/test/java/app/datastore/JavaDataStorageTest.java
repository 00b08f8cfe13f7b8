package app.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JavaDataStorageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final Preferences.Key<Long> A = PreferencesKeys.longKey("a");
    private static final Preferences.Key<Long> B = PreferencesKeys.longKey("b");
    private final List<CoroutineScope> scopes = new ArrayList<>();
    private File file;

    private JavaDataStorage open() throws Exception {
        if (file == null) file = new File(tmp.getRoot(), "test.preferences_pb");
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        scopes.add(scope);
        return new JavaDataStorage(file, scope);
    }

    @After
    public void cancelScopes() {
        for (CoroutineScope scope : scopes) CoroutineScopeKt.cancel(scope, null);
    }

    @SuppressWarnings("unchecked")
    private static Preferences.Key<Object> any(Preferences.Key<?> key) {
        return (Preferences.Key<Object>) key;
    }

    @Test
    public void writesReadsRemovesAndPersistsAcrossInstances() throws Exception {
        JavaDataStorage store = open();
        store.edit(prefs -> { prefs.set(A, 1L); return Unit.INSTANCE; });
        store.setLong(B, 2L);
        assertEquals(Map.of(A, 1L, B, 2L), store.getAll());
        store.setLong(B, null);
        assertEquals(7L, store.get(any(B), 7L));
        assertEquals(Map.of(A, 1L), store.getAll());

        // cancel() alone races the file's release (done when the job completes): join the job too.
        Job job = JobKt.getJob(scopes.get(0).getCoroutineContext());
        CoroutineScopeKt.cancel(scopes.get(0), null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> job.join(c));
        JavaDataStorage reopened = open();
        assertEquals(1L, reopened.get(any(A), 0L));
        assertEquals(Map.of(A, 1L), reopened.getAll());
    }

    @Test(timeout = 10_000) // without the guard the nested edit deadlocks
    public void nestedEditIsRefusedAndOuterEditChangesNothing() throws Exception {
        JavaDataStorage store = open();
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> store.edit(prefs -> {
            prefs.set(A, 1L);
            store.edit(inner -> Unit.INSTANCE);
            return Unit.INSTANCE;
        }));
        assertTrue(e.getMessage(), e.getMessage().startsWith(
                "Don't call JavaDataStorage.edit() from within an existing edit() callback."));
        assertEquals(Map.of(), store.getAll());
    }

    @Test
    public void editWorksAgainAfterACallbackThrew() throws Exception {
        JavaDataStorage store = open();
        assertThrows(ArithmeticException.class, () -> store.edit(prefs -> { throw new ArithmeticException(); }));
        store.edit(prefs -> { prefs.set(A, 3L); return Unit.INSTANCE; });
        assertEquals(Map.of(A, 3L), store.getAll());
    }
}
