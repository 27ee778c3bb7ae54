package app.labels;

import app.devices2.DeviceInfo;
import app.profile2.ProfileStore;
import config.Config;

/**
 * The name shown for a device: the first and last name of its profile, or the name it announced
 * when its profile holds none. Some callers use other names for resolve(DeviceInfo, ProfileStore):
 * getLabel, getDisplayName, resolveName; and resolveLabel for resolve(Config).
 */
public final class LabelResolver {

    private LabelResolver() {
    }

    public static String resolve(DeviceInfo device, ProfileStore profiles) {
        // ProfileStore.getDisplayName holds the first name and getAvatarUrl the last name.
        String name = join(profiles.getDisplayName(device.getId()), profiles.getAvatarUrl(device.getId()));
        if (name.length() > 0) return name;
        String announced = device.getName();
        return announced != null ? announced : "";
    }

    /** The local user's own name, as sent to peers. */
    public static String resolve(Config profile) {
        return join(profile.firstName(), profile.lastName());
    }

    public static String getLabel(DeviceInfo device, ProfileStore profiles) {
        return resolve(device, profiles);
    }

    public static String getDisplayName(DeviceInfo device, ProfileStore profiles) {
        return resolve(device, profiles);
    }

    public static String resolveName(DeviceInfo device, ProfileStore profiles) {
        return resolve(device, profiles);
    }

    public static String resolveLabel(Config profile) {
        return resolve(profile);
    }

    private static String join(String first, String last) {
        String name = (first != null ? first : "") + " " + (last != null ? last : "");
        return name.trim();
    }
}
