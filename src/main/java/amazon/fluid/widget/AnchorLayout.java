/*
 * Positions each child independently inside this view's padding, using its own pair of alignments
 * (left, middle or right, and top, middle or bottom), with margins acting as offsets, so children
 * may overlap. LayoutParams carries the two alignments along with size and margins, read from XML
 * or from a theme style attribute. onMeasure sizes the layout to its largest child plus margins
 * and padding, and remeasures match-parent children against that size when the parent gave no
 * limit. onLayout then places each measured child. GONE children are skipped by both passes.
 */
package amazon.fluid.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import amazon.fluid.AppResources;

import java.util.HashSet;

/**
 * Simple layout that does absolute positioning of widgets contained within it using parent bounds as a reference frame.
 */
public class AnchorLayout extends ViewGroup
{

    /**
     * Adds a horizontal and a vertical alignment to the usual size and margins. The field
     * initializers set LEFT and TOP, so every constructor, including the copying one, starts from
     * those defaults.
     */
    public static class LayoutParams extends MarginLayoutParams
    {
        public static enum HorizontalAlignment
        {
            LEFT,
            MIDDLE,
            RIGHT
        }
        public static enum VerticalAlignment
        {
            TOP,
            MIDDLE,
            BOTTOM
        }

        @ViewDebug.ExportedProperty(category = "layout")
        public HorizontalAlignment horizontalAlignment = DEFAULT_HORIZONTAL;
        @ViewDebug.ExportedProperty(category = "layout")
        public VerticalAlignment verticalAlignment = DEFAULT_VERTICAL;

        private static final HorizontalAlignment DEFAULT_HORIZONTAL = HorizontalAlignment.LEFT;
        private static final VerticalAlignment DEFAULT_VERTICAL = VerticalAlignment.TOP;

		public LayoutParams(Context c, AttributeSet attrs)
		{
			super(c, attrs);

            this.horizontalAlignment = DEFAULT_HORIZONTAL;
            this.verticalAlignment = DEFAULT_VERTICAL;

            readAttributes(c, attrs, 0);
		}

        /**
         * With null attrs, as StyledItemFactory passes, size, margins and alignment come only from
         * the style the defStyle attribute resolves to, or the theme. Anything missing falls back
         * to WRAP_CONTENT, zero and LEFT/TOP, which is also the result for a defStyle of 0.
         */
        public LayoutParams(Context c, AttributeSet attrs, int defStyle)
        {
            super(WRAP_CONTENT, WRAP_CONTENT);

            this.horizontalAlignment = DEFAULT_HORIZONTAL;
            this.verticalAlignment = DEFAULT_VERTICAL;

            readAttributes(c, attrs, defStyle);
        }

		/**
		 * The alignments are stored as given; a null here makes onLayout throw for that child.
		 */
		public LayoutParams(int width, int height, HorizontalAlignment horizontal, VerticalAlignment vertical)
		{
			super(width, height);

			this.horizontalAlignment = horizontal;
			this.verticalAlignment = vertical;			
		}
		
		/**
		 * Because the argument's static type is ViewGroup.LayoutParams, only width and height
		 * carry over; margins start at zero and alignment at LEFT and TOP.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		/**
		 * Reads through the f_AnchorLayout styleable, so attributes in attrs override those from
		 * the defStyle style. The start and end margin calls need JELLY_BEAN_MR1, and the SDK
		 * check below guards them at runtime.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private void readAttributes(Context context, AttributeSet attrs, int defStyle)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.f_AnchorLayout, defStyle, 0);

            try
            {
                // Size and margins are read here as well, so that values set by defStyle are applied.
                this.width = a.getLayoutDimension(AppResources.styleable.f_AnchorLayout_android_layout_width, WRAP_CONTENT);
                this.height = a.getLayoutDimension(AppResources.styleable.f_AnchorLayout_android_layout_height, WRAP_CONTENT);

                this.leftMargin = a.getDimensionPixelSize(AppResources.styleable.f_AnchorLayout_android_layout_marginLeft, 0);
                this.topMargin = a.getDimensionPixelSize(AppResources.styleable.f_AnchorLayout_android_layout_marginTop, 0);
                this.rightMargin = a.getDimensionPixelSize(AppResources.styleable.f_AnchorLayout_android_layout_marginRight, 0);
                this.bottomMargin = a.getDimensionPixelSize(AppResources.styleable.f_AnchorLayout_android_layout_marginBottom, 0);

                // Relative margins are only available from JELLY BEAN MR1 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // -1 marks an absent attribute, so setMarginStart and setMarginEnd are called
                    // only for an explicit value; a margin of exactly -1 pixel is therefore read
                    // as absent.
                    final int startMargin = a.getDimensionPixelSize(AppResources.styleable.f_AnchorLayout_android_layout_marginStart, -1);
                    if (startMargin != -1) {
                        setMarginStart(startMargin);
                    }
                    final int endMargin = a.getDimensionPixelSize(AppResources.styleable.f_AnchorLayout_android_layout_marginEnd, -1);
                    if (endMargin != -1) {
                        setMarginEnd(endMargin);
                    }
                }

                // The stored integer is used as an index in declaration order: 0 gives LEFT or
                // TOP, 1 gives MIDDLE, and 2 gives RIGHT or BOTTOM. Any other value throws
                // ArrayIndexOutOfBoundsException, and the finally block still recycles the array.
                this.horizontalAlignment = HorizontalAlignment.values()[a.getInt(AppResources.styleable.f_AnchorLayout_f_layout_horizontalAlignment, 0)];
                this.verticalAlignment = VerticalAlignment.values()[a.getInt(AppResources.styleable.f_AnchorLayout_f_layout_verticalAlignment, 0)];
            }
            finally
            {
                a.recycle();
            }
		}
    }
    
    /**
     * Holds children that need a second, bounded measure; it is filled and emptied within each
     * onMeasure call.
     */
    private HashSet<View> matchParentChildren = new HashSet<View>();

	public AnchorLayout(Context context) {
		this(context, null);
	}
	
	public AnchorLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Clipping to padding is off, so a child pushed into the padding by its margins is still drawn
	 * there. setWillNotDraw tells the framework this view draws nothing of its own.
	 */
	public AnchorLayout(Context context, AttributeSet attrs, int styleRef) {
		super(context, attrs, styleRef);

		this.setClipToPadding(false);
		this.setWillNotDraw(true);
	}
	
	/**
	 * Any other params type fails this check, and the framework then converts it through
	 * generateLayoutParams(ViewGroup.LayoutParams).
	 */
	@Override
	protected boolean checkLayoutParams (ViewGroup.LayoutParams p) {
		
		return p instanceof AnchorLayout.LayoutParams;
	}	
	
	public LayoutParams createLayoutParams(AttributeSet attrs) {
		return new LayoutParams(this.getContext(), attrs);
	}
	
	protected LayoutParams createDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				LayoutParams.HorizontalAlignment.LEFT, LayoutParams.VerticalAlignment.TOP);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}
	
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}


    @Override
    /**
     * Children get their pressed state without delay.
     *  @return always false
     */
    public boolean shouldDelayChildPressedState(){
        return false;
    }

    /**
	 * Anchors offer only absolute offsets. Scrolling is not supported.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int count = this.getChildCount();
		
		int leftPadding = this.getPaddingLeft();
		// Inner right and bottom edges in this view's own coordinates; for example, width 300 with
		// right padding 20 gives 280. They are taken before the loop because the loop reuses right
		// and bottom as each child's edges.
		int rightPadding = right - left - this.getPaddingRight();
		int topPadding = this.getPaddingTop();
		int bottomPadding = bottom - top - this.getPaddingBottom();
		
		for (int i = 0; i < count; ++i) {
			View child = this.getChildAt(i);

			// Only GONE children are skipped here. INVISIBLE ones are laid out, as onMeasure
			// counts them in the size.
			if (child.getVisibility() == GONE)
				continue;

			LayoutParams params = (LayoutParams) child.getLayoutParams();
			
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			
			// Left, Middle or Right are our modes so we know how to horizontally place the child
			if (params.horizontalAlignment == LayoutParams.HorizontalAlignment.LEFT)
			{
				x = leftPadding + params.leftMargin;
				right = x + w;
			}
			else if (params.horizontalAlignment == LayoutParams.HorizontalAlignment.MIDDLE)
			{
				// Centers the child in the inner width, rounding half up: inner width 200 and w 51
				// give 0.5 + 74.5, so 75. Then only the margin with the larger absolute size moves
				// it, a left margin to the right and a right margin to the left. With leftMargin
				// 10 and rightMargin 20 the result is 75 - 20 = 55; equal sizes favour the left.
				x = leftPadding + ((int)(0.5f + 0.5f*(rightPadding - leftPadding - w)));

				// Nudge up, or down, if there's an off center margin
				if (Math.abs(params.leftMargin) >= Math.abs(params.rightMargin))
					x = x + params.leftMargin;
				else
					x = x - params.rightMargin;
				
				right = x + w;
			}
			else if (params.horizontalAlignment == LayoutParams.HorizontalAlignment.RIGHT)
			{
				// Anchored to the inner right edge: edge 280, rightMargin 10 and w 50 give right
				// 270 and x 220.
				right = rightPadding - params.rightMargin;
				x = right - w;
			}
			else
			{
				// Reached only when horizontalAlignment is null.
				throw new IllegalArgumentException("No horizontal alignment was set");
			}

			// Top, Middle or Bottom are our modes so we know how to vertically place the child
			if (params.verticalAlignment == LayoutParams.VerticalAlignment.TOP)
			{
				y = topPadding + params.topMargin;
				bottom = y + h;
			}
			else if (params.verticalAlignment == LayoutParams.VerticalAlignment.MIDDLE)
			{
				// Uses the same rounding and larger-margin rule as the horizontal middle case,
				// with top and bottom margins.
				y = topPadding + ((int)(0.5f + 0.5f*(bottomPadding - topPadding - h)));
				
				// Nudge up, or down, if there's an off center margin
				if (Math.abs(params.topMargin) >= Math.abs(params.bottomMargin))
					y = y + params.topMargin;
				else
					y = y - params.bottomMargin;

				bottom = y + h;
			}
			else if (params.verticalAlignment == LayoutParams.VerticalAlignment.BOTTOM)
			{
				bottom = bottomPadding - params.bottomMargin;
				y = bottom - h;
			}
			else
			{
				throw new IllegalArgumentException("No vertical alignment was set");
			}
			
			// The child keeps its measured size; nothing clamps it to the inner area.
			child.layout(x, y, right, bottom);
		}
	}

	/**
	 * Measures each child against the parent's specs minus its margins. It then sizes this view to
	 * the widest and tallest child, margins included, plus padding, and never below the suggested
	 * minimum.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		final int N = getChildCount();

        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);

		int maxWidth = 0;
		int maxHeight = 0;
		int childState = 0;
		
		for (int i = 0; i < N; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
				final LayoutParams lp =
					(LayoutParams) child.getLayoutParams();

				int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

				maxWidth = Math.max(maxWidth, childWidth);
				maxHeight = Math.max(maxHeight, childHeight);
				childState = combineMeasuredStates(childState, child.getMeasuredState());

                // Under UNSPECIFIED a MATCH_PARENT child has no size to match, so it is kept for a
                // second measure against the size found here.
                if ((widthMode == MeasureSpec.UNSPECIFIED && lp.width == LayoutParams.MATCH_PARENT)
                        || (heightMode == MeasureSpec.UNSPECIFIED && lp.height == LayoutParams.MATCH_PARENT))
                {
                    matchParentChildren.add(child);
                }
            }
        }

        int addedWidth = maxWidth + this.getPaddingLeft() + this.getPaddingRight();
        int addedHeight = maxHeight + this.getPaddingTop() + this.getPaddingBottom();

        // Example: widest child 120 with margins 10 and 10 and padding 8 and 8 gives 156, unless
        // the suggested minimum is larger.
        maxWidth = Math.max(addedWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(addedHeight, getSuggestedMinimumHeight());

        for (View child : matchParentChildren)
        {
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // The child may take at most the final size minus padding and its own margins, which
            // measureChildWithMargins removes. For example, maxWidth 300 with no padding and
            // margins 10 and 10 gives 280.
            int matchParentWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            int matchParentHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

            measureChildWithMargins(child, matchParentWidthSpec, 0, matchParentHeightSpec, 0);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        // resolveSizeAndState fits the wanted size to each spec and adds the children's too-small
        // flags; the height flags are shifted so both fit in their own bits.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthSpec, childState), resolveSizeAndState(maxHeight, heightSpec,
                childState << MEASURED_HEIGHT_STATE_SHIFT));

        // Emptied so no child carries over into the next measure pass.
        matchParentChildren.clear();
	}

}
