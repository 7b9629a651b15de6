/*
 * Holds one key with an optional value, which the helpers store as JSON.
 */
package com.jallalor.arch.persistence.property

class Property(
  var propertyKey: String,
  var value: String?
)
