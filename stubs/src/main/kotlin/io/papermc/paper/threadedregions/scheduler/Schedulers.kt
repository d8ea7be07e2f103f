// Stand-in for Paper's schedulers: tasks go to the stand-in server's queue, which runs them after each console line.
package io.papermc.paper.threadedregions.scheduler

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import java.util.function.Consumer

interface ScheduledTask

class AsyncScheduler {
    fun runNow(plugin: Plugin, task: Consumer<ScheduledTask>): ScheduledTask {
        val scheduled = object : ScheduledTask {}
        Bukkit.server.schedule(0) { task.accept(scheduled) }
        return scheduled
    }
}

class EntityScheduler(private val player: Player) {
    /** False when the player is gone already; [retired] runs instead of [task] when they leave before it is due. */
    fun execute(plugin: Plugin, task: Runnable, retired: Runnable?, delay: Long): Boolean {
        if (!Bukkit.getOnlinePlayers().contains(player)) return false
        Bukkit.server.schedule(delay) { if (Bukkit.getOnlinePlayers().contains(player)) task.run() else retired?.run() }
        return true
    }
}
