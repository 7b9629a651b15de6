/*
 * Checks LocationHelper against fixes read from baidu.location.* system properties.
 * requestLocation delivers one complete fix to a one-shot listener and caches its address.
 * startLocation keeps reporting to a continuous listener until it is stopped. The properties are
 * cleared after each test so the next test starts without a location.
 */
package com.elbelio.baidu

import android.os.Looper
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClientOption
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A full fix with an address and a building name, which becomes the cached name.
     */
    private val setting = mapOf("latitude" to "31.2365", "longitude" to "121.481", "province" to "上海市",
            "city" to "上海市", "district" to "黄浦区", "address" to "上海市黄浦区人民大道", "buildingName" to "人民广场")
    private val fixes = mutableListOf<BDLocation>()
    // held here: LocationHelper keeps only a weak reference to a one-shot request's listener
    private val listener = BDLocationListener { fixes.add(it) }

    @After
    fun clearSetting() = setting.keys.forEach { System.clearProperty("baidu.location.$it") }

    @Test
    fun theLocationFromTheSettingReachesTheCallbackOnceAndIsCached() {
        setting.forEach { (key, value) -> System.setProperty("baidu.location.$key", value) }
        LocationHelper.requestLocation(context, listener)
        // Idling 20 s gives room for repeat fixes; the one-shot listener must still see only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))

        // one complete fix, then the client stops
        assertEquals(listOf(31.2365), fixes.map { it.latitude })
        val stored = LocationHelper.loadCachedAddress()
        assertEquals(listOf("人民广场", "上海市", "黄浦区", "上海市黄浦区人民大道"), listOf(stored.name, stored.city, stored.district, stored.address))
        assertEquals(121.481, stored.longitude, 0.0)
        // getCachedAddress returns the same address that loadCachedAddress loaded.
        assertEquals(stored.address, LocationHelper.getCachedAddress().address)
    }

    @Test
    fun fixesWithoutAnAddressReachOnlyTheContinuousListenerAndAreNotCached() {
        // With no address requested, fixes are not cached, and none reach the one-shot listener.
        val option = LocationHelper.createDefaultOption().apply { setIsNeedAddress(false) }
        val continuous = mutableListOf<BDLocation>()
        LocationHelper.requestLocation(context, option, listener)
        val client = LocationHelper.startLocation(context, option, BDLocationListener { continuous.add(it) })
        // Over 12 s the continuous client fires at 0, 5000 and 10000 ms, three fixes, before it is
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        client.stop()

        assertEquals(0, fixes.size)
        // a fix at start, then one every 5000 ms
        assertEquals(3, continuous.size)
        assertNull(LocationHelper.loadCachedAddress())
    }
}
