/*
 * Keeps a flat rows list of mixed objects: decorations, group headers and the sync binder.
 * rebuild() regenerates it from the current Decorations, the mode and the expansion state.
 * getCount, getItemViewType and getView all read that list, so any change of mode, decorations,
 * binder or expansion has to go through rebuild(). Settings that only change how rows look, such
 * as login or the current item, just call notifyDataSetChanged. Expansion chosen by taps lives in
 * a map keyed by group id, which outlives rebuilds.
 */
package mobi.fenririx.mobile.ui.edit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.CardDecoration;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.DecorationsSyncServiceAbstract;
import mobi.fenririx.mobile.decorations.Group;
import mobi.fenririx.mobile.vending.PurchaseActivity;

/**
 * The rows of the editor's selector for one mode: the decorations outside any group, then each
 * group's header followed, while the group is open, by its decorations. A decoration of a pack
 * that is not bought, or one that needs a log-in while nobody is logged in, shows a padlock; a tap
 * on a pack's locked decoration opens that pack in the shop. Downloaded kinds (filters, frames)
 * end with a row that shows the catalog sync running, or a retry when nothing was downloaded.
 */
public class ScrollingSelectorAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_PROGRESS = 2;

	private final Context context;
	private Decorations decorations;
	private OnItemClickListener onItemClickListener;
	/**
	 * Stands in as the last row for the progress or retry item. It is null until set, and while it
	 * is null no such row is added.
	 */
	private DecorationsSyncServiceAbstract.Binder binder;
	/**
	 * Drives only the padlock of logInToUnlock decorations; pack locks come from Decorations.
	 */
	private boolean loggedIn;
	private Mode mode = Mode.OFF;
	/**
	 * The selected decoration id per mode, so each mode keeps its own choice across switches; a
	 * mode with no entry selects no row.
	 */
	private final EnumMap<Mode, Integer> currentItems = new EnumMap<Mode, Integer>(Mode.class);
	/**
	 * Keyed by group id, so a choice survives rebuild() reading fresh Group objects, and it
	 * overrides Group.expanded.
	 */
	private final Map<Long, Boolean> expanded = new HashMap<Long, Boolean>();
	/**
	 * Replaced on each rebuild; getView's lock checks and the shop intent look groups up here by a
	 * decoration's group id.
	 */
	private Map<Long, Group> groups = new HashMap<Long, Group>();
	/**
	 * Every element is a CardDecoration, a Group or the binder, and getItemViewType tells them
	 * apart with instanceof.
	 */
	private final List<Object> rows = new ArrayList<Object>();

	public ScrollingSelectorAdapter(Context context, Decorations decorations) {
		this.context = context;
		this.decorations = decorations;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Only redraws, because getView reads loggedIn when it binds the padlock.
	 */
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
		notifyDataSetChanged();
	}

	public void setDecorationsSyncServiceBinder(DecorationsSyncServiceAbstract.Binder binder) {
		this.binder = binder;
		rebuild();
	}

	public void setCurrentItem(Mode mode, int id) {
		currentItems.put(mode, id);
		notifyDataSetChanged();
	}

	public void switchTo(Mode mode) {
		this.mode = mode;
		rebuild();
	}

	public void decorationsChanged(Decorations decorations) {
		this.decorations = decorations;
		rebuild();
	}

	/**
	 * Reads the groups again, for a pack that was bought meanwhile.
	 */
	public void updateLocked() {
		rebuild();
	}

	/**
	 * OFF yields an empty map, so rebuild() leaves no rows at all: headers appear only for groups
	 * that have items, and the binder row only in FILTERS and FRAMES.
	 */
	private Map<Integer, ? extends CardDecoration> items() {
		switch (mode) {
			case BOUNDINGS:
				return decorations.getBoundings();
			case EFFECTS:
				return decorations.getEffects();
			case FILTERS:
				return decorations.getFilters();
			case FRAMES:
				return decorations.getFrames();
			case BEAUTIFIERS:
				return decorations.getBeautifiers();
			default:
				return Collections.<Integer, CardDecoration>emptyMap();
		}
	}

	private void rebuild() {
		rows.clear();
		groups = decorations.getGroups();
		final Map<Integer, ? extends CardDecoration> items = items();
		final Map<Group, List<CardDecoration>> grouped = new HashMap<Group, List<CardDecoration>>();
		final List<CardDecoration> loose = new ArrayList<CardDecoration>();
		for (CardDecoration item : items.values()) {
			// A decoration whose group id is missing from the map counts as loose and is listed
			// before every group.
			final Group group = groups.get(item.group);
			if (group == null) {
				loose.add(item);
			} else {
				if (!grouped.containsKey(group)) {
					grouped.put(group, new ArrayList<CardDecoration>());
				}
				grouped.get(group).add(item);
			}
		}
		Collections.sort(loose, BY_ORDER);
		rows.addAll(loose);
		final List<Group> headers = new ArrayList<Group>(grouped.keySet());
		Collections.sort(headers, new Comparator<Group>() {
			@Override
			public int compare(Group a, Group b) {
				// Orders are compared first and ids break ties; orders (2, id 7), (1, id 9), (1,
				// id 3) sort as 3, 9, 7.
				return a.sortOrder != b.sortOrder ? a.sortOrder - b.sortOrder : Long.compare(a.id, b.id);
			}
		});
		for (Group group : headers) {
			rows.add(group);
			if (isExpanded(group)) {
				final List<CardDecoration> members = grouped.get(group);
				Collections.sort(members, BY_ORDER);
				rows.addAll(members);
			}
		}
		// With 5 filters and no sync running there is no extra row; with 1 or 0 filters the row
		// appears and shows retry.
		if ((mode == Mode.FILTERS || mode == Mode.FRAMES) && binder != null && (binder.isRunning() || items.size() <= 1)) {
			rows.add(binder);
		}
		notifyDataSetChanged();
	}

	private static final Comparator<CardDecoration> BY_ORDER = new Comparator<CardDecoration>() {
		@Override
		public int compare(CardDecoration a, CardDecoration b) {
			// Ties on sortOrder fall back to id, so decorations with distinct ids always have a
			// fixed order.
			return a.sortOrder != b.sortOrder ? a.sortOrder - b.sortOrder : a.id - b.id;
		}
	};

	private boolean isExpanded(Group group) {
		final Boolean value = expanded.get(group.id);
		// A group that was never tapped uses its own default.
		return value != null ? value : group.expanded;
	}

	/**
	 * The row of the group's header; rebuild() reads the groups anew, so it is found by id.
	 */
	private int headerRow(long groupId) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) instanceof Group && ((Group) rows.get(i)).id == groupId) {
				return i;
			}
		}
		return -1;
	}

	private boolean isPackLocked(CardDecoration item) {
		// Uses the map from the last rebuild; a loose decoration passes null as its group.
		return decorations.isLocked(context, groups.get(item.group));
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so the ids shift whenever a group opens or closes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three TYPE_ values, so the list only recycles a view into a row of the same
		// layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		final Object row = rows.get(position);
		// Anything that is neither a decoration nor a group is the binder row.
		return row instanceof CardDecoration ? TYPE_ITEM : row instanceof Group ? TYPE_GROUP : TYPE_PROGRESS;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object row = rows.get(position);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view;
		if (row instanceof CardDecoration) {
			final CardDecoration item = (CardDecoration) row;
			// Because of the view type, a convertView here was always inflated from this same
			// layout.
			view = convertView != null ? convertView : inflater.inflate(R.layout.edit_picture_selector_item, parent, false);
			((ImageView) view.findViewById(R.id.image)).setImageBitmap(Decorations.getImage(context, item.previewIconId,
					item.previewIconIdString, item.previewIconUrl == null ? null : CardDecoration.getFile(context, item.previewIconUrl).getPath()));
			((TextView) view.findViewById(R.id.title)).setText(item.titleId != 0 ? context.getString(item.titleId) : item.title);
			// Computed at bind time and captured by the click listener, so a purchase shows only
			// once the row is bound again, for example through updateLocked().
			final boolean packLocked = isPackLocked(item);
			// A pack lock sends the tap to the shop, while a log-in lock only shows the padlock
			// and the tap still reaches the listener.
			view.findViewById(R.id.lock).setVisibility(packLocked || (item.logInToUnlock && !loggedIn) ? View.VISIBLE : View.GONE);
			final Integer current = currentItems.get(mode);
			// The null check comes first because current == item.id unboxes current.
			view.setSelected(current != null && current == item.id);
			// A new listener per bind, because the captured item and lock state change when the
			// view is recycled.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (packLocked) {
						final Intent intent = new Intent(context, PurchaseActivity.class);
						// The cast requires the adapter's context to be an Activity; the purchase
						// result returns to that activity with request code 0.
						intent.putExtra("pack", groups.get(item.group).pack);
						((Activity) context).startActivityForResult(intent, 0);
					} else if (onItemClickListener != null) {
						onItemClickListener.onDecorationItemClick(mode, item);
					}
				}
			});
		} else if (row instanceof Group) {
			final Group group = (Group) row;
			view = convertView != null ? convertView : inflater.inflate(R.layout.edit_group_item, parent, false);
			((ImageView) view.findViewById(R.id.image)).setImageBitmap(Decorations.getImage(context, group.previewIconId,
					group.previewIconIdString, group.previewIcon == null ? null : CardDecoration.getFile(context, group.previewIcon).getPath()));
			((TextView) view.findViewById(R.id.title)).setText(group.title);
			view.setSelected(isExpanded(group));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flipped from the effective state, so the first tap on a group that is open
					// by default closes it.
					final boolean open = !isExpanded(group);
					expanded.put(group.id, open);
					// A full rebuild is needed because expansion changes which decorations are in
					// rows, not just how they look.
					rebuild();
					if (onItemClickListener != null) {
						onItemClickListener.onGroupItemClick(headerRow(group.id), open);
					}
				}
			});
		} else {
			view = convertView != null ? convertView : inflater.inflate(R.layout.edit_progress_item, parent, false);
			// The binder is non-null here, since rebuild() adds this row only when one is set; its
			// running state is read again on every bind.
			final boolean running = binder.isRunning();
			view.findViewById(R.id.progress).setVisibility(running ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.retry).setVisibility(running ? View.GONE : View.VISIBLE);
			view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onRetryClick();
					}
					// Rebinding right after the listener lets the row switch to the spinner if the
					// sync is now running.
					notifyDataSetChanged();
				}
			});
		}
		return view;
	}
}
