package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel
import java.util.concurrent.atomic.AtomicInteger
import net.kyori.adventure.text.Component
import org.bukkit.entity.Player

/**
 * Fans a rendered [component] out to recipients: radius-filters each against the
 * sender's position, sends it, and — once every recipient has been considered — reports an
 * eligible-reader count back to the sender's callback on the sender's scheduler.
 */
class MessageDelivery(
    private val sender: Player,
    private val channel: Channel,
    private val senderPosition: RecipientEligibility.Position,
    private val component: Component
) {

    /**
     * Delivers [component] to every player in [recipients] matching the channel's
     * broadcast/radius rules, then calls [onComplete] with the eligible-reader count —
     * scheduled back onto the sender's scheduler. [onComplete] is not called if the
     * sender has already left the server.
     */
    fun dispatch(recipients: List<Player>, onComplete: (Int) -> Unit) {
        if (recipients.isEmpty()) {
            finish(0, onComplete)
            return
        }

        val pending = AtomicInteger(recipients.size)
        val eligibleCount = AtomicInteger(0)

        val recipientDone = { countedTowardReceipt: Boolean ->
            if (countedTowardReceipt) eligibleCount.incrementAndGet()
            if (pending.decrementAndGet() == 0) {
                finish(eligibleCount.get(), onComplete)
            }
        }

        for (player in recipients) {
            val submitted = player.scheduler.execute(SlateChat.instance, {
                deliverTo(player, recipientDone)
            }, {
                recipientDone(false)
            }, 1L)
            if (!submitted) {
                recipientDone(false)
            }
        }
    }

    /**
     * Sends [component] to a single [recipient] if their world+position passes the
     * channel's radius check, then hands back whether this reader counts towards the
     * sender's read-receipt.
     */
    private fun deliverTo(recipient: Player, onDone: (Boolean) -> Unit) {
        // Radius check only applies to non-broadcast channels; a broadcast channel
        // reaches everyone regardless of where either player stands.
        val eligible = channel.broadcast || RecipientEligibility.isWithinRadius(
            senderPosition,
            RecipientEligibility.Position(
                recipient.world.uid,
                recipient.location.x,
                recipient.location.y,
                recipient.location.z
            ),
            channel.radius
        )
        if (!eligible) {
            onDone(false)
            return
        }

        recipient.sendMessage(component)
        onDone(recipient.uniqueId != sender.uniqueId && !recipient.hasPermission("chat.count.bypass"))
    }

    /**
     * Runs [onComplete] on the sender's scheduler with the final eligible count. If the
     * sender is gone, only a debug line is logged.
     */
    private fun finish(eligibleCount: Int, onComplete: (Int) -> Unit) {
        val scheduled = sender.scheduler.execute(SlateChat.instance, {
            onComplete(eligibleCount)
        }, {
            logSenderGone("disconnected before their read-receipt could be delivered")
        }, 1L)

        if (!scheduled) {
            logSenderGone("was already offline before their read-receipt could be delivered")
        }
    }

    private fun logSenderGone(detail: String) {
        DebugLog.log { "${sender.name} $detail" }
    }
}
