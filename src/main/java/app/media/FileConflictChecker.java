/*
 * Finds which requested names already exist in a base directory and proposes a rename for each.
 * primaryNames are treated as folders and secondaryNames as files. refresh rescans and rebuilds
 * the conflict list that getConflicts returns. reservedNames keeps every proposed new name, so
 * later proposals avoid it.
 */
package app.media;

import app.files.FileConflict;
import app.files.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileConflictChecker {
    private final List conflicts;
    private final String basePath;
    /**
     * Never cleared, so names proposed by earlier refreshes stay taken in later ones.
     */
    private final Set reservedNames;
    private final List primaryNames;
    private final List secondaryNames;

    public FileConflictChecker(String basePath, List primaryNames, List secondaryNames) {
        this.basePath = basePath;
        this.primaryNames = primaryNames;
        this.secondaryNames = secondaryNames;
        this.conflicts = new ArrayList();
        this.reservedNames = new HashSet();
    }

    private void scanConflicts() {
        this.conflicts.clear();
        // If the directory cannot be listed, list returns null and the conflict list stays empty.
        String[] existingNames = new File(this.basePath).list();
        if (existingNames != null) {
            List<String> existingNameList = Arrays.asList(existingNames);
            // One index walks both lists. Indexes below primaryNames.size() are folders, and the
            // rest map into secondaryNames after subtracting that size; with 2 folders, index 3 is
            // secondaryNames[1].
            for (int i = 0; i < this.primaryNames.size() + this.secondaryNames.size(); i++) {
                String name;
                boolean isFolder = true;
                if (i < this.primaryNames.size()) {
                    name = (String) this.primaryNames.get(i);
                } else {
                    isFolder = false;
                    name = (String) this.secondaryNames.get(i - this.primaryNames.size());
                }
                File file = new File(this.basePath + File.separator + name);
                if (file.exists()) {
                    boolean isDirectory = file.isDirectory();
                    boolean readOnly = true ^ file.canWrite();
                    FileConflict fileConflict = new FileConflict();
                    fileConflict.isFile = !isFolder;
                    fileConflict.name = name;
                    // The type pairs the requested kind with what is on disk: a wrong kind comes
                    // first, then a non-writable entry of the same kind, else a plain same-kind
                    // clash.
                    if (isFolder) {
                        if (!isDirectory) {
                            fileConflict.type = FileConflict.ConflictType.FolderConfilctsWithExistedFile;
                        } else if (readOnly) {
                            fileConflict.type = FileConflict.ConflictType.FolderConfilctsWithBlockedFolder;
                        } else {
                            fileConflict.type = FileConflict.ConflictType.FolderConfilctsWithExistedFolder;
                        }
                    } else if (isDirectory) {
                        fileConflict.type = FileConflict.ConflictType.FileConflictsWithExistedFolder;
                    } else if (readOnly) {
                        fileConflict.type = FileConflict.ConflictType.FileConflictsWithBlockedFile;
                    } else {
                        fileConflict.type = FileConflict.ConflictType.FileConflictsWithExistedFile;
                    }
                    // The taken list covers the directory's current entries, every requested name
                    // and every name already reserved. Each new name is reserved right after, so
                    // later conflicts are checked against it.
                    ArrayList takenNames = new ArrayList();
                    takenNames.addAll(existingNameList);
                    takenNames.addAll(this.primaryNames);
                    takenNames.addAll(this.secondaryNames);
                    takenNames.addAll(this.reservedNames);
                    String uniqueName = FileNameUtils.makeUniqueName(name, takenNames, fileConflict.isFile);
                    this.reservedNames.add(uniqueName);
                    // Every conflict defaults to Rename with the proposed name.
                    fileConflict.resolution = FileConflict.ConflictResolution.Rename;
                    fileConflict.newName = uniqueName;
                    this.conflicts.add(fileConflict);
                }
            }
            return;
        }
    }

    public void refresh() {
        scanConflicts();
    }

    public List getConflicts() {
        return this.conflicts;
    }
}
