package mobi.fenririx.editor.ui.conversation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.ui.CircleDrawable;
import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.bcam.BCConversation;
import mobi.fenririx.mobile.model.social.bcam.BCUser;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

class ConversationListItemAdapter extends ListItemAdapter {

	private final BCConversation conversation;
	private final PictureLoader pictureLoader;
	private final ConversationListAdapter.OnItemClickListener onItemClickListener;
	private final int w, h;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(conversation);
			}
		}
	};
	
	private PictureLoader.OnPictureLoadedListener pictureListener = new PictureLoader.OnPictureLoadedListener() {
		
		@Override
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			
			if (pictureId.equals(conversation.cover)) {
				updateViews();
			} else if (pictureId.equals(conversation.creator.pic)) {
				updateViews();
			} else {
				if (conversation.users.size() > 0) {
					for (BCUser u : conversation.users) {
						if (pictureId.equals(u.pic)) {
							updateViews();
							break;
						}
					}
				}
			}
		}
	};

	public ConversationListItemAdapter(BCConversation c, PictureLoader loader, ConversationListAdapter.OnItemClickListener onItemClickListener, int w, int h) {
		this.conversation = c;
		this.pictureLoader = loader;
		this.onItemClickListener = onItemClickListener;
		this.h = h;
		this.w = w;
		pictureLoader.addOnPictureLoadedListener(pictureListener);
	}
	
	public BCConversation getConversation() {
		return conversation;
	}

	@Override
	protected void onViewUpdate(View view) {
		ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
		if (viewHolder == null) {
			viewHolder = new ViewHolder(view);
			ViewTags.setTag(view, R.id.viewHolder, viewHolder);
		}

		String title;

		if (conversation.title != null) {
			title = conversation.title; 
		} else {
			title = conversation.uid;
		}
		
		viewHolder.title.setText(title);

		Bitmap picture = null;
		if (conversation.cover != null) {
			picture = pictureLoader.getPicture(conversation.cover);
			if (picture == null) {
				String path = CacheDir.get(App.context()) + "/brightcam/pictures/" + conversation.cover.hashCode() + ".jpg";
				LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(conversation.cover, path, w, h);
				pictureLoader.requestPhoto(conversation.cover, loadPhotoCallable);
			}
		}
		
		viewHolder.coverPhoto.setImageDrawable(new BitmapDrawable(picture));
		viewHolder.progress.setVisibility((conversation.cover != null && (conversation.cover == null || picture == null) )? View.VISIBLE : View.GONE);
		
		Bitmap avatarBitmap = null;
		String url = conversation.creator.pic;
		
		if (url != null) {
			avatarBitmap = pictureLoader.getPicture(url);
			if (avatarBitmap == null) {
				String path = CacheDir.get(App.context()) + "/brightcam/pictures/" + url.hashCode() + ".jpg";
				LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(url, path, 0, 0);
				pictureLoader.requestPhoto(url, loadPhotoCallable);
			} else {
				viewHolder.creatorAvatar.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.creatorAvatar.setVisibility(View.GONE);
		}
		
		Drawable creatorDrawable = new CircleDrawable(avatarBitmap);
		viewHolder.creatorAvatar.setImageDrawable(creatorDrawable);

		
		viewHolder.participant1Foreground.setVisibility(View.INVISIBLE);
		viewHolder.participant2Foreground.setVisibility(View.INVISIBLE);
		viewHolder.participant1Avatar.setVisibility(View.INVISIBLE);
		viewHolder.participant2Avatar.setVisibility(View.INVISIBLE);

		if (conversation.users.size() > 0) {
			int participant = 0;
			for (BCUser user : conversation.users) {
				Bitmap participantBitmap = null;
				String participantUrl = user.pic;
				if (participantUrl != null) {
					participantBitmap = pictureLoader.getPicture(participantUrl);
					if (participantBitmap == null) {
						String path = CacheDir.get(App.context()) + "/brightcam/pictures/" + participantUrl.hashCode() + ".jpg";
						LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(participantUrl, path, 0, 0);
						pictureLoader.requestPhoto(participantUrl, loadPhotoCallable);
					} else {
						if (participant > 0) {
							viewHolder.participant2Foreground.setVisibility(View.VISIBLE);
							viewHolder.participant2Avatar.setVisibility(View.VISIBLE);
						} else {
							viewHolder.participant1Foreground.setVisibility(View.VISIBLE);
							viewHolder.participant1Avatar.setVisibility(View.VISIBLE);
						}
					}
				} 
				Drawable participantDrawable = new CircleDrawable(participantBitmap);
				
				if (participant > 0) {
					viewHolder.participant2Avatar.setImageDrawable(participantDrawable);
				} else {
					viewHolder.participant1Avatar.setImageDrawable(participantDrawable);
				}
				participant++;
			}
		} 
		
		if (conversation.newMessagesCount.intValue() > 0) {
			viewHolder.count.setText("+" + conversation.newMessagesCount);
			viewHolder.count.setVisibility(View.VISIBLE);
		} else {
			viewHolder.count.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onViewAttached(View view) {
		ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
		if (viewHolder == null) {
			viewHolder = new ViewHolder(view);
			ViewTags.setTag(view, R.id.viewHolder, viewHolder);
		}
		viewHolder.coverPhoto.setOnClickListener(onClickListener);
	}

	@Override
	protected void onLastViewDeattached() {
		if (conversation.cover != null) {
			pictureLoader.cancelRequest(conversation.cover);
			pictureLoader.cancelRequest(conversation.creator.pic);
		}
	}


	private static class ViewHolder {
		public final ImageView coverPhoto;
		public final ImageView creatorAvatar;
		public final ImageView participant1Avatar;
		public final ImageView participant2Avatar;
		public final View participant1Foreground;
		public final View participant2Foreground;
		public final TextView title;
		public final TextView count;
		public final View progress;

		public ViewHolder(View view) {
			coverPhoto = (ImageView) view.findViewById(R.id.coverPhoto).findViewById(R.id.shadow_content);
			creatorAvatar = (ImageView) view.findViewById(R.id.creator_avatar);
			participant1Avatar = (ImageView) view.findViewById(R.id.first_participant_avatar);
			participant1Foreground = view.findViewById(R.id.first_participant_foreground);
			participant2Avatar = (ImageView) view.findViewById(R.id.second_participant_avatar);
			participant2Foreground = view.findViewById(R.id.second_participant_foreground);
			title = (TextView) view.findViewById(R.id.title);
			count = (TextView) view.findViewById(R.id.count);
			progress = view.findViewById(R.id.progress);
		}
	}

}
