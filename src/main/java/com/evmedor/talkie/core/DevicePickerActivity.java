/*
 * Turns an ACTION_SEND or ACTION_SEND_MULTIPLE share intent into a bundle describing the files to
 * send, then shows a DevicePickerFragment built from that bundle. A single share is recorded as
 * mode 1 with one path and its size. A multiple share is recorded as mode 2 with parallel path and
 * size arrays plus their sum. The bundle is filled before the superclass onCreate runs, and the
 * fragment is added only on a fresh start, not on recreation.
 */
package com.evmedor.talkie.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.evmedor.talkie.core.core.CoreManager;
import com.evmedor.talkie.core.core.files.FilePathResolver;
import com.evmedor.talkie.core.ui.fragments.DevicePickerFragment;

import java.io.File;
import java.util.ArrayList;

public class DevicePickerActivity extends BaseActivity {
    private CoreManager coreManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A CoreManager is created and initialised with the application context before the intent
        // is read.
        coreManager = new CoreManager();
        coreManager.init(getApplicationContext());

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // The keys added below are written into the intent's own extras bundle, and that same
        // bundle is later passed to the fragment through b.
        Bundle args = getIntent().getExtras();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri path = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (path != null) {
                String filePath = FilePathResolver.getPath(this, path);
                File file = new File(filePath);

                args.putInt("mode", 1);
                args.putString("singleFilePath", filePath);
                args.putLong("totalSize", file.length());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                // paths[i] and sizes[i] describe the same shared item. For example, two items of
                // 100 and 250 bytes give sizes {100, 250} and a totalSize of 350.
                String[] paths = new String[list.size()];
                long[] sizes = new long[list.size()];
                long totalSize = 0;
                for (int i = 0; i < list.size(); i++) {
                    String filePath = FilePathResolver.getPath(this, (Uri) list.get(i));
                    File file = new File(filePath);

                    // The single-file branch stores the resolved path as given, but each entry
                    // here is stored as an absolute path.
                    paths[i] = file.getAbsolutePath();
                    sizes[i] = file.length();

                    totalSize += sizes[i];
                }
                args.putString("parentFolderPath", null);
                args.putInt("mode", 2);
                args.putStringArray("paths", paths);
                args.putLongArray("sizes", sizes);
                args.putLong("totalSize", totalSize);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_devicepicker);

        g().a(true);
        g().b(true);
        g().a(StringIds.activity_title_SendFiles);

        // The fragment is added only when the layout has a fragment_container. When saved state
        // exists, the framework restores the earlier fragment, so adding another one would stack a
        // duplicate.
        if (findViewById(ViewIds.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }

            DevicePickerFragment firstFragment = new DevicePickerFragment();
            firstFragment.b(args);

            f().a().a(ViewIds.fragment_container, firstFragment).a();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
