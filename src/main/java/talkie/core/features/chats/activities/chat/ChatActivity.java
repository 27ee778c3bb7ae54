package talkie.core.features.chats.activities.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.transactions.ui.PrivateChatFragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.SessionActivity;

/**
 * A screen for chatting with a specific contact.
 * <p>
 * This activity is a thin host around a single fragment that provides the UI of the screen.
 * In this case, the hosted fragment is {@link app.transactions.ui.PrivateChatFragment}.
 *
 * @see app.transactions.ui.PrivateChatFragment
 */
public class ChatActivity extends SessionActivity
{
    /**
     * Replaces rather than adds, so the container always holds a single chat fragment.
     */
    private void showFragment(Fragment fragment, Intent intent)
    {
        // set fragment arguments from intent
        fragment.setArguments(intent.getExtras());

        // replace the hosted fragment with the new fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.container, fragment);
        // onNewIntent can arrive after the state has been saved, when a plain commit would throw
        // IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Keeps the hosted fragment if the new intent is for the chat that is already shown,
     * otherwise replaces it with a new chat fragment created with the new intent arguments.
     *
     * @param intent the intent that is delivered to this activity
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // check if intent contains a chatId argument
        String chatId = null;
        // Without a chatId extra the comparison below cannot match, so the fragment is always
        // replaced.
        if (intent.getExtras() != null && intent.getExtras().containsKey("chatId"))
        {
            // get the expected chat ID
            chatId = intent.getStringExtra("chatId");
        }

        // get the current chat fragment
        PrivateChatFragment currentFragment = (PrivateChatFragment)
                getSupportFragmentManager().findFragmentById(ViewIds.container);

        // check if we need to recreate the hosted fragment
        if (chatId == null || currentFragment == null || !chatId.equals(currentFragment.getChatId()))
        {
            // show a new instance of the hosted fragment
            showFragment(new PrivateChatFragment(), intent);
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onInit(ActivityBundle screenContext, Bundle savedStateBundle)
    {
        setContentView(LayoutIds.activityContainer);

        // if restoring, the system will make sure the fragment gets recreated with same state args
        if (savedStateBundle != null)
        {
            // Returning avoids adding a second chat fragment over the one the manager restores.
            return;
        }

        // show the hosted fragment with the screen intent arguments
        Fragment firstFragment = new PrivateChatFragment();
        firstFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(ViewIds.container, firstFragment).commit();
    }
}
