/*
 * Sorts device entries in place by up to three keys, each breaking ties of the one before: call
 * status code in descending order, then membership in the peer store, then resolved label in
 * natural string order. Either of the first two keys is skipped when its store is null.
 */
package app.sorting;

import app.call.CallManagerApi;
import app.call2.CallStatus;
import app.devices2.DeviceInfo;
import app.peer.PeerStore;
import app.profile2.ProfileStore;

import app.labels.LabelResolver;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ResultSorter {

	public static void sort(List devices, final CallManagerApi callManager, final PeerStore peerStore,
			final ProfileStore profileStore) {
		Collections.sort(devices, new Comparator<DeviceInfo>() {
			@Override
			public int compare(DeviceInfo info1, DeviceInfo info2) {
				if (callManager != null) {
					CallStatus record1 = callManager.findRecord(info1);
					CallStatus record2 = callManager.findRecord(info2);

					// Higher status codes come first
					if (record1.getCode() < record2.getCode()) {
						return 1;
					}
					else if (record1.getCode() > record2.getCode()) {
						return -1;
					}
				}

				if (peerStore != null) {
					// Entries known to the peer store come first
					boolean isFavorite1 = peerStore.hasUser(info1);
					boolean isFavorite2 = peerStore.hasUser(info2);

					if (isFavorite1 != isFavorite2) {
						return isFavorite1 ? -1 : 1;
					}
				}
				
				// Labels are resolved on every comparison, so one entry's label may be computed
				// many times during a single sort.
				String label1 = LabelResolver.resolve(info1, profileStore);
				String label2 = LabelResolver.resolve(info2, profileStore);
				
				return label1.compareTo(label2);
			}
		});
	}

}
