/*
 * Stand-in backend routes for discussions, tags.
 */
package stubserver;

class CommunityRoutes {

    static void register(final Backend b) {
    }
}
