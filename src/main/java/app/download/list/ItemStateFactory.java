/*
 * Builds an ItemState snapshot for one DeviceInfo by querying the injected stores one field at a
 * time. Three collaborators are optional: when progressProvider, thumbnailProvider or
 * sizeCalculator is null, the matching fields keep their defaults. The repository and
 * nameFormatter are used unchecked, so they must be non-null. SelectionListAdapter calls
 * buildState on every bind and turns the result into text and view visibility.
 */
package app.download.list;

import app.labels.LabelResolver;

import app.chat.store.Chat;

import app.transfer.TransferService;

import app.call.CallManagerApi;

import app.profile2.ProfileStore;

import network.NetworkStore;

import app.peer.PeerStore;

import app.call2.CallStatus;

import app.devices2.DeviceInfo;

import app.chat.store.ChatRepository;

public class ItemStateFactory {

    private final ProfileStore source;

    private final PeerStore progressProvider;

    private final CallManagerApi thumbnailProvider;

    private final TransferService sizeCalculator;

    private final ChatRepository repository;

    private final NetworkStore nameFormatter;


    public ItemStateFactory(
            ProfileStore source,
            PeerStore progressProvider,
            CallManagerApi thumbnailProvider,
            TransferService sizeCalculator,
            ChatRepository repository,
            NetworkStore nameFormatter
    ) {
        this.source = source;
        this.progressProvider = progressProvider;
        this.thumbnailProvider = thumbnailProvider;
        this.sizeCalculator = sizeCalculator;
        this.repository = repository;
        this.nameFormatter = nameFormatter;
    }

    /**
     * Inner, non-static class, so each instance refers to the factory that made it; its defaults
     * describe an item with no data: available, no request, no progress and no active download.
     */
    public class ItemState
    {
        public String title;

        public boolean available = true;

        public CallStatus requestStatus = CallStatus.None;

        /**
         * -1 means no value; the adapter hides the matching progress views while a field still
         * holds it.
         */
        public double progress = -1;

        public double secondaryProgress = -1;

        public boolean downloadActive = false;
    }

    public ItemState buildState(DeviceInfo deviceInfo)
    {
        ItemState itemState = new ItemState();
        itemState.title = LabelResolver.resolve(deviceInfo, source);

        if(progressProvider != null) {
            itemState.available = progressProvider.hasUser(deviceInfo);
        }

        /*
        Check request status
         */
        if(thumbnailProvider != null) {
            itemState.requestStatus = thumbnailProvider.findRecord(deviceInfo);
        }

        /*
        Check transfer progress
         */
        if(sizeCalculator != null) {
            itemState.progress = sizeCalculator.getSpeed(deviceInfo);
            itemState.secondaryProgress = sizeCalculator.getProgress(deviceInfo);
        }

        /*
        Check if download is finished
         */
        Chat chat = repository.getChatState(nameFormatter.getValueById(deviceInfo.getId()));
        // Active only when a chat exists and its counts differ: 3 of 5 messages viewed gives true,
        // while 5 of 5 or no chat at all gives false.
        if(chat == null || chat.messagesViewed == chat.totalMessages) {
            itemState.downloadActive = false;
        } else {
            itemState.downloadActive = true;
        }


        return itemState;
    }
}
