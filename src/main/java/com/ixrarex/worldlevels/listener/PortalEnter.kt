package com.ixrarex.worldlevels.listener

import com.ixrarex.worldlevels.WorldLevels
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.world.PortalCreateEvent

/**
 * Listener to detect and potentially cancel Portal Creation
 *
 * @property plugin the main plugin class
 * @constructor registers this class as an event listener and initialises local components
 */
class PortalEnter(val plugin: WorldLevels): Listener {
    init {
        // Each new instance registers itself again.
        plugin.server.pluginManager.registerEvents(this, plugin)
    }

    /**
     * Handles the PortalCreateEvent, and optionally cancels it
     */
    @EventHandler
    fun onPortalCreateEvent(event: PortalCreateEvent) {
        // Worlds not enabled in the config are never restricted.
        if (!plugin.config.worldEnabled(event.world)) return

        when (event.reason) {
            // Lighting a frame and pairing a destination portal both count as nether portals; any
            // reason not listed here passes through unchanged.
            PortalCreateEvent.CreateReason.NETHER_PAIR,
            PortalCreateEvent.CreateReason.FIRE -> if (!plugin.config.allowNether) {
                event.isCancelled = true
            }
            PortalCreateEvent.CreateReason.END_PLATFORM -> if (!plugin.config.allowEnd) {
                event.isCancelled = true
            }
        }
        // isCancelled may also be true because another listener cancelled the event, so the deny
        // message is sent then too, and only when a Player caused the creation.
        if (event.isCancelled && event.entity is Player && plugin.config.doPortalDenyChat) {
            val deny = plugin.messages.parse(plugin.messages.data.portalDeny)
            event.entity?.sendMessage(deny)
        }
    }
}
