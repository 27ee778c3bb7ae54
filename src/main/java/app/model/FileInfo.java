/*
 * Plain holder for a file's path, name, int size and network type.
 */
package app.model;

import app.network2.NetworkInfo2;

public class FileInfo {
    public String path;
    public String name;
    public int size;
    public NetworkInfo2.NetworkType info;
}
