package com.jallalor.arch.persistence.store

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper
import com.jallalor.arch.persistence.Storage
import java.lang.reflect.Type

/**
 * Subclasses supply the Storage; every setValue is also written under key.
 */
abstract class PersistentLiveData<T>(private val key: String, private val type: Type) : LiveData<T>(), Storage {

    private var initialized = false

    private val mainHandler = Handler(Looper.getMainLooper())

    public override fun setValue(value: T) {
        super.setValue(value)
        initialized = true
        save(key, value)
    }

    /**
     * Public, so a value fetched on another thread can be posted from outside.
     */
    public override fun postValue(value: T?) {
        super.postValue(value)
    }

    override fun getValue(): T? {
        // initialized only becomes true through setValue, so reads load from storage until the
        // first set; the loaded value is delivered on the main thread later, unless a set came
        // first.
        if (!initialized) {
            val load: T? = load(key, type)
            mainHandler.post { if (!initialized) setValue(load as T) }
            return load
        } else {
            return super.getValue()
        }
    }

    override fun onInactive() {
        super.onInactive()
    }

    override fun onActive() {
        super.onActive()
    }

    override fun hasObservers(): Boolean {
        return super.hasObservers()
    }

    override fun removeObserver(observer: Observer<T>) {
        super.removeObserver(observer)
        // onNoObservers fires once the last observer is removed.
        if (!hasObservers()) {
            onNoObservers()
        }
    }

    open fun onNoObservers() {}

}
