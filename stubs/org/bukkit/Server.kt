// Stand-in for Paper's Server and World: only the members WorldLevels calls. Its main does the
// server's part: load the plugin named by plugin.yml, enable it, then fire one PortalCreateEvent
// per argument `world:REASON[:player]` and print each outcome.
package org.bukkit

import io.papermc.paper.plugin.configuration.PluginMeta
import java.io.File
import java.util.logging.Logger
import org.bukkit.entity.Player
import org.bukkit.event.world.PortalCreateEvent
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

class World(val name: String)

class Server {
    val pluginManager = PluginManager()
    val worlds = mutableListOf<World>()

    /** Creates plugin.yml's main class with plugins/<name> under [root] as data folder, and enables it. */
    fun enable(root: File = File(".")): JavaPlugin {
        val yml = Yaml().load<Map<String, Any>>(javaClass.getResourceAsStream("/plugin.yml"))
        val name = yml["name"] as String
        // Built with a plain no-arg constructor; a real JavaPlugin built outside Paper's plugin
        // class loader throws.
        val plugin = Class.forName(yml["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.dataFolder = File(root, "plugins/$name")
        plugin.logger = Logger.getLogger(name)
        plugin.pluginMeta = PluginMeta(yml["version"].toString())
        plugin.server = this
        plugin.onEnable()
        return plugin
    }
}

fun main(args: Array<String>) {
    val server = Server()
    server.enable()
    for (arg in args) {
        val parts = arg.split(':')
        val world = server.worlds.find { it.name == parts[0] } ?: World(parts[0]).also { server.worlds += it }
        val event = PortalCreateEvent(world, parts.getOrNull(2)?.let(::Player), PortalCreateEvent.CreateReason.valueOf(parts[1]))
        server.pluginManager.callEvent(event)
        println("$arg: " + if (event.isCancelled) "cancelled" else "allowed")
    }
}
