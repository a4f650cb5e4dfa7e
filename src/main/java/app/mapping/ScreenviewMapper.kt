/*
 * Reads the custom variables and source properties of a ScreenviewInfo back into the SDK's own
 * forms. Variables keep their order, and each takes its position in the list as its index.
 */
package app.mapping

import app.analytics2.CustomVariables.CustomVariable
import com.solraren.proto.state.v1.State
import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsCommonProtos.ScreenCustomVariable

object ScreenviewMapper {
    fun mapCustomVariables(variables: List<ScreenCustomVariable>): List<CustomVariable> =
        variables.mapIndexed { index, variable -> CustomVariable(index, variable.key, variable.value.string) }

    fun mapSourceProperties(properties: Map<String, String>): Map<String, State.Value> =
        properties.mapValues { (_, value) -> State.Value.newBuilder().setStringValue(value).build() }
}
