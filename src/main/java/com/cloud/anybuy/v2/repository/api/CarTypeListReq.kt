/*
 * Request type that carries no fields at all.
 */
package com.cloud.anybuy.v2.repository.api

class CarTypeListReq
