/*
 * Top-level flag strings, seen from Java as static getters on BaseRespKt.
 */
@file:JvmName("BaseRespKt")

package com.cloud.anybuy.v2.repository.api

val YES = "Y"
val NO = "N"
