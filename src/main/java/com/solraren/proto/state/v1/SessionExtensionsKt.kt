package com.solraren.proto.state.v1

import com.google.protobuf.Timestamp
import com.solraren.proto.state.v1.State.SdkSessionOrBuilder

/**
 * Retrieve the start time if it exists.
 */
public val SdkSessionOrBuilder.startTimeOrNull: Timestamp?
  get() = if (hasStartTime()) this.startTime else null

/**
 * Retrieve the end time if it exists.
 */
public val SdkSessionOrBuilder.endTimeOrNull: Timestamp?
  get() = if (hasEndTime()) this.endTime else null
