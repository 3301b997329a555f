/*
 * End-to-end tests. Each test writes YAML into a temporary plugins folder, enables the plugin
 * through Server.enable, then checks the files written, the lines caught from the WorldLevels
 * logger, and the plugin's config, messages and levels. Portal tests dispatch events through the
 * PluginManager, and level tests read XP seeded in save.yml.
 */
package com.ixrarex.worldlevels

import java.io.File
import java.util.Locale
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.event.ClickEvent
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.world.PortalCreateEvent
import org.bukkit.event.world.PortalCreateEvent.CreateReason
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WorldLevelsTest {
    @TempDir
    lateinit var root: File

    /**
     * Server.enable puts the data folder at plugins/<plugin.yml name> under root, so this path
     * matches only while that name is WorldLevels.
     */
    private val folder get() = File(root, "plugins/WorldLevels")
    private val log = mutableListOf<String>()
    /**
     * getLogger returns the same named logger Server.enable gives the plugin, so plugin messages
     * land in log. JUnit makes a new instance per test, so each list starts empty.
     */
    private val logger = Logger.getLogger("WorldLevels").apply {
        addHandler(object : Handler() {
            override fun publish(record: LogRecord) { log += record.message }
            override fun flush() {}
            override fun close() {}
        })
    }

    /** Writes the given files into the plugin folder, then enables the plugin as the stand-in server does. */
    private fun enable(vararg files: Pair<String, String>): WorldLevels {
        folder.mkdirs()
        for ((name, text) in files) File(folder, name).writeText(text.trimIndent())
        return Server().enable(root) as WorldLevels
    }

    @Test
    fun `start writes config and messages with headers and a new config validates`() {
        val plugin = enable()
        assertTrue(File(folder, "config.yml").readText().startsWith("# yaml-language-server: \$schema=https://"))
        assertTrue(File(folder, "messages.yml").readLines()[1].startsWith("# These messages utilize MiniMessage"))
        // An empty log means a freshly written config passes validation silently.
        assertEquals(emptyList<String>(), log)
        assertTrue(plugin.config.enabled)
    }

    @Test
    fun `migration moves v1 to v3 and leaves a newer file alone`() {
        val plugin = enable("config.yml" to """
            version: 1
            weights: {mining: 2}
            levels:
              1: {xp: 0}
              2-: {xpStep: {add: 10}}
        """)
        val migrated = File(folder, "config.yml").readText()
        // The old weights key is matched with a leading newline, so xpWeights doesn't count as it.
        assertTrue(migrated.contains("version: 3") && migrated.contains("xpWeights:") && !migrated.contains("\nweights:"))
        assertTrue(File(folder, "config.yml.old").readText().contains("version: 1"))
        assertEquals("World", plugin.levelManager.getGroup("MigratedGroup")?.name)

        val newer = "version: 4\nlevels: {}"
        enable("config.yml" to newer)
        // Comparing exact text shows that a version above 3 is neither migrated nor reformatted.
        assertEquals(newer, File(folder, "config.yml").readText())
    }

    @Test
    fun `validation logs every fault and loading goes on`() {
        val plugin = enable("config.yml" to """
            version: 3
            groups:
              a:
                worlds: [w]
                levels:
                  "2": {xp: 5, xpStep: {mult: 2}}
                  "3-": {xpStep: {add: 1}}
                  "x": {}
              b: {worlds: [w]}
              c: {worlds: []}
              d: {}
        """)
        // Faults are matched by prefix. World w is shared by a and b, c has no worlds, d has no
        // levels, and a's levels break the first-level and pattern rules.
        for (fault in listOf(
            "World 'w' shouldn't be defined in multiple groups!",
            "Specific worlds should be specified for each group",
            "No worlds specified for group 'c",
            "No levels defined for group 'd'!",
            "Level pattern like '2' is invalid for the first level",
            "First level should define 'xp: 0'",
            "First level should not use 'mult' in 'xpStep'",
            "Level pattern 'x' is invalid",
            "Only the last level can use a level pattern like '3-'",
            "Unable to determine XP requirements for level 'x'"
        )) assertTrue(log.any { it.startsWith(fault) }, fault)
        // All four groups are kept despite the faults.
        assertEquals(4, plugin.config.dataFile.data.groups.size)
    }

    @Test
    fun `portals follow config, deny chat and reload`() {
        val plugin = enable("config.yml" to "version: 3\nallowEnd: true\nworldDenylist: [lobby]")
        val got = mutableListOf<Component>()
        val player = object : Player("Steve") {
            override fun sendMessage(message: Component) { got += message }
        }
        fun fire(world: String, reason: CreateReason) =
            PortalCreateEvent(World(world), player, reason).also { plugin.server.pluginManager.callEvent(it) }.isCancelled

        assertTrue(fire("world", CreateReason.FIRE))
        assertEquals(listOf("You can't create that portal here."), got.map(plugin.messages.plain::serialize))
        // END_PLATFORM passes because allowEnd is true, and lobby passes because denylisted worlds
        // are left alone.
        assertFalse(fire("world", CreateReason.END_PLATFORM))
        assertFalse(fire("lobby", CreateReason.NETHER_PAIR))

        File(folder, "config.yml").writeText("version: 3\nenabled: false")
        plugin.config.reload()
        assertFalse(fire("world", CreateReason.NETHER_PAIR))
        // Still one message, so allowed portals send nothing.
        assertEquals(1, got.size)
    }

    @Test
    fun `messages resolve prefix, version, modrinth tags and reload`() {
        val messages = enable().messages
        // 1.0.0 is the version Server.enable reads from plugin.yml.
        assertEquals("[WorldLevels] 1.0.0 https://modrinth.com/plugin/world-levels", messages.parsePlain("<version> <modrinth>", true))
        assertEquals(
            ClickEvent.openUrl("https://modrinth.com/plugin/world-levels"),
            messages.parse("<click-modrinth>go").clickEvent()
        )

        File(folder, "messages.yml").writeText("prefix: '> '")
        messages.reload()
        assertEquals("> x", messages.parsePlain("x", true))
    }

    @Test
    fun `group tags come from the level manager and the save`() {
        // The US locale keeps '.' as the decimal separator in formatted XP.
        Locale.setDefault(Locale.US)
        val messages = enable(
            "config.yml" to "version: 3\ngroups: {g: {name: Overworld, levels: {'1': {xp: 0}, '2-': {xpStep: {add: 50}}}}}",
            "save.yml" to "xp: {g: 180}"
        ).messages
        val text = "<group_name> <level> <relative_xp>/<level_xp> <total_xp>"
        // The thresholds run 0, 50, 100, 150, 200. Since 180 is below 200, this gives level 4,
        // 180-150=30 relative XP, and 200-150=50 for the level.
        assertEquals("Overworld 4 30.00/50.00 180.00", messages.parsePlain(text, group = "g"))
        // getGroup returns null for an unknown key, so the group tags stay as written.
        assertEquals(text, messages.parsePlain(text, group = "unknown"))
    }

    @Test
    fun `thresholds step by add and mult, stop on an open range and at the top level`() {
        val levels = enable(
            "config.yml" to """
                version: 3
                groups:
                  steps: {levels: {"1": {xp: 0}, "2-3": {xpStep: {add: 10}}, "4-": {xpStep: {mult: 2}}}}
                  top: {levels: {"1": {xp: 0}, "2": {xp: 50}}}
                  flat: {levels: {"1": {xp: 0}, "2-": {xpStep: {add: 0}}}}
            """,
            "save.yml" to "xp: {steps: 250, top: 1000, flat: 5}"
        ).levelManager
        fun group(key: String) = levels.getGroup(key)!!.run { Triple(currentLevel, relativeXP, nextXPThreshold) }
        // The thresholds run 0, 10, 20, then double to 40, 80, 160, 320. Since 250 is below 320,
        // this gives level 6, 250-160=90, and 320-160=160.
        assertEquals(Triple(6, 90.0, 160.0), group("steps"))
        // There is no level past 2, so all XP above 50 stays relative and the next threshold is 0.
        assertEquals(Triple(2, 950.0, 0.0), group("top"))
        // Level 2's threshold is 0. Level 3 is 0 again, which ends the open range at level 2.
        assertEquals(Triple(2, 5.0, 0.0), group("flat"))
    }
}
