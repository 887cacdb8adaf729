/*
 * Plain mutable value of all editor settings for one picture; every field is public and is set
 * directly by the code that uses it. The constructor stamps createTime with the current time,
 * which stays unless a caller overwrites it. Because serialVersionUID stays 1, field changes must
 * keep reading cards already serialized, such as those inside PostCardService's pending records.
 */
package mobi.fenririx.mobile.model.card;

import java.io.Serializable;
import java.util.Date;

/**
 * A picture being edited or posted: its source file and what the editor applies to it. It travels
 * between screens and to the post service as a Serializable extra. Decoration ids are 0 for none.
 */
public class CardData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Path of the source picture file.
     */
    public String source;
    /**
     * Rotation of the source in degrees. The editor adds 90 per turn without wrapping.
     */
    public int sourceOrientation;
    /**
     * 0 letterboxes the source into a white square; any other value crops it.
     */
    public int sourceType;
    /**
     * Milliseconds since the epoch, written to the media store as the time taken.
     */
    public long createTime;
    /**
     * Latitude and longitude of the picture, passed along with the card wherever it is saved.
     */
    public double latitude;
    public double longitude;

    /**
     * Comma-joined tags, e.g. "a,b", or null.
     */
    public String tags;
    /**
     * PostCardService sends message and tags as the card[message] and card[tags] parts only when
     * they are not null.
     */
    public String message;

    public String caption;
    public boolean withCaption;

    public int effect;
    public int beautifier;
    public int sharpness;
    public int bounding;
    public int filter;
    public int frame;

    /**
     * Bounding centre and radius, as fractions of the frame's width and height.
     */
    public float boundingX;
    public float boundingY;
    public float boundingRadius;

    public boolean isMirrored;
    /**
     * The 9 values of the crop matrix in texture coordinates (0..1), or null for the centred
     * square.
     */
    public float[] matrix;
    /**
     * Bits of the geometry operations used: 0x01 crop and scale, 0x02 rotate, 0x04 mirror.
     */
    public int geometryOperations;
    /**
     * Where the picture came from, a number given by the screen that starts the editor.
     */
    public int origin;

    public CardData() {
        // Date().getTime() is the current time in milliseconds, the same value as
        // System.currentTimeMillis().
        createTime = new Date().getTime();
    }
}
