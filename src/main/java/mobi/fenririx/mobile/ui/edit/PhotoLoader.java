/*
 * Background task that decodes the card's source into a bitmap held within a memory budget. It
 * copies the pixels into an int array, converts them from BGR to RGB order and returns them with
 * the width and height. If the card has no bounding radius yet, it also writes a default bounding
 * into the passed card.
 */
package mobi.fenririx.mobile.ui.edit;

import android.graphics.Bitmap;

import mobi.fenririx.common.async.CallbackAsyncTask;
import mobi.fenririx.mobile.gl.PixelConvertor;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;

class PhotoLoader extends CallbackAsyncTask<PhotoLoader.Result> {
    private final CardData card;
    private final int memoryClass;

    public static class Result{       
        public final int width;
        public final int height;
        public final int[] data;
        Result(int width, int height, int[] data) {
            this.width = width;
            this.height = height;
            this.data = data;
        }
    }

    public PhotoLoader(CardData card, int memoryClass) {
        super();
        this.card = card;
        this.memoryClass = memoryClass;
    }

    @Override
    protected Result doTask() throws Exception{
        // One eighth of the memory class, in bytes; for example, memory class 64 gives 64 × 1024 ×
        // 1024 / 8 = 8,388,608 bytes.
        int maxPicturememorySize = 1024 * 1024 * memoryClass / 8;

        Bitmap bmp;
        // sourceType 0 uses the borders variant of the decoder, and every other type uses the
        // plain one.
        if (card.sourceType == 0) {
            bmp = CardsUtils.createOptimizedPictureWithBorders(card.source, maxPicturememorySize);
        } else {
            bmp = CardsUtils.createOptimizedPicture(card.source, maxPicturememorySize);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // A card with no bounding yet gets one at the centre with radius 0.6; a card's own is kept.
        if (card.boundingRadius == 0) {
            card.boundingX = 0.5f;
            card.boundingY = 0.5f;
            card.boundingRadius = 0.6f;
        }
        int[] data = new int[w * h];
        bmp.getPixels(data, 0, w, 0, 0, w, h);
        // The pixels are already copied, so the bitmap can be freed before the conversion runs.
        bmp.recycle();
        PixelConvertor.bgrToRgb(data);
        return new Result(w, h, data);
    }
}
