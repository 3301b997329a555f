package com.ixrarex.worldlevels.config

/**
 * Each group's XP, by group key.
 */
data class SaveData(val xp: Map<String, Double> = emptyMap()) {
    /**
     * A group missing from the save counts as 0 XP.
     */
    fun getXP(group: String) = xp[group] ?: 0.0
}
