/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves: a small
 * working replacement with only the members the app calls. The text shown while pulling or refreshing.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** A second line under the pull or refresh message, e.g. when the list was last refreshed. */
    void setLastUpdatedLabel(CharSequence label);
}
