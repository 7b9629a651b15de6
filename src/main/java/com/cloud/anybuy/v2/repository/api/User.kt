/*
 * Mutable user record in which only id, phone, password and invitationCode must be supplied; every
 * other property defaults to null.
 */
package com.cloud.anybuy.v2.repository.api

/**
 * Generated equals and hashCode span all twenty constructor properties; longitude, latitude and
 * age are strings, so parse them before any arithmetic.
 */
data class User(var id: String,
                var phone: String,
                var password: String,
                var score: Int? = null,
                var level: Int? = null,
                var sex: String? = null,
                var nickname: String? = null,
                var email: String? = null,
                var photo: String? = null,
                var age: String? = null,
                var favorites: String? = null,
                var homeAddress: String? = null,
                var auditStatus: Int? = null,
                var invitationCode: String,
                var myInvitationCode: String? = null,
                var createTime: String? = null,
                var modifyTime: String? = null,
                var deleted: Int? = null,
                var longitude: String? = null,
                var latitude: String? = null)
