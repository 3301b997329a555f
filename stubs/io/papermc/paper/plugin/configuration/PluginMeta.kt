// Stand-in for Paper's PluginMeta: only the members WorldLevels calls.
package io.papermc.paper.plugin.configuration

class PluginMeta(val version: String)
