/*
 * Builds an artist details panel from an optional origin text, a genre list and a disc list.
 * updateContent turns each non-empty input into a titled section holding one text element and
 * stores the result in mSections. It then inflates one row per section into the scroll content
 * container, giving every title column the same width. onFinishInflate must run before
 * updateContent, because updateContent relies on the child views it looks up. The two adapter
 * fields read the same mSections list and use mActivity to inflate their rows.
 */
package com.zenrera.europaplustv.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.tool.Utils;

import java.util.ArrayList;

public class ArtistDescriptionView extends LinearLayout
{
	public ArtistDescriptionView(Context context,
			AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);		
	}
	
	public ArtistDescriptionView(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);		
	}

	public ArtistDescriptionView(Context context)
	{
		super(context);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// These IDs must exist in the inflated layout; findViewById returns null otherwise, and
		// the call on mListView below would then throw.
		this.mPhotoView = (ImageView)this.findViewById(R.id.photoView);
		this.mListView = (CustomListView)this.findViewById(R.id.listView);
		this.mListView.setShouldPreventParentTouches(true);
		this.mScrollViewContent = (LinearLayout) this.findViewById(R.id.scrollViewContent);
	}



	/**
	 * Returns null until onFinishInflate has run.
	 */
	public ImageView getPhotoView()
	{
		return this.mPhotoView;
	}
	
	/**
	 * Null until the first updateContent call with a non-null activity; each such call replaces
	 * the whole list, and both adapters read it.
	 */
	private ArrayList<Section> mSections;
	private Activity mActivity;
	
	private ImageView mPhotoView;
	private CustomListView mListView;
	private LinearLayout mScrollViewContent;

	public void updateContent(String provenience,
			ArrayList<ResponseParserObject.Genre> genres,
			ArrayList<ResponseParserObject.Disc> discs,
			Activity activity)
	{
		// Stored even when null; in that case nothing is rebuilt and the previously added rows
		// stay on screen.
		this.mActivity = activity;
		
		if(activity != null)
		{
			ArrayList<Section> sections = new ArrayList<Section>();

			// Sections are added in a fixed order (origin, genres, discs), each only when its
			// input is present and non-empty.
			if(provenience != null)
			{
				String s = this.getContext().getResources().getString(R.string.artist_description_provenience_section_title);
				Section section = new Section(s);

				section.addElement(new Element(provenience));
				
				sections.add(section);
			}

			if(genres != null && genres.size() > 0)
			{
				String s = this.getContext().getResources().getString(R.string.artist_description_genres_section_title);
				Section section = new Section(s);
				
				// Starts from the first name and prefixes each later one with the separator, so no
				// separator leads or trails: ["Pop","Rock","Jazz"] gives "Pop, Rock, Jazz".
				String genresString = genres.get(0).name;
				
				for(int i = 1; i < genres.size(); ++i)
				{
					genresString += ", " + genres.get(i).name;
				}

				section.addElement(new Element(genresString));
				
				sections.add(section);				
			}			

			if(discs != null && discs.size() > 0)
			{
				String s = this.getContext().getResources().getString(R.string.artist_description_discs_section_title);
				Section section = new Section(s);

				// Disc names are joined with newlines, so each disc gets its own line in the
				// single element.
				String discsString = discs.get(0).name;
				
				for(int i = 1; i < discs.size(); ++i)
				{
					discsString += "\n" + discs.get(i).name;
				}

				section.addElement(new Element(discsString));
				
				sections.add(section);				
			}
			
			this.mSections = sections;
			
			
			// Padding is counted on both sides of the title, hence the factor of two below.
			int sectionNamePaddingRight = this.mActivity.getResources().getDimensionPixelSize(R.dimen.banner_details_title_padding);
			// Every row is measured against this one heading text rather than its own title, so
			// all title columns share one width and line up.
			String largestText = this.getContext().getResources().getString(R.string.artist_description_provenience_section_title);
			
			// Clears rows from earlier calls so that repeated updates do not stack duplicates.
			this.mScrollViewContent.removeAllViews();

			for (Section s : this.mSections)
			{
				LayoutInflater inflater = this.mActivity.getLayoutInflater();
				// With a null parent the cell's root gets no layout params, but the section
				// TextView keeps its params from its own parent in the cell layout.
				View convertView = inflater.inflate(R.layout.inc_artist_description_cell, null, false);

	        	TextView sectionNameView = (TextView)convertView.findViewById(R.id.textViewSection);
	        	TextView elementNameView = (TextView)convertView.findViewById(R.id.textViewElement);

	        	Rect bounds = new Rect();
	        	
	        	Paint textPaint = sectionNameView.getPaint();
	        	textPaint.getTextBounds(largestText, 0, largestText.length(), bounds );

	        	// Example: text bounds 180 px wide and padding 12 px gives 204; on a 540 px wide
	        	// display the cap is 180, so the column is 180 px.
	        	int width = bounds.width() + sectionNamePaddingRight * 2;
	        	width = Math.min(width, Utils.getDeviceDisplaySize(this.mActivity).x / 3);
	        	
	        	// The cast to LinearLayout params requires the section TextView's parent in the
	        	// cell layout to be a LinearLayout.
	        	LayoutParams lp = (LayoutParams)sectionNameView.getLayoutParams();
	        	lp.width = width;
	        	sectionNameView.setLayoutParams(lp);
	        	
	        	sectionNameView.setText(s.title);
	        	// Each section built above holds exactly one element, so index 0 always exists.
	        	elementNameView.setText(s.elements.get(0).title);
	        	
        		this.mScrollViewContent.addView(convertView);	        	
			}
		}
	}
	
	/**
	 * A flat adapter with one cell per section; items and IDs are not meaningful, since getItem
	 * returns null and getItemId returns 0.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter()
	{

		@Override
		public int getCount()
		{
			return ArtistDescriptionView.this.mSections == null ? 0: ArtistDescriptionView.this.mSections.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			if(convertView == null)
			{
	        	// Needs mActivity set by updateContent; getCount stays 0 while mSections is null,
	        	// so no view is requested before then.
	        	LayoutInflater inflater = ArtistDescriptionView.this.mActivity.getLayoutInflater();
	        	view = inflater.inflate(R.layout.inc_artist_description_cell, parent, false);
	        }
			
        	TextView sectionNameView = (TextView)view.findViewById(R.id.textViewSection);
        	TextView elementNameView = (TextView)view.findViewById(R.id.textViewElement);
        	
			Section s = ArtistDescriptionView.this.mSections.get(position);
        	
        	sectionNameView.setText(s.title);
        	elementNameView.setText(s.elements.get(0).title);
			
			return view;
		}

	};	
	
	/**
	 * A grouped adapter that shows one header per section with its title, followed by one row for
	 * each element of that section.
	 */
	GroupListAdapter mAdapter = new GroupListAdapter()
	{

		@Override
		protected int getSectionsCount()
		{
			return ArtistDescriptionView.this.mSections == null ? 0: ArtistDescriptionView.this.mSections.size();
		}

		@Override
		protected int getRowsCountInSection(int section)
		{
			// elements is non-null for every section built by updateContent, since each receives
			// one element.
			return ArtistDescriptionView.this.mSections.get(section).elements.size();
		}

		@Override
		protected View getListViewCell(int section, int row, View reusableCell, ViewGroup parent)
		{
			View view = reusableCell;
			
			if(view == null)
			{
	        	LayoutInflater inflater = ArtistDescriptionView.this.mActivity.getLayoutInflater();
	        	view = inflater.inflate(R.layout.inc_artist_description_element, parent, false);
			}
				
			TextView tv = (TextView) view.findViewById(R.id.titleView);
			tv.setText(ArtistDescriptionView.this.mSections.get(section).elements.get(row).title);
			
			return view;
		}

		@Override
		protected View getListViewHeader(int section, View reusableHeader, ViewGroup parent)
		{
			View view = reusableHeader;
			
			if(view == null)
			{
	        	LayoutInflater inflater = ArtistDescriptionView.this.mActivity.getLayoutInflater();
	        	view = inflater.inflate(R.layout.inc_artist_description_header, parent, false);
			}
			
			TextView tv = (TextView) view.findViewById(R.id.titleView);
			tv.setText(ArtistDescriptionView.this.mSections.get(section).title);

			return view;
		}
		
	};
	
	/**
	 * elements is created lazily on the first addElement, so a section that never received an
	 * element has a null list.
	 */
	private class Section
	{
		public String title;
		public ArrayList<Element> elements;
		
		public Section(String title)
		{
			this.title = title;
		}
		
		public void addElement(Element element)
		{
			if(this.elements == null)
			{
				this.elements = new ArrayList<Element>();
			}
			
			this.elements.add(element);
		}
		
	}
	
	private class Element
	{
		public String title;

		public Element(String title)
		{
			this.title = title;
		}
	}
	

}
