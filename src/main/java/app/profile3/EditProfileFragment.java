/*
 * Acts as the passive ProfileView of the profile editor. It turns edits, button taps, the save
 * menu item and camera or gallery results into ProfilePresenter calls, and draws what the
 * presenter sends back. The presenter is created in onCreateScope, and the other callbacks depend
 * on that hook having run. onCreateView binds the inputs before onViewCreated asks the presenter
 * to restore state, which fills the names and starts the avatar load. onSaveInstanceState writes
 * that state back, and onDestroyView lets the presenter drop the displayed bitmap.
 */
package app.profile3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evmedor.talkie.common.views.ObservableScrollView;

import app.common.LayoutIds;
import app.common.LayoutRes;
import common.ResourceIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.media.DisplayUtils;
import app.settings.ActivityBundle;
import app.settings.ScreenState;
import ui.parallax.ParallaxHeaderFragment;

public class EditProfileFragment extends ParallaxHeaderFragment implements ProfilePresenter.ProfileView {
    private ImageView avatarView;
    private View avatarPlaceholder;
    private EditText firstNameInput = null;
    private EditText lastNameInput = null;
    private ProfilePresenter presenter;
    private TextInputLayout nameLayout;
    private boolean saveVisible = false;
    /**
     * Last value reported by the presenter. It is kept because the menu is rebuilt later and reads
     * it then.
     */
    private boolean hasChanges = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the names, the avatar choice and the camera file path, so a recreated fragment
        // resumes the edit in progress.
        presenter.saveState(outState);
    }

    @Override
    protected String getScreenTag() {
        return "My Profile";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null bundle makes the presenter read the names and avatar from the store. This runs
        // after onCreateView, so the inputs and avatar views already exist.
        presenter.restoreState(savedInstanceState);
    }

    public EditProfileFragment() {
        super();
    }

    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle activityBundle) {
        presenter = createPresenter(screenState);
    }

    @Override
    protected void onInitData(ActivityBundle activityBundle, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The presenter needs the context to resolve picked image URIs and to create the camera
        // file.
        presenter.setContext(getContext());
    }

    @Override
    protected int getScrimColor() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // A detached fragment returns 0, the fully transparent color.
            return 0;
        } else {
            return DisplayUtils.getThemeColor(ResourceIds.scrimColor, activity);
        }
    }

    @Override
    public void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Invalidating makes the framework call onCreateOptionsMenu again, which shows or hides
        // the save item.
        activity.invalidateOptionsMenu();
    }

    protected ProfilePresenter createPresenter(ScreenState scope) {
        // The view passed in is this fragment, so the presenter and its AvatarLoader call back
        // into the methods below.
        return new ProfilePresenter(this, scope.theme.config, scope.logger);
    }

    protected int getLayoutId() {
        return LayoutIds.fragmentEditProfile;
    }

    /**
     * Shared by both name fields. Every change, including those made by setNames, reaches
     * onNameChanged, so the dirty state and the name error are recomputed.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            presenter.onNameChanged();
        }

    };

    @Override
    public void clearNameError() {
        if (nameLayout != null) {
            nameLayout.setError(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (getActivity() == null) {
            return;
        }

        // Code 1 is the camera request from openCamera and code 2 the gallery request from
        // pickImage. Cancelled results and other codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the URI given in openCamera, so no result data is read
                    // here; the presenter already holds the file path.
                    presenter.onCameraPhotoTaken();
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // getData() holds the URI of the chosen image.
                    presenter.onImagePicked(data.getData());
                }
                break;
        }
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
        // Also used for the placeholder bitmap, so the placeholder view is hidden whenever any
        // bitmap is set.
        avatarPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void showAvatarPlaceholder() {
        avatarPlaceholder.setVisibility(View.VISIBLE);
        // Clearing the image means the view no longer draws the old bitmap when clearAvatar
        // recycles it right afterwards.
        avatarView.setImageBitmap(null);
    }

    @Override
    public void openCamera(Uri uri) {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputFileUri = uri;
        // EXTRA_OUTPUT tells the camera app to save the full photo at this URI.
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        try {
            startActivityForResult(pictureIntent, 1);
        } catch (ActivityNotFoundException exception) {
            // When no camera app exists, the failure is only recorded and the screen stays as it
            // was.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public String getFirstName() {
        return firstNameInput.getText().toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(LayoutRes.editProfileMenu, menu);
        // The save item stays hidden unless the presenter last reported that saving is possible.
        saveVisible = hasChanges;
        if (!saveVisible) {
            menu.findItem(ViewIds.save).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        avatarView = (ImageView) view.findViewById(ViewIds.avatar);
        avatarPlaceholder = view.findViewById(ViewIds.avatarPlaceholder);

        firstNameInput = (EditText) view.findViewById(ViewIds.firstName);
        firstNameInput.addTextChangedListener(textWatcher);
        nameLayout = (TextInputLayout) view.findViewById(ViewIds.firstNameLayout);

        lastNameInput = (EditText) view.findViewById(ViewIds.lastName);
        lastNameInput.addTextChangedListener(textWatcher);

        ImageButton imageButton = (ImageButton) view.findViewById(ViewIds.takePhoto);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.takePhoto();
            }
        });
        imageButton = (ImageButton) view.findViewById(ViewIds.pickPhoto);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickAvatar();
            }
        });
        imageButton = (ImageButton) view.findViewById(ViewIds.rotateAvatar);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.rotateAvatar();
            }
        });
        imageButton = (ImageButton) view.findViewById(ViewIds.removeAvatar);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAvatarRemoved();
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(ViewIds.scrollView);
        setViews(toolbar,
                view.findViewById(ViewIds.header),
                null,
                scrollView,
                view.findViewById(ViewIds.headerBackground),
                view.findViewById(ViewIds.headerTitle),
                view.findViewById(ViewIds.content));

        activity.getSupportActionBar().setTitle(StringIds.myProfile);
        return view;
    }

    @Override
    public String getLastName() {
        return lastNameInput.getText().toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so the presenter releases and recycles the avatar bitmap it was
        // showing.
        presenter.reset();
    }

    @Override
    public void showFirstNameError() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (nameLayout != null) {
            // The error is shown on the first-name layout even though either name satisfies the
            // rule.
            nameLayout.setError(context.getString(StringIds.nameRequiredError));
        }
    }

    @Override
    public void setNames(String firstName, String lastName) {
        firstNameInput.setText(firstName);
        lastNameInput.setText(lastName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuId = menuItem.getItemId();
        // Only the save item is handled here. Returning false passes other menu items on to the
        // remaining handlers.
        if (menuId == ViewIds.save) {
            presenter.onSave();
            return true;
        }
        return false;
    }

    @Override
    public void pickImage() {
        // GET_CONTENT with CATEGORY_OPENABLE asks for any image that can be opened as a stream,
        // and the chooser lets the user pick which app supplies it.
        Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pictureIntent.setType("image/*");
        pictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(pictureIntent, "Select your photo"), 2);
        } catch (ActivityNotFoundException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public void showNamesRequired() {
        View view = getView();
        if (view == null) {
            return;
        }
        // A Snackbar needs an attached view, so nothing is shown once the view has been destroyed.
        Snackbar.make(view, StringIds.nameRequiredMessage, Snackbar.LENGTH_LONG).show();
    }
}
