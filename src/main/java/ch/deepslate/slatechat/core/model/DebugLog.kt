package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.SlateChat

/**
 * Thin wrapper around the `debug` config flag. Centralises the recurring
 * `if (config.getBoolean("debug"))` guard so call-sites stay short and so the lazy
 * message is only built when debug logging is actually enabled.
 */
object DebugLog {

    inline fun log(message: () -> String) {
        if (SlateChat.instance.config.getBoolean("debug", false)) {
            SlateChat.instance.logger.info("[DEBUG] ${message()}")
        }
    }
}
