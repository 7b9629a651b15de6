/*
 * Tests the property store. PersistentProperty delegates a Kotlin property to a PropertyDb under a
 * key, and PropertyDb.liveData exposes a stored value as LiveData that also saves what is set on
 * it. PropertyDb.get() with no argument and with each string argument give separate storages. A
 * new Holder built over a storage reads back what an earlier Holder wrote there. The liveData
 * tests check that a stored null reads as null, and that a value set before the loaded value is
 * delivered is not overwritten by it.
 */
package com.jallalor.arch

import com.belvevia.formaintenance.v4.base.repository.persistence.db.PropertyDb
import android.os.Looper
import com.google.gson.reflect.TypeToken
import com.jallalor.arch.persistence.store.PersistentProperty
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersistenceTest {

    /**
     * The reflective Type for String is passed with every property and liveData call, telling the
     * store what type to read the stored value as.
     */
    private val stringType = object : TypeToken<String>() {}.type

    /**
     * A Holder is created fresh for each read and write, so any value read back must come from the
     * storage rather than from the holder.
     */
    class Holder(storage: PropertyDb, type: java.lang.reflect.Type) {
        /**
         * The empty string is the value returned when nothing is stored under "token".
         */
        var token: String by PersistentProperty("token", "", type, storage)
    }

    @Test
    fun persistentPropertySavesAndReloadsPerPhone() {
        Holder(PropertyDb.get(), stringType).token = "abc"
        Holder(PropertyDb.get("13800000000"), stringType).token = "phone-token"

        assertEquals("abc", Holder(PropertyDb.get(), stringType).token)
        assertEquals("phone-token", Holder(PropertyDb.get("13800000000"), stringType).token)
        // another phone has its own storage, where the default value stands
        assertEquals("", Holder(PropertyDb.get("13900000000"), stringType).token)
    }

    @Test
    fun liveDataLoadsWhatWasStoredAndStoresWhatIsSet() {
        val listType = object : TypeToken<List<String>>() {}.type
        // Setting the value on one LiveData saves it, and a second liveData call for the same key
        // loads it back.
        PropertyDb.get().liveData<List<String>>("list", listType).setValue(listOf("a", "b"))
        assertEquals(listOf("a", "b"), PropertyDb.get().liveData<List<String>>("list", listType).value)
        // a stored null reads as nothing stored
        PropertyDb.get().save("list", null)
        assertEquals(null, PropertyDb.get().liveData<List<String>>("list", listType).value)
    }

    @Test
    fun aValueSetAfterAReadStaysOverTheLoadedOne() {
        PropertyDb.get().save("name", "old")
        val name = PropertyDb.get().liveData<String>("name", stringType)
        // The stored value is readable right away, although the load also delivers it again later
        // on the main looper.
        assertEquals("old", name.value)
        name.setValue("new")
        // the read's delivery of the loaded value comes after the set
        shadowOf(Looper.getMainLooper()).idle()
        // After that delivery has run, the value set afterwards is still the one held and the one
        // stored.
        assertEquals("new", name.value)
        assertEquals("new", PropertyDb.get().liveData<String>("name", stringType).value)
    }
}
