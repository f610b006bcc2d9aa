/*
 * Paged search result whose entries are SearchDecorator hits.
 */
package info.pelnono.master.bean.search_live;

public class SearchDecoratorResult extends SearchResult<SearchDecorator> {
    private static final long serialVersionUID = -37901972563945260L;
}
