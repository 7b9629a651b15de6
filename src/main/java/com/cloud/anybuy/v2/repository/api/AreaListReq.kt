/*
 * Request payload with one mutable parentId string; as a plain class, it gets no generated equals
 * or toString.
 */
package com.cloud.anybuy.v2.repository.api

class AreaListReq(var parentId: String)
