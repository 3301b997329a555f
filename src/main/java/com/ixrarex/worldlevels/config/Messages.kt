/*
 * Loads messages.yml into MessageData through a DataFile and renders MiniMessage strings into
 * Adventure components. parse builds placeholder resolvers with replacements and deserializes the
 * message with them. When asked, parse also puts the parsed prefix in front. parsePlain flattens
 * that result to plain text. Group placeholders come from the level manager and the save data, so
 * they are added only when a group known to the level manager is passed.
 */
package com.ixrarex.worldlevels.config

import com.ixrarex.worldlevels.WorldLevels
import java.io.File
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.Component.text
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.minimessage.Context
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.Tag
import net.kyori.adventure.text.minimessage.tag.resolver.ArgumentQueue
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer

private const val SCHEMA_URL =
    "https://gitlab.example/plugin-dev/world-levels/-/raw/main/src/main/resources/messages-schema.json"

class Messages(private val plugin: WorldLevels) {
    val dataFile: DataFile<MessageData>
    val mini: MiniMessage = MiniMessage.miniMessage()
    val plain: PlainTextComponentSerializer = PlainTextComponentSerializer.plainText()

    val data: MessageData
        get() = dataFile.data

    init {
        val file = File(plugin.dataFolder, FILE_NAME)
        dataFile = DataFile(MessageData::class.java, file)
        dataFile.leadingText =
            "These messages utilize MiniMessage formatting: https://docs.papermc.io/adventure/minimessage"
        dataFile.schema = SCHEMA_URL

        load()
    }

    /**
     * A missing file is created from defaults; an existing one is read with a default MessageData
     * passed in.
     */
    fun load() {
        if (dataFile.exists()) {
            dataFile.load(MessageData())
        } else {
            dataFile.save(MessageData())
        }
    }

    /**
     * Performs no checks; it just loads the file again.
     */
    fun reload() {
        load()
    }

    /**
     * version, modrinth and click-modrinth are always included. click-modrinth ignores its
     * arguments and styles its content to open the plugin's Modrinth page on click.
     */
    fun replacements(group: String?): Array<TagResolver> {
        val r = arrayOf(
            Placeholder.component("version", text(plugin.pluginMeta.version)),
            Placeholder.component("modrinth", text("https://modrinth.com/plugin/" + plugin.modrinthSlug)),
            TagResolver.resolver(
                "click-modrinth"
            ) { _: ArgumentQueue, _: Context ->
                Tag.styling(
                    ClickEvent.openUrl("https://modrinth.com/plugin/" + plugin.modrinthSlug)
                )
            }
        )

        if (group == null) {
            return r
        }

        val groupData = plugin.levelManager.getGroup(group)

        // An unknown group, like a null one, gets only the general resolvers.
        if (groupData == null) {
            return r
        }

        // Numbers are shown with two decimals, so 1234.5 renders as 1234.50. String.format uses
        // the default locale, so the decimal mark can differ.
        return r + arrayOf(
            Placeholder.component("level", text(groupData.currentLevel)),
            Placeholder.component("relative_xp", text(String.format("%.2f", groupData.relativeXP))),
            Placeholder.component("level_xp", text(String.format("%.2f", groupData.nextXPThreshold))),
            Placeholder.component("total_xp", text(String.format("%.2f", plugin.save.getXP(group)))),
            Placeholder.component("group_name", text(groupData.name))
        )
    }

    /**
     * @param message The message
     * @param withPrefix Whether to prefix the message
     * @return Parsed component
     */
    fun parse(message: String, withPrefix: Boolean = false, group: String? = null): Component {
        // Resolvers are rebuilt on each call, so level and XP values are current when the message
        // is parsed.
        val component =
            mini.deserialize(message, *replacements(group))

        if (withPrefix) {
            // The prefix is parsed with the same resolvers, and the message is appended as its
            // child.
            return mini.deserialize(data.prefix, *replacements(group)).append(component)
        }

        return component
    }

    fun parsePlain(message: String, withPrefix: Boolean = false, group: String? = null): String {
        // Drops styling and click events, keeping only the text.
        return plain.serialize(parse(message, withPrefix, group))
    }

    companion object {
        const val FILE_NAME: String = "messages.yml"
    }
}
