/*
 * Builds the navigation drawer from a layout picked by the session options and turns each tapped
 * item into a call on the host activity, which must implement NavigationListener. onAttach takes
 * that activity as the listener and onDetach drops it. onCreateView fills the item and panel
 * fields, then packs them into two arrays. The library, files, report and promo items and the
 * section panels are set up only in the extended edition. The public show methods then mark the
 * current section, either by switching which panel is visible or, when there is no panel, by
 * setting the selected state on the drawer item.
 */
package talkie.core.activities.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.settings.ActivityBundle;
import app.settings.DefaultScopeFragment;

import app.common.ViewIds;

public class NavigationDrawerFragment extends DefaultScopeFragment
{	
	/**
	 * Callbacks the host activity receives, one per drawer entry; onLibrary, onFiles, onReport and
	 * onPromo are wired only in the extended edition.
	 */
	public interface NavigationListener
	{
		void onProfile();
		
		void onContacts();
		void onMessages();
		
		void onHistory();
		
		void onReport();
		void onLibrary();		
		void onFiles();
		
		void onAbout();
		void onHelp();
		
		void onSupport();
		void onExtra();
		void onCustomize();
		
		void onExit();
		void onPromo();		
	}
	
	/**
	 * Drawer items whose selected state follows the current section; built at the end of
	 * onCreateView, with null slots for items the edition did not set up.
	 */
	private View[] selectableItems = null;	
	
	private View profileView = null;
	
	private View contactsView = null;
	private View messagesView = null;
	
	private View historyView = null;
	
	private View extraView = null;
	
	private View libraryView = null;
	private View filesView = null;	
	private View reportView = null;
	
	/**
	 * Section panels in the same order as selectableItems; all stay null outside the extended
	 * edition.
	 */
	private View[] panels = null;	
	
	private View profilePanel = null;
	
	private View contactsPanel = null;
	private View messagesPanel = null;
		
	private View historyPanel = null;
	
	private View libraryPanel = null;
	private View filesPanel = null;
	private View reportPanel = null;
		
	private NavigationListener listener = null;
	
	/**
	 * Taken when the fragment is constructed; these options choose the layout and the
	 * edition-specific items.
	 */
	private final ActivityBundle options = getSession();;
	
	/**
	 * Marks exactly one item by identity comparison, so the view passed must be one of the array
	 * entries, and null entries are skipped. A null item returns before the array is read, so the
	 * show methods do nothing when called before onCreateView.
	 */
	private void selectOnly(View item)
	{
		if(item == null)
			return;
		
		for(View v : selectableItems)
		{
			if(v != null)
				v.setSelected(v == item);
		}
	}
	
	/**
	 * Other panels become INVISIBLE, which hides them but keeps their layout space; a null panel
	 * is ignored.
	 */
	private void showOnly(View p)
	{
		if(p == null)
			return;
		
		for(View v : panels)
		{
			if(v == p)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * When there is no contacts panel, as outside the extended edition, the drawer item is
	 * selected instead; with a panel, only panel visibility changes and item selection is left as
	 * it was. The other show methods follow the same rule.
	 */
	public void showContacts()
	{
		if(contactsPanel == null)
			selectOnly(contactsView);
		else
			showOnly(contactsPanel);
	}
	
	public void showMessages()
	{
		if(messagesPanel == null)
			selectOnly(messagesView);
		else
			showOnly(messagesPanel);
	}
	
	public void showReport()
	{
		if(reportPanel == null)
			selectOnly(reportView);
		else
			showOnly(reportPanel);
	}
	
	public void showLibrary()
	{
		if(libraryPanel == null)
			selectOnly(libraryView);
		else
			showOnly(libraryPanel);
	}
	
	public void showFiles()
	{
		if(filesPanel == null)
			selectOnly(filesView);
		else
			showOnly(filesPanel);
	}
	
	public void showProfile()
	{
		if(profilePanel == null)
			selectOnly(profileView);
		else
			showOnly(profilePanel);
	}
	
	public void showHistory()
	{
		if(historyPanel == null)
			selectOnly(historyView);
		else
			showOnly(historyPanel);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden extra item takes no space; does nothing when the
	 * layout has no extra item.
	 */
	public void setExtraVisible(boolean visibility)
	{
		if(extraView != null)
		{
			if(visibility)
				extraView.setVisibility(View.VISIBLE);
			else
				extraView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast fails unless the host activity implements NavigationListener, and the failure
		// is rethrown, so the fragment cannot attach to any other activity.
		try
		{
			this.listener = (NavigationListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement EventListener");
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{	
		// The layout root must be a ScrollView, or this cast throws.
		ScrollView view = (ScrollView) inflater.inflate(options.getNavigationLayout(), container, false);
		
		profileView = view.findViewById(ViewIds.profileItem);
		profileView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				listener.onProfile();				
			}
		});
		
		contactsView = view.findViewById(ViewIds.contactsItem);		
		contactsView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				listener.onContacts();
			}
		});
		
		messagesView = view.findViewById(ViewIds.messagesItem);
		messagesView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				listener.onMessages();				
			}
		});

		historyView = view.findViewById(ViewIds.historyItem);		
		historyView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				listener.onHistory();				
			}
		});
		
		View tmp = view.findViewById(ViewIds.aboutItem); 
		tmp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onAbout();
			}
		});
		
		tmp = view.findViewById(ViewIds.helpItem); 
		tmp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onHelp();
			}
		});
		
		View customize = view.findViewById(ViewIds.customizeItem); 
		customize.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onCustomize();
			}
		});
		
		// The extra item is optional in the layout, so it gets a listener only when present,
		// matching the null check in setExtraVisible.
		extraView = view.findViewById(ViewIds.extraItem); 
		if(extraView != null)
		{
			extraView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onExtra();
				}
			});
		}
		
		View support = view.findViewById(ViewIds.supportItem); 
		support.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onSupport();
			}
		});
		
		View exit = view.findViewById(ViewIds.exitItem); 
		exit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onExit();
			}
		});
		
		// Looking up the panels here is what switches the show methods from item selection to
		// panel switching.
		if(options.isExtendedEdition())
		{
			libraryView = view.findViewById(ViewIds.libraryItem); 
			libraryView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onLibrary();
				}
			});
			// The library item keeps its listener but is taken out of the drawer when the options
			// hide the library.
			if(!options.isLibraryVisible())
				libraryView.setVisibility(View.GONE);
			
			filesView = view.findViewById(ViewIds.filesItem);
			filesView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onFiles();
				}
			});
			
			reportView = view.findViewById(ViewIds.reportItem);
			reportView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onReport();
				}
			});
			
			profilePanel = view.findViewById(ViewIds.profilePanel);
			contactsPanel = view.findViewById(ViewIds.contactsPanel);
			messagesPanel = view.findViewById(ViewIds.messagesPanel);
			historyPanel = view.findViewById(ViewIds.historyPanel);
			libraryPanel = view.findViewById(ViewIds.libraryPanel);
			filesPanel = view.findViewById(ViewIds.filesPanel);
			reportPanel = view.findViewById(ViewIds.reportPanel);
			
			 // Labels are lengthened in this edition, e.g. the customize label reads "Customize
			 // Application".
			 TextView t = (TextView) customize.findViewById(ViewIds.customizeLabel);
			 t.setText("Customize" + " " + "Application");
			 
			 t = (TextView) exit.findViewById(ViewIds.exitLabel);
			 t.setText("Exit" + " " + "Application");
			 
			 // The support entry is hidden and the promo entry shown in its place.
			 support.setVisibility(View.GONE);
			 
			 View promo = view.findViewById(ViewIds.promoItem);
			 promo.setVisibility(View.VISIBLE);
			 promo.setOnClickListener(new View.OnClickListener()
			 {			
				@Override
				public void onClick(View v)
				{
					listener.onPromo();
				}
			 });
		}
		
		// Built after the edition branch so the arrays hold the final field values; both list
		// sections in the same order.
		panels = new View[] {profilePanel, contactsPanel, messagesPanel, historyPanel,
				libraryPanel, filesPanel, reportPanel};
		selectableItems = new View[] {profileView, contactsView, messagesView,
				historyView, libraryView, filesView, reportView};		
		
		return view;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so the detached activity is no longer referenced.
		listener = null;
	}
}
