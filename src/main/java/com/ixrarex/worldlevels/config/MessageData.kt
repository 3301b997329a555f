/*
 * Default MiniMessage templates for the chat prefix and the portal denial message, and the
 * messages schema location.
 */
package com.ixrarex.worldlevels.config

const val MESSAGES_SCHEMA_URL =
    "https://gitlab.example/plugin-dev/world-levels/-/raw/main/src/main/resources/messages-schema.json"

data class MessageData(
    val prefix: String = "<gray>[<green>WorldLevels</green>]</gray> ",
    val portalDeny: String = "<red>You can't create that portal here.</red>"
)
