// Stand-in for the pull-to-refresh library's listener (not served by any registry): the callbacks TaldaDex implements.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
