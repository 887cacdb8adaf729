/*
 * Shows a chooser that lists the activities able to handle a given send intent and launches the
 * one the user taps. onCreate builds a ListView in code and asks the PackageManager for matching
 * activities. It fills the list through SendImageIntentChooserListAdapter. The click listener
 * copies the intent and aims it at the chosen activity's package and class, then starts it. If an
 * event name was set before the tap, it logs a Flurry event with the package name, and it
 * dismisses the dialog last.
 */
package mobi.fenririx.mobile.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

import mobi.fenririx.common.Ui;
import mobi.fenririx.mobile.common.R;

public class SendImageIntentChooserDialog extends Dialog {

	private final Intent sendIntent;
	/**
	 * Stays null unless setFlurryEventName is called; while null, taps log no analytics event.
	 */
	private String flurryEventName;

	public SendImageIntentChooserDialog(Activity activity, Intent sendIntent) {
		super(activity, R.style.DialogTheme);
		this.sendIntent = sendIntent;
	}

	public void setFlurryEventName(String flurryEventName) {
		this.flurryEventName = flurryEventName;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A transparent window background lets only the list's own drawable background show around
		// the content.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ListView list = new ListView(getContext());
		// A cache color hint of 0 keeps the list transparent while scrolling, so the dialog
		// background is not covered by a solid fill.
		list.setCacheColorHint(0);
		list.setDivider(getContext().getResources().getDrawable(R.drawable.separator_gray));
		list.setSelector(android.R.color.transparent);
		list.setPadding(Ui.toPixels(getContext(), 10), 0, Ui.toPixels(getContext(), 10), 0);
        list.setBackgroundResource(R.drawable.background_dialogue_2);
        list.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		
		// The list gets a fixed width and equal top and bottom margins, while its height follows
		// its content.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Ui.toPixels(getContext(), 278), FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Ui.toPixels(getContext(), 20);
		layoutParams.bottomMargin = Ui.toPixels(getContext(), 20);
		
		setContentView(list, layoutParams);

		PackageManager packageManager = getContext().getPackageManager();
		// Flags of 0 apply no extra filtering; if nothing matches, the list is simply empty and no
		// tap can occur.
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(sendIntent, 0);
		BaseAdapter adapter = new SendImageIntentChooserListAdapter(getContext(), resolveInfos);
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(onListItemClickListener);
	}


	private final AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast relies on the adapter returning the ResolveInfo entries it was built from
			// as its items.
			ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);

			String packageName = resolveInfo.activityInfo.packageName;
			String packageClassName = resolveInfo.activityInfo.name;

			// Copying leaves the shared sendIntent untouched, so each tap sets its own explicit
			// component on a fresh intent.
			Intent intent = new Intent(sendIntent);
			intent.setClassName(packageName, packageClassName);

			getContext().startActivity(intent);
			
			if (flurryEventName != null) {
				HashMap<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("package", packageName);
				FlurryAgent.logEvent(flurryEventName, eventParams);
			}
			
			dismiss();
		}
	};

}
