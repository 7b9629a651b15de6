/*
 * Saves Property records and looks them up by key.
 */
package com.jallalor.arch.persistence.property

interface PropertyStore {
    fun put(property: Property)
    fun get(key: String): Property?
}
