/*
 * Wraps one non-null object as a cache key, with equality, hash and disk-cache digest all taken
 * from that object.
 */
package com.bumptech.glide.f;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {

    private final Object object;

    public ObjectKey(@NonNull Object object) {
        // Null is rejected here, so the other methods call methods on object without any null
        // check.
        this.object = com.bumptech.glide.util.Preconditions.checkNotNull(object);
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + object + '}';
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ObjectKey) {
            ObjectKey otherKey = (ObjectKey) other;
            return object.equals(otherKey.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the printed form feeds the digest, so the disk key follows toString() while
        // equals() and hashCode() follow the object's own equality.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }
}
