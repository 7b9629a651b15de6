/*
 * Registration response extending BaseResp; data holds the driver, defaulting to null.
 */
package com.cloud.anybuy.v2.repository.api

data class UserDriverRegsiterResp (var data :UserDriver? = null): BaseResp()
