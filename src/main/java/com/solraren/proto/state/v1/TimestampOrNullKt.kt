/*
 * Reads the timestamp only when hasTimestamp reports it set, and returns null otherwise.
 */
package com.solraren.proto.state.v1

public val State.SdkState.InAppFeaturesOrBuilder.timestampOrNull: com.google.protobuf.Timestamp?
  inline get() = if (hasTimestamp()) {
    timestamp
  }
  else {
    null
  }
