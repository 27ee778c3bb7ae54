/*
 * Shows a flat RecyclerView list in which Translator entries alternate with divider markers.
 * setItems rebuilds the backing list and inserts the Integer 1 between consecutive translators.
 * getItemViewType maps a Translator to type 0 and an Integer to its own value, and
 * onCreateViewHolder inflates the item layout for 0 and the divider layout for 1. The layout
 * direction is read once, at construction, so item holders get right-to-left description text only
 * if the configuration was RTL at that moment.
 */
package app.translators;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.LayoutIds;
import app.common.ViewIds;

public class TranslatorAdapter extends RecyclerView.Adapter
{
	private final LayoutInflater inflater;
	/**
	 * Mixed list of Translator objects and Integer divider markers; for three translators it holds
	 * T, 1, T, 1, T, which is five entries.
	 */
	private final List items;
	private boolean rtl=false;


	public static class Translator
	{
		public String title;
		public String subtitle;
		public String description;
	}

	class DividerViewHolder extends RecyclerView.ViewHolder
	{
		public DividerViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder
	{
		final TextView titleView;
		final TextView subtitleView;
		final TextView descriptionView;

		public ItemViewHolder(View itemView)
		{
			super(itemView);
			titleView=itemView.findViewById(ViewIds.title);
			subtitleView=itemView.findViewById(ViewIds.subtitle);
			descriptionView=itemView.findViewById(ViewIds.description);
		}
	}

	public TranslatorAdapter(Context context,LayoutInflater inflater)
	{
		this.inflater=inflater;
		this.items=new ArrayList();

		Configuration configuration=context.getResources().getConfiguration();
		if(configuration.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)
		{
			rtl=true;
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		Object item=items.get(position);
		if(item instanceof Translator)
		{
			return 0;
		}

		if(item instanceof Integer)
		{
			return (int)item;  // the divider type
		}

		return -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,int position)
	{
		if(holder instanceof DividerViewHolder)
			return;

		if(holder instanceof ItemViewHolder)
		{
			ItemViewHolder itemViewHolder=(ItemViewHolder)holder;
			Translator translator=(Translator)items.get(position);

			itemViewHolder.titleView.setText(translator.title);
			itemViewHolder.subtitleView.setText(translator.subtitle);
			itemViewHolder.descriptionView.setText(translator.description);
			// Hides the description view when its text is empty, so the row reserves no space for
			// it.
			itemViewHolder.descriptionView.setVisibility(translator.description.length()>0?View.VISIBLE:View.GONE);

			return;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
	{
		// item
		if(viewType==0)
		{
			View view=inflater.inflate(LayoutIds.translatorItem,parent,false);
			ItemViewHolder viewHolder=new ItemViewHolder(view);

			// make the description RTL
			if(rtl)
			{
				viewHolder.descriptionView.setTextDirection(View.TEXT_DIRECTION_RTL);
			}

			return viewHolder;
		}

		// divider
		if(viewType==1)
		{
			View view=inflater.inflate(LayoutIds.translatorDivider,parent,false);
			return new DividerViewHolder(view);
		}

		// Any other view type gets no holder; setItems only ever adds Translator entries and the
		// divider value 1.
		return null;
	}

	public void setItems(Collection translators)
	{
		items.clear();
		for(Translator translator : (Collection<? extends Translator>)translators)
		{
			// No divider goes before the first entry, so dividers appear only between translators,
			// and an empty collection leaves the list empty.
			if(!items.isEmpty())
			{
				items.add(1);  // add a divider
			}

			items.add(translator);
		}
		// A full refresh is used because the whole list has been replaced.
		notifyDataSetChanged();
	}
}
