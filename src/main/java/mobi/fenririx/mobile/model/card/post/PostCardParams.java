/*
 * Holds the per-post choices, fixed at construction except postOriginal, which is set afterwards
 * and defaults to false. PostCardService stores these params inside each pending record, so they
 * still apply when a post is retried.
 */
package mobi.fenririx.mobile.model.card.post;

import java.io.Serializable;

/**
 * What the post service does with one card. It travels as the "params" extra next to the card.
 */
public class PostCardParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Posts the card also to the social network the user is signed in with, beside the app's
     * service.
     */
    public final boolean sendToSocialNetwork;
    /**
     * Saves the rendered card into the camera roll before posting.
     */
    public final boolean saveInCameraRoll;
    /**
     * Keeps the card's location when it is saved into the camera roll.
     */
    public final boolean keepLocation;
    /**
     * Posts the source picture as it is, without rendering the card.
     */
    public boolean postOriginal;

    public PostCardParams(final boolean sendToSocialNetwork, final boolean saveInCameraRoll, final boolean keepLocation) {
        this.sendToSocialNetwork = sendToSocialNetwork;
        this.saveInCameraRoll = saveInCameraRoll;
        // postOriginal is left false here; when it is set, PostCardService does not use
        // saveInCameraRoll or keepLocation.
        this.keepLocation = keepLocation;
    }
}
