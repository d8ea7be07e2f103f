// Stand-in for Paper's lifecycle event API: the COMMANDS event and its handlers.
package io.papermc.paper.plugin.lifecycle.event.types

import io.papermc.paper.command.brigadier.Commands

class LifecycleEventType<E>

object LifecycleEvents {
    val COMMANDS = LifecycleEventType<ReloadableRegistrarEvent<Commands>>()
}

fun interface LifecycleEventHandler<E> {
    fun run(event: E)
}

class ReloadableRegistrarEvent<R>(private val registrar: R) {
    fun registrar(): R = registrar
}

class LifecycleEventManager {
    private val handlers = mutableListOf<Pair<LifecycleEventType<*>, LifecycleEventHandler<*>>>()

    fun <E> registerEventHandler(type: LifecycleEventType<E>, handler: LifecycleEventHandler<E>) {
        handlers += type to handler
    }

    /**
     * Runs the handlers registered for [type] in registration order; Paper's manager has no such
     * public method.
     */
    @Suppress("UNCHECKED_CAST")
    fun <E> fire(type: LifecycleEventType<E>, event: E) =
        handlers.filter { it.first === type }.forEach { (it.second as LifecycleEventHandler<E>).run(event) }
}
