/*
 * Turns sanitized string properties into the state's property values, keeping keys and order.
 */
package util

import com.solraren.proto.state.v1.State.Value

fun Map<String, String>.toPropertyValues(): Map<String, Value> =
    mapValues { (_, value) -> Value.newBuilder().setStringValue(value).build() }
