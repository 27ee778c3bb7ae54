package app.groups;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.broadcast.LocalBroadcasts;
import app.events.GroupChangedEvents;
import app.group.GroupEvents;

/**
 * The groups, kept as JSON under "groups" in the app's default preferences. A new group is
 * announced with GroupEvents.groupCreated, every other change with
 * GroupChangedEvents.groupChangedAction.
 */
public class GroupStore {
    private static final String KEY = "groups";

    private final Context context;
    private final SharedPreferences preferences;

    public GroupStore(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray ids = item.getJSONArray("participants");
                List<Long> participantIds = new ArrayList<>();
                for (int j = 0; j < ids.length(); j++) participantIds.add(ids.getLong(j));
                groups.add(new Group(UUID.fromString(item.getString("uuid")), item.getString("name"),
                        item.getString("description"), participantIds));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return groups;
    }

    /** Null when no group has this id. */
    public Group getGroup(UUID uuid) {
        for (Group group : getGroups()) {
            if (group.getUuid().equals(uuid)) return group;
        }
        return null;
    }

    public void create(String name, String description, List<Long> participantIds) {
        List<Group> groups = getGroups();
        groups.add(new Group(UUID.randomUUID(), name, description, participantIds));
        save(groups, GroupEvents.groupCreated);
    }

    public void update(UUID uuid, String name, String description) {
        List<Group> groups = getGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getUuid().equals(uuid))
                groups.set(i, new Group(uuid, name, description, groups.get(i).getParticipantIds()));
        }
        save(groups, GroupChangedEvents.groupChangedAction);
    }

    public void delete(UUID uuid) {
        List<Group> groups = getGroups();
        groups.removeIf(group -> group.getUuid().equals(uuid));
        save(groups, GroupChangedEvents.groupChangedAction);
    }

    /** The device takes part in the group. */
    public void join(UUID uuid, long deviceId) {
        List<Group> groups = getGroups();
        for (Group group : groups) {
            if (group.getUuid().equals(uuid) && !group.getParticipantIds().contains(deviceId))
                group.getParticipantIds().add(deviceId);
        }
        save(groups, GroupChangedEvents.groupChangedAction);
    }

    public void leave(UUID uuid, long deviceId) {
        List<Group> groups = getGroups();
        for (Group group : groups) {
            if (group.getUuid().equals(uuid)) group.getParticipantIds().remove(Long.valueOf(deviceId));
        }
        save(groups, GroupChangedEvents.groupChangedAction);
    }

    private void save(List<Group> groups, String action) {
        JSONArray array = new JSONArray();
        try {
            for (Group group : groups) {
                array.put(new JSONObject().put("uuid", group.getUuid().toString()).put("name", group.getName())
                        .put("description", group.getDescription())
                        .put("participants", new JSONArray(group.getParticipantIds())));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit().putString(KEY, array.toString()).apply();
        LocalBroadcasts.getInstance(context).sendBroadcast(new Intent(action));
    }
}
