package ch.deepslate.slatechat.core.api

import org.bukkit.permissions.Permissible

interface Channel {

    val name: String

    val command: String

    val format: String

    val broadcast: Boolean

    val restrict: Boolean

    val permission: String?

    val radius: Int

    val actionbar: Boolean

    fun load()
}

/**
 * Whether the given sender is prohibited from using this channel, based on the
 * channel's [Channel.permission] and [Channel.restrict] settings.
 *
 * Logic:
 * - If the channel is not restricted, anyone may use it.
 * - If a permission is configured and the sender has it, they may use it.
 * - If a permission is configured but the sender does NOT have it, they are blocked.
 * - If no permission is configured, only ops may use it (others are blocked).
 */
fun Channel.blocksSender(sender: Permissible): Boolean = if (!restrict) {
    false
} else {
    // With restriction on, a configured permission decides alone; only a null permission falls
    // back to op status, so ops still need any permission that is set.
    permission?.let { perm ->
        !sender.hasPermission(perm)
    } ?: !sender.isOp
}
