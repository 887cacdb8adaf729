/*
 * Edits up to three tags for an image, keeping a Model, a selectable tag list and an EditText in
 * step. Taps on the list or the clear button change the model, and its change callback runs
 * onModelChanged. That method marks the selected tags in the adapter and rebuilds the text,
 * drawing known tags as icon spans. Typing flows the other way: afterTextChanged parses the text,
 * turns known tags into image tags, drops anything past the third tag and hands the items to the
 * model. The dontUpdateEditText flag stops that hand-off from rewriting text the user is still
 * typing, unless the display must change.
 */
package mobi.fenririx.mobile.ui.dialogs.edittags;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import mobi.fenririx.common.Utils;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.ui.common.CustomToast;
import mobi.fenririx.mobile.ui.common.TagUiUtils;
import mobi.fenririx.mobile.ui.common.list.OnItemClickListener;

public class EditTagsDialog extends Dialog {

	private final Model model;

	private EditText editText;

	private TagsListAdapter tagsListAdapter;

	private String message;

	private long imageId;

	private final View.OnClickListener onOkButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener onClearButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			model.clear();
		}
	};

	private Model.OnChangedListener onModelChangedListener = new Model.OnChangedListener() {
		@Override
		public void onChanged() {
			onModelChanged();
		}
	};
	
	/**
	 * One instance is shared by the model, the list adapter and the span building, so all of them
	 * see the same set of known tags.
	 */
	private final TagUiUtils tagUiUtils = new TagUiUtils();

	public EditTagsDialog(Activity activity) {
		super(activity, R.style.DialogTheme);
		
		this.model = new Model(tagUiUtils);
		// The listener can fire before onCreate, which is why onModelChanged checks its views for
		// null.
		model.setOnChangedListener(onModelChangedListener);
	}

	/**
	 * Joins only non-separator items with commas; for example, tags cat and dog with a separator
	 * between them give "cat,dog".
	 */
	public String getTagsString() {
		StringBuilder builder = new StringBuilder();
		for (ParsedTextItem parsedTextItem : model.getNonSeparatorItems()) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			
			builder.append(parsedTextItem.text);
		}
		
		return builder.toString();
	}
	
	public String getMessage() {
		return message;
	}
	
	public long getImageId() {
		return imageId;
	}

	public void setTags(String tagsString) {
		// Splitting "a,b" gives two tags; when isNotEmpty is false, an empty array clears the
		// model's tags.
		String[] tags = Utils.isNotEmpty(tagsString) ? tagsString.split(",") : new String[0];
		model.setTags(tags);
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_tags_dialog);
		setCanceledOnTouchOutside(true);

		ListView tagsList = findViewById(R.id.tagsList);
		tagsListAdapter = new TagsListAdapter(getContext(), 0, tagUiUtils);
		tagsListAdapter.setOnItemClickListener(onTagClickListener);
		tagsList.setAdapter(tagsListAdapter);

		findViewById(R.id.ok_button).setOnClickListener(onOkButtonClickListener);
		View clearButton = findViewById(R.id.clear_edit);
		clearButton.setOnClickListener(onClearButtonClickListener);

		this.editText = findViewById(R.id.edit);
		editText.addTextChangedListener(textChangedListener);

		// Syncs the views with any tags set before the dialog was first shown.
		onModelChanged();
	}
	
	private void onModelChanged() {
		List<ParsedTextItem> items = model.getItems();
		
		if (tagsListAdapter != null) {
			List<String> tags = new ArrayList<String>();
			for (ParsedTextItem parsedTextItem : items) {
				if (parsedTextItem.type != ParsedTextItem.Type.SEPARATOR) {
					tags.add(parsedTextItem.text);
				}
			}
			
			tagsListAdapter.setSelectedTags(tags);
		}
		
		// Skipped while afterTextChanged is applying its own parse, because setText would replace
		// the text being typed, move the cursor and fire the watcher again.
		if (editText != null && !dontUpdateEditText) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			for (ParsedTextItem parsedTextItem : items) {
				String curText = parsedTextItem.text;
				
				switch (parsedTextItem.type) {
				case SEPARATOR:
					ssb.append(curText);
					break;
				case IMAGE_TAG:
					int iconResId = tagUiUtils.getSmallIcon(curText);
					CustomImageSpan tagSpan = new CustomImageSpan(getContext(), iconResId);
					ssb.append(curText);
					// The span covers exactly the text just appended; appending "cat" to 5
					// characters makes the length 8, so the span covers 5 to 8.
					ssb.setSpan(tagSpan, ssb.length() - curText.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				case TEXT_TAG:
					ssb.append(curText);
					break;
				default:
					break;
				}
			}
	
			editText.setText(ssb, TextView.BufferType.SPANNABLE);
			// Puts the cursor at the end, since setText would otherwise leave it at the start.
			editText.setSelection(editText.getText().length());
		}
	}

	private OnItemClickListener onTagClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(Object item) {
			String tag = (String)item;
			
			// A tap toggles the tag; adding is refused with a toast once three tags are selected.
			if (model.hasTag(tag)) {
				model.removeTag(tag);
			} else {
				if (model.getNonSeparatorItems().size() < 3) {
					model.addTag(tag);
				} else {
					CustomToast.create(getContext(), R.string.edit_tags_already_3_selected_toast).show();
				}
			}
		}
	};
	
	private boolean dontUpdateEditText;
	
	private TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Parser parser = new Parser(s, 0, s.length());
			List<ParsedTextItem> splitedItems = parser.parse();
			
			dontUpdateEditText = true;
			boolean doForceUpdate = false;
			
			// Making words that can be image tags - image tags
			for (int i = 0; i < splitedItems.size(); i++) {
				ParsedTextItem curTextItem = splitedItems.get(i);
				
				// The last item is never promoted, so a word still being typed stays plain text
				// until another item, such as a separator, follows it.
				boolean hasNextItem = i < (splitedItems.size() - 1);
				
				if (!curTextItem.isSeparator()) {
					if (curTextItem.type == ParsedTextItem.Type.TEXT_TAG) {
						if (hasNextItem && tagUiUtils.hasTag(curTextItem.text)) {
							curTextItem.type = ParsedTextItem.Type.IMAGE_TAG;
							// A promotion changes how the text looks, so the edit text must be
							// rebuilt.
							dontUpdateEditText = false;
						}
					}
				}
			}

			// Removing items after 3 tags
			int tagsItemsCount = 0;
			ListIterator<ParsedTextItem> iterator = splitedItems.listIterator();
			while (iterator.hasNext()) {
				ParsedTextItem next = iterator.next();
				
				if (!next.isSeparator()) {
					tagsItemsCount++;
					// Items "a", sep, "b", sep, "c", sep, "d", sep, "e" keep everything up to the
					// separator after "c"; "d" and all that follows are removed.
					if (tagsItemsCount > 3) {
						dontUpdateEditText = false;
						doForceUpdate = true;
						CustomToast.create(getContext(), R.string.edit_tags_already_3_selected_toast, Toast.LENGTH_SHORT).show();
						
						iterator.remove();
						
						while (iterator.hasNext()) {
							iterator.next();
							iterator.remove();
						}
					}
				}
			}

			// By this point dontUpdateEditText is already false if anything was promoted or
			// trimmed, so any model callback during this call rebuilds the edit text.
			if (doForceUpdate) {
				model.setItemsForceUpdate(splitedItems);
			} else {
				model.setItems(splitedItems);
			}
			
			// Resetting the flag lets later list taps and clears update the text again.
			dontUpdateEditText = false;
		}
	};

}
