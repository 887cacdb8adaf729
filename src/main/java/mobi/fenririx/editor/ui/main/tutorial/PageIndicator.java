/*
 * Draws a row of dots, one per page, with the current page's dot in the selected state.
 * setNumberOfPages sets how many dots there are and triggers a new layout. setCurrentPageIndex
 * picks the highlighted dot and triggers a redraw. onMeasure sizes the view from the dot
 * drawable's intrinsic size, and onLayout caches the drawing rect that onDraw positions the dots
 * against.
 */
package mobi.fenririx.editor.ui.main.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import mobi.fenririx.editor.R;

public class PageIndicator extends View {
        
        /**
         * Converted to pixels in the constructor. At 0 the dots touch each other.
         */
        private final static int DOT_PADDING_DIP = 0;
        
        /**
         * -1 means no page is selected, and then onDraw draws nothing.
         */
        private int mCurrentPageIndex = -1;
        private int mNumberOfPages;
        private final Rect mDrawingRect = new Rect();
        private final Rect mDotrRect = new Rect();
        private final int DOT_PADDING;
        
        private final Drawable mDot;

        public PageIndicator(Context aContext, AttributeSet aAttrs) {
                super(aContext, aAttrs);
                DOT_PADDING = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOT_PADDING_DIP, getResources().getDisplayMetrics()));
                mDot = getResources().getDrawable(R.drawable.page_indicator_dot);
                // Every dot shares this one rect, sized once from the drawable's intrinsic width
                // and height and moved for each dot.
                mDotrRect.set(0, 0, mDot.getIntrinsicWidth(), mDot.getIntrinsicHeight());
        }

        public void setNumberOfPages(int aNumber) {
        	mNumberOfPages = aNumber;
            // An index that no longer fits the new page count is reset to none. Shrinking from 3
            // pages to 2 while on index 2 leaves no dot selected.
            if (mCurrentPageIndex >= mNumberOfPages) {
                    mCurrentPageIndex = -1;
            }
            requestLayout();
        }
        
        public void setCurrentPageIndex(int aIndex) {
                if (mCurrentPageIndex != aIndex) {
                        mCurrentPageIndex = aIndex;
                        invalidate();
                }
        }

        @Override
        protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
                final int w = resolveSize(getSuggestedMinimumWidth(), aWidthMeasureSpec);
                final int h = resolveSize(getSuggestedMinimumHeight(), aHeightMeasureSpec);
                setMeasuredDimension(w, h);
        }

        @Override
        protected int getSuggestedMinimumWidth() {
                int width = super.getSuggestedMinimumWidth();
                // Width is all dots plus the gaps between them. For example, 3 dots 10px wide with
                // 4px padding give 30 + 4*2 = 38px on top of the base minimum.
                width += mDot.getIntrinsicWidth() * mNumberOfPages;
                // With zero pages there are no gaps, so the count - 1 term is skipped rather than
                // going negative.
                if (mNumberOfPages > 0) {
                	width += DOT_PADDING * (mNumberOfPages - 1);
                }
                return width;       
        }
        
        @Override
        protected int getSuggestedMinimumHeight() {
                return super.getSuggestedMinimumHeight() + mDot.getIntrinsicHeight();
        }
        
        @Override
        protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {              
                super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
                // The cached rect is refreshed only when the view's bounds actually change.
                if (aChanged) {
                        getDrawingRect(mDrawingRect);
                }
        }
        
        @Override
        protected void onDraw(Canvas aCanvas) {
                super.onDraw(aCanvas);
                // Nothing is drawn when no valid page is selected or when there is only one page,
                // so a single page shows no indicator.
                if (mCurrentPageIndex >= 0 && mCurrentPageIndex < mNumberOfPages && mNumberOfPages > 1) {
                        mDotrRect.offsetTo(mDrawingRect.left, mDrawingRect.top);
                        for (int i = 0; i < mNumberOfPages; ++i) {
                                // Each dot starts one dot width plus padding after the previous
                                // one. With 10px dots and 4px padding, dot 2 sits at x = 28.
                                final int dotOffset = i * (mDot.getIntrinsicWidth() + DOT_PADDING);
                                mDotrRect.offsetTo(dotOffset, mDrawingRect.top);
                                mDot.setBounds(mDotrRect);
                                if (i == mCurrentPageIndex) {
                                        // Only the current dot gets state_selected, so a stateful
                                        // drawable can render it differently. The other dots are
                                        // drawn with no state.
                                        mDot.setState(new int[]{ android.R.attr.state_selected });
                                } else {
                                        mDot.setState(null);
                                }
                                mDot.draw(aCanvas);
                        }
                }
        }
}
