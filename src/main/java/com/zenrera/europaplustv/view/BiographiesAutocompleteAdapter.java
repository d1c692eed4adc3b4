/*
 * Supplies artist name suggestions to an autocomplete field. Its Filter runs performFiltering on
 * the Filter worker thread, which sends a GetArtistsNamesCommand through CommandManager and reads
 * the command's result list straight after sending. publishResults swaps that list into
 * mResultList, and getCount and getItem read only from it, not from ArrayAdapter's own storage.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.view.inputmethod.CompletionInfo;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetArtistsNamesCommand;

import java.util.ArrayList;

public class BiographiesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable
{
	public BiographiesAutocompleteAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	private ArrayList<String> mResultList;
	private GetArtistsNamesCommand mRemoteUpdateCommand;

	@Override
    public int getCount()
	{
        return this.mResultList == null ? 0 : this.mResultList.size();
    }

	@Override
    public String getItem(int index)
	{
		// Requires mResultList to be non-null; this holds whenever getCount is above zero.
		return this.mResultList.get(index);
    }

    public void onCommitCompletion(CompletionInfo completion)
	{
		Log.d("BiographiesAutocompleteAdapter", "onCommitCompletion");
    }

    public void onFilterComplete(int count)
	{
		Log.d("BiographiesAutocompleteAdapter", "onFilterComplete");
	}

	@Override
	public Filter getFilter()
	{
		Filter filter = new Filter()
		{
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Assigned before the check; a null constraint leaves values null, so the count is
				// 0 and the list is invalidated.
				BiographiesAutocompleteAdapter.this.mResultList = (ArrayList<String>) results.values;
				if(results != null && results.count > 0)
				{
					notifyDataSetChanged();
				}
				else
				{
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();

				if(constraint != null)
				{
					ArrayList<String> resultList = autocomplete(constraint.toString());
					filterResults.values = resultList;
					// Assumes the command always returns a non-null list.
					filterResults.count = resultList.size();
				}

				return filterResults;
			}
		};
		return filter;
	}

	private ArrayList<String> autocomplete(String input)
	{
		GetArtistsNamesCommand cmd = new GetArtistsNamesCommand(input);
		// Holds the command only while it is being sent and is cleared once the result has been
		// read.
		this.mRemoteUpdateCommand = cmd;
		
		CommandManager.sharedManager().sendCommand(this.mRemoteUpdateCommand, false);
		
		ArrayList<String> result = cmd.getResultList();
		this.mRemoteUpdateCommand = null;
		
		return result;
	}

}
