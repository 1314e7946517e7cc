/*
 * Computes the size a video view should take from the parent's MeasureSpecs, the video's pixel
 * size, its sample aspect ratio, its rotation and the chosen aspect mode. Callers feed in the
 * video's properties through the setters, then call measure with the view's two specs and read the
 * result back through getMeasuredWidth and getMeasuredHeight. Mode 3 passes the specs through
 * untouched. When both sides are AT_MOST, the other modes scale a display aspect ratio to fit,
 * fill or wrap the box. Any other mix of spec modes fits the pixel ratio alone.
 */
package com.drabeVan.dvr.ui.ijk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {

    /**
     * Held weakly, so the measurer does not keep the view alive; getView returns null once the
     * view has been collected.
     */
    private WeakReference<View> viewRef;
    /**
     * Mode index, named by getAspectRatioName: 0 fit, 1 fill, 2 wrap, 3 match, 4 16:9 fit, 5 4:3
     * fit; 0 is the default.
     */
    private int aspectMode = 0;
    private int videoWidth;
    private int videoHeight;
    /**
     * Sample (pixel) aspect ratio; it is applied only when both parts are positive, so 0/0 means
     * square pixels.
     */
    private int sarNum;
    private int sarDen;
    /**
     * Degrees; only 90 and 270 change the result.
     */
    private int rotation;
    private int measuredWidth;
    private int measuredHeight;

    public AspectRatioMeasurer(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public View getView() {
        return this.viewRef == null ? null : this.viewRef.get();
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setSampleAspectRatio(int num, int den) {
        this.sarNum = num;
        this.sarDen = den;
    }

    public void setVideoRotation(int degree) {
        this.rotation = degree;
    }

    /**
     * Results are only stored, and must be read through the getters afterwards.
     */
    public void measure(int measureSpecWidth, int measureSpecHeight) {
        int width;
        int height;
        // A quarter-turned video lays out with the parent's axes exchanged, so the specs are
        // swapped and all sizing below happens in the video's own frame. The measured values are
        // left in that swapped frame.
        if (this.rotation == 90 || this.rotation == 270) {
            int tempSpec = measureSpecWidth;
            measureSpecWidth = measureSpecHeight;
            measureSpecHeight = tempSpec;
        }

        // match_parent 模式下直接保留传入的 MeasureSpec
        int specWidth = measureSpecWidth;
        int specHeight = measureSpecHeight;
        // getDefaultSize gives the video's size under UNSPECIFIED and the spec size otherwise.
        // These values survive only when the video size is not yet known.
        width = View.getDefaultSize(this.videoWidth, measureSpecWidth);
        height = View.getDefaultSize(this.videoHeight, measureSpecHeight);
        if (this.aspectMode != 3) {
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(measureSpecWidth);
                width = View.MeasureSpec.getSize(measureSpecWidth);
                int heightSpecMode = View.MeasureSpec.getMode(measureSpecHeight);
                height = View.MeasureSpec.getSize(measureSpecHeight);
                float specAspectRatio;
                boolean shouldBeWider;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    // Ratio of the available box, e.g. 1080x1920 gives 0.5625.
                    specAspectRatio = (float)width / (float)height;
                    float displayAspectRatio = 0.0F;
                    switch(this.aspectMode) {
                        case 4:
                            displayAspectRatio = 1.7777778F;
                            if (this.rotation == 90 || this.rotation == 270) {
                                displayAspectRatio = 0.5625F;
                            }
                            break;
                        case 5:
                            displayAspectRatio = 1.3333334F;
                            if (this.rotation == 90 || this.rotation == 270) {
                                displayAspectRatio = 0.75F;
                            }
                            break;
                        default:
                            // Pixel ratio corrected by the sample ratio, e.g. 720x576 with SAR
                            // 16:15 gives 1.25 * 16/15 = 1.333.
                            displayAspectRatio = (float)this.videoWidth / (float)this.videoHeight;
                            if (this.sarNum > 0 && this.sarDen > 0) {
                                displayAspectRatio = displayAspectRatio * (float)this.sarNum / (float)this.sarDen;
                            }
                    }

                    // True when the picture is relatively wider than the box, so width is the
                    // limiting side for a fit.
                    shouldBeWider = displayAspectRatio > specAspectRatio;
                    switch(this.aspectMode) {
                        case 0:
                        case 4:
                        case 5:
                            // Fit: the limiting side fills the box and the other shrinks. A 16:9
                            // video in 1080x1920 gives 1080x607.
                            if (shouldBeWider) {
                                specHeight = (int)((float)width / displayAspectRatio);
                                specWidth = width;
                            } else {
                                specWidth = (int)((float)height * displayAspectRatio);
                                specHeight = height;
                            }
                            break;
                        case 1:
                            // Fill: the non-limiting side fills the box and the other overflows.
                            // The same 16:9 video in 1080x1920 gives 3413x1920.
                            if (shouldBeWider) {
                                specWidth = (int)((float)height * displayAspectRatio);
                                specHeight = height;
                            } else {
                                specHeight = (int)((float)width / displayAspectRatio);
                                specWidth = width;
                            }
                            break;
                        default:
                            if (shouldBeWider) {
                                // Wrap (mode 2 and any unlisted mode): the limiting side is capped
                                // at the video's native size, so the picture is never upscaled.
                                specWidth = Math.min(this.videoWidth, width);
                                specHeight = (int)((float)specWidth / displayAspectRatio);
                            } else {
                                specHeight = Math.min(this.videoHeight, height);
                                specWidth = (int)((float)specHeight * displayAspectRatio);
                            }
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    specWidth = width;
                    specHeight = height;
                    // Cross-multiplied integer comparison of video ratio against box ratio,
                    // avoiding floats. A 1280x720 video in a 1000x1000 box gives 1000 * 720 / 1280
                    // = 562 high by 1000 wide. Equal ratios keep the full box.
                    if (this.videoWidth * height < this.videoHeight * width) {
                        specWidth = height * this.videoWidth / this.videoHeight;
                        specHeight = height;
                    } else if (this.videoWidth * height > this.videoHeight * width) {
                        specHeight = width * this.videoHeight / this.videoWidth;
                        specWidth = width;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    specWidth = width;
                    // Height follows the video ratio from the fixed width. An AT_MOST cap can then
                    // clip it, which breaks the ratio.
                    specHeight = this.videoHeight * width / this.videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && specHeight > height) {
                        specHeight = height;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    specHeight = height;
                    specWidth = this.videoWidth * height / this.videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && specWidth > width) {
                        specWidth = width;
                    }
                } else {
                    // At least one side is UNSPECIFIED here. Start from native size and scale down
                    // to each AT_MOST bound in turn, height first then width.
                    specWidth = this.videoWidth;
                    specHeight = this.videoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && this.videoHeight > height) {
                        specWidth = this.videoWidth * height / this.videoHeight;
                        specHeight = height;
                    }

                    if (widthSpecMode == View.MeasureSpec.AT_MOST && specWidth > width) {
                        specHeight = this.videoHeight * width / this.videoWidth;
                        specWidth = width;
                    }
                }
            } else {
                // Video size unknown (zero): fall back to the getDefaultSize values.
                specWidth = width;
                specHeight = height;
            }
        }

        this.measuredWidth = specWidth;
        this.measuredHeight = specHeight;
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public void setAspectMode(int mode) {
        this.aspectMode = mode;
    }

    @NonNull
    public static String getAspectRatioName(Context context, int aspectMode) {
        switch(aspectMode) {
            case 0:
                return "fit_parent";
            case 1:
                return "fill_parent";
            case 2:
                return "wrap_content";
            case 3:
                return "match_parent";
            case 4:
                return "16_9_fit_parent";
            case 5:
                return "4_3_fit_parent";
            default:
                return "N_A";
        }
    }
}
