/*
 * Defines the config file's shape as data classes with defaults, plus helpers that read level
 * range patterns. The Description annotations carry the per-field help text. ConfigData holds
 * global settings and named groups. Each GroupData maps level patterns to LevelData, whose xp or
 * xpStep (a ProceduralStep with add and/or mult) sets the XP requirement. parseLevelRange turns a
 * pattern into inclusive bounds, and withinLevelRange tests a level against them.
 */
package com.ixrarex.worldlevels.config

import io.github.smiley4.schemakenerator.core.annotations.Description

const val SCHEMA_VERSION = "latest"

/**
 * Configuration sets this as the schema of its config DataFile.
 */
const val CONFIG_SCHEMA_URL =
    "https://gitlab.example/plugin-dev/world-levels/-/raw/main/src/main/resources/config-schema.json"

data class ConfigData(
    @Description("Config version, used for migration. Don't change it.")
    val version: Int = 3,
    @Description("Whether portal control is on.")
    val enabled: Boolean = true,
    @Description("Worlds that are never restricted.")
    val worldDenylist: List<String> = emptyList(),
    @Description("Whether nether portals may be created.")
    val allowNether: Boolean = false,
    @Description("Whether end platforms may be created.")
    val allowEnd: Boolean = false,
    @Description("Whether a player whose portal is denied is told so.")
    val doPortalDenyChat: Boolean = true,
    @Description("Level groups, by key.")
    val groups: Map<String, GroupData> = mapOf(
        "Default" to GroupData(levels = mapOf("1" to LevelData(xp = 0.0), "2-" to LevelData(xpStep = ProceduralStep(add = 100.0))))
    )
)

data class GroupData(
    @Description("Name shown for the group.")
    val name: String = "World",
    @Description("Worlds in the group; may be left out when there is only one group.")
    val worlds: List<String>? = null,
    @Description("Levels by level pattern (ex. 1, 2-5, or 6-), in order.")
    val levels: Map<String, LevelData> = emptyMap()
)

data class LevelData(
    @Description("XP needed for the first level of the range.")
    val xp: Double? = null,
    @Description("Method of changing the XP needed from the level before. Specify 'add', 'mult', or both.")
    val xpStep: ProceduralStep? = null
)

data class ProceduralStep(
    @Description("Amount added at each step.")
    val add: Double? = null,
    @Description("Factor multiplied at each step.")
    val mult: Double? = null
)

data class Pos2(
    @Description("X position.")
    val x: Double,
    @Description("Z position.")
    val z: Double
)

/**
 * Splits on '-': "3" gives (3, 3) and "2-5" gives (2, 5). "6-" gives (6, Int.MAX_VALUE) because
 * the empty upper part fails toIntOrNull. A non-numeric lower part throws NumberFormatException.
 */
fun parseLevelRange(range: String): Pair<Int, Int> {
    val parts = range.split('-')
    val min = parts[0].toInt()
    var max = min
    if (parts.size > 1) {
        max = parts[1].toIntOrNull() ?: Int.MAX_VALUE // if no max, assume unlimited
    }
    return Pair(min, max)
}

/**
 * @param num The level to check
 * @param range Range pattern to check (ex. 1-3, or 3)
 * @return True if within range
 */
fun withinLevelRange(range: String, num: Int): Boolean {
    // Both bounds are inclusive, so with "2-5" the levels 2 and 5 pass while 1 and 6 fail.
    val (min, max) = parseLevelRange(range)
    if (min > num) {
        return false
    }

    return num <= max
}
