// Stand-in for Paper's YAML configuration: dotted paths over a tree of maps, read and written with SnakeYAML.
package org.bukkit.configuration.file

import org.bukkit.configuration.InvalidConfigurationException
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.YAMLException
import java.io.File

open class FileConfiguration {
    private var root: MutableMap<String, Any?> = LinkedHashMap()

    fun get(path: String): Any? = path.split('.').fold<String, Any?>(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun getString(path: String): String? = get(path)?.toString()
    fun getBoolean(path: String, def: Boolean = false): Boolean = get(path) as? Boolean ?: def
    fun getInt(path: String, def: Int = 0): Int = (get(path) as? Number)?.toInt() ?: def
    fun getStringList(path: String): List<String> = (get(path) as? List<*>).orEmpty().mapNotNull { it?.toString() }
    /**
     * The deep flag is ignored: only top-level keys come back, where Bukkit, given true, also
     * lists every nested path.
     */
    fun getKeys(deep: Boolean): Set<String> = root.keys

    @Suppress("UNCHECKED_CAST")
    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        val parent = keys.dropLast(1).fold(root) { map, key -> map.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?> }
        if (value == null) parent.remove(keys.last()) else parent[keys.last()] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun load(file: File) {
        val data = try {
            Yaml().load<Any?>(file.readText())
        } catch (e: YAMLException) {
            throw InvalidConfigurationException(e.message, e)
        }
        root = (data ?: LinkedHashMap<String, Any?>()) as? MutableMap<String, Any?>
            ?: throw InvalidConfigurationException("Top level is not a Map.", null)
    }

    fun save(file: File) {
        file.parentFile?.mkdirs()
        file.writeText(Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(root))
    }
}

class YamlConfiguration : FileConfiguration()
