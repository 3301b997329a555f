// Stand-in for Paper's PortalCreateEvent: only the members WorldLevels calls.
package org.bukkit.event.world

import org.bukkit.World
import org.bukkit.entity.Entity

class PortalCreateEvent(val world: World, val entity: Entity?, val reason: CreateReason) {
    var isCancelled = false

    enum class CreateReason { FIRE, NETHER_PAIR, END_PLATFORM }
}
