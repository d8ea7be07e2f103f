/*
 * Pairs a Bukkit player with a nullable current channel and a color string; uuid and name are read
 * from that player by default.
 */
package ch.deepslate.slatechat.core.api

import java.util.UUID

import org.bukkit.entity.Player

interface ChatPlayer {

    val player: Player

    val uuid: UUID
        get() = player.uniqueId

    val name: String
        get() = player.name

    var channel: Channel?

    var color: String

}
