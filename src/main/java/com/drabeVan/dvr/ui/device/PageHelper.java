package com.drabeVan.dvr.ui.device;

import com.zhy.http.okhttp.OkHttpUtils;

/**
 * Paging of one camera folder: where the next page starts, whether a page is being fetched (its
 * request carries the tag) and whether the folder has no more files.
 */
public class PageHelper {
    /**
     * A page shorter than this marks the folder's end.
     */
    public static final int PAGE_SIZE = 12;
    private final String tag;
    private int next;
    private boolean loading;
    private boolean noMore;

    public PageHelper(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public int getNext() {
        return next;
    }

    /** Marks a page as being fetched; false when one is already under way or nothing is left. */
    public boolean start() {
        if (loading || noMore) {
            return false;
        }
        loading = true;
        return true;
    }

    /** A page of count files arrived; a short page is the folder's last. */
    public void pageLoaded(int count) {
        loading = false;
        next += count;
        // A full page leaves noMore false. With exactly 24 files the third fetch returns 0 and
        // only then ends paging.
        noMore = count < PAGE_SIZE;
    }

    /** A listed file was deleted on the camera: the later files move up by one. */
    public void fileRemoved() {
        // Keeps next on the first unfetched file. With next 12 and a listed file deleted, the
        // former 13th file is now at 11.
        next--;
    }

    public void pageFailed() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return !noMore;
    }

    /** Drops the page being fetched: its request is cancelled, and the same page is asked for again at the next footer. */
    public void reset() {
        // Nothing is cancelled when idle. next is left as it was, so the dropped page is the one
        // fetched next.
        if (loading) {
            OkHttpUtils.getInstance().cancelTag(tag);
            loading = false;
        }
    }
}
