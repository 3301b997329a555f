/*
 * On enable, builds the configuration and messages, reads save.yml into a SaveData (writing an
 * empty one first if the file is absent), then constructs PortalEnter with this plugin.
 */
package com.ixrarex.worldlevels

import com.ixrarex.worldlevels.config.Configuration
import com.ixrarex.worldlevels.config.DataFile
import com.ixrarex.worldlevels.config.Messages
import com.ixrarex.worldlevels.config.SaveData
import com.ixrarex.worldlevels.listener.PortalEnter
import java.io.File
import org.bukkit.plugin.java.JavaPlugin

class WorldLevels : JavaPlugin() {
    val modrinthSlug = "world-levels"
    /**
     * This is built before onEnable runs, but getGroup reads config and save, so it must not be
     * called earlier.
     */
    val levelManager = LevelManager(this)
    lateinit var config: Configuration
    lateinit var messages: Messages
    lateinit var save: SaveData

    override fun onEnable() {
        config = Configuration(this)
        messages = Messages(this)
        // Nothing in this version adds XP: the save file is the source.
        save = DataFile(SaveData::class.java, File(dataFolder, "save.yml")).run {
            if (exists()) load(SaveData()) else save(SaveData())
            data
        }
        PortalEnter(this)
    }
}
