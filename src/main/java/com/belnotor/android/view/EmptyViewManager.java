/*
 * Wraps the target once, at construction, in a frame shared with the overlay; setType then
 * switches visibilities, keeping the target laid out but invisible while the overlay shows one of
 * its progress, no-data or retry views. Retry taps go to whatever EmptyInterface is set, if any.
 * Each target should get one manager, since a second would wrap the frame again.
 */
package com.belnotor.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnotor.android.R;

/**
 * Puts a loading, no-data or retry overlay over a content view. The target is moved into a
 * FrameLayout that takes its place (and its layout params) in its parent, together with the overlay
 * from empty_view. NORMAL shows the target alone.
 */
public class EmptyViewManager {

    /**
     * NORMAL hides the overlay; each other style shows the overlay with only its own child
     * visible.
     */
    public enum EmptyStyle {
        EmptyStyle_LOADING, EmptyStyle_NORMAL, EmptyStyle_NODATA, EmptyStyle_RETRY
    }

    public interface EmptyInterface {
        void doRetry();
    }

    private View mTarget;
    private View mOverlay;
    private View mProgress;
    private View mNoData;
    private View mRetry;
    private EmptyInterface mEmptyInterface;

    /**
     * The activity serves only as the Context; target needs a parent already for the overlay to be
     * attached.
     */
    public EmptyViewManager(Activity activity, View target) {
        init(activity, target);
    }

    /**
     * root is the fragment's view holding target; target must already sit in a parent.
     */
    public EmptyViewManager(View root, View target) {
        // Only root's Context is used; root itself is not searched or changed.
        init(root.getContext(), target);
    }

    private void init(Context ctx, View target) {
        mTarget = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(ctx);
        mOverlay = LayoutInflater.from(ctx).inflate(R.layout.empty_view, frame, false);
        // With no parent, the overlay is never attached to the screen, so setType only has a
        // visible effect on the target.
        if (parent != null) {
            // Index and layout params are taken before removal so the frame takes exactly the
            // target's slot and sizing in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // A view can have only one parent, so the target must leave its old parent before it
            // is added to the frame.
            parent.removeViewAt(index);
            frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Added after the target so the overlay draws on top of it.
            frame.addView(mOverlay);
            parent.addView(frame, index, lp);
        }
        mProgress = mOverlay.findViewById(R.id.empty_progress);
        mNoData = mOverlay.findViewById(R.id.empty_no_data);
        mRetry = mOverlay.findViewById(R.id.empty_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEmptyInterface != null) {
                    mEmptyInterface.doRetry();
                }
            }
        });
        // Starts in NORMAL: the content shows and the overlay stays gone until setType is called.
        setType(EmptyStyle.EmptyStyle_NORMAL);
    }

    public void setEmptyInterface(EmptyInterface emptyInterface) {
        mEmptyInterface = emptyInterface;
    }

    public void setType(EmptyStyle style) {
        boolean normal = style == EmptyStyle.EmptyStyle_NORMAL;
        // INVISIBLE rather than GONE keeps the target's size, so a frame that wraps its content
        // does not collapse under the overlay.
        mTarget.setVisibility(normal ? View.VISIBLE : View.INVISIBLE);
        mOverlay.setVisibility(normal ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(style == EmptyStyle.EmptyStyle_LOADING ? View.VISIBLE : View.GONE);
        mNoData.setVisibility(style == EmptyStyle.EmptyStyle_NODATA ? View.VISIBLE : View.GONE);
        mRetry.setVisibility(style == EmptyStyle.EmptyStyle_RETRY ? View.VISIBLE : View.GONE);
    }
}
