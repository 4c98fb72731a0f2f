/*
 * Tests EdsPresetsRepository against an in-memory Room database, driving employee and material
 * changes only through the repository's methods after ensureInitialized. Results are checked
 * through presetsFlow: observe collects it on a background scope into an unbounded channel, and
 * awaitPresets drains that channel until a state passes a predicate. This way an assertion does
 * not depend on how many intermediate states the flow emits. A few checks read the employee DAO
 * directly to count default flags, and tearDown cancels the collecting scope before it closes the
 * database.
 */
package com.example.edsschein.data

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.edsschein.data.db.EdsDatabase
import com.example.edsschein.model.SavedMaterialPreset
import com.example.edsschein.model.UserPresets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The presets rules on a real Room database (framework SQLite under Robolectric). Each test builds
 * its own in-memory EdsDatabase and passes the context to the repository's primary constructor, so
 * the EdsDatabase.getInstance singleton is never touched and every test starts empty.
 */
@RunWith(RobolectricTestRunner::class)
class EdsPresetsDataTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var db: EdsDatabase
    /**
     * The collectors run on Dispatchers.Default, not in runBlocking's event loop, so they keep
     * receiving while the test body is suspended in awaitPresets. The SupervisorJob keeps one
     * failed collector from cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * UNLIMITED capacity means send never suspends, so the collector never stalls the flow; states
     * queue here in order until awaitPresets takes them.
     */
    private val emissions = Channel<UserPresets>(Channel.UNLIMITED)

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(context, EdsDatabase::class.java).build()
    }

    @After
    fun tearDown() {
        // The collectors are cancelled first, so none is still reading when the database closes.
        scope.cancel()
        db.close()
    }

    /**
     * Each call builds a new repository over the same database;
     * firstStart_seedsTheDefaultMaterialsOnlyOnce uses a second one to stand for a restart of the
     * app.
     */
    private fun repository() = EdsPresetsRepository(db.employeeDao(), db.materialPresetDao(), context)

    /** Collects presetsFlow from now on, so later changes must arrive as new emissions. */
    private fun observe(repository: EdsPresetsRepository) {
        // The coroutine runs until scope.cancel in tearDown.
        scope.launch { repository.presetsFlow.collect { emissions.send(it) } }
    }

    /**
     * Returns the first queued state that passes check and discards the earlier ones; last keeps
     * the newest state seen, so a timeout can report it.
     */
    private suspend fun awaitPresets(check: (UserPresets) -> Boolean): UserPresets {
        var last: UserPresets? = null
        // withTimeoutOrNull yields null after 10 s without a match, and the elvis turns that into
        // the AssertionError.
        return withTimeoutOrNull(10_000) {
            var match: UserPresets? = null
            while (match == null) {
                val presets = emissions.receive()
                last = presets
                if (check(presets)) match = presets
            }
            match
        } ?: throw AssertionError("presetsFlow emitted no matching state; last: $last")
    }

    private fun articles(presets: UserPresets) = presets.savedMaterials.map { it.article }

    @Test
    fun defaultEmployee_isAddedReplacedAndClearedByABlankName() = runBlocking {
        val repository = repository()
        repository.ensureInitialized()
        observe(repository)

        // Surrounding blanks are trimmed before storing, so "  Max Muster " comes back as "Max
        // Muster".
        repository.setDefaultEmployee("  Max Muster ")
        var presets = awaitPresets { it.defaultEmployee.isNotEmpty() }
        assertEquals("Max Muster", presets.defaultEmployee)
        assertEquals(listOf("Max Muster"), presets.allEmployees)

        repository.setDefaultEmployee("Anna")
        presets = awaitPresets { it.defaultEmployee == "Anna" }
        // The new default is listed first and the old default stays, after it.
        assertEquals(listOf("Anna", "Max Muster"), presets.allEmployees)
        // Reads the table directly: only one row may carry the default flag after a switch.
        assertEquals(1, db.employeeDao().observeAll().first().count { it.isDefault })

        // An existing name in other case becomes the default without a second entry.
        repository.setDefaultEmployee("MAX MUSTER")
        // The match ignores case and keeps the stored spelling, so "MAX MUSTER" brings back "Max
        // Muster", now first.
        presets = awaitPresets { it.defaultEmployee == "Max Muster" }
        assertEquals(listOf("Max Muster", "Anna"), presets.allEmployees)
        assertEquals(listOf("Max Muster", "Anna"), presets.savedEmployees)

        // A name that is blank after trimming clears the default but removes no entry.
        repository.setDefaultEmployee("   ")
        presets = awaitPresets { it.defaultEmployee.isEmpty() }
        assertEquals(listOf("Max Muster", "Anna"), presets.allEmployees)
        assertEquals(0, db.employeeDao().observeAll().first().count { it.isDefault })
    }

    @Test
    fun knownEmployees_areUniqueByNormalizedNameAndKeepTheirOrder() = runBlocking {
        val repository = repository()
        repository.ensureInitialized()
        observe(repository)

        repository.addEmployee("Anna")
        // After trimming and case folding, " anna " equals "Anna", so nothing is added.
        repository.addEmployee(" anna ")
        assertEquals(listOf("Anna"), awaitPresets { it.allEmployees.isNotEmpty() }.allEmployees)

        // The empty string and names already known in any case are skipped; only "Bert" and "Carl"
        // are added, in list order.
        repository.rememberEmployees(listOf("Bert", "ANNA", "", "Carl", "bert"))
        assertEquals(
            listOf("Anna", "Bert", "Carl"),
            awaitPresets { it.allEmployees.size == 3 }.allEmployees
        )

        // Removal normalizes the same way, so " BERT " deletes "Bert".
        repository.removeEmployee(" BERT ")
        assertEquals(
            listOf("Anna", "Carl"),
            awaitPresets { "Bert" !in it.allEmployees }.allEmployees
        )
    }

    @Test
    fun materialPresets_areSavedUpdatedRemovedAndListedNewestFirst() = runBlocking {
        val repository = repository()
        repository.ensureInitialized()
        observe(repository)
        val defaults = UserPresets.DEFAULT_MATERIALS.map { it.article }
        // The first state that has any materials holds the seeded defaults in their given order.
        assertEquals(defaults, articles(awaitPresets { it.savedMaterials.isNotEmpty() }))

        repository.saveMaterial(SavedMaterialPreset("Rohr 15mm", "2 m", "3,50"))
        awaitPresets { "Rohr 15mm" in articles(it) }
        Thread.sleep(5) // each save gets a later time than the one before
        repository.saveMaterial(SavedMaterialPreset("Muffe", "1 Stk", ""))
        // Newest first: Muffe was saved after Rohr 15mm, and both come before the defaults.
        assertEquals(
            listOf("Muffe", "Rohr 15mm") + defaults,
            articles(awaitPresets { "Muffe" in articles(it) })
        )

        // Saving an existing article (other spelling) updates its values and moves it to the top.
        Thread.sleep(5)
        repository.saveMaterial(SavedMaterialPreset(" rohr 15MM ", "4 m", "4,00"))
        var presets = awaitPresets { it.savedMaterials.first().defaultPerOrder == "4 m" }
        // The stored article keeps its first spelling, while quantity and price take the new
        // values.
        assertEquals(SavedMaterialPreset("Rohr 15mm", "4 m", "4,00"), presets.savedMaterials.first())
        assertEquals(listOf("Rohr 15mm", "Muffe") + defaults, articles(presets))

        // " MUFFE" is normalized before it is matched.
        repository.removeMaterial(" MUFFE")
        presets = awaitPresets { "Muffe" !in articles(it) }
        assertEquals(listOf("Rohr 15mm") + defaults, articles(presets))
    }

    @Test
    fun firstStart_seedsTheDefaultMaterialsOnlyOnce() = runBlocking {
        val repository = repository()
        repository.ensureInitialized()
        // first() takes the next state directly after ensureInitialized, so seeding must be
        // complete by the time it returns.
        val presets = repository.presetsFlow.first()
        assertEquals(UserPresets.DEFAULT_MATERIALS, presets.savedMaterials)
        assertEquals(emptyList<String>(), presets.allEmployees)

        // Once the user has removed them all, a later start (a new repository) seeds nothing.
        UserPresets.DEFAULT_MATERIALS.forEach { repository.removeMaterial(it.article) }
        val restarted = repository()
        restarted.ensureInitialized()
        // An empty table on a later start is not treated as a first start.
        assertEquals(emptyList<SavedMaterialPreset>(), restarted.presetsFlow.first().savedMaterials)
    }

    @Test
    fun firstStart_migratesLegacySharedPreferencesInsteadOfSeeding() = runBlocking {
        val legacyMaterials = listOf(
            SavedMaterialPreset("Kupferrohr 22mm", "3 m", "12,00"),
            SavedMaterialPreset("Pressfitting 22mm", "2 Stk", "4,10"),
            SavedMaterialPreset("Rohrschelle", "4 Stk", "")
        )
        // Fills the old preferences store before the repository first starts; the database is
        // empty, so ensureInitialized takes the migration path.
        EdsPresetsStore(context).save(
            UserPresets(
                defaultEmployee = "Max",
                savedEmployees = listOf("Anna", "max", "Bert"),
                savedMaterials = legacyMaterials
            )
        )

        val repository = repository()
        repository.ensureInitialized()
        val presets = repository.presetsFlow.first()
        assertEquals("Max", presets.defaultEmployee)
        // The default goes first, and "max" merges into "Max" ignoring case; Anna and Bert keep
        // their order.
        assertEquals(listOf("Max", "Anna", "Bert"), presets.allEmployees)
        // The migrated materials replace the seed: none of DEFAULT_MATERIALS is added.
        assertEquals(legacyMaterials, presets.savedMaterials)
    }
}
