package com.ixrarex.worldlevels

import com.ixrarex.worldlevels.config.parseLevelRange

class LevelManager(private val plugin: WorldLevels) {
    class Group(val name: String, val currentLevel: Int, val relativeXP: Double, val nextXPThreshold: Double)

    /**
     * A level's threshold is the range's xp for its first level, else the previous threshold
     * stepped by the range's xpStep. An open-ended range stops where the threshold stops growing.
     *
     * @return null for a group key the config doesn't hold
     */
    fun getGroup(group: String): Group? {
        val groupData = plugin.config.dataFile.data.groups[group] ?: return null
        val xp = plugin.save.getXP(group)
        var level = 0
        var levelThreshold = 0.0
        var threshold = 0.0

        ranges@ for ((range, levelData) in groupData.levels) {
            val (min, max) = parseLevelRange(range)
            for (n in min..max) {
                val previous = threshold
                // Only a range's first level may take its own xp; every later level applies mult
                // (default 1), then add (default 0), to the previous threshold.
                threshold = if (n == min && levelData.xp != null) levelData.xp
                    else threshold * (levelData.xpStep?.mult ?: 1.0) + (levelData.xpStep?.add ?: 0.0)
                // An open range whose step no longer raises the threshold ends here; without this
                // it would count on to Int.MAX_VALUE.
                if (max == Int.MAX_VALUE && n > min && threshold <= previous) break@ranges
                // E.g. thresholds 0,10,20,40,80,160,320 with 250 XP give level 6, 90 past 160, and
                // 160 to the next.
                if (threshold > xp) return Group(groupData.name, level, xp - levelThreshold, threshold - levelThreshold)
                level = n
                levelThreshold = threshold
            }
        }
        /**
         * Past the top threshold, nextXPThreshold is 0.
         */
        return Group(groupData.name, level, xp - levelThreshold, 0.0)
    }
}
