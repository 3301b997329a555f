package com.ixrarex.worldlevels.config

const val SCHEMA_VERSION = "latest"

const val CONFIG_SCHEMA_URL =
    "https://gitlab.example/plugin-dev/world-levels/-/raw/main/src/main/resources/config-schema.json"

/**
 * Splits on the first dash: "3" gives (3, 3), "3-" gives (3, Int.MAX_VALUE), "1-5" gives (1, 5); a
 * non-numeric min throws.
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
    // Both ends are inclusive, so "1-3" matches 1, 2 and 3.
    val (min, max) = parseLevelRange(range)
    if (min > num) {
        return false
    }

    return num <= max
}
