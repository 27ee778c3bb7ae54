/*
 * Keeps one PNG avatar per user id on disk, in external app storage when it is mounted and
 * otherwise in internal storage. Saving re-encodes the input as PNG, deletes older copies in both
 * places and returns a CRC32 of the bytes, so callers can later spot a missing or changed file.
 * Loading checks external storage first, then internal, and gives an empty array when it finds
 * nothing.
 */
package userdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class AvatarFileStore {

   private final String avatarDir;
   private final Context context;

   /**
    * A null or empty subpath puts avatars directly under "avatars". Otherwise the subpath is
    * prefixed, so "u1" gives "u1/avatars" below the storage root.
    */
   public AvatarFileStore(Context context, String filesubpath) {

      this.context = context;

      if(filesubpath != null && !filesubpath.isEmpty()) {
         avatarDir = filesubpath + File.separator + "avatars";
      }
      else {
         avatarDir = "avatars";
      }
   }

   /**
    * Returns null when external storage is not mounted or has no app folder. Callers then fall
    * back to internal storage.
    */
   private String getExternalAvatarDir() {

      File base = null;

      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
         base = context.getExternalFilesDir(null);
      }

      return base != null ? base.getAbsolutePath() : null;
   }

   private String getInternalAvatarDir() {

      File base = context.getFilesDir();

      return base != null ? base.getAbsolutePath() : null;
   }

   /**
    * For example, id 42 with subpath "u1" gives <base>/u1/avatars/device_42.png. The result is
    * null when the chosen base is unavailable.
    */
   private String getAvatarPath(long userID, boolean externalDir) {

      String base = externalDir ? getExternalAvatarDir() : getInternalAvatarDir();

      if(base == null) {
         return null;
      }

      return base + File.separator + avatarDir + File.separator + "device_" + String.valueOf(userID) + ".png";
   }

   /**
    * Pass 0 checks the external location and pass 1 the internal one, so a copy left in either
    * place is removed.
    */
   private void deleteAvatarFiles(long userID) {

      for (int i=0; i<2; i++) {

         String path = getAvatarPath(userID, i == 0);

         if (path != null) {

            File file = new File(path);

            if (file.exists()) {
               file.delete();
            }
         }
      }
   }

   public void removeAvatar(long userID) {

      deleteAvatarFiles(userID);
   }

   public byte[] loadAvatar(long userID) {

      File source = null;

      for(int i=0; i<2; i++) {

         String path = getAvatarPath(userID, i == 0);

         if(path == null) {
            continue;
         }

         File file = new File(path);

         if(file.exists()) {
            source = file;
            break;
         }
      }

      if(source == null) {
         return new byte[0];
      }

      try {

         FileInputStream stream = new FileInputStream(source);

         // Sizes the buffer from available() and reads once. A read error is reported to
         // Crashlytics and handled like a missing file.
         byte[] data = new byte[stream.available()];
         stream.read(data);

         stream.close();

         return data;
      }
      catch(IOException ex) {

         FirebaseCrashlytics.getInstance().recordException(ex);

         return new byte[0];
      }
   }

   public long saveAvatar(long userID, byte[] data) {

      if(data == null || data.length == 0) {
         data = new byte[0];
      }
      else {
         try {
            // Decoding and re-encoding turns any image format into PNG. Bytes that do not decode
            // become an empty array, which removes the stored avatar.
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

            if (image == null) {
               data = null;
            }
            else {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();

               image.compress(Bitmap.CompressFormat.PNG, 100, stream);

               data = stream.toByteArray();

               stream.close();
            }
         }
         catch(IOException ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
         }
      }

      if (data == null) {
         data = new byte[0];
      }

      // Both old copies are deleted before writing, so a stale file in the other location cannot
      // be found first by loadAvatar.
      deleteAvatarFiles(userID);

      if (data.length > 0) {

         String path = getAvatarPath(userID, true);

         if (path == null) {
            path = getAvatarPath(userID, false);
         }

         if (path != null) {

            File file = new File(path);

            File dir = file.getParentFile();

            if (!dir.exists()) {
               dir.mkdirs();
            }

            try {
               FileOutputStream stream = new FileOutputStream(file);
               try {
                  stream.write(data);
               }
               finally {
                  stream.close();
               }
            }
            catch (IOException e) {
               FirebaseCrashlytics.getInstance().recordException(e);
            }
         }
      }

      // The checksum covers the bytes meant for disk even if the write failed. An empty result
      // yields the CRC32 of no bytes, which is 0.
      CRC32 crc = new CRC32();
      crc.update(data);

      return crc.getValue();
   }

}
