package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.core.api.Channel
import ch.deepslate.slatechat.core.api.ChatPlayer
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import java.util.UUID
import org.bukkit.entity.Player

class ChatPlayerImpl(override val player: Player, override var channel: Channel? = null, override var color: String = "") : ChatPlayer {

    override val uuid: UUID
        get() = super.uuid

    override val name: String
        get() = super.name

    init {
        if (channel == null) {
            channel = ChatPlayerManager.getDefaultChannel()
        }
    }
}
