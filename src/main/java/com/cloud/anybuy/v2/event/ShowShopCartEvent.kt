/*
 * Field-less class; separate instances never compare equal, since equality is by reference.
 */
package com.cloud.anybuy.v2.event

class ShowShopCartEvent
