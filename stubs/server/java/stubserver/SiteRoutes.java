/*
 * Stand-in backend routes for construction sites, live reports and checks.
 */
package stubserver;

class SiteRoutes {

    static void register(final Backend b) {
    }
}
