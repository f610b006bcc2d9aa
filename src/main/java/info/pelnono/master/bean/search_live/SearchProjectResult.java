/*
 * Paged search result whose entries are SearchProject sites.
 */
package info.pelnono.master.bean.search_live;

public class SearchProjectResult extends SearchResult<SearchProject> {
    private static final long serialVersionUID = -2369421861645492948L;
}
