/*
 * Builds a side navigation menu: a list of seven fixed section rows whose taps are passed to the
 * main activity as tab indexes, plus a footer of social-network buttons that open fixed pages
 * through the main activity's URL opener. A separate chooser path lists a direct-link entry
 * followed by every installed app that resolves a VIEW intent for a URI, shown in a dialog.
 * Picking an entry either opens the URL or starts the chosen activity with a copy of the intent
 * pinned to that component. setupUi depends on mView having been assigned by onCreateView first.
 */
package com.zenrera.europaplustv;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds one chooser entry in one of two forms: an installed app (appInfo set) or a direct-link
	 * row (uri, icon and name set, appInfo null). The adapter's getView and chooserAppCompleted
	 * both branch on whether appInfo is null.
	 */
	private class AppChooserItem {
		public ResolveInfo appInfo;
		public String uri;
		public int icon;
		public String name;

		public AppChooserItem(ResolveInfo appInfo) {
			this.appInfo = appInfo;
		}

		public AppChooserItem(String uri, int icon, String name) {
			this.uri = uri;
			this.icon = icon;
			this.name = name;
		}
	}

	/**
	 * One menu row; an iconRes of 0 or less leaves the row's icon view untouched.
	 */
	private class MenuItem {
		public String title;
		public int iconRes;

		public MenuItem(String title, int iconRes) {
			super();
			this.title = title;
			this.iconRes = iconRes;
		}
	}

	View mView = null;
	private ListView mListView;
	/**
	 * The list order fixes the positions: 0 is the main section through 6 for settings, and those
	 * positions go unchanged to menuSelectTab.
	 */
	private ArrayList<MenuItem> mMenuItems = new ArrayList<MenuItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mView is assigned before setupUi runs because setupUi reads the field, not its view
		// parameter.
		mView = inflater.inflate(R.layout.fragment_menu, null, false);
		setupUi(mView, savedInstanceState);
		return mView;
	}

	public String getSearchString() {
		return null;
	}

	public void onOpen() {
	}

	public void onClose() {
		hideKeyboard();
	}

	private void setupUi(View view, Bundle savedInstanceState) {
		mListView = (ListView) mView.findViewById(R.id.menuListView);
		View footer = getActivity().getLayoutInflater().inflate(
				R.layout.menu_footer, null, false);
		// The footer is added before setAdapter and marked not selectable, so taps on it reach
		// only its own buttons and never the item click listener.
		mListView.addFooterView(footer, null, false);

		footer.findViewById(R.id.buttonFacebook).setOnClickListener(this);
		footer.findViewById(R.id.buttonTwitter).setOnClickListener(this);
		footer.findViewById(R.id.buttonVkontakte).setOnClickListener(this);
		footer.findViewById(R.id.buttonInstagramm).setOnClickListener(this);

		// Clearing first keeps the list at seven entries when the fragment's view is created
		// again.
		mMenuItems.clear();
		mMenuItems.add(new MenuItem(getString(R.string.tab_main_title),
				R.drawable.menu_item_main_background));
		mMenuItems.add(new MenuItem(getString(R.string.tab_online_title),
				R.drawable.menu_item_online_background));
		mMenuItems.add(new MenuItem(getString(R.string.tab_video_title),
				R.drawable.menu_item_video_background));
		mMenuItems.add(new MenuItem(getString(R.string.tab_news_title),
				R.drawable.menu_item_news_background));
		mMenuItems.add(new MenuItem(getString(R.string.tab_biography_title),
				R.drawable.menu_item_biography_background));
		mMenuItems.add(new MenuItem(getString(R.string.tab_programm_title),
				R.drawable.menu_item_programm_background));
		mMenuItems.add(new MenuItem(getString(R.string.tab_settings_title),
				R.drawable.menu_item_settings_background));

		mListView.setAdapter(new android.widget.BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Rows are recycled, so a row is inflated only when the list has none to reuse.
				if (convertView == null) {
					convertView = LayoutInflater.from(MenuFragment.this.getActivity())
							.inflate(R.layout.menu_item, null);
				}

				
				MenuItem mi = (MenuItem) getItem(position);
				
				if (mi.iconRes > 0) {
					ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
					iv.setImageResource(mi.iconRes);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.title);
				tv.setText(mi.title);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Every id is 0; the click handler works from the position alone.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return mMenuItems.get(position);
			}

			@Override
			public int getCount() {
				return mMenuItems.size();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideKeyboard();
				// Only the first row (the main section) sets toMainPage true. For example, tapping
				// the news row at position 3 sets it false and then selects tab 3.
				if (position != 0) {
					MainActivity.getInstance().toMainPage = false;
				} else {
					MainActivity.getInstance().toMainPage = true;
				}
				if (MainActivity.getInstance() != null)
					MainActivity.getInstance().menuSelectTab(position);
			}
		});
	}

	private void hideKeyboard() {
	}

	/**
	 * Each social handler swallows any exception from openRemoteUrl, so a failed open leaves the
	 * menu as it was.
	 */
	private void onFacebookGroup() {
		try {
			MainActivity.openRemoteUrl(getActivity(),
					"http://www.facebook.com/n/?SampleChannel");
		} catch (Exception e) {
		}
	}

	private void onTwitterGroup() {
		try {
			MainActivity.openRemoteUrl(getActivity(),
					"http://twitter.com/Sample_Channel");
		} catch (Exception e) {

		}
	}

	private void onVkontakteGroup() {
		try {
			MainActivity.openRemoteUrl(getActivity(),
					"http://vkontakte.ru/club00000000");
		} catch (Exception e) {

		}
	}

	private void onInstagrammGroup() {
		final String res = "http://instagram.com/_u/samplechannel/";
		try {
			MainActivity.openRemoteUrl(getActivity(), res);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unused")
	private void showSocialUriOpenChooser(String res, final Uri uri) {
		List<ResolveInfo> appInfos = Utils.applicationsListSupportedUri(
				getActivity().getApplicationContext(), uri);
		if (appInfos == null || appInfos.size() == 0) {
			MainActivity.getInstance().openRemoteUrl(res);
			return;
		}

		final Intent intent;

		intent = new Intent(Intent.ACTION_VIEW, uri);

		final ArrayList<AppChooserItem> choosers = new ArrayList<AppChooserItem>();
		// The direct-link entry comes first, so chooser position 0 opens res and positions 1 to n
		// map to the apps at indexes 0 to n-1 of appInfos.
		choosers.add(new AppChooserItem(res, R.drawable.ic_launcher,
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
		for (final ResolveInfo ri : appInfos) {
			choosers.add(new AppChooserItem(ri));
		}

		final ArrayList<AppChooserItem> fChoosers;

		// The final alias lets the anonymous click listener below capture the list.
		fChoosers = choosers;

		ListView listView;

		listView = new ListView(getActivity());
		// A transparent cache color hint keeps the list from drawing a solid background while it
		// scrolls inside the dialog.
		listView.setCacheColorHint(0);

		listView.setAdapter(loadActivitiesLocked(intent, choosers));
		final Dialog dlg;
		dlg = CustomDialog.getChooserDialog(getActivity(),
				getString(R.string.app_name), R.string.dialog_negative_button_title,
				new CustomDialog.OnDialogResultListener() {

					@Override
					public void rejected() {
					}

					@Override
					public void accepted() {

					}
				}, listView);
		// The listener is attached after the dialog is built because it has to dismiss dlg, which
		// only exists from that point on.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AppChooserItem appChooserItem = fChoosers.get(position);
				chooserAppCompleted(appChooserItem, intent);
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Entries without appInfo open their stored URI; any other entry launches the exact activity
	 * the user chose.
	 */
	private void chooserAppCompleted(AppChooserItem appChooserItem,
			Intent intent) {
		if (appChooserItem.appInfo == null) {
			MainActivity.getInstance().openRemoteUrl(appChooserItem.uri);
		} else {

			final ComponentName chosenName = new ComponentName(
					appChooserItem.appInfo.activityInfo.packageName,
					appChooserItem.appInfo.activityInfo.name);
			// Copying the intent leaves the shared intent without a component, so one pick does
			// not affect the next.
			final Intent choiceIntent = new Intent(intent);
			choiceIntent.setComponent(chosenName);
			MainActivity.getInstance().startActivity(choiceIntent);
		}
	}

	/**
	 * Builds an adapter that reads appChoosers directly. Each item's id is its position, and rows
	 * use the platform label and icon for apps and the stored name and drawable for the direct
	 * link.
	 */
	private ListAdapter loadActivitiesLocked(final Intent intent,
			final List<AppChooserItem> appChoosers) {
		final PackageManager packageManager = getActivity()
				.getApplicationContext().getPackageManager();

		return new BaseAdapter() {

			@Override
			public int getCount() {
				return appChoosers.size();
			}

			@Override
			public Object getItem(int position) {
				return appChoosers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.item_open_link_list, null);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				AppChooserItem appChooserItem = appChoosers.get(position);
				if (appChooserItem.appInfo != null) {
					// The icon and label are loaded from the PackageManager each time a row is
					// bound; nothing is cached.
					icon.setImageDrawable(appChooserItem.appInfo
							.loadIcon(packageManager));
					name.setText(appChooserItem.appInfo.loadLabel(packageManager));
				} else {
					icon.setImageResource(appChooserItem.icon);
					name.setText(appChooserItem.name);
				}
				return convertView;
			}

		};
	}

	@Override
	public void onClick(View v) {
		// Routes the four footer buttons to their handlers; clicks from any other view id do
		// nothing.
		switch (v.getId()) {
		case R.id.buttonFacebook:
			onFacebookGroup();
			break;
		case R.id.buttonTwitter:
			onTwitterGroup();
			break;
		case R.id.buttonVkontakte:
			onVkontakteGroup();
			break;
		case R.id.buttonInstagramm:
			onInstagrammGroup();
			break;
		default:
			break;
		}

	}
}
