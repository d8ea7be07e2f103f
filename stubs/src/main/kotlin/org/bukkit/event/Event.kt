// Stand-in for Paper's org.bukkit.event API.
package org.bukkit.event

interface Listener

enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

/**
 * Has no ignoreCancelled, unlike Bukkit's.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler(val priority: EventPriority = EventPriority.NORMAL)
