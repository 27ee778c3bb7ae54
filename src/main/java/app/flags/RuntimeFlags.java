package app.flags;

/** Switches set at run time. */
public abstract class RuntimeFlags {
    /** Set to let screens open without asking for the EULA first. */
    public static volatile boolean eulaSkipped;
}
