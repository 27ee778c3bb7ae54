/*
 * Wires one connection from shared services. A FailedMessageRetrier is built from the protocol
 * client and the feedback sink. A ChatNotificationManager is built from the transport channel and
 * handler, the protocol client and dispatcher, and the helpers. Both go into a
 * ConnectionLifecycle, and the bundle returns that lifecycle with the same ChatNotificationManager
 * as the handle.
 */
package app.connection2;

import android.content.Context;

import app.connection.ConnectionTransport;

import app.common.AppPreferences;

import app.connection.ConnectionProtocol;

import app.service.IntentFactory;

import app.config.FeedbackSink;

import app.config.NotificationHelper;

import app.messages.retry.FailedMessageRetrier;

import app.notify.ChatNotificationManager;

public abstract class ConnectionFactory {
    public static ConnectionBundle create(Context context,
                                          AppPreferences appPreferences,
                                          ConnectionTransport transport,
                                          ConnectionProtocol protocol,
                                          IntentFactory intentFactory,
                                          FeedbackSink feedbackSink,
                                          NotificationHelper notificationHelper) {
        FailedMessageRetrier retrier = new FailedMessageRetrier(context, protocol.client, feedbackSink);

        ChatNotificationManager chatNotifier = new ChatNotificationManager(
                context,
                transport.channel,
                protocol.client,
                protocol.dispatcher,
                transport.handler,
                notificationHelper,
                intentFactory,
                appPreferences
        );

        // This method registers nothing; the register calls happen later, in
        // ConnectionLifecycle.onActivate.
        ConnectionLifecycle lifecycle = new ConnectionLifecycle(retrier, chatNotifier);
        return new ConnectionBundle(lifecycle, chatNotifier);
    }
}
