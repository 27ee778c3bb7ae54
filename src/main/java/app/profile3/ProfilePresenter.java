/*
 * Keeps the edit state of the profile screen and decides when it can be saved. The names come from
 * the view, and the avatar choice comes from AvatarLoader's pending entry: new or not, file path
 * and rotation. isDirty compares both against the Config store. canSave also requires that no save
 * is running and that the pending load has finished, and the result reaches the view through
 * setHasChanges. save() writes the changed fields on a background thread, then makes the saved
 * avatar the new baseline.
 */
package app.profile3;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.media.UriPathUtils;
import config.Config;
import imagecache.BitmapSource;
import app.files.FileNameUtils;

public class ProfilePresenter {

    public interface ProfileView {
        void setHasChanges(boolean hasChanges);

        void clearNameError();

        void showAvatar(Bitmap bitmap);

        void showAvatarPlaceholder();

        void openCamera(Uri outputFileUri);

        String getFirstName();

        String getLastName();

        void showFirstNameError();

        void setNames(String firstName, String lastName);

        void pickImage();

        void showNamesRequired();
    }

    private final Config profileStore;
    private final ProfileView view;
    protected Context context;
    /**
     * Chosen in takePhoto before the camera opens. It is kept across recreation through saveState,
     * so the camera result can still find the file.
     */
    private String cameraFilePath;
    private final AvatarLoader avatarLoader;
    /**
     * Cached isDirty() result. updateState refreshes it before canSave reads it.
     */
    private boolean dirty = false;
    /**
     * True while a save task runs, which keeps the save item hidden.
     */
    private boolean saving = false;
    /**
     * Set after a save attempt with blank names. The error is cleared on the first edit that
     * supplies a name.
     */
    private boolean nameMissing = false;

    public ProfilePresenter(ProfileView view, Config profileStore, BitmapSource cache) {
        super();
        this.view = view;
        this.profileStore = profileStore;
        this.avatarLoader = new AvatarLoader(view, cache, profileStore);
        this.avatarLoader.setRefreshListener(new AvatarLoader.RefreshListener() {
            @Override
            public void onRefresh() {
                // Every loader change comes through here, so save visibility follows the avatar
                // state as well as the text.
                refresh();
            }
        });
    }

    private boolean canSave() {
        RefCountedBitmap pending = avatarLoader.getPending();
        // pending.pending stays true until the background decode delivers, so a load in progress
        // blocks saving.
        return dirty && !saving && !pending.pending;
    }

    private void save() {
        String first = view.getFirstName().trim();
        String last = view.getLastName().trim();
        // Example: names of "  " and "" both trim to empty, so the save stops with an error and
        // nothing is written.
        if (first.length() == 0 && last.length() == 0) {
            view.showNamesRequired();
            view.showFirstNameError();
            nameMissing = true;
            return;
        }

        final Map fields = collectFields();
        final RefCountedBitmap avatar = avatarLoader.getPending();

        if (fields.size() > 0 || avatar.newAvatar || avatar.rotation != 0) {
            setSaving(true);

            // Acquiring keeps setCurrent from recycling the bitmap while the worker compresses it.
            // The release() below drops this reference and frees the bitmap if recycling was
            // requested in the meantime.
            final Bitmap cached = avatar.acquire();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    boolean shouldRecycle = false;
                    Bitmap bitmap = cached;
                    // Removal is stored as an empty array, which loadBitmap later treats as no
                    // avatar.
                    if (avatar.newAvatar && avatar.path == null) {
                        fields.put("avatar", new byte[0]);
                    } else if (avatar.newAvatar || avatar.rotation != 0) {
                        // If the pending entry has no bitmap yet, the image is decoded again here.
                        // That copy is recycled after use because only this task owns it.
                        if (bitmap == null) {
                            bitmap = BitmapUtils.loadBitmap(profileStore, avatar.newAvatar, avatar.path, avatar.rotation);
                            if (bitmap != null) {
                                shouldRecycle = true;
                            }
                        }
                        if (bitmap != null) {
                            try {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument of 100 has no effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                fields.put("avatar", out.toByteArray());
                                out.close();
                            } catch (Exception exception) {
                                FirebaseCrashlytics.getInstance().recordException(exception);
                            }
                        }
                        if (shouldRecycle) {
                            bitmap.recycle();
                        }
                    }
                    avatar.release();
                    // Runs on the worker thread. If no avatar bytes were produced, the map holds
                    // only the names.
                    profileStore.update(fields);
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    // Comes after the store update, so the recomputation in setSaving(false) sees
                    // the rebuilt pending entry.
                    avatarLoader.replacePending(avatar);
                    setSaving(false);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setSaving(boolean saving) {
        this.saving = saving;
        updateState();
    }

    private void updateState() {
        // dirty must be refreshed first because canSave reads it.
        dirty = isDirty();
        boolean canSave = canSave();
        view.setHasChanges(canSave);
    }

    protected boolean isDirty() {
        String first = view.getFirstName().trim();
        String last = view.getLastName().trim();
        RefCountedBitmap pending = avatarLoader.getPending();
        // Example: unchanged names with a rotation of -90 still count as dirty.
        return pending.newAvatar || pending.rotation != 0 || !first.equals(profileStore.getFirstName()) || !last.equals(profileStore.getLastName());
    }

    protected Map collectFields() {
        // Get changes
        Map fields = new HashMap();
        String first = view.getFirstName().trim();
        String last = view.getLastName().trim();
        // Both names are written together or not at all; a blank pair adds nothing.
        if (first.length() > 0 || last.length() > 0) {
            fields.put("first_name", first);
            fields.put("last_name", last);
        }
        return fields;
    }

    protected void refresh() {
        updateState();
    }

    public void onCameraPhotoTaken() {
        // There is nothing to load if takePhoto could not obtain a file path.
        if (cameraFilePath == null) {
            return;
        }
        RefCountedBitmap curr = new RefCountedBitmap(true, cameraFilePath, 0, null);
        avatarLoader.load(curr);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void reset() {
        avatarLoader.reset();
    }

    public void onImagePicked(Uri imageUri) {
        String path = UriPathUtils.getFilePath(context, imageUri);
        RefCountedBitmap incoming = new RefCountedBitmap(true, path, 0, null);
        avatarLoader.load(incoming);
    }

    public void onAvatarRemoved() {
        RefCountedBitmap incoming = new RefCountedBitmap(true, null, 0, null);
        avatarLoader.load(incoming);
    }

    public void rotateAvatar() {
        RefCountedBitmap old = avatarLoader.getPending();
        // Each tap subtracts 90, and values below -180 wrap by adding 360: 0, -90, -180, 90, 0.
        int newRotation = old.rotation - 90;
        while (newRotation < -180) {
            newRotation += 360;
        }
        // The new entry keeps the source but has no bitmap. The image is therefore decoded again
        // with the total rotation, rather than turning the bitmap already shown.
        RefCountedBitmap incoming = new RefCountedBitmap(old.newAvatar, old.path, newRotation, null);
        avatarLoader.load(incoming);
    }

    public void pickAvatar() {
        view.pickImage();
    }

    public void onSave() {
        save();
    }

    public void saveState(Bundle outState) {
        // These keys must match the ones read in restoreState.
        outState.putString("firstName", view.getFirstName());
        outState.putString("lastName", view.getLastName());
        RefCountedBitmap pending = avatarLoader.getPending();
        outState.putBoolean("useNewAvatar", pending.newAvatar);
        outState.putString("newAvatarPath", pending.path);
        outState.putInt("avatarRotation", pending.rotation);
        outState.putString("cameraAppFilePath", cameraFilePath);
    }

    public void takePhoto() {
        cameraFilePath = FileNameUtils.getFilePath(context, "camera.jpg");
        // A null path means no file could be made, so the camera is not opened.
        if (cameraFilePath == null) {
            return;
        }
        File file = new File(cameraFilePath);
        // A file:// URI handed to the camera app throws FileUriExposedException from API 24.
        Uri outputFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        view.openCamera(outputFileUri);
    }

    public void onNameChanged() {
        if (nameMissing) {
            String first = view.getFirstName().trim();
            String last = view.getLastName().trim();
            if (first.length() > 0 || last.length() > 0) {
                nameMissing = false;
                view.clearNameError();
            }
        }
        refresh();
    }

    public void restoreState(Bundle state) {
        String firstName;
        String lastName;
        boolean useNewAvatar;
        String newAvatarPath;

        int avatarRotation;

        // Without saved state, the store values become the starting point and the avatar entry is
        // unchanged, so nothing is dirty yet.
        if (state == null) {
            firstName = profileStore.getFirstName();
            lastName = profileStore.getLastName();
            cameraFilePath = null;

            useNewAvatar = false;
            newAvatarPath = null;
            avatarRotation = 0;
        } else {
            firstName = state.getString("firstName");
            lastName = state.getString("lastName");
            useNewAvatar = state.getBoolean("useNewAvatar");
            newAvatarPath = state.getString("newAvatarPath");
            avatarRotation = state.getInt("avatarRotation");
            cameraFilePath = state.getString("cameraAppFilePath");
        }

        // setNames fires the text watcher. load() then shows the avatar and refreshes the save
        // state.
        view.setNames(firstName, lastName);
        RefCountedBitmap incoming = new RefCountedBitmap(useNewAvatar, newAvatarPath, avatarRotation, null);
        avatarLoader.load(incoming);
    }
}
