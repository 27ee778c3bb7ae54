/*
 * Sets a private active flag and then runs the subclass hook; repeated calls run the hook again.
 */
package app.runtime;

public abstract class ActivatableComponent
{
    private boolean active = false;

    public void activate()
    {
        active = true;
        onActivate();
    }

    public void deactivate()
    {
        active = false;
        onDeactivate();
    }

    protected abstract void onActivate();

    protected abstract void onDeactivate();
}
