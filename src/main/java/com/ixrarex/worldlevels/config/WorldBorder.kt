/*
 * Mutable holder for an optional border radius, center and tick-based change interval.
 */
package com.ixrarex.worldlevels.config

data class WorldBorder(var radius: Double? = null, var center: Pos2? = null, var radiusChangeIntervalTicks: Long? = null)
