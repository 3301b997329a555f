// Stand-in for Paper's JavaPlugin: only the members WorldLevels calls; the stand-in Server fills them.
package org.bukkit.plugin.java

import io.papermc.paper.plugin.configuration.PluginMeta
import java.io.File
import java.util.logging.Logger
import org.bukkit.Server

abstract class JavaPlugin {
    lateinit var dataFolder: File
    lateinit var logger: Logger
    lateinit var server: Server
    lateinit var pluginMeta: PluginMeta

    open fun onEnable() {}
}
