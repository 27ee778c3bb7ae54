/*
 * Builds the translator credits screen: it inflates the layout, installs the toolbar as the action
 * bar with up navigation and a title, and fills a RecyclerView through TranslatorAdapter. The
 * thirteen entries come from string resources, are shuffled with a Random seeded from a long, and
 * are handed to setItems, which inserts the dividers. The seed is written to the saved state
 * bundle under "seed" and read back in onCreateView, so a recreated view shows the same order. A
 * fresh start uses System.nanoTime and so gets a new order.
 */
package app.translators;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.settings.ScopedFragment;

public class TranslatorsFragment extends ScopedFragment
{
	/**
	 * Shuffle seed chosen in onCreateView and saved in onSaveInstanceState; it stays 0 until the
	 * view is first created.
	 */
	private long seed;


	/**
	 * Creates thirteen Translator entries in a fixed order from string resources. Some entries
	 * share strings: entries three and four have the same subtitle, and entries eleven and twelve
	 * have the same title and description. The method needs the fragment attached, because
	 * getString reads resources through its context. It returns a mutable LinkedList, which
	 * Collections.shuffle can reorder in place.
	 */
	private List buildTranslators()
	{
		List translators=new LinkedList();
		TranslatorAdapter.Translator translator;

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator1Title);
		translator.subtitle=getString(StringIds.translator1Subtitle);
		translator.description=getString(StringIds.translator1Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator2Title);
		translator.subtitle=getString(StringIds.translator2Subtitle);
		translator.description=getString(StringIds.translator2Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator3Title);
		translator.subtitle=getString(StringIds.translator3And4Subtitle);
		translator.description=getString(StringIds.translator3Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator4Title);
		translator.subtitle=getString(StringIds.translator3And4Subtitle);
		translator.description=getString(StringIds.translator4Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator5Title);
		translator.subtitle=getString(StringIds.translator5Subtitle);
		translator.description=getString(StringIds.translator5Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator6Title);
		translator.subtitle=getString(StringIds.translator6Subtitle);
		translator.description=getString(StringIds.translator6Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator7Title);
		translator.subtitle=getString(StringIds.translator7Subtitle);
		translator.description=getString(StringIds.translator7Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator8Title);
		translator.subtitle=getString(StringIds.translator8Subtitle);
		translator.description=getString(StringIds.translator8Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator9Title);
		translator.subtitle=getString(StringIds.translator9Subtitle);
		translator.description=getString(StringIds.translator9Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator10Title);
		translator.subtitle=getString(StringIds.translator10Subtitle);
		translator.description=getString(StringIds.translator10Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator11And12Title);
		translator.subtitle=getString(StringIds.translator11Subtitle);
		translator.description=getString(StringIds.translator11And12Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator11And12Title);
		translator.subtitle=getString(StringIds.translator12Subtitle);
		translator.description=getString(StringIds.translator11And12Description);
		translators.add(translator);

		translator=new TranslatorAdapter.Translator();
		translator.title=getString(StringIds.translator13Title);
		translator.subtitle=getString(StringIds.translator13Subtitle);
		translator.description=getString(StringIds.translator13Description);
		translators.add(translator);

		return translators;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// This must use the same "seed" key that onCreateView reads; otherwise a recreated screen
		// reshuffles the list.
		outState.putLong("seed",seed);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected String getScreenTag()
	{
		return "Translators";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view=inflater.inflate(LayoutIds.translatorsFragment,container,false);

		Toolbar toolbar=view.findViewById(ViewIds.toolbar);
		// Casts the host to AppCompatActivity, so the fragment must be hosted by one or this cast
		// throws ClassCastException.
		AppCompatActivity activity=(AppCompatActivity)getActivity();
		activity.setSupportActionBar(toolbar);
		// Relies on the toolbar having just been installed as the support action bar.
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setTitle(StringIds.translatorsScreenTitle);

		RecyclerView recyclerView=view.findViewById(ViewIds.translatorList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter takes the fragment's context so it can read the layout direction once.
		TranslatorAdapter adapter=new TranslatorAdapter(getContext(),inflater);
		recyclerView.setAdapter(adapter);

		// The translators are shown in a shuffled order. The seed is saved and restored,
		// so the order stays the same when the view is recreated.
		seed=System.nanoTime();
		// On recreation the saved seed replaces the fresh one; the fresh value is used only as the
		// fallback if the key is absent.
		if(savedInstanceState!=null)
		{
			seed=savedInstanceState.getLong("seed",seed);
		}

		List translators=buildTranslators();
		// The same seed applied to the same starting list order gives the same shuffled order,
		// because Random with a given seed yields a fixed sequence.
		Collections.shuffle(translators,new Random(seed));
		// setItems copies the entries into its own list with dividers between them, so the 13
		// translators become 25 rows.
		adapter.setItems(translators);

		return view;
	}
}
