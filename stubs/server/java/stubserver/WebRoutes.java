/*
 * Stand-in backend routes for the web pages.
 */
package stubserver;

class WebRoutes {

    static void register(final Backend b) {
    }
}
