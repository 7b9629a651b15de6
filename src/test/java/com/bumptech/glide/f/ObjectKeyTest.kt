/*
 * Checks that ObjectKey compares, hashes and feeds its SHA-256 disk cache key by the string's
 * content, so equal URLs give the same digest and different URLs do not.
 */
package com.bumptech.glide.f

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.security.MessageDigest

class ObjectKeyTest {

    private fun digest(key: ObjectKey): ByteArray =
            MessageDigest.getInstance("SHA-256").also { key.updateDiskCacheKey(it) }.digest()

    @Test
    fun equalKeysGiveEqualDigests() {
        val a = ObjectKey("https://img.example/1.png")
        // This is a separate String instance with the same characters, so equality by identity
        // would fail here.
        val b = ObjectKey(String("https://img.example/1.png".toCharArray()))
        val other = ObjectKey("https://img.example/2.png")

        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        assertArrayEquals(digest(a), digest(b))
        assertFalse(a == other)
        assertFalse(digest(a).contentEquals(digest(other)))
    }
}
