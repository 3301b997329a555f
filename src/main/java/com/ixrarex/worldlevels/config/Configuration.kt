/*
 * Loads config.yml into a ConfigData through a DataFile, upgrading older file versions first, then
 * checks the groups and copies top-level settings into readable properties. Construction runs
 * reload once. reload runs load, validate and init in that order, so raw-YAML migration happens
 * before the typed load and the copied properties match the new data. Group and level settings are
 * read straight from the data object. enabled, the denylist and the portal flags are snapshots
 * that change only on the next init. worldEnabled combines the enabled flag with the denylist.
 */
package com.ixrarex.worldlevels.config

import com.ixrarex.worldlevels.WorldLevels
import java.io.File
import java.util.logging.Level
import org.bukkit.World
import org.bukkit.configuration.file.YamlConfiguration

class Configuration(private val plugin: WorldLevels) {
    /**
     * Reads through to the DataFile on each access, so it reflects the most recent load.
     */
    private val data: ConfigData
        get() = dataFile.data

    var enabled: Boolean
        private set

    /**
     * Assigned only in init; reading it before the first reload finishes would throw.
     */
    lateinit var worldDenylist: List<String>
        private set

    var dataFile: DataFile<ConfigData>
        private set

    /**
     * The portal flags start from the defaults and are overwritten by init on every reload.
     */
    var allowNether = DEFAULT_DATA.allowNether
        private set

    var allowEnd = DEFAULT_DATA.allowEnd
        private set

    var doPortalDenyChat = DEFAULT_DATA.doPortalDenyChat
        private set

    init {
        // enabled has no initializer, so it must get a value here before reload's init sets it
        // from the file.
        enabled = DEFAULT_DATA.enabled

        val file = File(plugin.dataFolder, FILE_NAME)
        dataFile = DataFile(ConfigData::class.java, file)
        dataFile.schema = CONFIG_SCHEMA_URL

        reload()
    }

    fun reload() {
        load()
        validate()
        init()
    }

    fun load() {
        // An existing file is migrated as raw YAML and then loaded with a default ConfigData
        // passed in. A missing file gets the defaults written out instead.
        if (dataFile.exists()) {
            migrate()

            dataFile.load(ConfigData())
        } else {
            dataFile.save(ConfigData())
        }
    }

    fun migrate() {
        val configuration = YamlConfiguration.loadConfiguration(dataFile.file)

        // A file without a version key reads as 0 through getInt, which is below the current
        // version and so starts a migration.
        val oldVersion = configuration.getInt("version")
        val thisVersion = ConfigData().version

        if (oldVersion > thisVersion) {
            plugin.logger.log(Level.WARNING, "Config version newer than plugin version, skipping config migration")
            return
        } else if (oldVersion == thisVersion) {
            return
        }

        plugin.logger.log(
            Level.WARNING,
            "Config outdated, migrating from v" + oldVersion + " to v" + thisVersion
        )

        // Copies the file to config.yml.old before any change, overwriting an earlier backup.
        val configBackup = dataFile.file.copyTo(File(dataFile.file.parentFile, "${FILE_NAME}.old"), true)
        plugin.logger.log(Level.WARNING, "Backed up existing config to " + configBackup.name)

        // Step v upgrades v to v+1, so a v1 file runs steps 1 and 2 in order: weights becomes
        // xpWeights, then the top-level levels move into a group MigratedGroup named World.
        // Versions with no case, such as 0, pass through unchanged.
        for (v in oldVersion until thisVersion) {
            when (v) {
                1 -> {
                    configuration["xpWeights"] = configuration.get("weights")
                    // Setting a path to null removes it from a Bukkit configuration.
                    configuration["weights"] = null
                }

                2 -> {
                    configuration["groups.MigratedGroup.levels"] = configuration.get("levels")
                    configuration["groups.MigratedGroup.name"] = "World"
                    configuration["levels"] = null
                }
            }
        }

        // The current version is written even if no step matched, so the backup and migration
        // happen once per upgrade.
        configuration["version"] = thisVersion
        configuration.save(dataFile.file)

        plugin.logger.log(Level.WARNING, "Migration complete!")
    }

    /**
     * Only logs problems; it neither throws nor changes the data, so a bad config still loads and
     * is used.
     */
    fun validate() {
        val worldsInGroup: MutableSet<String> = HashSet()

        data.groups.forEach { (group, groupData) ->
            for (world in (groupData.worlds ?: emptyList())) {
                // The set spans all groups, so a world listed twice within one group is reported
                // too.
                if (worldsInGroup.contains(world)) {
                    plugin.logger.severe("World '" + world + "' shouldn't be defined in multiple groups!")
                }

                worldsInGroup.add(world)
            }

            // This runs inside the per-group loop, so the message repeats for every group lacking
            // a worlds list.
            if (data.groups.size > 1 && groupData.worlds == null) {
                plugin.logger.severe("Specific worlds should be specified for each group if using more than 1 group!")
            }

            if (groupData.worlds?.isEmpty() == true) {
                plugin.logger.warning("No worlds specified for group '" + group + "!'")
            }

            val levels = groupData.levels

            if (levels.isEmpty()) {
                plugin.logger.warning("No levels defined for group '" + group + "'!")
            }

            // Levels are judged by position in the map's iteration order.
            for (l in 0 until levels.size) {
                val (level, levelData) = levels.toList()[l]

                if (l == 0) {
                    // The first pattern must start at 1, as in 1 or 1-4. The open form 1- fails,
                    // since the regex needs digits after the dash.
                    if (!Regex("1(-\\d+)?").matches(level)) {
                        plugin.logger.severe("Level pattern like '" + level + "' is invalid for the first level")
                    }

                    // A missing xp also fails here, since null is not equal to 0.0.
                    if (levelData.xp != 0.0) {
                        plugin.logger.severe("First level should define 'xp: 0'")
                    }

                    if (levelData.xpStep?.mult != null) {
                        plugin.logger.severe("First level should not use 'mult' in 'xpStep'")
                    }
                } else {
                    // Later patterns may be a number, a closed range like 2-5 or an open range
                    // like 6-.
                    if (!Regex("\\d+(-\\d*)?").matches(level)) {
                        plugin.logger.severe("Level pattern '" + level + "' is invalid")
                    }
                }

                // An open range has no upper bound, so anywhere but last it would cover every
                // later level.
                if (l < levels.size - 1 && Regex("\\d+-").matches(level)) {
                    plugin.logger.severe("Only the last level can use a level pattern like '" + level + "'")
                }

                // Each level needs either a fixed xp or an xpStep.
                if (levelData.xp == null && levelData.xpStep == null) {
                    plugin.logger.severe("Unable to determine XP requirements for level '" + level + "'")
                }
            }
        }
    }

    /**
     * This updates the value of all mutable properties
     */
    fun init() {
        enabled = data.enabled
        worldDenylist = data.worldDenylist
        allowNether = data.allowNether
        allowEnd = data.allowEnd
        doPortalDenyChat = data.doPortalDenyChat
    }

    /**
     * True only when the plugin is enabled and the world's name is not in the denylist; names are
     * compared exactly, case included.
     */
    fun worldEnabled(world: World) = enabled && world.name !in worldDenylist

    companion object {
        const val FILE_NAME: String = "config.yml"

        /**
         * Instance used to retrieve default data
         */
        val DEFAULT_DATA: ConfigData = ConfigData()
    }
}
