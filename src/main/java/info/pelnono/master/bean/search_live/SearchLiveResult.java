/*
 * Paged search result whose entries are SearchLive items.
 */
package info.pelnono.master.bean.search_live;

public class SearchLiveResult extends SearchResult<SearchLive> {
    private static final long serialVersionUID = 3106577764724304736L;
}
