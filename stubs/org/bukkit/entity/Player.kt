// Stand-in for Paper's Entity and Player: a Player prints the plain text it is sent.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer

open class Entity {
    open fun sendMessage(message: Component) {}
}

open class Player(val name: String) : Entity() {
    override fun sendMessage(message: Component) =
        println("to $name: " + PlainTextComponentSerializer.plainText().serialize(message))
}
