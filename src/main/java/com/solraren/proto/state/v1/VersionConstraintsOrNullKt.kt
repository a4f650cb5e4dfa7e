/*
 * Gives versionConstraints when hasVersionConstraints is true and null otherwise, folding the
 * presence check into one read.
 */
package com.solraren.proto.state.v1

public val RemoteConfig.FeatureFlagOrBuilder.versionConstraintsOrNull: com.solraren.proto.state.v1.RemoteConfig.VersionConstraints?
  inline get() = if (hasVersionConstraints()) {
    versionConstraints
  }
  else {
    null
  }
