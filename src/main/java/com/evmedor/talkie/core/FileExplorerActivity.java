/*
 * Hosts a FileExplorerFragment and routes navigation to it. Back climbs one directory and
 * refreshes, or closes the fragment when it is already at the root "/". The home button and the
 * close menu item also close it. The fragment field is set in onCreate: it is either recovered
 * from the container after recreation or newly created from the intent extras, and every other
 * handler relies on it. The close item's title shows whether the fragment is receiving or sending.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.ui.fragments.FileExplorerFragment;

public class FileExplorerActivity extends BaseActivity {

    private FileExplorerFragment fragment;

    /**
     * Chooses the save-files title string when isSending is false and the send-files title
     * otherwise.
     */
    public void updateTitle(boolean isSending) {

        if (!isSending) {
            g().a(StringIds.activity_title_SaveFiles);
        } else {
            g().a(StringIds.activity_title_SendFiles);
        }

    }

    @Override
    public void onBackPressed() {

        if (fragment.getCurrentPath().equals("/")) {
            fragment.close(false);
        } else {
            fragment.goUp();
            fragment.refresh();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_fileexplorer);

        g().a(true);
        g().b(true);

        // Under the custom UI a literal title is set here; otherwise onCreate sets no title.
        if (AppHolder.UiConfig.isCustomUi()) {
            g().a("Send files");
        }

        if (findViewById(ViewIds.fragment_container) != null) {

            // After recreation the existing fragment is fetched from the container instead of a
            // new one being added, so the field still points at the fragment the user sees.
            if (savedInstanceState != null) {
                fragment = (FileExplorerFragment)f().a(ViewIds.fragment_container);
            } else {
                fragment = new FileExplorerFragment();
                fragment.b(getIntent().getExtras());
                f().a().a(ViewIds.fragment_container, fragment).a();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.file_explorer, menu);

        MenuItem item = menu.findItem(ViewIds.file_explorer_menu_close_item);

        // The close item reads "cancel sending" unless the fragment reports that it is receiving.
        if (!fragment.isReceiving()) {
            item.setTitle(getText(StringIds.fileExplorer_CancelSendingMenuItem));
        } else {
            item.setTitle(getText(StringIds.fileExplorer_CancelReceivingMenuItem));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // close item
        if (item.getItemId() == ViewIds.file_explorer_menu_close_item) {
            fragment.close(false);
        } else {

            switch (item.getItemId()) {
                case android.R.id.home:
                    fragment.close(false);
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

}
