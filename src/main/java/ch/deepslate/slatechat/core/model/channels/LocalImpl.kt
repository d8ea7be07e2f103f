package ch.deepslate.slatechat.core.model.channels

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Local

/** The local channel, from the `local` section of channels.yml, which also carries `enabled`. */
class LocalImpl : ChannelImpl("local"), Local {
    override var enabled = SlateChat.cConfig.getBoolean("$name.enabled", true)

    override fun isEnabled(): Boolean = enabled
}
