/*
 * Edits the user's name and avatar. The avatar starts from the saved preference path and can be
 * replaced by a camera photo read through cameraUri (result 100) or a picked file (result 200).
 * cropAndSetAvatar decodes the image downsampled, cuts a centred square, scales it to 512×512,
 * then stores it in avatarBitmap and sets avatarChanged. The button listeners receive this
 * fragment and work on these fields, and `m` recycles avatarBitmap.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evmedor.talkie.core.LayoutIds;
import com.evmedor.talkie.core.ViewIds;
import com.evmedor.talkie.core.core.util.FilePathResolver;
import com.evmedor.talkie.core.core.preferences.Preferences;
import com.evmedor.talkie.core.ui.ScreenLayout;

import java.io.File;

public class UserInfoFragment extends Fragment {

	ImageView avatarView;
	boolean avatarChanged = false;
	Bitmap avatarBitmap = null;

	/**
	 * Static, so it is shared by every instance rather than held by one fragment object.
	 */
	static Uri cameraUri;
	
	private void loadSavedAvatar(){
		// Does nothing without a saved avatar. If decoding throws, the view is left unchanged.
		if (Preferences.hasAvatar()){
			Bitmap b = null;
			try{
				b = BitmapFactory.decodeFile(Preferences.getAvatarPath());
			} catch (Exception e){
				e.printStackTrace();
				return;
			}
			this.avatarView.setImageBitmap(b);
			this.avatarBitmap = b;
		}
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Uses the smaller floored ratio so both decoded sides stay at least the requested size.
	    // For example, 2000×1500 at 512 gives min(3, 2) = 2. Images smaller than the request give
	    // 0, which the decoder treats as 1.
	    int inSampleSize = Math.min((int)Math.floor((double)options.outWidth / (double)reqWidth), 
	    			(int)Math.floor((double)options.outHeight / (double)reqHeight));
	    
	    return inSampleSize;
	}
	
	private void cropAndSetAvatar(String fileURI){
		final int SIZE = 512;
		if (fileURI == null) return;
		try{
			//decode image
			BitmapFactory.Options options = new BitmapFactory.Options();
		    // First pass reads only the dimensions into options, without allocating pixels.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(fileURI, options);
		    options.inSampleSize = calculateInSampleSize(options, SIZE, SIZE);
		    options.inJustDecodeBounds = false;
		    Bitmap b = BitmapFactory.decodeFile(fileURI, options);

			//cut
			int size = Math.min(b.getHeight(), b.getWidth());
			// Centred square crop. For example, 1000×750 gives size 750 and offsets (125, 0).
			Bitmap bCut = Bitmap.createBitmap(b, (b.getWidth() - size) / 2, (b.getHeight() - size) / 2, size, size);
			
			//scale
			if (bCut != b) b.recycle();
			// Scaling without filtering is faster but can look blocky.
			Bitmap bn = Bitmap.createScaledBitmap(bCut, SIZE, SIZE, false);
			if (bn != bCut) bCut.recycle();
			
			//set to bitmap
			this.avatarView.setImageBitmap(bn);
			avatarBitmap = bn;
			
			avatarChanged = true;

		} catch (Exception e){}
		
	}

	private Uri getTempUri(int requestCode) {
		return Uri.fromFile(getTempFile(requestCode));
    }

    private File getTempFile(int requestCode){
    	// Uses a temp directory under the app's external files directory and returns null if that
    	// directory cannot be created.
    	File path = new File(c().getExternalFilesDir(null).getAbsolutePath()
			+ File.separator + "temp" + File.separator);
	if (!path.exists()) {
        	if (!path.mkdirs()) {
        		Log.d("Wi-Fi Talkie", "failed to create directory");
        		return null;
        	}
        }
	// The name is fixed, so each photo overwrites the previous one.
	return new File(path.getPath() + File.separator + "camera.jpg");
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(LayoutIds.fragment_userinfo, container, false);

        boolean landscape = d().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String theme = Preferences.getTheme();
        ScreenLayout.applyScreenSettings(c().getWindowManager(), rootView, theme, landscape);

        this.avatarView = (ImageView) rootView.findViewById(ViewIds.avatarImageView);
		
		//set take a photo button listener
		ImageButton takePhotoButton = (ImageButton) rootView.findViewById(ViewIds.takePhotoButton); 
		takePhotoButton.setOnClickListener(new TakePhotoClickListener(this));
		
		//set open file button listener
		ImageButton openFileButton = (ImageButton) rootView.findViewById(ViewIds.openFile); 
		openFileButton.setOnClickListener(new OpenFileClickListener(this));
		
		//set rotate avatar button listener
		ImageButton rotateAvatarButton = (ImageButton) rootView.findViewById(ViewIds.rotateAvatar); 
		rotateAvatarButton.setOnClickListener(new RotateAvatarClickListener(this));
		
		//set remove avatar button listener
		ImageButton removeAvatarButton = (ImageButton) rootView.findViewById(ViewIds.removeAvatar); 
		removeAvatarButton.setOnClickListener(new RemoveAvatarClickListener(this));

		//set user name
		EditText userName = (EditText) rootView.findViewById(ViewIds.userName); 
		userName.setText(Preferences.getUserName());
		
		//set save button listener
		final Button saveButton = (Button) rootView.findViewById(ViewIds.saveUserInfo);
		saveButton.setOnClickListener(new SaveUserInfoClickListener(this, userName));
		
		//set cancel button listener
		final Button cancelButton = (Button) rootView.findViewById(ViewIds.cancelUserInfo);
		cancelButton.setOnClickListener(new CancelUserInfoClickListener(this));

		//load saved avatar
		loadSavedAvatar();

		return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. For 100 the image path comes from cameraUri, and for 200 the
        // intent's data URI is resolved to a file path.
        if (requestCode == 100) {
            if (resultCode == -1) {
            	avatarChanged = true;
            	if (cameraUri != null) cropAndSetAvatar(cameraUri.getPath());
            }
        } else if (requestCode == 200) {
            if (resultCode == -1) {
            	avatarChanged = true;
            	cropAndSetAvatar(FilePathResolver.resolvePath(c(), data.getData()));
            }
        }
    }
	
	@Override
	public void m(){
		super.m();
		// Recycling frees the pixel memory, and the bitmap cannot be drawn afterwards.
		if (avatarBitmap != null) avatarBitmap.recycle();
	}
}
