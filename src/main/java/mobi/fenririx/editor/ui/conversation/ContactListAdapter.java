/*
 * Backs a contact list view with two lists. Every added contact goes into allSortedItems, while
 * getView, getCount and getItem read through items: that is the full list at first, and the
 * filtered list once a non-empty filter result is published. The filter matches against each
 * Contact's toString text. The mode decides which icons a row shows, and avatars come from the
 * picture loader for http URLs or from a contacts-provider photo row otherwise.
 */
package mobi.fenririx.editor.ui.conversation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.CacheDir;
import mobi.fenririx.editor.R;
import mobi.fenririx.mobile.ui.common.PictureLoader;

public class ContactListAdapter extends ArrayAdapter<Contact> implements Filterable
{
	
	/**
	 * SUGGEST and LIST rows show only a source icon; CHOOSE rows also show an add or checked icon
	 * ahead of it.
	 */
	public static enum ContactsAdapterMode
	{
		MODE_SUGGEST,
		MODE_LIST,
		MODE_CHOOSE
	}

	private final Context context;
	private final int textViewResourceId;
	private final ContactsAdapterMode mode;
	private final PictureLoader pictureLoader;

	public ContactListAdapter(Context context, int textViewResourceId,
			ContactsAdapterMode mode)
	{
		super(context, textViewResourceId);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.mode = mode;
		this.pictureLoader = new PictureLoader(context, 32, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(textViewResourceId, null);
		}

		// A position outside items leaves contact null, so the recycled or freshly inflated view
		// comes back unfilled.
		if (items != null)
		{
			Contact contact = null;
			try
			{
				contact = items.get(position);
			}
			catch (Exception exx)
			{
			}

			if (contact != null)
			{
				TextView tv = (TextView)view.findViewById(R.id.name_text);
				ImageView av = (ImageView)view.findViewById(R.id.avatar);
				ImageView ci1 = (ImageView)view.findViewById(R.id.contactIcon1);
				ImageView ci2 = (ImageView)view.findViewById(R.id.contactIcon2);

				switch (mode)
				{
					case MODE_SUGGEST:
					case MODE_LIST:
						// Source icon precedence is Facebook id first, then email, otherwise the
						// heart icon.
						if (contact.fbId != null)
						{
							ci1.setImageResource(R.drawable.icon_contact_facebook);
						}
						else if (contact.email != null)
						{
							ci1.setImageResource(R.drawable.icon_contact_phone);
						}
						else
						{
							ci1.setImageResource(R.drawable.icon_contact_heart);
						}
						break;
					case MODE_CHOOSE:

						// The selected flag is toggled by ContactsActivity's click listener. The
						// checked icon's minimum width is the width last read from an unselected
						// row, which stays 0 until such a row has been laid out.
						if (contact.selected)
						{
							ci1.setImageResource(R.drawable.icon_contact_checked);
							ci1.setMinimumWidth(iconAddWidth);
						}
						else
						{
							ci1.setImageResource(R.drawable.icon_contact_add);
							iconAddWidth  = ci1.getWidth();
						}

						if (contact.fbId != null)
						{
							ci2.setImageResource(R.drawable.icon_contact_facebook);
						}
						else if (contact.email != null)
						{
							ci2.setImageResource(R.drawable.icon_contact_phone);
						}
						else
						{
							ci2.setImageResource(R.drawable.icon_contact_heart);
						}

						break;
				}

				if (tv != null)
				{
					tv.setText(contact.name);
				}

				if (av != null)
				{
					Bitmap bitmap = null;
					if (contact.pic != null)
					{
						// An http picture goes through the picture loader. On a cache miss the
						// stub shows now, and a load is requested into a cache file named after
						// the URL's hash code.
						if (contact.pic.startsWith("http"))
						{
							bitmap = pictureLoader.getPicture(contact.pic);
							if (contact.pic != null && bitmap == null)
							{
								String pictureId = "" + contact.pic.hashCode();
								String fileName = CacheDir.get(context) + "/brightcam/pictures/" + pictureId + ".jpg";
								LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(contact.pic, fileName, 0, 0);
								pictureLoader.requestPhoto(contact.pic, loadPhotoCallable);
							}
						}
						else
						{
							// Any other picture string is read as a content URI, such as the photo
							// data URI that ContactsFetcher builds. Its PHOTO blob is decoded
							// right here on the calling thread.
							Uri contactPhotoUri = Uri.parse(contact.pic);
							ContentResolver cr = getContext().getContentResolver();
							Cursor photoCursor = cr.query(contactPhotoUri, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
							try
							{
								if (photoCursor.moveToFirst())
								{
									byte[] data = photoCursor.getBlob(0);
									if (data != null)
									{
										bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
									}
								}
							}
							finally
							{
								photoCursor.close();
							}
						}
					}

					if (bitmap != null)
					{
						av.setImageBitmap(bitmap);
					}
					else
					{
						// Clearing the bitmap matters for recycled rows, which would otherwise
						// keep the previous contact's picture.
						av.setImageBitmap(null);
						av.setBackgroundResource(R.drawable.avatar_stub);
					}
				}
			}

		}

		return view;
	}


	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public Contact getItem(int position)
	{
		Contact result = null;
		if (items != null)
		{
			try
			{
				result =  items.get(position);
			}
			catch(Exception ex)
			{
			}
		}
		return result;
	}

	/**
	 * Each mutator writes allSortedItems, never the filtered list, and then notifies; the
	 * main-thread assertion runs after the change is made.
	 */
	public synchronized void addAll(Collection<? extends Contact> collection)
	{
		this.allSortedItems.addAll(collection);
		this.notifyDataSetChanged();
		AssertDebug.isTrue(Looper.myLooper().equals(Looper.getMainLooper()));
	}

	@Override
	public synchronized void add(Contact object)
	{
		this.allSortedItems.add(object);
		this.notifyDataSetChanged();
		AssertDebug.isTrue(Looper.myLooper().equals(Looper.getMainLooper()));
	}

	@Override
	public void clear()
	{
		// super.clear empties ArrayAdapter's own storage, which this class never reads. items is
		// then cleared, and items is allSortedItems unless a filter result has been published.
		super.clear();
		if (items != null)
		{
			items.clear();
		}
	}

	public synchronized void add(int index, Contact object)
	{
		this.allSortedItems.add(object);
		this.notifyDataSetChanged();
		AssertDebug.isTrue(Looper.myLooper().equals(Looper.getMainLooper()));
	}

	public synchronized void setUnsortedItems(List<Contact> items)
	{
		this.allSortedItems.clear();
		this.allSortedItems.addAll(items);
		this.notifyDataSetChanged();
		AssertDebug.isTrue(Looper.myLooper().equals(Looper.getMainLooper()));
	}

	public synchronized void setSorted(Collection<? extends Contact> collection)
	{
		// Hands the whole collection to SortedList.setSorted; unlike the other mutators it has no
		// thread assertion.
		allSortedItems.setSorted(collection);
		this.notifyDataSetChanged();
	}

	private SortedList<Contact> allSortedItems  = new SortedList<Contact>();
	private SortedList<Contact> filteredItems   = new SortedList<Contact>();
	/**
	 * items aliases allSortedItems until publishResults switches it to filteredItems.
	 */
	private SortedList<Contact> items           = allSortedItems;
	private int iconAddWidth = 0;

	public Filter getFilter()
	{
		return myFilter;
	}

	private Filter myFilter = new Filter()
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// A null constraint leaves count at 0, which publishResults treats the same as no
			// match.
			FilterResults filterResults = new FilterResults();
			if (constraint != null)
			{
				String constraintString = constraint.toString().toUpperCase();
				ArrayList<Contact> filteredData = new ArrayList<Contact>(10);
				// Per the Filter contract this runs on a worker thread, and it scans the full
				// list, not the currently shown one.
				for(Contact contact : allSortedItems)
				{
					String val = contact.toString().toUpperCase();
					if (val.contains(constraintString))
					{
						filteredData.add(contact);
					}
				}
				filterResults.values = filteredData;
				filterResults.count = filteredData.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			AssertDebug.isTrue(Looper.myLooper().equals(Looper.getMainLooper()));
			// Only a non-empty result switches items to filteredItems. With zero matches the shown
			// list stays as it was and the view is invalidated instead.
			if (results != null && results.count > 0)
			{
				filteredItems.setSorted((List<Contact>) results.values);
				items = filteredItems;
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}

	};

}
