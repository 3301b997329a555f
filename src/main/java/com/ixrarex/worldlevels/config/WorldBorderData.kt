/*
 * Holds optional world border settings for the config, with each field described through the
 * schema library's Description annotations.
 */
package com.ixrarex.worldlevels.config

import io.github.smiley4.schemakenerator.core.annotations.Description

/**
 * Every field defaults to null, so a setting that is left out stays null instead of taking a
 * built-in value.
 */
data class WorldBorderData(
    @Description("Radius to use for the world border.")
    val radius: Double? = null,
    @Description("Method of changing the world border radius for level ranges. Specify 'add', 'mult', or both.")
    val radiusStep: ProceduralStep? = null,
    @Description("Center X/Z position for the world border.")
    val center: Pos2? = null,
    @Description("Time in ticks it takes for the world border to shrink/grow to the new size.")
    val radiusChangeIntervalTicks: Long? = null
)
