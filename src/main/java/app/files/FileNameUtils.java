/*
 * Helpers for file names and app storage. They remove characters that are not allowed in names,
 * pick the first free "name (n)" variant against a folder listing, build a folder and file count
 * phrase in English or Russian with the right plural forms, and find a temp directory in external
 * or internal app storage.
 */
package app.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public abstract class FileNameUtils {
    private static final int[] forbiddenCodes = {34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 58, 42, 63, 92, 47};

    // Для binarySearch массив должен быть отсортирован.
    static {
        Arrays.sort(forbiddenCodes);
    }

    public static String stripInvalidChars(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // The char widens to its int code, and a negative binarySearch result means the code
            // is not in the table, so the character is kept. An empty name gives an empty string.
            if (Arrays.binarySearch(forbiddenCodes, ch) < 0) {
                result.append(ch);
            }
        }
        return result.toString();
    }

    private static String appendIndex(String name, int num, boolean beforeExt) {
        if (!beforeExt) {
            return name + " (" + num + ")";
        }
        int extPos = name.lastIndexOf(".");
        // No dot, or a dot only at position 0, counts as having no extension, so ".profile"
        // becomes ".profile (1)". With an extension, "a.txt" and 2 become "a (2).txt".
        if (extPos == -1 || extPos == 0) {
            return name + " (" + num + ")";
        }
        return name.substring(0, extPos) + " (" + num + ")" + name.substring(extPos);
    }

    public static String getUniqueName(String name, String path, boolean beforeExt) {
        // Candidates are checked only against the names directly inside path, as returned by
        // File.list.
        return makeUniqueName(name, Arrays.asList(new File(path).list()), beforeExt);
    }

    public static String makeUniqueName(String name, Collection existingNames, boolean beforeExt) {
        int num = 1;
        String newName = "";
        // Tries indices 1 to 9999 and returns the first candidate not in existingNames. The plain
        // name is never returned, even when it is free. If every index is taken, the "(9999)"
        // candidate is returned anyway.
        while (num < 10000) {
            newName = appendIndex(name, num, beforeExt);
            if (!existingNames.contains(newName)) {
                break;
            }
            num++;
        }
        return newName;
    }

    public static String formatCounts(int foldersCount, int filesCount, String lang) {
        // The value "default" means: use the language code of the device locale.
        if (lang.equals("default")) {
            lang = Locale.getDefault().getLanguage();
        }
        String description = "";
        if (foldersCount > 0) {
            if (lang.equals("ru")) {
                int mod100 = foldersCount % 100;
                int mod10 = mod100 % 10;
                // Russian needs three noun forms. If the last two digits are 11 to 20, the "many"
                // form is used. Otherwise a last digit of 1 takes the singular, 2 to 4 take the
                // "few" form, and everything else takes "many". For example, 21 gives папка, 23
                // gives папки, and 12 gives папок.
                if (mod100 < 11 || mod100 > 20) {
                    if (mod10 == 1) {
                        description = description + foldersCount + " " + "папка";
                    } else if (mod10 < 2 || mod10 > 4) {
                        description = description + foldersCount + " " + "папок";
                    } else {
                        description = description + foldersCount + " " + "папки";
                    }
                } else {
                    description = description + foldersCount + " " + "папок";
                }
            } else if (foldersCount == 1) {
                description = description + "1 " + "folder";
            } else {
                description = description + foldersCount + " " + "folders";
            }
            // The comma is added only when both parts are present, as in "2 folders, 1 file"; zero
            // folders and zero files give an empty string.
            if (filesCount > 0) {
                description = description + ", ";
            }
        }
        if (filesCount > 0) {
            if (lang.equals("ru")) {
                int mod1002 = filesCount % 100;
                int mod102 = mod1002 % 10;
                if (mod1002 < 11 || mod1002 > 20) {
                    if (mod102 == 1) {
                        description = description + filesCount + " " + "файл";
                    } else if (mod102 < 2 || mod102 > 4) {
                        description = description + filesCount + " " + "файлов";
                    } else {
                        description = description + filesCount + " " + "файла";
                    }
                } else {
                    description = description + filesCount + " " + "файлов";
                }
            } else if (filesCount == 1) {
                description = description + "1 " + "file";
            } else {
                description = description + filesCount + " " + "files";
            }
        }
        return description;
    }

    public static File getStorageDir(Context context) {
        boolean state;
        String exStorageState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Internal app storage is used only
        // when external storage is not mounted, and getExternalFilesDir may still return null,
        // which getFilePath checks.
        if (exStorageState.equals("mounted")) {
            state = false;
        } else {
            state = true;
        }
        if (state) {
            return context.getFilesDir();
        }
        return context.getExternalFilesDir(null);
    }

    public static String getFilePath(Context context, String filename) {
        File uploadDir = getStorageDir(context);
        if (uploadDir == null) {
            return null;
        }
        String path = uploadDir.getAbsolutePath() + File.separator + "temp" + File.separator;
        File dir = new File(path);
        // mkdirs also creates any missing parent directories, and an existing temp directory is
        // reused. Only the directory is created, never the file named by filename.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("Wi-Fi Talkie", "failed to create directory");
            return null;
        }
        return path + filename;
    }
}
