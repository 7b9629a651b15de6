/*
 * Mutable pairing of a label with its checked flag, compared by reference.
 */
package com.cloud.anybuy.v2.event

class ServiceItem(var name:String,var checked:Boolean)
