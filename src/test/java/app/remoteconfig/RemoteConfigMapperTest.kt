/*
 * Exercises RemoteConfigMapper in two stages. parseProjectConfig turns JSON text into a parsed
 * config or null, and toRemoteConfiguration maps that into the RemoteConfiguration proto.
 * FeatureFlagChecker then reads flags from the first project config. The config helper builds one
 * valid document whose nested project_id and feature_flags can be swapped. It always carries an
 * unknown root key, so every passing case also shows that unknown keys are ignored.
 */
package app.remoteconfig

import config.model.FeatureFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Parsing, validation and mapping of project configurations. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigMapperTest {
    private val mapper = RemoteConfigMapper()

    /**
     * projectId is spliced in raw, so the default passes the JSON string "42" and callers can pass
     * a bare null or another quoted id.
     */
    private fun config(projectId: String = "\"42\"", flags: String = "[]") = """
        {"cs_project_id": 42, "environment_id": "env-1", "unknown_key": true,
         "project_configurations": {"config": {"project_id": $projectId, "sample_rate": 0.5,
           "recording_enabled": true, "feature_flags": $flags}}}
    """

    @Test
    fun projectIdMustMatchTheRootProject() {
        assertNotNull(mapper.parseProjectConfig(config()))
        assertNotNull(mapper.parseProjectConfig(config(projectId = "null")))
        // A nested project_id of "43" under cs_project_id 42 is rejected, while a null nested id
        // is accepted.
        assertNull(mapper.parseProjectConfig(config(projectId = "\"43\"")))
    }

    @Test
    fun malformedOrIncompleteJsonIsRejected() {
        assertNull(mapper.parseProjectConfig("{not json"))
        // Valid JSON that lacks cs_project_id is rejected just like unparsable text.
        assertNull(mapper.parseProjectConfig("""{"environment_id": "env-1", "project_configurations": {"config": {}}}"""))
    }

    @Test
    fun mapsRootAndFlagsIntoTheRemoteConfiguration() {
        val flags = """[{"name": "enable_ucsq", "enabled": true, "min_version": "1.2.0",
            "blocked_versions": {"native_os": ["<10"]}}, {"name": "other", "enabled": false}]"""

        val remote = mapper.toRemoteConfiguration(mapper.parseProjectConfig(config(flags = flags))!!)

        // The single cs_project_id of 42 feeds both version and dataSourceId.
        assertEquals(42L, remote.version)
        assertEquals(42L, remote.dataSourceId)
        assertEquals("env-1", remote.configName)
        val project = remote.projectConfigurations.getProjectConfig(0)
        assertEquals(0.5, project.sampleRate, 0.0)
        assertTrue(project.recordingEnabled)
        val ucsq = project.featureFlagsList[0]
        assertEquals("enable_ucsq", ucsq.name)
        assertEquals("1.2.0", ucsq.minSdkVersion)
        assertEquals(listOf("<10"), ucsq.versionConstraints.nativeOsList)
        // A flag given without blocked_versions ends up with no version constraints message at
        // all.
        assertFalse(project.featureFlagsList[1].hasVersionConstraints())
        assertTrue(FeatureFlagChecker.isEnabled(project, FeatureFlag.ENABLE_UCSQ, null))
    }

    @Test
    fun aFlagIsOffWhenMissingOrDisabled() {
        val off = """[{"name": "enable_ucsq", "enabled": false}]"""
        listOf("[]", off).forEach { flags ->
            val project = mapper.toRemoteConfiguration(mapper.parseProjectConfig(config(flags = flags))!!)
                .projectConfigurations.getProjectConfig(0)
            assertFalse(FeatureFlagChecker.isEnabled(project, FeatureFlag.ENABLE_UCSQ, null))
        }
    }
}
