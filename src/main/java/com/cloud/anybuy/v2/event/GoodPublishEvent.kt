/*
 * Data class holding a single Good, compared and hashed by it.
 */
package com.cloud.anybuy.v2.event

import com.cloud.anybuy.v2.repository.api.Good

data class GoodPublishEvent(val good: Good)
