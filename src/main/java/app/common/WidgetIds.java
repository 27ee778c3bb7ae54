package app.common;

/** View ids, backed by R. */
public abstract class WidgetIds {
    public static final int acceptButton = R.id.acceptButton;
    public static final int acceptCheckBox = R.id.acceptCheckBox;
    public static final int actionsPanel = R.id.actionsPanel;
    public static final int eulaText = R.id.eulaText;
    public static final int toolbar = R.id.toolbar;
}
