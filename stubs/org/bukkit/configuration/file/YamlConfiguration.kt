// Stand-in for Paper's YamlConfiguration: dotted paths over the maps SnakeYAML reads and writes.
package org.bukkit.configuration.file

import java.io.File
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

@Suppress("UNCHECKED_CAST")
class YamlConfiguration {
    private var root: MutableMap<Any, Any?> = LinkedHashMap()

    fun get(path: String): Any? = path.split('.').fold(root as Any?) { map, key -> (map as? Map<*, *>)?.get(key) }

    fun getInt(path: String): Int = (get(path) as? Number)?.toInt() ?: 0

    operator fun set(path: String, value: Any?) {
        val keys = path.split('.')
        val map = keys.dropLast(1).fold(root) { map, key -> map.getOrPut(key) { LinkedHashMap<Any, Any?>() } as MutableMap<Any, Any?> }
        if (value == null) map.remove(keys.last()) else map[keys.last()] = value
    }

    fun save(file: File) = file.writeText(yaml.dump(root))

    companion object {
        private val yaml = Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK })

        // A missing file throws here, unlike Bukkit, whose loadConfiguration returns an empty
        // configuration.
        fun loadConfiguration(file: File) =
            YamlConfiguration().apply { file.reader().use { yaml.load<MutableMap<Any, Any?>>(it)?.let { root = it } } }
    }
}
