/*
 * While active, listens for local share-text broadcasts and pushes the shared text to each listed
 * device through the network store. Activation registers the receiver and deactivation unregisters
 * it, so only broadcasts between the two are handled.
 */
package app.share2;

import app.runtime.ActivatableComponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.LocalBroadcasts;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;

import network.NetworkStore;

public class ShareTextReceiver extends ActivatableComponent {

  public static final String SHARE_TEXT_ACTION = ShareTextReceiver.class.getName() + ":SHARE_TEXT";

  private final Context context;
  
  private final DeviceRegistry userRepository;
  
  private final NetworkStore messageSender;
  
  
  private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
    
	  @Override
	  public void onReceive(Context ctx, Intent intent) {

		  if (intent.getAction().equals(SHARE_TEXT_ACTION)) {

			  // The broadcast must carry a long array under "userIds" and a bundle under
			  // "extraData" holding the text.
			  long[] userIds = intent.getLongArrayExtra("userIds");
			  String text = intent.getBundleExtra("extraData").getString("text");
          
			  for (long id : userIds) {
				  
				  DeviceInfo user = userRepository.find(id);
            
				  // Ids with no registered device are skipped, and the loop continues with the
				  // rest.
				  if (user != null) {
					  
					  // The store maps the device's id to the key under which the text is set, so
					  // each device gets its own entry; a repeated id just writes the same text
					  // again.
					  String userId = messageSender.getValueById(user.getId());
                
					  messageSender.setProperty(userId, text);
				  }
			  }
		  }
	  }
  };
  
  
  public ShareTextReceiver(Context context, DeviceRegistry userRepository, NetworkStore messageSender) {
    this.context = context;
    this.userRepository = userRepository;
    this.messageSender = messageSender;
  }

  @Override
  protected void onActivate() {
    
	  IntentFilter filter = new IntentFilter();
    
	  filter.addAction(SHARE_TEXT_ACTION);
    
	  LocalBroadcasts.getInstance(context).registerReceiver(shareReceiver, filter);
  }

  @Override
  protected void onDeactivate() {
	
	  LocalBroadcasts.getInstance(context).unregisterReceiver(shareReceiver);
  }
}
