package app.groups;

import java.util.List;
import java.util.UUID;

import app.identity.UuidProvider;

/**
 * A group of the Library ("My Classrooms"), which the My Location list shows too: its name,
 * description and the ids of the devices taking part.
 */
public class Group implements UuidProvider {
    private final UUID uuid;
    private final String name;
    private final String description;
    private final List<Long> participantIds;

    public Group(UUID uuid, String name, String description, List<Long> participantIds) {
        this.uuid = uuid;
        this.name = name;
        this.description = description;
        this.participantIds = participantIds;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Long> getParticipantIds() {
        return participantIds;
    }
}
