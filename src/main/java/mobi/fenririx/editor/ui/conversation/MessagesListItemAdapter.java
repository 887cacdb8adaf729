/*
 * Binds one message to a list row: the sender's name and text, a circular avatar and an optional
 * message picture. Pictures the shared PictureLoader does not yet hold are requested through
 * LoadPictureCallable, with a cache path built from the URL's hash code. When the loader reports a
 * picture whose URL matches this message, the row is redrawn with a short fade-in;
 * onUpdateFinished clears the animation flags the listener set. Pending requests for both URLs are
 * cancelled in onLastViewDeattached.
 */
package mobi.fenririx.editor.ui.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import mobi.fenririx.common.BitmapLoader;
import mobi.fenririx.common.CacheDir;
import mobi.fenririx.common.Log;
import mobi.fenririx.common.ui.CircleDrawable;
import mobi.fenririx.common.ui.ViewTags;
import mobi.fenririx.editor.R;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.mobile.model.social.bcam.BCMessage;
import mobi.fenririx.mobile.ui.common.PictureLoader;
import mobi.fenririx.mobile.ui.common.list.ListItemAdapter;

class MessagesListItemAdapter extends ListItemAdapter {

    private final BCMessage message;
    private final MessagesListAdapter.OnItemClickListener onItemClickListener;
    private final PictureLoader pictureLoader;
    private boolean avatarAnimationNeeded;
    private boolean pictureAnimationNeeded;
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(message);
        }
    };

    /**
     * Every item registers on the shared loader, so each one hears about every loaded picture. It
     * reacts only when the uid equals its own avatar URL or card photo URL, checking the avatar
     * first.
     */
    private PictureLoader.OnPictureLoadedListener pictureListener = new PictureLoader.OnPictureLoadedListener() {

        @Override
        public void onPictureLoaded(String uid, Bitmap picture) {
            if (uid != null) {
                boolean isCorrespondingUserPicture = message.user != null && message.user.pic != null && uid.equals(message.user.pic);
                if (isCorrespondingUserPicture) {
                    avatarAnimationNeeded = true;
                    updateViews();
                } else if (message.card != null && message.card.photo != null && uid.equals(message.card.photo)) {
                    pictureAnimationNeeded = true;
                    updateViews();
                }
            }
        }
    };

    private final int width;
    private final int height;

    /**
     * Height is derived as in MessagesListAdapter, so width 720 gives 540. It is the target size
     * for decoding remote message pictures.
     */
    public MessagesListItemAdapter(BCMessage message, PictureLoader loader, MessagesListAdapter.OnItemClickListener onItemClickListener, int width) {
        this.message = message;
        this.pictureLoader = loader;
        this.onItemClickListener = onItemClickListener;
        this.width = width;
        this.height = width * 3 / 4;

        pictureLoader.addOnPictureLoadedListener(pictureListener);
    }

    @Override
    protected void onViewUpdate(View view) {
        // The holder is cached on the view so that a recycled view skips repeated findViewById
        // lookups.
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);

        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            ViewTags.setTag(view, R.id.viewHolder, viewHolder);
        }

        viewHolder.name.setText(message.user.name);
        // Both images are cleared first so a recycled view does not show another message's
        // pictures.
        viewHolder.itemAvatar.setImageDrawable(null);
        viewHolder.itemImage.setImageDrawable(null);

        // When the text is null or empty, the message view's text is blanked and its visibility is
        // left as it was.
        if (message.messageText != null && (message.messageText.length() > 0 && !message.messageText.equals(""))) {
            viewHolder.message.setVisibility(View.VISIBLE);
            viewHolder.message.setText(message.messageText);
        } else {
            viewHolder.message.setText("");
        }

        Context context = App.context();

        String userPicUrl = message.user.pic;
        if (userPicUrl != null) {
            // A cache miss starts an asynchronous load. Until pictureListener fires and the row is
            // redrawn, the avatar gets a CircleDrawable built from the null picture.
            Bitmap picture = pictureLoader.getPicture(userPicUrl);
            if (userPicUrl != null && picture == null) {
                // The file name is the URL's hash code, so a hash of -12345 gives -12345.jpg and
                // the same URL always maps to the same cached file.
                String pictureId = "" + userPicUrl.hashCode();
                String path = CacheDir.get(context) + "/brightcam/pictures/" + pictureId + ".jpg";

                LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(userPicUrl, path, 0, 0);
                pictureLoader.requestPhoto(userPicUrl, loadPhotoCallable);
            }

            viewHolder.itemAvatar.setImageDrawable(new CircleDrawable(picture));

            // The fade plays only when the picture exists and arrived through the listener. A
            // picture that was already cached is shown without animation.
            if (picture != null && avatarAnimationNeeded) {
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(250);
                viewHolder.itemAvatar.startAnimation(animation);
            } else {
                viewHolder.itemAvatar.clearAnimation();
            }
        }

        if (message.card != null && message.card.photo != null) {
            String messageImageUrl = message.card.photo;
            Bitmap imageBitmap = null;

            // Photo values starting with "http" are fetched remotely at the row's width and
            // height. Any other value is read as a local file path and thumbnailed directly on the
            // calling thread.
            if (messageImageUrl.startsWith("http")) {
                imageBitmap = pictureLoader.getPicture(messageImageUrl);

                if (messageImageUrl != null && imageBitmap == null) {
                    String pictureId = "" + messageImageUrl.hashCode();
                    String path = CacheDir.get(context) + "/brightcam/pictures/" + pictureId + ".jpg";

                    LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(messageImageUrl, path, width, height);
                    pictureLoader.requestPhoto(messageImageUrl, loadPhotoCallable);
                }
            } else {
                try {
                    imageBitmap = BitmapLoader.createBitmapThumbnail(messageImageUrl, width, height, 0, true);
                } catch (IOException e) {
                    Log.d("Can't load message image: " + messageImageUrl);
                }
            }

            // INVISIBLE, rather than GONE, keeps the image area's space while the picture loads.
            if (imageBitmap != null) {
                viewHolder.itemImage.setVisibility(View.VISIBLE);
                viewHolder.itemImage.setImageBitmap(imageBitmap);
            } else {
                viewHolder.itemImage.setVisibility(View.INVISIBLE);
            }

            if (imageBitmap != null && pictureAnimationNeeded) {
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(250);
                viewHolder.itemImage.startAnimation(animation);
            } else {
                viewHolder.itemImage.clearAnimation();
            }
        }
    }

    @Override
    protected void onUpdateFinished() {
        avatarAnimationNeeded = false;
        pictureAnimationNeeded = false;
    }

    @Override
    protected void onViewAttached(View view) {
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);

        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            ViewTags.setTag(view, R.id.viewHolder, viewHolder);
        }

        viewHolder.itemImage.clearAnimation();

        if (message.card != null && message.card.photo != null) {
            viewHolder.itemImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemImage.setVisibility(View.GONE);
        }

        view.setOnClickListener(onClickListener);
    }

    @Override
    protected void onLastViewDeattached() {
        if (message.user != null && message.user.pic != null) {
            pictureLoader.cancelRequest(message.user.pic);
        }

        if (message.card != null && message.card.photo != null) {
            pictureLoader.cancelRequest(message.card.photo);
        }
    }

    public BCMessage getMessage() {
        return message;
    }

    private static class ViewHolder {
        public final ImageView itemAvatar;
        public final TextView name;
        public final TextView message;
        public final ImageView itemImage;

        public ViewHolder(View view) {
            itemAvatar = (ImageView) view.findViewById(R.id.itemAvatar);
            name = (TextView) view.findViewById(R.id.name);
            message = (TextView) view.findViewById(R.id.message);
            itemImage = (ImageView) view.findViewById(R.id.itemImage);
        }
    }
}
