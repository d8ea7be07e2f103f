/*
 * Holds the chat channels in a registry keyed by lowercased name, so lookups through getChannel
 * ignore case. load must run before local is read, since reading a lateinit property before it is
 * set throws. load empties the map, adds the built-in local channel first, then adds one channel
 * per top-level config key, skipping any key equal to local in any case.
 */
package ch.deepslate.slatechat.core.managers

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel
import ch.deepslate.slatechat.core.api.Local
import ch.deepslate.slatechat.core.model.channels.ChannelImpl
import ch.deepslate.slatechat.core.model.channels.LocalImpl
import java.util.concurrent.ConcurrentHashMap

object ChannelsManager {
    private val channels: MutableMap<String, Channel> = ConcurrentHashMap()
    private lateinit var _local: Local

    fun load() {
        channels.clear()
        _local = LocalImpl()
        channels[_local.name.lowercase()] = _local
        val channelNames = SlateChat.cConfig.getKeys(false)
        channelNames.filterNot {
            it.equals("local", ignoreCase = true)
        }.forEach {
            val channel = ChannelImpl(it)
            channels[channel.name.lowercase()] = channel
        }
    }

    fun disable() {
        channels.clear()
    }

    fun getChannel(name: String): Channel? = channels[name.lowercase()]

    val allChannels: Collection<Channel>
        get() = channels.values

    /**
     * Built fresh on each read, pairing every channel with its command string.
     */
    val channelsCache: Map<Channel, String> get() = channels.values.associateWith { it.command }

    val local: Local get() = _local
}
