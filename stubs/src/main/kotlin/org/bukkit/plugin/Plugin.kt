// Stand-in for Paper's org.bukkit.plugin API: plug-in lookup and event delivery by priority.
package org.bukkit.plugin

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Delivers events to annotated listener methods sorted by priority. Unlike Bukkit, registerEvents
 * ignores its plugin argument and callEvent never skips disabled plugins.
 */
interface Plugin {
    val name: String
    val isEnabled: Boolean
}

class PluginManager(private val logger: Logger) {
    private class Handler(val handler: EventHandler, val listener: Listener, val method: Method)

    val plugins = mutableMapOf<String, Plugin>()
    private val handlers = mutableListOf<Handler>()

    fun getPlugin(name: String): Plugin? = plugins[name]

    fun registerEvents(listener: Listener, plugin: Plugin) {
        for (method in listener.javaClass.methods) {
            method.getAnnotation(EventHandler::class.java)?.let { handlers += Handler(it, listener, method) }
        }
        handlers.sortBy { it.handler.priority }
    }

    fun unregisterAll() = handlers.clear()

    fun callEvent(event: Any) {
        for (h in handlers.filter { it.method.parameterTypes[0].isInstance(event) }) {
            try {
                h.method.invoke(h.listener, event)
            } catch (e: InvocationTargetException) {
                logger.log(Level.SEVERE, "Could not pass event ${event.javaClass.simpleName}", e.cause)
            }
        }
    }
}
